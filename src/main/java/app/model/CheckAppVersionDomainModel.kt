/*
 * Holds the changelog, force-update flag and download URL handed to version-check callbacks.
 */
package app.model

data class CheckAppVersionDomainModel(
    val changeLog:String = "",
    val requireForceUpdate:Boolean = true,
    val urlDownload:String = ""
)
