/*
 * Declares per-case draft storage for signatures, agreement flags and marker answers, keyed by
 * caseId, with a nullable signature lookup and close.
 */
package app.data.api

import app.data.model.SignatureSet
import app.model.result.SignatureMarker

interface CaseDraftStore {

    fun getSignatures(caseId: Int): SignatureSet?
    fun setSignatureAccepted(caseId: Int, accepted: Boolean)
    fun setRepairShopAgreed(caseId: Int, agreed: Boolean)
    fun saveAnswer(caseId: Int, markerType: SignatureMarker, value: String?)

    fun close()
}
