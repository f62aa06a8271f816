/*
 * Holds the app version data decoded by Gson. It has the release version, the minimum version, the
 * changelog, the release date and a download url, plus an optional nested beta block.
 */
package com.peldetra.hexalitepa.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppVersionInfo {

    @SerializedName("beta")
    public BetaInfo beta;

    @SerializedName("version")
    public String version;

    @SerializedName("min_version")
    public String minVersion;

    @SerializedName("changelog")
    public String changelog;

    @SerializedName("release_date")
    public String releaseDate;

    @SerializedName("url")
    public String url;

    /**
     * The mandatory-upgrade flag is kept as a String, not a boolean, so callers must compare its
     * text.
     */
    @SerializedName("upgrade_mandatory")
    public String upgradeMandatory;


    /**
     * Boxed Boolean fields stay null when the key is absent. driverIds stays null when the list is
     * missing.
     */
    public static class BetaInfo {

        @SerializedName("enable")
        public Boolean enable;

        @SerializedName("version")
        public String version;

        @SerializedName("rollback")
        public Boolean rollback;

        @SerializedName("url")
        public String url;

        @SerializedName("changelog")
        public String changelog;

        @SerializedName("driverIds")
        public List<String> driverIds;
    }
}
