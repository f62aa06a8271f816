/*
 * Chooses the backend the app talks to. An environment name read through util.EnvironmentConfig is
 * matched against the nested EnvironmentConfig constants, and the matching host and port are kept
 * in a process-wide Environment singleton. The braces form produced by toString, such as {UAT}, is
 * the key that the static lookups switch on for the version check, agreement and privacy
 * addresses. A name that matches nothing, or one that cannot be read, falls back to SIT.
 */
package com.peldetra.hexalitepa.network;

import android.content.Context;
import android.util.Log;

import com.peldetra.hexalitepa.util.TextFormatUtils;

import java.io.IOException;
import java.io.Serializable;

/**
 * Simple wrapper for REST services base URL.
 * Enables switching among DEV, SIT, and PROD environments.
 */
public class Environment implements Serializable {

    private static final long serialVersionUID = 8305879292086329830L;

    private static final String TAG = "Environment";

    /**
     * Each constant pairs a name with a host and an optional port.
     */
    public enum EnvironmentConfig implements Serializable {
        DEV("DEV", "http://203.0.113.20", ""),
        SITLOCALIP("SITLOCALIP", "http://172.31.145.140", "8070"),
        SIT("SIT", "http://203.0.113.30", ""),
        UAT("UAT", "https://api-uat.rescue.example", ""),
        PREPROD("PREPROD", "https://api-pre.rescue.example", ""),
        PROD("PROD", "https://api.rescue.example", "");

        private String envName;
        private String host;
        private String port;

        EnvironmentConfig(String envName, String host, String port) {
            this.envName = envName;
            this.host = host;
            // A blank port is stored as null, and getPort repeats the check, so callers see either
            // null or a real port.
            this.port = TextFormatUtils.isBlank(port) ? null : port;
        }

        /**
         * Matching ignores case, so sit finds SIT; a name that matches nothing, including null,
         * yields SIT.
         */
        public static EnvironmentConfig fromEnvName(String envName) {
            for (int index = 0; index < EnvironmentConfig.values().length; index++) {
                if (EnvironmentConfig.values()[index].getEnvName().equalsIgnoreCase(envName)) {
                    return EnvironmentConfig.values()[index];
                }
            }

            return SIT;
        }

        public String getEnvName() {
            return envName;
        }

        public String getHost() {
            return host;
        }

        public String getPort() {
            return TextFormatUtils.isBlank(port) ? null : port;
        }

        @Override
        public String toString() {
            return "{" + envName + "}";
        }
    }

    /***********************************************************
     * Setup different check version URL for different env.
     ***********************************************************/
    public static String CHECK_VERSION_URL = "http://203.0.113.10/version.json";

    private EnvironmentConfig environmentConfig;

    private Environment(EnvironmentConfig environmentConfig) {
        this.environmentConfig = environmentConfig;
    }

    /**
     * Created by the first getInstance call and never replaced afterwards.
     */
    private static Environment instance;

    /**
     * @return Environment config based on current environment.
     */
    public static Environment loadDefault(Context context) {
        try {
            // An IOException while reading the name selects SIT.
            return getInstance(EnvironmentConfig.fromEnvName(com.peldetra.hexalitepa.util.EnvironmentConfig.getEnvironment(context)));
        } catch (IOException e) {
            Log.e(TAG, "getDefaultEnvironment", e);
            return getInstance(EnvironmentConfig.SIT);
        }
    }

    /**
     * Only the first config passed in is used; later calls with a different config still get the
     * first instance. synchronized stops two threads from both creating one.
     */
    public static synchronized Environment getInstance(EnvironmentConfig environmentConfig) {
        if (instance == null) {
            instance = new Environment(environmentConfig);
        }

        return instance;
    }

    public String getHost() {
        return environmentConfig.getHost();
    }

    public String getPort() {
        return environmentConfig.getPort();
    }

    @Override
    public String toString() {
        return environmentConfig.toString();
    }

    public static String getVersionCheckUrl(String env) {
        // Expects the braces form. A plain name such as SIT falls to the default address, which
        // also serves DEV and PROD, and a null argument throws NullPointerException from the
        // string switch.
        switch (env) {
            case "{PREPROD}":
                return "http://203.0.113.10/pre/version.json";
            case "{SIT}":
                return "http://203.0.113.10/sit/version.json";
            case "{UAT}":
                return "http://203.0.113.10/uat/version.json";
            default:
                return "http://203.0.113.10/version.json";
        }
    }

    public static String getCustomerAgreementUrl(String env) {
        String customerAgreementUrl;
        // Uses the same braces keys as getVersionCheckUrl, with DEV sharing the SIT case. An
        // unlisted key returns the marker unknown_env instead of an address.
        switch (env) {
            case "{PREPROD}":
                customerAgreementUrl = "https://portal-pre.rescue.example/customer-agreement";
                break;
            case "{SIT}":
            case "{DEV}":
                customerAgreementUrl = "https://portal-pre.rescue.example/customer-agreement";
                break;
            case "{UAT}":
                customerAgreementUrl = "https://portal-uat.rescue.example/customer-agreement";
                break;
            case "{PROD}":
                customerAgreementUrl = "https://rescue.example/customer-agreement";
                break;
            default:
                customerAgreementUrl = "unknown_env";
        }

        return customerAgreementUrl;
    }

    public static String getPrivacyUrl(String env) {
        String privacyUrl;
        // Same lookup scheme as getCustomerAgreementUrl, for the privacy page.
        switch (env) {
            case "{PREPROD}":
                privacyUrl = "https://portal-pre.rescue.example/privacy";
                break;
            case "{SIT}":
            case "{DEV}":
                privacyUrl = "https://portal-pre.rescue.example/privacy";
                break;
            case "{UAT}":
                privacyUrl = "https://portal-uat.rescue.example/privacy";
                break;
            case "{PROD}":
                privacyUrl = "https://rescue.example/privacy";
                break;
            default:
                privacyUrl = "unknown_env";
        }

        return privacyUrl;
    }

    public static String getRepairshopAgreementUrl(String env) {
        String repairshopAgreementUrl;
        // Same lookup scheme as getCustomerAgreementUrl, for the repair shop agreement.
        switch (env) {
            case "{PREPROD}":
                repairshopAgreementUrl = "https://portal-pre.rescue.example/repairshop-agreement";
                break;
            case "{SIT}":
            case "{DEV}":
                repairshopAgreementUrl = "https://portal-pre.rescue.example/repairshop-agreement";
                break;
            case "{UAT}":
                repairshopAgreementUrl = "https://portal-uat.rescue.example/repairshop-agreement";
                break;
            case "{PROD}":
                repairshopAgreementUrl = "https://rescue.example/repairshop-agreement";
                break;
            default:
                repairshopAgreementUrl = "unknown_env";
        }

        return repairshopAgreementUrl;
    }
}
