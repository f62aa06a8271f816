package app.data.source

import app.data.api.CaseRepository
import app.data.model.CaseInspection
import com.peldetra.hexalitepa.util.AnalyticsTracker
import io.realm.i0

class RealmAnswerStore : CaseRepository {
    /**
     * Built on first use, not when the store is constructed.
     */
    private val realm by lazy { i0.n0() }

    @Suppress("TooGenericExceptionCaught")
    override fun saveCase(answers: CaseInspection): CaseInspection? {
        return try {
            if (!realm.V()) {
                realm.a()
            }
            val saved = realm.f0(answers)
            realm.g()
            // Null when the save itself yields nothing.
            saved?.let { realm.b0(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
            null
        }
    }

    @Suppress("TooGenericExceptionCaught")
    fun findAnswers(caseId: Int): CaseInspection? {
        return try {
            if (!realm.V()) {
                realm.a()
            }
            // Null means either no answers for caseId or a caught failure.
            realm.u0(CaseInspection::class.java)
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
     * Closing before any other call runs the lazy initializer first.
     */
    override fun close() {
        realm.close()
    }
}
