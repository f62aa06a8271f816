/*
 * Implements CaseRepository by storing CaseInspection objects in the lazily opened default Realm,
 * and looks them up by caseId. saveCase upserts and hands back a detached copy of what was stored.
 * findAnswers wraps its query in a transaction that it cancels afterwards, and close releases the
 * Realm instance.
 */
package app.data.source

import app.data.api.CaseRepository
import app.data.model.CaseInspection
import com.peldetra.hexalitepa.util.AnalyticsTracker
import io.realm.Realm

class RealmAnswerStore : CaseRepository {
    private val realm by lazy { Realm.getDefaultInstance() }

    @Suppress("TooGenericExceptionCaught")
    override fun saveCase(answers: CaseInspection): CaseInspection? {
        return try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
            }
            // This returns the managed object, and copying it out after the commit gives the
            // caller an unmanaged snapshot; null from this method signals any failure.
            val saved = realm.copyToRealmOrUpdate(answers)
            realm.commitTransaction()
            saved?.let { realm.copyFromRealm(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun findAnswers(caseId: Int): CaseInspection? {
        // Tracks whether this call opened the transaction, so that only that one is cancelled.
        var began = false
        return try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
                began = true
            }
            realm.where(CaseInspection::class.java)
                .equalTo("caseId", caseId)
                .findFirst()?.let {
                    realm.copyFromRealm(it)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
            null
        } finally {
            if (began && realm.isInTransaction()) {
                realm.cancelTransaction()
            }
        }
    }

    override fun close() {
        realm.close()
    }
}
