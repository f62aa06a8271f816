package com.lanvoria.hexalite.presentation.screens.sign

import androidx.lifecycle.ViewModel
import app.data.api.CaseDraftStore
import app.data.source.RealmDraftStore
import app.model.result.SignatureMarker

class SignViewModel : ViewModel() {
    /**
     * The store is created on the first save and then reused for this ViewModel's lifetime.
     */
    private val signatureDaoDelegate = lazy<CaseDraftStore> { RealmDraftStore() }
    private val signatureDao: CaseDraftStore by signatureDaoDelegate

    override fun onCleared() {
        if (signatureDaoDelegate.isInitialized()) {
            signatureDao.close()
        }
        super.onCleared()
    }

    /**
     * A null signature is stored as a null answer under the marker's column.
     */
    fun saveSignature(caseId: Int, type: SignatureMarker, signature: String?) {
        signatureDao.saveAnswer(
            caseId = caseId,
            markerType = type,
            value = signature
        )
    }
}
