/*
 * Handles process-wide startup and offers shared helpers. onCreate stores the application context,
 * starts analytics and crash reporting, and resolves the backend environment, passing its host and
 * port to RestServiceFactory. It then configures Realm, initialises JPush, the database manager
 * and the phone call manager, in that order. The static helpers read login state through
 * AppPreferences, so their results depend on a login having been saved there. uploadJPushId keeps
 * sending the push registration id until one request succeeds, which it tracks with a flag in
 * preferences.
 */
package com.peldetra.hexalitepa;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import base.app.BaseApplication;

import cn.jpush.android.api.JPushInterface;

import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.data.PushRegistrationRequest;
import com.peldetra.hexalitepa.database.DatabaseHelper;
import com.peldetra.hexalitepa.database.DatabaseManager;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.telephony.PhoneCallManager;
import com.peldetra.hexalitepa.services.ServiceAlarms;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.TextFormatUtils;
import com.peldetra.hexalitepa.util.DateCheckUtils;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HexaliteApplication extends BaseApplication {

    public static final String TAG = HexaliteApplication.class.getSimpleName();

    /**
     * Pattern for getCurrentDateTime: a four-digit year, month and day joined by slashes, then a
     * 24-hour time with seconds.
     */
    private static final String UPLOAD_DATE_FORMAT = "yyyy/MM/dd HH:mm:ss";

    /**
     * Schema version for Realm. The configuration deletes the realm whenever a migration is
     * needed, so raising this together with a model change wipes local data rather than migrating
     * it.
     */
    private static final int REALM_SCHEMA_VERSION = 7;

    private static final String CACHE_RESUME_VOICE_RECORDING = "CACHE_RESUME_VOICE_RECORDING";

    public static final String CALL_CENTER_PHONE_NUMBER = "4000000000";

    /**
     * Holds the application context, not an activity, and is set first thing in onCreate;
     * getAppContext returns null if it is called before that.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    private static HashMap<String, Object> mCacheState = new HashMap<>();

    private Environment environment;

    public static Context getAppContext() {
        return HexaliteApplication.context;
    }

    public static String getCurrentDateTime() {
        // A new SimpleDateFormat is built on every call, so callers on different threads never
        // share a formatter.
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(UPLOAD_DATE_FORMAT, Locale.getDefault());
        return simpleDateFormat.format(currentDate);
    }

    /**
     * Returns 0 when no login is stored or the session has no OAuth2 user, so 0 means no known
     * user.
     */
    public static long getCachedUserId(Context context) {
        LoginSession session = AppPreferences.getLoginInfo(context);
        if (session != null && session.getOAuth2User() != null) {
            return session.getOAuth2User().getId();
        }
        return 0L;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting counts as connected; with no active network at all
        // the result is false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * True for a provider with a provider profile and an assigned truck, or for a repair shop user.
     */
    public static boolean hasActiveAssistance(Context context) {
        LoginSession session = AppPreferences.getLoginInfo(context);
        if (session != null && session.getOAuth2User() != null && session.getOAuth2User().isDriver()) {
            ProviderProfileVO profile = AppPreferences.getProviderInfo(context);
            boolean hasTruck = AppPreferences.hasAssignedTruck(context);
            return profile != null && hasTruck;
        } else if (session != null && session.getOAuth2User() != null && session.getOAuth2User().isRepairShop()) {
            return true;
        } else {
            // Also reached when no session or no OAuth2 user is stored.
            return false;
        }
    }

    private void initAppCenter() {
        AppCenter.start(this, getString(R.string.microsoft_app_center_secret), Analytics.class, Crashes.class);
    }

    private void initRealm() {
        LoginSession session = AppPreferences.getLoginInfo(this);
        if (session != null && session.getOAuth2User() != null) {
            String realmName = String.valueOf(session.getOAuth2User().getId());
        }

        // Realm.init has to run before a configuration is built and set as the default.
        Realm.init(this);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(REALM_SCHEMA_VERSION)
                .deleteRealmIfMigrationNeeded()
                .build();

        Realm.setDefaultConfiguration(config);
    }

    private void initEnvironment() {
        // Reads the environment field, so onCreate must assign it before calling this method.
        String port = environment.getPort();
        // matches("") is true only for the empty string, so a null or empty port adds nothing to
        // the URL. Any other port gets a colon prefix: host plus port 8070 becomes host:8070.
        if (port == null || port.matches("")) {
            port = "";
        } else {
            port = ":" + port;
        }

        RestServiceFactory.setBaseUrl(environment.getHost() + port);
        RestServiceFactory.setLanguage(getApplicationContext());
        // loadDefault returns the same singleton that is held in the field. Its braces form, such
        // as {UAT}, selects the version check address.
        Environment.CHECK_VERSION_URL = Environment.getVersionCheckUrl(Environment.loadDefault(HexaliteApplication.this).toString());
    }

    public static boolean isWithinValidPeriod(Context context) {
        return DateCheckUtils.isRecordOutdated(context, new Date());
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    private void initJPush() {
        // 初始化 JPush
        JPushInterface.init(this);
        // The registration id can still be empty right after init, so only a non-blank id is
        // saved.
        String regId = JPushInterface.getRegistrationID(this);
        if (!TextFormatUtils.isBlank(regId)) {
            AppPreferences.saveJPushId(this, regId);
        }
    }

    public static void uploadJPushId(final Context context) {
        String regId = JPushInterface.getRegistrationID(context);

        // check is updated. if yes return
        if (AppPreferences.isRegisterToServer(context)) {
            // The flag is set only in onResponse for a successful reply, so a failed or rejected
            // upload is retried on the next call.
            return;
        }

        Log.d("JPush", "Update jpush id: " + regId);
        LoginSession session = AppPreferences.getLoginInfo(context);
        // Needs both a non-blank id and a stored login, because the request is sent under the
        // login display name.
        if (!TextFormatUtils.isBlank(regId) && session != null) {
            DriverRemoteApi service = RestServiceFactory.create2(DriverRemoteApi.class);
            PushRegistrationRequest request = new PushRegistrationRequest(regId, "ANDROID");

            // The try only guards building and enqueuing the call; failures of the request itself
            // arrive later in onFailure.
            try {
                service.registerPushId(AppPreferences.getLoginDisplayName(context), request).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.d("JPush", t.getMessage());
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            AppPreferences.setRegisterToServer(context, true);
                            Log.d("JPush", "update Push id to server complete");
                        } else {
                            Log.d("JPush", response.message());
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "doUpdateJPushRegistrationId", e);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before every other step, so getAppContext works for any code those steps run.
        context = getApplicationContext();

        initAppCenter();

        // Must be assigned before initEnvironment, which reads it; the same environment is also
        // stored in preferences.
        environment = Environment.loadDefault(this);
        AppPreferences.saveEnvironment(this, environment);

        initEnvironment();

        initRealm();

        initJPush();

        DatabaseManager.initialize(DatabaseHelper.getInstance(this));

        PhoneCallManager.initialize((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE));
    }

    @Override
    public void onTerminate() {
        // Services are unbound and the provider alarm is cancelled before the superclass teardown
        // runs.
        ServiceProxy.unbindServices(this);

        ServiceAlarms.cancelProviderAlarm(this);

        super.onTerminate();
    }
}
