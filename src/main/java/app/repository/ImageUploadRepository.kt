/*
 * Sends an image upload to a MediaUploadApi, by default the one from ServiceLocator, and hands
 * back its response as a Single.
 */
package app.repository

import app.data.ServiceLocator
import com.peldetra.hexalitepa.api.MediaUploadApi
import com.peldetra.hexalitepa.api.ProgressRequestBody
import io.reactivex.Single
import okhttp3.ResponseBody

class ImageUploadRepository (private val remoteDataSource: MediaUploadApi =
ServiceLocator.photoUploadServiceApi
) : UpdateDownloadApi {
    override fun uploadImage(
        authorizationKey: String,
        fileRequestBody: ProgressRequestBody,
        params: Map<String, String?>,
    ): Single<ResponseBody> {

        // The call is passed straight through, with no scheduler, retry or error mapping added
        // here.
        return remoteDataSource.uploadImage(
            authorizationKey,
            fileRequestBody,
            params
        )
    }
}
