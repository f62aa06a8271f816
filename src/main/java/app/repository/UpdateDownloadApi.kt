package app.repository

import com.peldetra.hexalitepa.api.ProgressRequestBody
import io.reactivex.Single
import okhttp3.ResponseBody

interface UpdateDownloadApi {
    /**
     * Headers are supplied per call, and the result is the raw response body.
     */
    fun downloadUpdate(
        url:String,
        progressRequestBody: ProgressRequestBody,
        headers: Map<String, String>
    ): Single<ResponseBody>
}
