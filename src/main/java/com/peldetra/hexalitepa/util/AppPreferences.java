/*
 * Persists the app's login session, provider profile, environment, current incident case and
 * assorted flags and settings in one private SharedPreferences file, through static save/get pairs
 * that share a key constant. The login session, provider profile and environment are
 * Java-serialized and then Base64-encoded into strings, the incident case is stored as Gson JSON,
 * and simple values use the native boolean, int and string slots. Each getter must decode the same
 * way its saver encoded, or reads fall into the catch blocks and return null. Writes go through
 * apply(), so they are visible in memory at once and reach disk asynchronously.
 */
package com.peldetra.hexalitepa.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Base64;
import android.util.Base64InputStream;
import android.util.Base64OutputStream;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;
import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Shared Preferences to/from the persistence.
 */
public class AppPreferences {
    private static final String TAG = "AppSharedPreferences";
    /**
     * Name of the single preferences file that every method here reads and writes; renaming it
     * would orphan all values already stored on devices.
     */
    private static final String KEY_SHARE_PREF = "HexalitePrefDb";

    /**
     * Values under the object keys below are Base64 text, except INCIDENT_INFO_VO_KEY, which holds
     * JSON, or an empty string after clearIncidentCase.
     */
    private static final String ENVIRONMENT_KEY = "ENVIRONMENT_KEY";
    private static final String PROVIDER_INFO_VO_KEY = "PROVIDER_INFO_VO_KEY";
    private static final String INCIDENT_INFO_VO_KEY = "INCIDENT_INFO_VO_KEY";
    private static final String LOGIN_VO_KEY = "LOGIN_VO_KEY";

    private static final String TRUCK_PLATE_SELECTED = "TRUCK_PLATE_SELECTED";
    private static final String UPDATE_LOCATIION_FEQ = "UPDATE_LOCATIION_FEQ";
    private static final String LAST_LOCATION_LAT = "LAST_LOCATION_LAT";
    private static final String LAST_LOCATION_LONG = "LAST_LOCATION_LONG";
    private static final String VEHICLE_DISPLAY = "VEHICLE_DISPLAY";
    private static final String JPUSH_ID = "JPUSH_ID";
    private static final String LAST_LOGOFF = "LAST_LOGOFF";
    private static final String MILEAGE_TRACKING_MESSAGE_INTERVAL = "MILEAGE_TRACKING_MESSAGE_INTERVAL";
    private static final String MILEAGE_TRACKING_SAMPLING_INTERVAL = "MILEAGE_TRACKING_SAMPLING_INTERVAL";
    private static final String REGISTER_TO_SERVER = "REGISTER_TO_SERVER";

    // When truck has been marked as assigned.
    private static final String HAS_ASSIGNED_TRUCK = "HAS_ASSIGNED_TRUCK";
    private static final String HAS_CASE_ON_PROCESS = "HAS_CASE_ON_PROCESS";

    private static final String HAS_IN_PROGRESS = "HAS_IN_PROGRESS";
    private static final String HAS_IN_PENDING = "HAS_IN_PENDING";

    private static final String HAS_DISMISS_REASSIGN_CASE = "HAS_DISMISS_REASSIGN_CASE";

    /**
     * A missing key reads as false; unlike setInPending, this getter has no null-context guard and
     * throws on a null context.
     */
    public static boolean hasInPending(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        return settings.getBoolean(HAS_IN_PENDING, false);
    }

    /**
     * A null context makes this a silent no-op rather than an exception.
     */
    public static void setInPending(Context ctx, boolean hasInPending) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(HAS_IN_PENDING, hasInPending);
            editor.apply();
        }
    }

    public static boolean hasInProgress(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        return settings.getBoolean(HAS_IN_PROGRESS, false);
    }

    /**
     * Same null-context guard as setInPending; hasInProgress reads the value back with a default
     * of false.
     */
    public static void setInProgress(Context ctx, boolean hasInProgress) {
        if (ctx != null) {
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(HAS_IN_PROGRESS, hasInProgress);
            editor.apply();
        }
    }

    /**
     * Indicate that truck has been assigned.
     */
    public static boolean hasAssignedTruck(Context ctx) {
        // Reads false until setAssignedTruck has stored a value.
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        return settings.getBoolean(HAS_ASSIGNED_TRUCK, false);
    }

    public static boolean hasDismissReassignCase(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        // Reads false until setDismissReassignCase has stored a value.
        return settings.getBoolean(HAS_DISMISS_REASSIGN_CASE, false);
    }

    public static void saveJPushId(Context ctx, String id) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(JPUSH_ID, id);
        editor.apply();
    }

    public static void saveLastLogoff(Context ctx, Date logoff) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Stored as epoch milliseconds from Date.getTime(); a null date throws
        // NullPointerException before anything is written.
        editor.putLong(LAST_LOGOFF, logoff.getTime());
        editor.apply();
    }

    public static void saveMileageMessageInterval(Context ctx, String interval) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        // Kept as raw text with no parsing or range check; getMileageMessageInterval returns "2"
        // when nothing was saved.
        editor.putString(MILEAGE_TRACKING_MESSAGE_INTERVAL, interval);
        editor.apply();
    }

    public static void saveMileageSamplingInterval(Context ctx, String interval) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(MILEAGE_TRACKING_SAMPLING_INTERVAL, interval);
        editor.apply();
    }

    public static void setRegisterToServer(Context ctx, boolean registerToServer) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(REGISTER_TO_SERVER, registerToServer);
        editor.apply();
    }

    public static void saveTruckPlateSelected(Context ctx, String truckPlate) {
        // Delegates to putStringPreference, which writes to the same file and editor path as the
        // inline setters.
        putStringPreference(ctx, TRUCK_PLATE_SELECTED, truckPlate);
    }

    public static void saveUpdateLocationFrequency(Context ctx, int freq) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        // getUpdateLocationFrequency reads this back and yields 0 when it was never called.
        editor.putInt(UPDATE_LOCATIION_FEQ, freq);
        editor.apply();
    }

    public static void saveVehicleDisplay(Context ctx, String vehicleDisplay) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VEHICLE_DISPLAY, vehicleDisplay);
        editor.apply();
    }

    public static void setAssignedTruck(Context ctx, boolean hasAssigned) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HAS_ASSIGNED_TRUCK, hasAssigned);
        editor.apply();
    }

    public static void setDismissReassignCase(Context ctx, boolean hasDismiss) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(HAS_DISMISS_REASSIGN_CASE, hasDismiss);
        editor.apply();
    }

    /**
     * Clear the current incident case detail. Just replace
     * string value.
     */
    public static void clearIncidentCase(Context ctx, String vin) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            // Overwriting with an empty string instead of removing the key is enough, because
            // getIncidentCase only parses values longer than zero and otherwise returns null.
            editor.putString(INCIDENT_INFO_VO_KEY, "");
            editor.apply();
        } catch (Exception e) {
            // Failures are logged only; the caller is not told the clear did not happen.
            Log.e(TAG, "saveIncidentCase", e);
        }
    }

    public static String getLoginDisplayName(Context ctx) {
        LoginSession LoginSession = getLoginInfo(ctx);
        if (LoginSession!=null){
            // Joins token type and access token with a space, e.g. type "Bearer" and token "abc"
            // give "Bearer abc"; returns null when no session can be read.
            return String.format("%s %s", LoginSession.getTokenType(), LoginSession.getAccessToken());
        }
        return null;
    }

    public static Environment getEnvironment(Context ctx) {
        ObjectInputStream objectIn = null;
        try {
            Environment environment = null;
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            // A missing key falls back to "{}", so decoding is still attempted; any decoding or
            // deserializing failure is caught below and yields null.
            byte[] bytes = settings.getString(ENVIRONMENT_KEY, "{}").getBytes();
            // Only a stored empty string takes this early return.
            if (bytes.length == 0) {
                return null;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
            // Flags 0 decode the text written by saveEnvironment's Base64OutputStream, which also
            // used flags 0, before Java deserialization reads it.
            InputStream base64In = new Base64InputStream(byteIn, 0);
            objectIn = new ObjectInputStream(base64In);
            environment = (Environment) objectIn.readObject();
            return environment;
        } catch (Exception e) {
            Log.e(TAG, "getLoginResult", e);
            return null;
        } finally {
            // Closing the outer ObjectInputStream also closes the wrapped Base64 and byte streams;
            // objectIn stays null if construction failed, hence the check.
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "getLoginResult: close InputStream", e);
                }
            }
        }
    }

    public static IncidentCaseVO getIncidentCase(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        String incidentInfoStr = settings.getString(INCIDENT_INFO_VO_KEY, "");
        // An empty string, whether the default or left by clearIncidentCase, means there is no
        // current case.
        if (incidentInfoStr.length() > 0) {
            Gson gson = new Gson();
            try {
                return gson.fromJson(incidentInfoStr, IncidentCaseVO.class);
            } catch (Exception e) {
                Log.e(TAG, "getIncidentCase", e);
                // Parse failures are also sent to crash analytics, then fall through to return
                // null.
                AnalyticsTracker.trackError(e);
            }
        }
        return null;
    }

    private static int getIntPreference(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        // Missing keys read as 0.
        return settings.getInt(key, 0);
    }

    public static Location getLastLocation(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        // saveLastLocation stores coordinates as decimal text; the "0.0" defaults mean nothing has
        // been stored.
        String latitude = prefs.getString(LAST_LOCATION_LAT, "0.0");
        String longitude = prefs.getString(LAST_LOCATION_LONG, "0.0");

        double lat = Double.parseDouble(latitude);
        double lon = Double.parseDouble(longitude);

        // Exactly (0, 0) is treated as no saved location, so a fix at that point also reads back
        // as null; any other pair, e.g. 31.23 and 121.47, is returned.
        if (Double.compare(lat, 0) == 0 && Double.compare(lon, 0) == 0) {
            return null;
        } else {
            // Only latitude and longitude are restored; the object has the fixed provider name
            // "gps" and no time, accuracy or other fields.
            Location loc = new AMapLocation("gps");
            loc.setLatitude(lat);
            loc.setLongitude(lon);
            return loc;
        }
    }

    public static LoginSession getLoginInfo(Context ctx) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            // A missing key returns null without any decoding.
            if (settings.contains(LOGIN_VO_KEY)){
                byte[] bytes = settings.getString(LOGIN_VO_KEY, "{}").getBytes();

                if (bytes.length == 0) {
                    return null;
                }

                // Flags 0 match the Base64.DEFAULT encoding used by saveLoginInfo; the whole text
                // is decoded into memory before deserialization.
                ByteArrayInputStream byteIn = new ByteArrayInputStream(Base64.decode(bytes, 0));
                ObjectInputStream objectIn = new ObjectInputStream(byteIn);
                LoginSession loginSession = (LoginSession) objectIn.readObject();

                return loginSession;
            }
        } catch (Exception e) {
            // Any decode, class-loading or cast failure is logged, and the method then returns
            // null.
            Log.e(TAG, "getLoginResult", e);
        }

        return null;
    }

    public static String getMileageMessageInterval(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        return settings.getString(MILEAGE_TRACKING_MESSAGE_INTERVAL, "2");
    }

    public static ProviderProfileVO getProviderInfo(Context ctx) {
        ObjectInputStream objectIn = null;
        try {
            ProviderProfileVO providerInfoVO = null;
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            // Unlike getEnvironment, a missing key returns null directly instead of trying to
            // decode the "{}" default.
            if (!settings.contains(PROVIDER_INFO_VO_KEY)) {
                return null;
            }

            byte[] bytes = settings.getString(PROVIDER_INFO_VO_KEY, "{}").getBytes();
            if (bytes.length == 0) {
                return null;
            }
            ByteArrayInputStream byteIn = new ByteArrayInputStream(bytes);
            InputStream base64In = new Base64InputStream(byteIn, 0);
            objectIn = new ObjectInputStream(base64In);

            providerInfoVO = (ProviderProfileVO) objectIn.readObject();
            return providerInfoVO;
        } catch (Exception e) {
            Log.e(TAG, "getLoginResult", e);
            return null;
        } finally {
            if (objectIn != null) {
                try {
                    objectIn.close();
                } catch (IOException e) {
                    Log.e(TAG, "getLoginResult: close InputStream", e);
                }
            }
        }
    }

    public static boolean isRegisterToServer(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        // Reads false until setRegisterToServer has stored a value.
        return settings.getBoolean(REGISTER_TO_SERVER, false);
    }

    private static String getStringPreference(Context ctx, String key, String defaultV) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        return settings.getString(key, defaultV);
    }

    /**
     * Get the update location frequency.
     */
    public static int getUpdateLocationFrequency(Context ctx) {
        // Returns 0 when no frequency has been saved, so callers must handle that value.
        return getIntPreference(ctx, UPDATE_LOCATIION_FEQ);
    }

    public static String getLoginAccountId(Context ctx) {
        LoginSession loginSessionVO = AppPreferences.getLoginInfo(ctx);
        // Returns the OAuth2 user id as text, or "0" when no session can be read or the session
        // has no user.
        return loginSessionVO != null && loginSessionVO.getOAuth2User() != null ? String
                .valueOf(loginSessionVO.getOAuth2User().getId()) : "0";
    }

    public static String getVehicleDisplay(Context ctx) {
        // Returns null when no vehicle display text has been saved.
        return AppPreferences.getStringPreference(ctx,
                AppPreferences.VEHICLE_DISPLAY, null);
    }

    private static void putStringPreference(Context ctx, String key, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static void saveEnvironment(Context ctx, Environment environment) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            // Environment and everything it references must be Serializable; otherwise the
            // exception is logged and nothing is stored.
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(environment);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();

            // Base 64 encoding.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream base64Output = new Base64OutputStream(baos, 0);
            base64Output.write(bytes);
            // The Base64 stream must be closed before baos is read, because closing writes out the
            // final partial group and padding; reading first would lose trailing characters.
            base64Output.close();
            baos.close();
            byte[] base64result = baos.toByteArray();

            // Store string content.
            String credentialVOStr = new String(base64result);
            // Base64 output is ASCII, so turning the bytes into a String with the default charset
            // loses nothing.
            editor.putString(ENVIRONMENT_KEY, credentialVOStr);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "getLoginResult", e);
        }
    }

    /**
     * Save the incidentcase as json.
     */
    public static void saveIncidentCase(Context ctx, IncidentCaseVO incidentCaseVO) {
        Gson gson = new Gson();
        try {
            // Gson writes the case as JSON that getIncidentCase parses back; only one current case
            // is kept, and each save replaces the previous one.
            String incidentCaseStr = gson.toJson(incidentCaseVO);

            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(INCIDENT_INFO_VO_KEY, incidentCaseStr);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "saveIncidentCase", e);
        }
    }

    public static void saveLastLocation(Context ctx, Location location) {
        // A null location is ignored, so the previous coordinates stay in place.
        if (location != null) {
            SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
            SharedPreferences.Editor editor = settings.edit();
            // Concatenating with "" stores the double's decimal text, e.g. "31.2304", which
            // getLastLocation parses back with Double.parseDouble.
            editor.putString(LAST_LOCATION_LAT, location.getLatitude() + "");
            editor.putString(LAST_LOCATION_LONG, location.getLongitude() + "");
            editor.apply();
        }
    }

    public static void saveLoginInfo(Context ctx, LoginSession loginSessionVO) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // The session must be Serializable; on failure the error is logged and whatever
            // session was stored before is left unchanged.
            objectOutputStream.writeObject(loginSessionVO);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();

            // Base64.DEFAULT inserts line breaks into long output; getLoginInfo decodes with
            // matching flags.
            editor.putString(LOGIN_VO_KEY, Base64.encodeToString(bytes, Base64.DEFAULT));
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "getLoginResult", e);
        }
    }

    public static void saveProviderInfo(Context ctx, ProviderProfileVO providerInfo) {
        SharedPreferences settings = ctx.getSharedPreferences(KEY_SHARE_PREF, 0);
        SharedPreferences.Editor editor = settings.edit();

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            // ProviderProfileVO and everything it references must be Serializable, or the save is
            // logged and skipped.
            objectOutputStream.writeObject(providerInfo);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            objectOutputStream.close();
            byteArrayOutputStream.close();

            // Base 64 encoding.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            OutputStream base64Output = new Base64OutputStream(baos, 0);
            base64Output.write(bytes);
            // Closing here flushes the final Base64 group before baos is read, as in
            // saveEnvironment.
            base64Output.close();
            baos.close();
            byte[] base64result = baos.toByteArray();

            // Store string content.
            String credentialVOStr = new String(base64result);
            // getProviderInfo reads this text back through a Base64InputStream with the same
            // flags.
            editor.putString(PROVIDER_INFO_VO_KEY, credentialVOStr);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "getLoginResult", e);
        }
    }
}
