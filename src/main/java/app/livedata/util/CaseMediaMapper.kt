package app.livedata.util

import com.peldetra.hexalitepa.api.RequestStatus
import com.peldetra.hexalitepa.cases.model.CaseCategoryRecord
import com.peldetra.hexalitepa.ui.mediaUpload.model.GeoLocation
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaItem
import com.peldetra.hexalitepa.ui.mediaUpload.model.MediaPath
import com.peldetra.hexalitepa.ui.mediacapture.PhotoUploadParams

/**
 * Turns the photo categories stored for a case into upload items and upload fields, the same way
 * the case's media upload screen does.
 */
object CaseMediaMapper {

    private const val DOC_TYPE_PICTURES_OF_ENVIRONMENT = "PICTURES_OF_ENVIRONMENT"
    private const val DOC_TYPE_VCRF_CANCELLATION = "VCRF_CANCELLATION"

    /**
     * Upload fields of one photo: its id, the case, the case status its category stands for and
     * the category as image key.
     */
    fun buildCaptureItem(pathId: String, caseId: Int, groupFileName: String, isRsa: Boolean): PhotoUploadParams {
        return PhotoUploadParams().apply {
            setPhotoId(pathId)
            setCaseId(caseId.toString())
            setCaseStatus(mapCategoryToStatus(groupFileName, isRsa))
            setImageKey(groupFileName)
            setDescription("")
        }
    }

    /**
     * One item with every image of the category; index i of paths, latLng and timeTaken is the
     * same image. Null for a category without images, and for a cancelled case null for every
     * category but the two cancellation document types.
     */
    fun buildCategory(record: CaseCategoryRecord, isCancelled: Boolean): MediaItem? {
        val images = record.imageModelList ?: return null
        if (images.isEmpty()) return null
        if (isCancelled && record.imageDocTypeName != DOC_TYPE_PICTURES_OF_ENVIRONMENT &&
            record.imageDocTypeName != DOC_TYPE_VCRF_CANCELLATION
        ) {
            return null
        }
        val uploaded = images.count { it.isUploaded }.toLong()
        return MediaItem().apply {
            id = record.id
            name = record.categoryName
            uploadState = if (images.size.toLong() == uploaded) MediaItem.UploadState.COMPLETED else MediaItem.UploadState.START
            pendingItems = images.size - uploaded
            groupFileName = record.imageDocTypeName
            for (image in images) {
                addPath(MediaPath(image.id, image.imagePath, image.isUploaded))
                addLatLng(GeoLocation(image.imageLatitude, image.imageLongitude))
                addTimeTaken(image.imageTimeTaken)
            }
        }
    }

    /**
     * Any category not listed, VCRF_CANCELLATION included, stands for ARRIVED_ON_SPOT.
     */
    private fun mapCategoryToStatus(categoryType: String, isRsa: Boolean): String {
        val status = when (categoryType) {
            "ARRIVED_ON_SPOT", "VEHICLE_CHECK", "LICENSE_PLATE", "VIN_NUMBER", "TECHNICIAN_AND_VEHICLE" ->
                RequestStatus.ARRIVED_ON_SPOT
            "VCRF_FINISH" -> RequestStatus.COMPLETED
            "OTHERS", "LOADED", "CAR_LOADEDONTRUCK" -> RequestStatus.LOADING_COMPLETED
            "ARRIVED_AT_REPAIR_SHOP" -> RequestStatus.ARRIVED_AT_DELIVERY_POINT
            "RSA_COMPLETED" -> RequestStatus.REPAIR_COMPLETED
            "TOWING_COMPLETED" -> RequestStatus.DELIVERED
            "ADDITIONAL_PICTURES" -> if (isRsa) RequestStatus.REPAIR_COMPLETED else RequestStatus.DELIVERED
            "OTHER_SPECIAL_REQUIREMENTS" -> if (isRsa) RequestStatus.ARRIVED_ON_SPOT else RequestStatus.LOADING_COMPLETED
            DOC_TYPE_PICTURES_OF_ENVIRONMENT -> RequestStatus.CANCELLED_BY_AGA
            else -> RequestStatus.ARRIVED_ON_SPOT
        }
        return status.requestStatus
    }
}
