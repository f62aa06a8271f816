/*
 * Uploads a case's pending photos and then its breakdown customer and driver signatures, and loads
 * or saves the signature screen's stored agreement state. submitSignatures works out a total of
 * steps and seeds uploadProgressLiveData, then starts uploadMedia. Each uploadMedia call reads the
 * store again, uploads the first pending image, marks it uploaded, adds one to the progress and
 * calls itself again. Once no images are left, it sends the signature request. The progress pair
 * is shared by every callback and is cleared to (0, 0) when the chain ends, and onCleared disposes
 * any in-flight upload and closes the draft store.
 */
package com.lanvoria.hexalite.presentation.screens.signature.breakdown

import android.location.Location
import androidx.lifecycle.MutableLiveData
import app.data.api.CaseDraftStore
import app.data.model.SignatureRole
import app.welmerel.request.WelmerelBdSignatureRequest
import app.welmerel.request.WelmerelBdSignatureRequest.Signature
import app.data.source.RealmDraftStore
import app.repository.AuthorizationRepository
import app.repository.ImageUploadRepository
import app.repository.UpdateDownloadApi
import app.model.result.Outcome
import app.model.result.SignatureMarker
import app.livedata.util.CaseMediaMapper
import app.livedata.util.DateUtils
import app.livedata.util.SingleLiveEvent
import com.peldetra.hexalitepa.api.ProgressRequestBody
import com.peldetra.hexalitepa.cases.store.CaseRepository
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath
import com.peldetra.hexalitepa.ui.mediacapture.PhotoUploadParams
import com.peldetra.hexalitepa.vo.IncidentCaseVO
import com.peldetra.hexalitepa.vo.ProductType
import com.peldetra.hexalitepa.vo.ServiceStatus
import com.lanvoria.hexalite.presentation.commons.BaseViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.ResponseBody
import retrofit2.HttpException

class SignatureBdViewModel : BaseViewModel() {

  val agreementStateLiveData by lazy { MutableLiveData<Boolean>() }
  val acceptSignatureLiveData by lazy { MutableLiveData<Boolean>() }
  val customerSignatureBdLiveData by lazy { MutableLiveData<String?>() }
  val driverSignatureBdLiveData by lazy { MutableLiveData<String?>() }
  /**
   * One-shot outcome of the whole submission: true when the signatures were accepted or were
   * already on the server, false on any other failure.
   */
  val statusUpdateMediaToServerLiveData by lazy { SingleLiveEvent<Boolean>() }
  /**
   * Pair of (steps done, total steps). It is kept across the recursive calls because each step
   * adds to the previous value.
   */
  val uploadProgressLiveData by lazy { SingleLiveEvent<Pair<Int, Int>>() }

  private val signatureDao: CaseDraftStore by lazy { RealmDraftStore() }
  private val welmerelUseCase: AuthorizationRepository by lazy { AuthorizationRepository() }
  private val uploadImageUseCase: UpdateDownloadApi by lazy { ImageUploadRepository() }
  private val dataStore: CaseRepository by lazy { CaseRepository() }
  /**
   * Holds every upload subscription so that onCleared can cancel a chain still in progress.
   */
  private val uploadDisposables = CompositeDisposable()

  /**
   * These helpers accept a null case and return false for it, so a missing case counts as non-OEM,
   * non-RSA and not cancelled.
   */
  private fun IncidentCaseVO?.isOem() = this?.productType == ProductType.OEM
  private fun IncidentCaseVO?.isRsa() = this?.caseType == "RSA"
  private fun IncidentCaseVO?.isCancelled() = this?.caseStatus == ServiceStatus.Cancelled

  private fun buildUploadParams(
    caseId: Int,
    caseMedia: MediaItem,
    isRsa: Boolean,
    currentLocation: Location,
  ): Pair<ProgressRequestBody, Map<String, String>> {
    // Only the first pending path is sent per call. uploadMedia reaches this only after checking
    // that paths is non-empty.
    val path = caseMedia.paths.first()
    val (mLatitude, mLongitude) = caseMedia.latLng.first().let { it.latitude to it.longitude }
    val timeTaken = caseMedia.timeTaken.first()
    // A coordinate of exactly 0.0 is sent as an empty string, so latitude 0.0 gives "" while 12.5
    // gives "12.5".
    val gpsLatitude = if (mLatitude == 0.0) "" else mLatitude.toString()
    val gpsLongitude = if (mLongitude == 0.0) "" else mLongitude.toString()
    val file = createUploadFile(path)
    val params = CaseMediaMapper.buildCaptureItem(path.id, caseId, caseMedia.groupFileName, isRsa)
    val fields = params.buildQueryMap(currentLocation, gpsLatitude, gpsLongitude, timeTaken)
    return Pair(file, fields)
  }

  private fun createUploadFile(path: MediaPath): ProgressRequestBody {
    val originalFile = File(path.path)
    return ProgressRequestBody(originalFile, "image/jpeg", null)
  }

  // Uploads the pending images one at a time, then the signatures once none are left.
  private fun uploadMedia(
    token: String,
    caseId: Int,
    isRsa: Boolean,
    currentLocation: Location,
    isOem: Boolean,
    isCancelledCase: Boolean,
    total: Int,
    customerSignatureEncoded: String?,
    driverSignatureEncoded: String?
  ) {

    // The store is read again on every call, so an image marked uploaded by the previous step
    // drops out, and the recursion ends once nothing is pending.
    val caseMedia = loadCaseMedia(isOem, caseId, isCancelledCase)
    val hasImagesToUpload = (caseMedia?.paths?.size ?: 0) > 0
    val fileId = caseMedia?.id ?: ""

    val path = caseMedia?.paths?.firstOrNull()
    // With no pending images, including when loadCaseMedia returns null, the chain moves straight
    // to the signature request.
    if (hasImagesToUpload.not()) {
      uploadBdSignatures(token, caseId, customerSignatureEncoded, driverSignatureEncoded)
      return
    }
    if (path == null || caseMedia == null) {
      resetUploadProgress()
      return
    }

    val (file, fields) = buildUploadParams(caseId, caseMedia, isRsa, currentLocation)

    // The request runs on the IO scheduler and delivers results on the main thread, which is why
    // the callbacks can set LiveData values directly.
    uploadDisposables.add(uploadImageUseCase.uploadImage(token, file, fields)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ onUploadSucceeded(fileId, path, total, token, caseId, isRsa, currentLocation, isOem, isCancelledCase, customerSignatureEncoded, driverSignatureEncoded, it) },
            { onUploadFailed(fileId, path, total, token, caseId, isRsa, currentLocation, isOem, isCancelledCase, customerSignatureEncoded, driverSignatureEncoded, it) }))

  }

  private fun onUploadSucceeded(
    fileId: String,
    path: MediaPath,
    total: Int,
    token: String,
    caseId: Int,
    isRsa: Boolean,
    currentLocation: Location,
    isOem: Boolean,
    isCancelledCase: Boolean,
    customerSignatureEncoded: String?,
    driverSignatureEncoded: String?,
    body: ResponseBody
  ) {
    // Marking the path uploaded before recursing keeps the next loadCaseMedia from picking the
    // same image again.
    savePath(fileId, path.path)
    updateUploadProgress(1, total)
    uploadMedia(token, caseId, isRsa, currentLocation, isOem, isCancelledCase, total, customerSignatureEncoded, driverSignatureEncoded)
  }

  private fun onUploadFailed(
    fileId: String,
    path: MediaPath,
    total: Int,
    token: String,
    caseId: Int,
    isRsa: Boolean,
    currentLocation: Location,
    isOem: Boolean,
    isCancelledCase: Boolean,
    customerSignatureEncoded: String?,
    driverSignatureEncoded: String?,
    it: Throwable?
  ) {
    // Only HTTP errors are inspected, and any other throwable falls through to the failure path.
    if (it is HttpException) {
      val error = DateUtils.parseErrorResponse(it)
      val hasDuplicate =
          it.code() == 422 && error?.code == "exception.constants.case.document.duplicate.error.message"

      // The server already has this image, so treat it as uploaded
      if (hasDuplicate) {
        savePath(fileId, path.path)
        updateUploadProgress(1, total)
        uploadMedia(token, caseId, isRsa, currentLocation, isOem, isCancelledCase, total, customerSignatureEncoded, driverSignatureEncoded)
        return
      }
    }

    // Every other failure stops the chain, so the remaining images and the signatures are not
    // sent.
    resetUploadProgress()
    statusUpdateMediaToServerLiveData.value = false
  }

  private fun savePath(fileId: String, path: String) {
    dataStore.markImageUploaded(fileId, path)
  }

  private fun updateUploadProgress(addProgress: Int, total: Int) {
    // Adds to the current count and keeps the total as passed in, so (2, 5) plus 1 becomes (3, 5).
    val lastProgress = uploadProgressLiveData.value?.first ?: 0
    uploadProgressLiveData.value = Pair(lastProgress + addProgress, total)
  }

  private fun uploadBdSignatures(
      token: String,
      caseId: Int,
      customerSignatureEncoded: String?,
      driverSignatureEncoded: String?
  ) {
    val request = buildSignatureRequest(caseId, customerSignatureEncoded, driverSignatureEncoded)

    uploadDisposables.add(welmerelUseCase.submitAnswers(token, request)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doFinally { onSignatureUploadComplete() }
        .subscribe({ onSignatureUploadStarted() }, { onSignatureUploadFailed(it) }))
  }

  private fun onSignatureUploadComplete() {
    resetUploadProgress()
  }

  private fun onSignatureUploadStarted() {
    statusUpdateMediaToServerLiveData.postValue(true)
  }

  private fun onSignatureUploadFailed(
    it: Throwable?
  ) {
    resetUploadProgress()
    if (it is HttpException) {
      val message = DateUtils.parseErrorResponse(it)
      // A 422 carrying the duplicate-signature code means the server already holds these
      // signatures, so it is reported as success.
      val duplicate = it.code() == 422 && message?.code ==
          "exception.constants.welmerel.signature.duplicate.case.error.message"
      if (duplicate) {
        statusUpdateMediaToServerLiveData.postValue(true)
        return
      }
    }
    statusUpdateMediaToServerLiveData.postValue(false)
  }

  private fun PhotoUploadParams.buildQueryMap(
      currentLocation: Location,
      gpsLatitude: String,
      gpsLongitude: String,
      dateTaken: String
  ): Map<String, String> {

    // The device's current location and the photo's own GPS strings are both passed, as separate
    // values.
    val fields = toMapWithLocation(
        currentLocation.latitude.toString(),
        currentLocation.longitude.toString(),
        gpsLatitude,
        gpsLongitude,
        dateTaken
    )

    return fields
  }

  private fun buildSignatureRequest(
      caseId: Int,
      customerSignatureEncoded: String?,
      driverSignatureEncoded: String?
  ): WelmerelBdSignatureRequest {
    // One entry is added for each non-null signature, so passing both as null sends a request with
    // an empty list.
    val signatures = mutableListOf<Signature>()

    if (customerSignatureEncoded != null) {
      signatures.add(
          Signature(
              SignatureRole.BD_CUSTOMER_SIGNATURE.name,
              caseId.buildSignatureKey(Outcome.Success),
              "jpg",
              "image/jpeg",
              customerSignatureEncoded
          ))
    }

    if (driverSignatureEncoded != null) {
      signatures.add(
          Signature(
              SignatureRole.BD_DRIVER_SIGNATURE.name,
              caseId.buildSignatureKey(Outcome.Failure),
              "jpg",
              "image/jpeg",
              driverSignatureEncoded
          ))
    }

    return WelmerelBdSignatureRequest(
        caseId,
        signatures
    )
  }

  private fun resetUploadProgress() {
    uploadProgressLiveData.value = Pair(0, 0)
  }

  private fun Int.buildSignatureKey(outcome: SignatureMarker): String {

    // Any other marker gives an empty type, producing a key like "42_".
    val photoType = when (outcome) {
      Outcome.Success -> "BD_customer"
      Outcome.Failure -> "BD_driver"
      else -> ""
    }

    return "${this}_$photoType"
  }

  private fun loadCaseMedia(isOem: Boolean, caseId: Int, isCancelledCase: Boolean): MediaItem? {
    // OEM cases look only at category 13, while others also include 18. Sorting by category drains
    // 13 before 18, and only categories that still have an unuploaded image are kept.
    val signatureItem = dataStore.findCases(caseId)
        .asSequence()
        .filter { if (isOem) it.categoryId == 13 else it.categoryId == 13 || it.categoryId == 18 }
        .sortedBy { it.categoryId }
        .filter { item -> item.imageModelList.any { !it.isUploaded } }
        .firstOrNull() ?: return null

    // A null from buildCategory passes through, and uploadMedia treats it as nothing left to
    // upload.
    val caseMedia = CaseMediaMapper.buildCategory(signatureItem, isCancelledCase)?.apply {
      // Already uploaded paths are removed so that paths.first() in buildUploadParams is always a
      // pending image.
      paths = paths?.filter { !it.isUploaded } ?: mutableListOf()
    }
    return caseMedia
  }

  /**
   * Uses the same category filter as loadCaseMedia but sums the pending images across all matching
   * categories. For a non-OEM case, 2 pending in category 13 and 3 in category 18 give 5.
   */
  private fun countUnsubmittedImages(caseId: Int, isOem: Boolean): Int {
    return dataStore.findCases(caseId)
        .asSequence()
        .filter { if (isOem) it.categoryId == 13 else it.categoryId == 13 || it.categoryId == 18 }
        .fold(0) { total, item ->
          total + item.imageModelList.count { !it.isUploaded }
        }
  }

  fun saveAgreement(caseId: Int, agreed: Boolean) {
    signatureDao.setRepairShopAgreed(caseId, agreed)
  }

  fun saveAccepted(caseId: Int, accepted: Boolean) {
    signatureDao.setSignatureAccepted(caseId, accepted)
  }

  fun submitSignatures(
      authKey: String,
      caseId: Int,
      caseItem: IncidentCaseVO?,
      location: Location,
      customerSignatureEncoded: String?,
      driverSignatureEncoded: String?,
  ) {
    val isOem = caseItem.isOem()
    val isRsa = caseItem.isRsa()
    val isCancelledCase = caseItem.isCancelled()

    // One extra step is counted for the signature request, so 5 pending images give a total of 6.
    val total = 1 + countUnsubmittedImages(caseId, isOem)
    // Must be set before uploadMedia starts, because updateUploadProgress builds on the previous
    // value.
    uploadProgressLiveData.value = Pair(0, total)

    uploadMedia(
        authKey,
        caseId,
        isRsa,
        location,
        isOem,
        isCancelledCase,
        total,
        customerSignatureEncoded,
        driverSignatureEncoded
    )
  }

  override fun onCleared() {
    super.onCleared()
    // Disposing cancels any pending upload callback before the draft store is closed.
    uploadDisposables.dispose()
    signatureDao.close()
  }

  fun loadSignatures(caseId: Int){
    val savedSignature = signatureDao.getSignatures(caseId)
    customerSignatureBdLiveData.value = savedSignature?.customerSignatureBdBase64
    driverSignatureBdLiveData.value = savedSignature?.technicianSignatureBdBase64
    // When nothing is saved, agreement defaults to false and signature acceptance defaults to
    // true.
    agreementStateLiveData.value = savedSignature?.userAgreement ?: false
    acceptSignatureLiveData.value = savedSignature?.userAcceptSignature ?: true
  }

}
