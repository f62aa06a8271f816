/*
 * Stores signature data as one SignatureSet row per caseId in the lazily opened default Realm.
 * Every update follows the same path: getSignatures loads a detached copy or createSignature
 * builds a fresh one, a single field is changed, and saveSignature upserts the whole object. The
 * read and the write run in separate transactions, and every public method logs and reports its
 * own exceptions instead of throwing.
 */
package app.data.source

import app.data.api.CaseDraftStore
import app.data.model.SignatureSet
import app.model.result.Choice
import app.model.result.SignatureMarker
import app.model.result.Outcome
import com.peldetra.hexalitepa.util.AnalyticsTracker
import io.realm.Realm

class RealmDraftStore : CaseDraftStore {
    private val realm by lazy {
        Realm.getDefaultInstance()
    }

    /**
     * Builds an unmanaged row that carries only the caseId; it reaches the database only through
     * saveSignature.
     */
    private fun createSignature(caseId: Int): SignatureSet {
        return SignatureSet().apply { this.caseId = caseId }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun saveAnswer(
        caseId: Int,
        type: SignatureMarker,
        data: String?
    ) {
        try {
            val entity =
                getSignatures(caseId)
                    ?: createSignature(caseId)
            // Maps the marker's subtype to one signature field, and a null data clears that field.
            // Any other marker changes nothing, yet the entity is still saved, so a case with no
            // row gets an empty one.
            when (type) {
                is Outcome.Success  -> entity.customerSignatureBdBase64 = data
                is Outcome.Failure  -> entity.technicianSignatureBdBase64 = data
                is Choice.Accept   -> entity.driverSignatureRdBase64 = data
                is Choice.Decline   -> entity.repairShopSignatureRdBase64 = data
                else                 -> {}
            }
            saveSignature(entity)
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun getSignatures(caseId: Int): SignatureSet? {
        // True only when this call opened the transaction, so finally cancels that one and leaves
        // a caller's transaction open.
        var began = false
        return try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
                began = true
            }
            realm.where(SignatureSet::class.java)
                .equalTo("caseId", caseId)
                .findFirst()
                ?.let {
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

    override fun close(){
        realm.close();
    }

    @Suppress("TooGenericExceptionCaught")
    override fun setRepairShopAgreed(caseId: Int, agreed: Boolean) {
        try {
            val entity = getSignatures(caseId) ?: createSignature(caseId)
            entity.userAcceptSignature = agreed
            saveSignature(entity)
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")

    fun saveSignature(signature: SignatureSet) {
        try {
            if (!realm.isInTransaction()) {
                realm.beginTransaction()
            }
            realm.copyToRealmOrUpdate(signature)
            // Commits whatever transaction is open, including one a caller began earlier on this
            // instance.
            realm.commitTransaction()
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

    @Suppress("TooGenericExceptionCaught")
    override fun setSignatureAccepted(caseId: Int, accepted: Boolean) {
        try {
            val entity = getSignatures(caseId) ?: createSignature(caseId)
            entity.userAgreement = accepted
            saveSignature(entity)
        } catch (e: Exception) {
            e.printStackTrace()
            AnalyticsTracker.trackError(e)
        }
    }

}
