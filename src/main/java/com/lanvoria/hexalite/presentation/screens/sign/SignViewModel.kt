/*
 * Writes a signature answer for a case into a draft store that is built on first access and closed
 * when the ViewModel is cleared.
 */
package com.lanvoria.hexalite.presentation.screens.sign

import androidx.lifecycle.ViewModel
import app.data.api.CaseDraftStore
import app.data.source.RealmDraftStore
import app.model.result.SignatureMarker

class SignViewModel : ViewModel() {
    private val signatureDao: CaseDraftStore by lazy { RealmDraftStore() }

    override fun onCleared() {
        super.onCleared()
        // As in the other signature ViewModels, the store is closed with the ViewModel.
        signatureDao.close()
    }

    /**
     * The signature string, which may be null, is stored as the answer value for this case and
     * marker.
     */
    fun saveSignature(caseId: Int, type: SignatureMarker, signature: String?) {
        signatureDao.saveAnswer(
            caseId = caseId,
            markerType = type,
            value = signature
        )
    }
}
