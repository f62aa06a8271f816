/*
 * Reads and writes one AgreementInfo per caseId in the default Realm instance, which is opened
 * lazily on first use. Lookups return detached copies, so results stay usable after the read's
 * transaction is cancelled, and saveState inserts or replaces by primary key.
 */
package app.data.source

import app.data.model.AgreementInfo
import com.peldetra.hexalitepa.util.AnalyticsTracker
import io.realm.Realm

class CaseStateStore {
    private val realm by lazy { Realm.getDefaultInstance() }

    fun findStateByCaseId(caseId: Int): AgreementInfo? {
        // Set only when this call opened the transaction, so the finally block cancels its own and
        // never a caller's.
        var began = false
        return try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
                began = true
            }
            realm.where(AgreementInfo::class.java)
                .equalTo("caseId", caseId)
                .findFirst()?.let {
                    realm.copyFromRealm(it)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
            null
        } finally {
            if (began && realm.isInTransaction()) realm.cancelTransaction()
        }
    }

    fun saveState(state: AgreementInfo) {
        try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
            }
            realm.copyToRealmOrUpdate(state)
            // Commits whatever transaction is open on this instance, including one a caller began
            // before this call.
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

    fun close() {
        realm.close()
    }
}
