/*
 * Launch screen: when it is the task root it makes sure runtime permissions are granted, then
 * binds services and asks the presenter to start the session. A second instance that is not the
 * task root finishes at once. Permissions go in two rounds, the base set first and
 * ACCESS_MEDIA_LOCATION on Android 10 and later, with a retry dialog or the app settings screen on
 * refusal. The presenter, built before the root check, drives the screen back through the
 * SplashView methods, which show info, confirm, beta, rollback and error dialogs, open the
 * selector or an update link, or start the cancelled-case photo flow.
 */
package com.peldetra.hexalitepa.ui.splash;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.livedata.util.BetaUpdateDialog;
import app.livedata.util.RollbackDialog;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverService;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.AppVersion;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.repository.impl.MediaUploadRepositoryImpl;
import com.peldetra.hexalitepa.repository.impl.RepositoryImpl;
import com.peldetra.hexalitepa.services.ServiceAlarms;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.LoginSession;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SplashView,
        RollbackDialog.RollbackListener {

    /**
     * Built in initPresenter on every onCreate, before the task-root check.
     */
    SplashPresenter presenter;
    private static final String TAG = "SplashActivity";

    ProgressDialog loadingDialog;
    /**
     * Request codes that onRequestPermissionsResult uses to tell the base permission round from
     * the media location round.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 2020;
    private final int REQUEST_MEDIA_LOCATION_PERMISSION = 2929;
    /**
     * Request code for the cancelled-case photo flow; onActivityResult opens the selector only for
     * this code together with RESULT_OK.
     */
    private static final int REQ_TAKE_PHOTO_CANCELLATION = 10001;
    /**
     * Set by showIncidentCase and passed to the case flow; onActivityResult hands it back to
     * showIncidentCase, which ignores null.
     */
    private IncidentCaseVO mIncidentCaseVO;
    /**
     * Set only when this instance finishes as a non-root duplicate.
     */
    private boolean duplicateInstance;

    /**
     * Base set checked by checkAndRequestPermissions; ACCESS_MEDIA_LOCATION is requested
     * separately because it only exists from Android 10.
     */
    private String[] appPermissions = {
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    /**
     * Asks for media location only on Android 10 and later and only when it is missing; the answer
     * comes back under REQUEST_MEDIA_LOCATION_PERMISSION.
     */
    private void requestMediaLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (!hasMediaLocationPermission()) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION},
                        REQUEST_MEDIA_LOCATION_PERMISSION);
            }
        }
    }

    private void showMessageDialog(String message, DialogInterface.OnClickListener listener) {
        MessageDialog.showCommonMessage(this,
                MessageDialog.MessageType.INFO, message, listener);
    }

    /**
     * When cancelable is false, a cancel button is added that opens the selector; the dialog
     * itself can never be cancelled by back or an outside touch. The OK listener is replaced after
     * show, so tapping OK calls onDialogButton with cancelReason and does not dismiss the dialog
     * on its own.
     */
    private void showCustomDialog(boolean cancelable, String message, String cancelReason) {

        if (message == null){
            message = "";
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_layout_update_popup, null);

        TextView stringTxtView = view.findViewById(R.id.txtView_updatePopup);
        stringTxtView.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.dialog_button_ok, (dialog1, id) -> {

                });
        if (!cancelable) {
            builder.setNegativeButton(R.string.dialog_button_cancel, (dialog1, id) ->
                    onOpenSelectorClick(dialog1, id)
            );
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        final Button buttonOk = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        if (buttonOk != null) {
            buttonOk.setOnClickListener((v) -> onDialogButton(cancelReason, v));
        }

    }

    /**
     * Non-cancelable prompt whose only button, labelled with the cancel string, runs the
     * permission checks again.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(this.getString(R.string.please_enable_all_permissions_in_app_info))
                .setPositiveButton(getString(R.string.dialog_button_cancel),
                        (dialog, which) -> retryPermissions(dialog, which))
                .create()
                .show();
    }

    /**
     * Returns true only when all five base permissions are granted; otherwise it requests just the
     * missing ones and returns false, and the answer arrives in onRequestPermissionsResult.
     * Example: with storage granted but both location permissions denied, the request holds the
     * two location permissions.
     */
    private boolean checkAndRequestPermissions() {

        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String permission : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(permission);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(
                    this,
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    /**
     * Reached only once permissions are settled; the services bound here are unbound in onDestroy.
     */
    private void startLaunchFlow() {
        ServiceProxy.bindServices(this);
        presenter.startSession();
    }

    /**
     * Returns the cached user id only when there is active assistance and the period check reports
     * it is outside the valid period; in every other case it returns an empty string.
     */
    private String getCachedUserId() {
        if (HexaliteApplication.hasActiveAssistance(this)) {
            if (!HexaliteApplication.isWithinValidPeriod(this)) {
                return String.valueOf(HexaliteApplication.getCachedUserId(this));
            }
        }
        return "";
    }

    /**
     * Before Android 10 this permission does not exist, so it counts as granted.
     */
    private boolean hasMediaLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

    private void initPresenter() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setCancelable(false);

        String userId = getCachedUserId();

        // The version string is parsed into an AppVersion and passed to the presenter along with
        // the REST services, the repositories and the cached user id.
        String clientVersionStr = "5.2.0";
        presenter = new SplashPresenterImpl(this,
                RestServiceFactory.create2(DriverService.class),
                RestServiceFactory.create2(CaseListService.class),
                new MediaUploadRepositoryImpl(),
                new RepositoryImpl(),
                AppVersion.parse(clientVersionStr),
                userId);
    }

    //onClick Methods

    private void finishOnClick(DialogInterface dialog, int which) {
        // Used by showUpdateFailure; like finishOnError and finishOnVersionError, it only closes
        // the activity.
        finish();
    }

    private void finishOnError(DialogInterface dialog, int which) {
        finish();
    }

    private void finishOnVersionError(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Opens the case flow in cancelled-photo mode for the stored case. REORDER_TO_FRONT brings an
     * existing instance forward instead of stacking a new one, and its result returns to
     * onActivityResult under REQ_TAKE_PHOTO_CANCELLATION.
     */
    private void startCaseFlow(DialogInterface dialog, int which) {
        // start the case activity
        Intent intent = new Intent(getContext(), BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", CaseStatus.CanceledStatus.getType());
        intent.putExtra("incidentCaseVO", mIncidentCaseVO);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(intent, REQ_TAKE_PHOTO_CANCELLATION);
    }

    private void onOpenSelectorClick(DialogInterface dialog, int id) {
        openSelector();
    }

    /**
     * Passes the cancel reason given to showCustomDialog on to the presenter.
     */
    private void onDialogButton(String cancelReason, View v) {
        presenter.handleDialogAction(cancelReason);
    }

    /**
     * If a base permission is still missing, checkAndRequestPermissions asks for it again and the
     * flow goes on in onRequestPermissionsResult; the dialog is dismissed in every case.
     */
    private void retryPermissions(DialogInterface dialog, int which) {
        if (checkAndRequestPermissions()) {
            if (hasMediaLocationPermission()) {
                startLaunchFlow();
            } else {
                requestMediaLocationPermission();
            }
        }
        dialog.dismiss();
    }

    // SplashView methods

    @Override
    public void onConfirm() {
        // Callback from the rollback dialog listener; it hands control back to the presenter to
        // continue the launch.
        presenter.continueLaunch();
    }

    @Override
    public void showInfoDialog(String message, String cancelReason) {
        // Info variant: only the OK button.
        showCustomDialog(true, message, cancelReason);
    }

    @Override
    public void openSelector() {
        Intent intent = new Intent(this, SelectorActivity.class);
        startActivity(intent);
    }

    @Override
    public void showBetaDialog(String downloadUrl, boolean forSelection, String errorMessage) {
        // Shown through the fragment manager under a fixed tag; the title comes from resources and
        // the last argument is always true.
        DialogFragment betaDialogFragment = BetaUpdateDialog.newInstance(
                getString(R.string.new_hexalite_beta_update),
                downloadUrl,
                errorMessage,
                true
        );
        betaDialogFragment.show(getSupportFragmentManager(), "new_beta_dialog");
    }

    @Override
    public void showIncidentCase(IncidentCaseVO caseVO) {

        if (caseVO != null) {
            mIncidentCaseVO = caseVO;
            // The case number is formatted into the message, and the button starts the
            // cancelled-case photo flow.
            showMessageDialog(String.format(getString(R.string.dialog_message_jobCancelledTakePhoto), caseVO.getCaseNumber()),
                    (dialog, which) -> startCaseFlow(dialog, which));
        }
    }

    @Override
    public String getLoginDisplayName() {
        return AppPreferences.getLoginDisplayName(getContext());
    }

    @Override
    public void showNetworkError() {
        // Each error dialog closes the activity when its button is tapped.
        MessageDialog.showCommonMessage(this,
                MessageDialog.MessageType.ERROR, getString(R.string.dialog_message_failed_to_connect_to_server),
                (dialog, which) -> finishOnVersionError(dialog, which));
    }

    @Override
    public void showVersionError() {
        MessageDialog.showCommonMessage(this,
                MessageDialog.MessageType.ERROR, getString(R.string.dialog_message_failed_to_get_update_info),
                (dialog, which) -> finishOnError(dialog, which));
    }

    @Override
    public Context getContext() {
        return this;
    }


    @Override
    public void showRollbackDialog(String downloadUrl, boolean forRollback, String errorMessage) {
        DialogFragment betaDialogFragment = RollbackDialog.newInstance(
                getString(R.string.hexalite_rollback),
                downloadUrl,
                errorMessage,
                true
        );
        betaDialogFragment.show(getSupportFragmentManager(), "rollback_dialog");
    }

    @Override
    public void openUpdateUrl(String downloadUrl) {
        // A RuntimeException, for example when no app can open the URL, is logged and reported
        // with the update failure dialog, which closes the activity.
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(downloadUrl));
            startActivity(browserIntent);
        } catch (RuntimeException e) {
            Log.e(TAG, "openUpdate", e);
            showUpdateFailure();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Example: the photo flow uses 10001, so RESULT_OK opens the selector, while any other
        // result for it is at least 500 and finishes the activity. Codes below 500 show the
        // cancelled-case dialog again.
        if (requestCode == REQ_TAKE_PHOTO_CANCELLATION && resultCode == RESULT_OK) {
            // open selector
            openSelector();
        } else if (requestCode >= 500){
            finish();
        } else {
            showIncidentCase(mIncidentCaseVO);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenter();
        // Only the root instance shows the layout and starts the launch; below Android 6 no
        // runtime permissions are requested, so the launch starts at once.
        if (isTaskRoot()) {
            setContentView(R.layout.activity_splash);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkAndRequestPermissions()) {
                    startLaunchFlow();
                }
            } else {
                startLaunchFlow();
            }
        } else {
            duplicateInstance = true;
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This is skipped for an instance that finished at once as a non-root duplicate.
        if (!duplicateInstance) {
            ServiceProxy.unbindServices(this);
            ServiceAlarms.cancelProviderAlarm(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.d(TAG, "Permission callback called-------");
        if (requestCode == REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS) {
            // Any denied entry makes the flag false; an empty result array leaves it true, so the
            // flow moves on to the media location check.
            boolean allPermissionsGranted = true;

            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    allPermissionsGranted = false;
                    break;
                }
            }

            if (!allPermissionsGranted) {
                showPermissionDeniedDialog();
            } else {
                // check access_media_location permission
                if (hasMediaLocationPermission()) {
                    startLaunchFlow();
                } else {
                    requestMediaLocationPermission();
                }
            }
        } else if (requestCode == REQUEST_MEDIA_LOCATION_PERMISSION) {

            // A denial that still allows a rationale goes back to the retry dialog; otherwise the
            // user is sent to this app's details screen in system settings.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission granted
                startLaunchFlow();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_MEDIA_LOCATION)) {
                    showPermissionDeniedDialog();
                } else {
                    // never ask again
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", "com.peldetra.hexalitepa", null);
                    intent.setData(uri);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        } else {
            // Any other request code gets the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void showConfirmDialog(String message, String cancelReason) {
        // Confirm variant: OK plus a cancel button that opens the selector.
        showCustomDialog(false, message, cancelReason);
    }

    /**
     * Whether there is an existing login session.
     */
    @Override
    public boolean isSessionValid() {
        // True only when a login session, a provider profile and an assigned truck are all stored
        // in preferences.
        Context context = this;

        ProviderProfileVO profile = AppPreferences.getProviderInfo(context);
        LoginSession session = AppPreferences.getLoginInfo(context);
        boolean assignedTruck = AppPreferences.hasAssignedTruck(context);

        return session != null && profile != null && assignedTruck;
    }

    @Override
    public void showUpdateFailure() {
        // Also reached from openUpdateUrl when the update link cannot be opened.
        MessageDialog.showCommonMessage(this,
                MessageDialog.MessageType.ERROR, getString(R.string.dialog_message_failed_to_update_app),
                (dialog, which) -> finishOnClick(dialog, which));
    }
}
