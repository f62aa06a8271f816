package app.repository

import com.peldetra.hexalitepa.api.ProgressRequestBody
import io.reactivex.Single
import okhttp3.ResponseBody

interface UpdateDownloadApi {
    /**
     * The Authorization header and the upload fields are supplied per call, and the result is the
     * raw response body.
     */
    fun uploadImage(
        authorizationKey: String,
        fileRequestBody: ProgressRequestBody,
        params: Map<String, String?>
    ): Single<ResponseBody>
}
