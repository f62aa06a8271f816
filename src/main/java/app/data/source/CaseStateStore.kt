package app.data.source

import app.data.model.AgreementInfo
import com.peldetra.hexalitepa.util.AnalyticsTracker
import io.realm.i0

class CaseStateStore {
    /**
     * Built on first use, not when the store is constructed.
     */
    private val realm by lazy { i0.n0() }

    /**
     * Null means either no state for caseId or a caught failure.
     */
    fun findStateByCaseId(caseId: Int): AgreementInfo? {
        return try {
            if (!realm.V()) {
                realm.a()
            }
            realm.u0(AgreementInfo::class.java)
                .m("caseId", caseId)
                .q()?.let {
                    realm.b0(it)
                }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
            null
        }
    }

    /**
     * Failures are logged and reported only; the caller gets no signal.
     */
    fun saveState(state: AgreementInfo) {
        try {
            if (!realm.V()) {
                realm.a()
            }
            realm.f0(state)
            realm.g()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

    fun close() {
        realm.close()
    }
}
