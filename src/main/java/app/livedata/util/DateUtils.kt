package app.livedata.util

import app.welmerel.response.ErrorBodyResponse
import com.google.gson.Gson
import retrofit2.HttpException

object DateUtils {

    /**
     * Reads the error body of a failed HTTP call. Null when there is no body or it is not the
     * server's error JSON.
     */
    fun parseErrorResponse(e: HttpException): ErrorBodyResponse? {
        return try {
            val body = e.response()?.errorBody()?.string() ?: return null
            Gson().fromJson(body, ErrorBodyResponse::class.java)
        } catch (ex: Exception) {
            null
        }
    }
}
