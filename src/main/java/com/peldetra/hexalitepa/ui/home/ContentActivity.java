package com.peldetra.hexalitepa.ui.home;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.network.Environment;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.baseui.HomeContentFragment;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.location.AssistanceUpdateLocationService;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.repository.Repository;
import com.peldetra.hexalitepa.repository.impl.RepositoryImpl;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.services.ServiceAlarms;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.services.filter.ServiceChecker;
import com.peldetra.hexalitepa.services.filter.ServiceCheckerImpl;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.qadebug.DebugActivity;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO.NotificationType;
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailActivity;
import com.lanvoria.hexalite.presentation.screens.messages.list.LoadState;
import com.lanvoria.hexalite.presentation.screens.messages.list.MessageListActivity;
import com.lanvoria.hexalite.presentation.screens.messages.list.MessageListViewModel;
import com.google.gson.JsonObject;

import kotlin.Triple;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentActivity extends BaseActivity implements HomeView {
    private static final String TAG = "ContentActivity";
    private View mViewContainer;
    private LoginSession loginResultVO;
    private SessionExpiredReceiver sessionMonitor;
    private PushAlertReceiver pushAlertReciever;
    private ServiceChecker mServiceChecker;
    public static boolean isForgound;
    // whether or not the display reloin dialog is displayed
    private boolean mIsReloginDialogVisible = false;
    private Repository mCaseRepository;
    private boolean openWhenClickFromPush;
    private int caseId;

    private String[] appPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    private final int REQUEST_CODE_LOCATION_PERMISSIONS = 1010;

    private HomeAction mAction;
    private ProgressDialog mProgressDialog;

    private static final int EVIDENCE_UPLOAD_DEFAULT_FALLBACK_INTERVAL=4;
    private SharedPreferences sharedPreferences;
    private DriverService service;
    private FrameLayout layoutUnreadMessage;
    private TextView textNotificationUnread;
    private String authKey;
    private MessageListViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_content);
        authKey = AppPreferences.getLoginDisplayName(this);
        //load viewModel
        viewModel = new ViewModelProvider(this).get(MessageListViewModel.class);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        layoutUnreadMessage = myToolbar.findViewById(R.id.layoutUnreadMessage);
        textNotificationUnread = myToolbar.findViewById(R.id.textNotificationUnread);

        loginResultVO = AppPreferences.getLoginInfo(this);

        mViewContainer = findViewById(R.id.location_view_container);

        sessionMonitor = new SessionExpiredReceiver();
        pushAlertReciever = new PushAlertReceiver();
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        service=RestServiceFactory.create2(DriverService.class);

        mServiceChecker = new ServiceCheckerImpl(this);
        mCaseRepository = new RepositoryImpl();
        mAction = new ContentPresenter(this, RestServiceFactory.create2(CaseListService.class));

        ContextCompat.registerReceiver(this, sessionMonitor, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_SESSION_EXPIRED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, pushAlertReciever, new IntentFilter("com.peldetra.hexlaitepa.common.ACTION_ALERT_PUSH"), ContextCompat.RECEIVER_NOT_EXPORTED);
        onNewIntent(getIntent());

        handleDocumentPush();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (requestLocationPermissions()) {
                // permissions are satisfied, start location updates
                startLocationUpdates();
            }
        } else {
            // permissions are satisfied, start location updates
            startLocationUpdates();
        }

        showMainFragment();

        fetchAppSettings();

        viewModel.getMessageListItemLiveData().observe(this, this::handleUnreadCount);
    }

    private void fetchAppSettings() {

        service.getSettings(AppPreferences.getLoginDisplayName(this))
                .enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        if (response.isSuccessful()){
                            saveEvidenceInterval(response.body().get("evidenceUploadInterval").getAsString());

                            AppPreferences.saveMileageSamplingInterval(getContext(), response.body().get("mileageTrackingSamplingInterval").getAsString());
                            AppPreferences.saveMileageMessageInterval(getContext(), response.body().get("mileageTrackingMessageInterval").getAsString());

                            Log.d(TAG, "api/settings (evidenceUploadInterval) onResponse: "+response.body().get("evidenceUploadInterval").getAsString());
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                AnalyticsTracker.trackError(t);
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_content, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        mAction.release();
        if (LocationProvider.isValidLocation(ProviderLocationManager.getLastLocation()))
            AppPreferences.saveLastLocation(this, ProviderLocationManager.getLastLocation());
        super.onDestroy();
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (sessionMonitor != null)
            unregisterReceiver(sessionMonitor);
        if (pushAlertReciever != null) {
            unregisterReceiver(pushAlertReciever);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            openWhenClickFromPush = intent.getBooleanExtra("openFromPushNotificationCenter", false);
            caseId = intent.getIntExtra("KEY_CASE_ID", -1);
            if (openWhenClickFromPush) {
                handlePushIntent(intent);
            }
        }

        ensureProviderLocationService();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_about) {
            showAboutDialog();
        } else if (id == R.id.action_debug) {
            openDebugScreen();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForgound = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSIONS: {
                boolean allowed = grantResults.length > 0;
                for (int res : grantResults) {
                    // if user granted all permissions.
                    allowed = allowed && (res == PackageManager.PERMISSION_GRANTED);
                    if (!allowed) {
                        showPermissionDeniedDialog();
                        break;
                    }

                }

                if (allowed) {
                    // user granted all permissions we can perform our task.
                    startLocationUpdates();
                }


            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForgound = true;

        checkBatteryOptimization();
        checkNotificationEnabled();

        HexaliteApplication.uploadJPushId(getApplicationContext());

        loadUserData(authKey);
    }

    //Load all messages & unread count
    private void loadUserData(String authKey) {
        viewModel.loadMessages(authKey, false);
    }

    private boolean requestLocationPermissions() {
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : appPermissions) {
            int result = ContextCompat.checkSelfPermission(this, p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[0]), REQUEST_CODE_LOCATION_PERMISSIONS);
            return false;
        }

        return true;
    }

    private void showAboutDialog() {
        MessageDialog.showCommonMessage(this, MessageDialog.MessageType.INFO,
                "Acme Roadside Assistance\n\n" + buildVersionInfo(),
                (dialog, which) -> dialog.dismiss());
        AnalyticsTracker.trackEvent("method_called :: about menu clicked and dialog shown.");
    }


    private void showMainFragment() {
        HomeContentFragment fragment = new HomeContentFragment();
        setCurrentFragment(fragment);
        replaceMainFragment(fragment);
    }

    private void replaceMainFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.har_frag_container, fragment);
        transaction.commit();
    }

    private void openDocumentCreate(Bundle bundle) {
        this.startActivity(MessageDetailActivity.createIntent(this, bundle));
    }

    private void ensureProviderLocationService() {
        if (!mServiceChecker.isRunning(ProviderLocationService.class)) {
            ServiceAlarms.startAlarm(getApplicationContext());
        }
    }

    private void checkNotificationEnabled() {
        boolean enabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        Log.v(TAG, "enableNotification -> " + enabled);
        if (!enabled){

            String message = getString(R.string.notification_is_currently_turn_off);

            MessageDialog.showYesNoConfirmDefault(this, MessageDialog.MessageType.INFO,
                    message,
                    new MessageDialog.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra("app_package", getPackageName());
                            intent.putExtra("app_uid", getApplicationInfo().uid);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE,getPackageName());
                            if(intent.resolveActivity(getPackageManager()) != null){
                                startActivity(intent);
                            }else {
                                Toast.makeText(getApplicationContext(), getString(R.string.setting)+"turn on notification", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onNegative() {

                        }
                    });


        }
    }

    private void openCaseFlowAfterCancel(int caseId, DialogInterface dialogInterface, int id) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        JPushBoardcastReciever.stopNotificationSound();

        Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
        intent.putExtra("caseId", caseId);
        intent.putExtra("photoType", CaseStatus.CanceledStatus.getType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        setResult(RESULT_OK, intent);
        startActivity(intent);
    }

    private void handleUnreadCount(Triple listLoadStateTriple) {
        if (listLoadStateTriple != null){
            LoadState state = (LoadState) listLoadStateTriple.getThird();
            if (state != null){
                showGenericError();
                return;
            }

            showUnreadCount((Integer) listLoadStateTriple.getFirst());
        } else {
            showGenericError();
        }
    }

    private void openMessageList(View view) {
        startActivity(new Intent(this, MessageListActivity.class));
    }

    private void retryPermissions(DialogInterface dialogInterface, int i) {
        requestLocationPermissions();
        dialogInterface.dismiss();
    }

    private void openDebugScreen() {
        startActivity(new Intent(this, DebugActivity.class));
    }

    private void handlePushIntent(Intent intent) {
        String driverId = intent.getStringExtra("driverId");
        String caseNumber = null;
        if (intent.hasExtra("KEY_CASE_NUMBER")) {
            caseNumber = intent.getStringExtra("KEY_CASE_NUMBER");
        }
        NotificationType notificationType = null;

        if (intent.hasExtra("notificationType")) {
            notificationType = (NotificationType) intent.getSerializableExtra("notificationType");
        }
        String status = null;
        if (intent.hasExtra("caseStatus")) {
            status = intent.getStringExtra("caseStatus");
        }


        boolean containsDocumentCreationData = intent.hasExtra("documentCreateInfoBundle");

        if (notificationType == NotificationType.DashboardDocumentCreate && containsDocumentCreationData) {
            if (intent != getIntent())
                openDocumentCreate(intent.getBundleExtra("documentCreateInfoBundle"));
            return;
        }

        if (notificationType == NotificationType.CaseAlert){
            Bundle extra = new Bundle();
            extra.putInt("EXTRA_ALERT_CASE_ID", intent.getIntExtra("EXTRA_ALERT_CASE_ID", 0));
            extra.putBoolean("EXTRA_ALERT_CASE_IS_OWN", intent.getBooleanExtra("EXTRA_ALERT_CASE_IS_OWN", false));
            openCenterService(extra);
            return;
        }

        if (loginResultVO != null && loginResultVO.getOAuth2User() != null && driverId != null &&
                driverId.equalsIgnoreCase(loginResultVO.getOAuth2User().getId() + "") &&
                loginResultVO.getOAuth2User().isDriver()) {
            if (mAction == null)
                mAction = new ContentPresenter(this, RestServiceFactory.create2(CaseListService.class));
            mAction.handlePushCase(caseNumber, caseId, notificationType, status);
        } else {
            openCenterService(null);
        }
    }

    private void handleDocumentPush() {
        Intent intent = getIntent();
        NotificationType notificationType = null;

        if (intent.hasExtra("notificationType")) {
            notificationType = (NotificationType) intent.getSerializableExtra("notificationType");
        }
        boolean containsDocumentCreationData = intent.hasExtra("documentCreateInfoBundle");

        if (notificationType == NotificationType.DashboardDocumentCreate && containsDocumentCreationData) {
            openDocumentCreate(intent.getBundleExtra("documentCreateInfoBundle"));
        }
    }

    private void checkBatteryOptimization() {
        //enable low battery message for android >= M
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String manufacturer = Build.MANUFACTURER;
            // Don't show battery optimization warning dialog to Oppo/Meizu/Konka/Smartisan.
            if (manufacturer.equalsIgnoreCase("oppo") ||
                    manufacturer.equalsIgnoreCase("meizu") ||
                    manufacturer.equalsIgnoreCase("konka") ||
                    manufacturer.equalsIgnoreCase("smartisan"))
                return;

            String packageName = getPackageName();

            PowerManager pmobj = (PowerManager) getSystemService(POWER_SERVICE);
            if (pmobj != null && !pmobj.isIgnoringBatteryOptimizations(packageName)) {
                MessageDialog.showMessageWithButton(this,
                        MessageDialog.MessageType.BATTERY, getString(R.string.low_power_msg), getString(R.string.btn_setting), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                                    startActivity(intent);
                                } catch (android.content.ActivityNotFoundException nfe) {
                                    AnalyticsTracker.trackError(nfe);
                                    Toast.makeText(getApplicationContext(), getString(R.string.low_power_msg), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            }
        }
    }

    private String buildVersionInfo() {
        String result = null;
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Environment environment = AppPreferences.getEnvironment(this);
            String environmentName = null;
            if (environment != null)
                environmentName = environment.toString();
            if (!Environment.EnvironmentConfig.PROD.toString().equalsIgnoreCase(environmentName)) {
                String text = String.format(this.getString(R.string.version_internal) + " %s \n%s\n%s\n%s", versionName, "Internal Version Code: 50200003", "release".toUpperCase() + " APK build", "prod".toUpperCase() + " Environment");
                result = text;
            } else {
                String text = String.format(this.getString(R.string.version_internal) + " %s", versionName);
                result = text;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void saveEvidenceInterval(String value){
        sharedPreferences.edit().putInt("evidenceUploadInterval", Integer.parseInt(value)).apply();
    }

    private void showUnreadCount(int count) {
        int visibility = count>0?View.VISIBLE:View.GONE;
        textNotificationUnread.setVisibility(visibility);
        textNotificationUnread.setText(String.valueOf(count));

        layoutUnreadMessage.setOnClickListener(this::openMessageList);
    }

    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(getString(R.string.location_permission_denied))
                .setPositiveButton(getString(R.string.grant_permission), this::retryPermissions)
                .create()
                .show();
    }

    private void startLocationUpdates() {
        startService(new Intent(this, AssistanceUpdateLocationService.class));
    }

    private void showGenericError() {
        MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, getString(R.string.generic_error_msg));
    }

    @Override
    public void showProgressDialog() {
        createProgressDialog();
        if (mProgressDialog != null && !mProgressDialog.isShowing())
            mProgressDialog.show();
    }

    @Override
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    @Override
    public void openCaseUi(CaseStatus caseStatus, int caseId) {
        Intent intent = new Intent(this, BaseCaseUIFlowActivity.class);
        if (caseStatus != null) {
            intent.putExtra("photoType", caseStatus.getType());
        }

        intent.putExtra("caseId", caseId);

        startActivity(intent);
    }



    @Override
    public void showCaseCancelled(String caseId, int cancelledCaseId) {
        String text = String
                .format(this.getString(R.string.case_canceled_format),
                        caseId);

        MessageDialog.showCommonMessage(this, MessageDialog.MessageType.INFO, text,
                (dialog, which) -> openCaseFlowAfterCancel(cancelledCaseId, dialog, which));
        ServiceProxy.setStatus(DriverStatus.AVAILABLE);
    }



    @Override
    public void showError(String message) {
        String text;
        if (message != null)
            text = String.format(this.getString(R.string.case_canceled_format), message);
        else
            text = getString(R.string.operation_failed);
        MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, text);
    }

    @Override
    public void openCenterService(Bundle bundle) {
        Intent intent = new Intent(this, CenterServiceActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    private void createProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading_msg));
            mProgressDialog.setCancelable(false);
        }
    }

    class PushAlertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_ALERT_PUSH")) {
                try {
                    PushPayLoadVO alertVO = intent.getParcelableExtra("pushPayload");
                    if(alertVO.getNotificationType() == NotificationType.NewJob){
                        SnackbarHelper.showSnackbar(ContentActivity.this, getString(R.string.new_service_request_arrived), null);
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }else if(alertVO.getNotificationType() == NotificationType.CancelJob){
                        SnackbarHelper.showSnackbar(ContentActivity.this, "Case No : " + alertVO.getCaseNo() + getString(R.string.case_canceled), null);
                        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    class SessionExpiredReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.peldetra.hexlaitepa.common.ACTION_SESSION_EXPIRED")
                    && !mIsReloginDialogVisible) {
                mIsReloginDialogVisible = true;
                MessageDialog.showCommonMessage(ContentActivity.this, MessageDialog.MessageType.ERROR, getString(R.string.your_session_expired), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mIsReloginDialogVisible = false;
                        AppPreferences.saveLastLogoff(ContentActivity.this, Calendar.getInstance().getTime());
                        IncidentCaseUtils.resetServiceState(ContentActivity.this);
                        Intent intent = new Intent(ContentActivity.this, SelectorActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
            }
        }
    }

}
