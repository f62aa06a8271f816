package app.repository

import app.data.ServiceLocator
import com.peldetra.hexalitepa.api.MediaUploadApi
import com.peldetra.hexalitepa.api.ProgressRequestBody
import d.a.u
import okhttp3.ResponseBody

class ImageUploadRepository (private val remoteDataSource: MediaUploadApi =
ServiceLocator.provideMediaUploadApi()
) : ImageRepository {
    override fun downloadUpdate(
        authorizationKey: String,
        fileRequestBody: ProgressRequestBody,
        params: MutableMap<String, String?>,
    ): u<ResponseBody> {

        return remoteDataSource.uploadImage(
            authorizationKey,
            fileRequestBody,
            params
        )
    }
}
