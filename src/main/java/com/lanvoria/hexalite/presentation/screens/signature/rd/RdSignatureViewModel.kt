/*
 * Holds the state of the RD signature screen for one case. It reads the stored signature images
 * and the stored agreement state from two local stores and pushes them into LiveData for the view,
 * and it saves agreement state the view passes back. It uploads whichever signatures are present
 * through the repository, off the main thread, and reports the outcome once through a single-shot
 * event. The stores are created lazily, and both they and the upload subscriptions are released in
 * onCleared.
 */
package com.lanvoria.hexalite.presentation.screens.signature.rd

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.data.api.CaseDraftStore
import app.data.model.AgreementInfo
import app.data.model.SignatureRole
import app.welmerel.request.WelmerelRdSignatureRequest
import app.data.source.CaseStateStore
import app.data.source.RealmDraftStore
import app.repository.AuthorizationRepository
import app.model.result.Choice
import app.model.result.SignatureMarker
import app.livedata.util.DateUtils
import app.livedata.util.SingleLiveEvent
import com.peldetra.hexalitepa.util.AppPreferences
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

class RdSignatureViewModel : BaseViewModel() {

    /**
     * The three values are, in order, agreement accepted, repair shop agreement and company name,
     * as filled by loadState.
     */
    val stateLiveData: MutableLiveData<Triple<Boolean, Boolean, String>> by lazy { MutableLiveData() }
    /**
     * Posts true when the upload succeeds or the server reports the signature as a duplicate, and
     * false on any other error.
     */
    val signatureToServerLiveData: SingleLiveEvent<Boolean> by lazy { SingleLiveEvent() }
    val driverSignatureRdLiveData: MutableLiveData<String> by lazy { MutableLiveData() }
    val repairShopSignatureRdLiveData: MutableLiveData<String> by lazy { MutableLiveData() }

    private val welmerelUseCase: AuthorizationRepository by lazy { AuthorizationRepository() }
    private val rdStateDao: CaseStateStore by lazy { CaseStateStore() }
    private val signatureDao: CaseDraftStore by lazy { RealmDraftStore() }
    /**
     * Keeps upload subscriptions so that onCleared can cancel any call still in flight.
     */
    private val uploadDisposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        uploadDisposables.dispose()
        // Both stores are closed here, so they must not be used after the ViewModel is cleared.
        rdStateDao.close()
        signatureDao.close()
    }

    fun loadSignatures(caseId: Int) {
        // When nothing is stored for the case, both signature LiveData values become null.
        val signatures = signatureDao.getSignatures(caseId)
        driverSignatureRdLiveData.value = signatures?.driverSignatureRdBase64
        repairShopSignatureRdLiveData.value = signatures?.repairShopSignatureRdBase64
    }

    fun loadState(caseId: Int) {
        val agreementInfo = rdStateDao.findStateByCaseId(caseId)
        // Without stored state the defaults are accepted = true, repair shop = false and an empty
        // company name.
        val state = Triple(
            agreementInfo?.agreementSignAccepted ?: true,
            agreementInfo?.repairShopAgreement ?: false,
            agreementInfo?.companyName.orEmpty()
        )
        stateLiveData.value = state
    }

    fun saveRdState(
        caseId: Int,
        isAgreementSignAccepted: Boolean,
        isRepairShopAgreement: Boolean,
        companyName: String
    ) {
        val agreementInfo = AgreementInfo().apply {
            this.caseId = caseId
            this.agreementSignAccepted = isAgreementSignAccepted
            this.repairShopAgreement = isRepairShopAgreement
            this.companyName = companyName
        }
        rdStateDao.saveState(agreementInfo)
    }

    fun uploadRdSignature(
        context: Context,
        caseId: Int,
        companyName: String,
        repairShopSignature: String?,
        driverSignature: String?
    ) {
        // The login display name from preferences is what gets sent as the auth key.
        val authKey = AppPreferences.getLoginDisplayName(context)

        // Only the non-null signatures go into the request, so it may carry zero, one or two
        // images.
        val request = buildUploadRequest(caseId, companyName, repairShopSignature, driverSignature)

        uploadDisposables.add(welmerelUseCase.submitWelmerel(authKey, request)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loadingLiveData.postValue(true) }
            .doFinally { loadingLiveData.postValue(false) }
            .subscribe({ signatureToServerLiveData.postValue(true) }, { error ->
                if (error is HttpException) {
                    // Only an HTTP error whose parsed body code equals the duplicate constant and
                    // whose status is 422 counts as success. A 422 with another code, or a 500
                    // with the duplicate code, falls through to false.
                    val response = DateUtils.parseErrorResponse(error)
                    when (response?.code) {
                        RESPONSE_SIGNATURE_ALREADY_UPLOADED_422 -> {
                            when {
                                error.code() == 422 -> {
                                    signatureToServerLiveData.postValue(true)
                                    return@subscribe
                                }
                            }
                        }
                    }
                }
                // Every other failure, non-HTTP errors included, ends up here.
                signatureToServerLiveData.postValue(false)
            }))
    }

    companion object {
        private const val RESPONSE_SIGNATURE_ALREADY_UPLOADED_422 =
            "exception.constants.welmerel.signature.duplicate.case.error.message" // response message to check if signature is already uploaded
    }

    /**
     * The repair shop signature is added before the driver signature, and each is sent as a JPEG
     * with a case-based file name. For case 42 the names are "42_RD_repairshop" and
     * "42_RD_driver".
     */
    private fun buildUploadRequest(
        caseId: Int,
        companyName: String,
        repairShopSignature: String?,
        driverSignature: String?
    ): WelmerelRdSignatureRequest {
        val signatures = ArrayList<WelmerelRdSignatureRequest.Signature>()

        if (repairShopSignature != null) {
            signatures.add(
                WelmerelRdSignatureRequest.Signature(
                    signatureKey = SignatureRole.RD_REPAIR_SHOP_SIGNATURE.name,
                    fileName = caseId.buildFileKey(Choice.Decline),
                    extension = "jpg",
                    contentType = "image/jpeg",
                    base64 = repairShopSignature
                )
            )
        }

        if (driverSignature != null) {
            signatures.add(
                WelmerelRdSignatureRequest.Signature(
                    signatureKey = SignatureRole.RD_DRIVER_SIGNATURE.name,
                    fileName = caseId.buildFileKey(Choice.Accept),
                    extension = "jpg",
                    contentType = "image/jpeg",
                    base64 = driverSignature
                )
            )
        }

        return WelmerelRdSignatureRequest(
            caseId = caseId,
            companyName = companyName,
            signatures = signatures
        )
    }

    /**
     * Accept maps to the driver suffix and Decline to the repair shop suffix. Any other marker
     * gives just "<id>_", for example "42_".
     */
    private fun Int.buildFileKey(choice: SignatureMarker) = when (choice) {
        is Choice.Accept -> {
            "${this}_RD_driver"
        }
        is Choice.Decline -> "${this}_RD_repairshop"
        else -> "${this}_"
    }
}
