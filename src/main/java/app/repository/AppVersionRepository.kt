/*
 * Checks the installed app version against server data and reports the outcome through one
 * callback. checkVersion fetches a JSON object, and parseUpdateInfo turns it into an
 * AppVersionInfo with a beta section. The installed version name is then compared with the forced
 * and recommended versions. An enabled beta section can turn the result into a rollback signal or
 * a beta offer for listed drivers; otherwise invokeCallback reports the regular result. The
 * callback takes info, a rollback flag, updateAvailable, a beta flag, a domain model and a failure
 * reason, and its Boolean return is ignored.
 */
package app.repository

import app.model.CheckAppVersionDomainModel
import app.status.FailureReason
import com.peldetra.hexalitepa.HexaliteApplication
import com.peldetra.hexalitepa.api.DriverService
import com.peldetra.hexalitepa.data.AppVersion
import com.peldetra.hexalitepa.data.AppVersionInfo
import com.peldetra.hexalitepa.data.VersionComparison
import com.peldetra.hexalitepa.network.Environment
import com.peldetra.hexalitepa.network.RestServiceFactory
import com.peldetra.hexalitepa.util.AnalyticsTracker
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppVersionRepository(private val service: DriverService = RestServiceFactory.create2(DriverService::class.java)) {

    /**
     * Each array entry is stored as a string, and a null entry becomes an empty string. A missing
     * or non-array element yields an empty list, so no driver qualifies for the beta.
     */
    private fun parseDriverIds(element: JsonElement?): List<String> {
        val driverIds = mutableListOf<String>()
        if (element is JsonArray) {
            element.forEach {
                driverIds.add(it?.asString ?: "")
            }
        }
        return driverIds
    }

    private fun containsDriverId(
        driverId: String,
        driverIds: List<String>,
    ): Boolean{
        return driverIds.contains(driverId)
    }

    /**
     * Missing keys default to empty strings, so an absent force_version or recommended_version
     * reaches AppVersion.parse as an empty string. force_version is stored as minVersion and
     * recommended_version as version.
     */
    private fun parseUpdateInfo(obj: JsonObject): com.peldetra.hexalitepa.data.AppVersionInfo {
        val updateInfo = com.peldetra.hexalitepa.data.AppVersionInfo().also {
            it.version = obj.get("recommended_version")?.asString ?: ""
            it.minVersion = obj.get("force_version")?.asString ?: ""
            it.url = obj.get("url")?.asString ?: ""
            it.changelog = obj.get("changelog")?.asString ?: ""
            it.releaseDate = obj.get("release_date")?.asString ?: ""
        }
        val beta = obj.get("beta")
        // A missing or non-object beta leaves betaJSON null, so every beta field keeps its
        // default, and enable false skips the beta branch.
        val betaJSON = beta as? JsonObject
        val betaInfo = com.peldetra.hexalitepa.data.AppVersionInfo.BetaInfo()
        betaInfo.apply {
            enable = betaJSON?.get("enable")?.asBoolean ?: false
            version = betaJSON?.get("version")?.asString ?: ""
            rollback = betaJSON?.get("rollback")?.asBoolean ?: false
            changelog = betaJSON?.get("changelog")?.asString ?: ""
            url = betaJSON?.get("url")?.asString ?: ""
            driverIds = parseDriverIds(betaJSON?.get("driverIds"))
        }
        updateInfo.beta = betaInfo
        return updateInfo
    }

    /**
     * Reports the regular, non-beta result: the domain model carries the main changelog and URL,
     * both the rollback and beta flags are false, and no failure is given.
     */
    private fun invokeCallback(
        info: com.peldetra.hexalitepa.data.AppVersionInfo,
        requireForceUpdate:Boolean,
        updateAvailable:Boolean,
        callback: ((com.peldetra.hexalitepa.data.AppVersionInfo?, Boolean,
                    Boolean, Boolean, CheckAppVersionDomainModel?,
                    FailureReason?
            ) -> Boolean)?
    ) {
        val domainModel =
            CheckAppVersionDomainModel(
                info.changelog,
                requireForceUpdate,
                info.url
            )
        callback?.invoke(
            info, false, updateAvailable, false, domainModel, null
        )
    }

    fun checkVersion(driverId: String,
                     callback:((com.peldetra.hexalitepa.data.AppVersionInfo?, Boolean,
                                Boolean, Boolean, CheckAppVersionDomainModel?,
                                FailureReason?) -> Boolean)?) {
        service.fetchUrl(Environment.CHECK_VERSION_URL).enqueue(object : Callback<JsonObject> {
            // Every transport failure, not only lost connectivity, is reported as
            // FAILURE_NO_INTERNET with no info.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                callback?.invoke(null, false, false, false, null,
                FailureReason.FAILURE_NO_INTERNET)
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {
                        // A null body makes !! throw, and the catch below reports that as an
                        // invalid version format.
                        val serverVersionInfo = parseUpdateInfo(response.body()!!)
                        // The installed version is read from the package at runtime.
                        val context = HexaliteApplication.getAppContext()
                        val currentVersion = AppVersion.parse(
                            context.packageManager.getPackageInfo(context.packageName, 0).versionName)
                        val minVersion = AppVersion.parse(serverVersionInfo.minVersion)
                        val serverVersion = AppVersion.parse(serverVersionInfo.version)
                        val needForcedUpdate = currentVersion.isOlderThan(minVersion)
                        val needUpdate = currentVersion.isOlderThan(serverVersion)
                        // Example: if the installed version is older than the recommended version
                        // but not older than the forced one, needForcedUpdate is false and
                        // updateAvailable is true, so the domain model's requireForceUpdate is
                        // false.
                        val updateAvailable = needForcedUpdate || needUpdate
                        //Beta
                        val betaInfo = serverVersionInfo.beta
                        if (betaInfo.enable) {
                            // When beta is enabled, rollback is checked first and the beta offer
                            // is never considered.
                            if(betaInfo.rollback){
                                val minUpdateVersion = AppVersion.parse(serverVersionInfo.minVersion)
                                val compResult = currentVersion.compareVersion(minUpdateVersion)
                                // If the installed version compares as NEWEST_VERSION against
                                // force_version, only the rollback flag is set, with no domain
                                // model; otherwise the regular result is reported.
                                if(compResult == VersionComparison.NEWEST_VERSION){
                                    callback?.invoke(
                                        serverVersionInfo, true, false, false, null, null)
                                }else {
                                    invokeCallback(
                                        serverVersionInfo, needForcedUpdate, updateAvailable, callback)
                                }
                            } else {
                                // A beta is offered only if the installed version is older than
                                // the beta version and the driver is listed. The offer forces the
                                // update, reports updateAvailable as false and sets the beta flag.
                                val isNewerVersion = currentVersion
                                    .isOlderThan(AppVersion.parse(betaInfo.version))
                                val allowedDrivers = betaInfo.driverIds
                                val isDriverCandidate = containsDriverId(driverId, allowedDrivers)
                                if(isNewerVersion && isDriverCandidate) {
                                    val domainModel =
                                        CheckAppVersionDomainModel(betaInfo.changelog, true, betaInfo.url)
                                    callback?.invoke(
                                        serverVersionInfo, false, false, true, domainModel, null
                                    )
                                } else {
                                    invokeCallback(
                                        serverVersionInfo, needForcedUpdate, updateAvailable, callback)
                                }
                            }
                        } else {
                            invokeCallback(
                                serverVersionInfo, needForcedUpdate, updateAvailable, callback)
                        }
                    } catch (e: Exception) {
                        // Any exception from parsing, the package lookup or the comparisons lands
                        // here. So does one thrown by the callback inside the try, so the callback
                        // can then be called a second time with a failure.
                        AnalyticsTracker.trackError(e)
                        callback?.invoke(null, false,
                            false, false, null,
                            FailureReason.FAILURE_INVALID_VERSION_FORMAT)
                    }
                } else {
                    // A non-2xx response gives FAILURE_GENERIC_ERROR without reading the body.
                    callback?.invoke(null, false,
                        false, false, null,
                        FailureReason.FAILURE_GENERIC_ERROR)
                }
            }
        })
    }

}
