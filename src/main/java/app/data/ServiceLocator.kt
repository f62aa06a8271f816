/*
 * Holds one shared instance each of the REST endpoint, the media upload API and the message
 * repository. They are built in declaration order the first time ServiceLocator is accessed, and
 * the app context is read at that same moment.
 */
package app.data

import android.content.Context
import app.data.api.ApiEndpoint
import app.domain.repository.MessageRepository
import app.data.source.RemoteDataSource
import com.peldetra.hexalitepa.HexaliteApplication
import com.peldetra.hexalitepa.api.MediaUploadApi
import com.peldetra.hexalitepa.network.RestServiceFactory

object ServiceLocator {

    val apiEndpoint: ApiEndpoint = RestServiceFactory.create2(ApiEndpoint::class.java)
    /**
     * Built with an extra argument of 120, which apiEndpoint does not pass.
     */
    val photoUploadServiceApi: MediaUploadApi = RestServiceFactory.createWithTimeout(MediaUploadApi::class.java, 120)
    /**
     * Every caller shares this one repository and its single RemoteDataSource.
     */
    val messageRepository = MessageRepository(RemoteDataSource())
    private val applicationContext: Context = HexaliteApplication.getAppContext()
}
