/*
 * Base class for the app's screens, built on AppCompatActivity rather than on BaseActivity below
 * the chain. It keeps the screen on, hides the soft keyboard on every touch, shows a GPS-disabled
 * dialog on each resume, and offers fragment and transition helpers. While resumed it is
 * registered on the default EventBus, so EventPush receives push payloads. EventPush picks a
 * dialog by notification type. Confirming that dialog runs one of the on...Confirmed handlers,
 * which may clear notifications and stop the alert sound, acknowledge an alert, and navigate to
 * the case flow or the center service screen.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.repository.AlertRepository;
import app.livedata.util.MediaUtils;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.services.ServiceProxy;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.vo.PushPayLoadVO;
import com.peldetra.hexalitepa.vo.PushPayLoadVO.NotificationType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Created lazily by recordAlert on first use and reused after that.
     */
    private AlertRepository recordAlertUseCase;
    /**
     * Empty until onCreate fills it with the login display name. It is sent as the device id when
     * an alert is acknowledged.
     */
    protected String deviceId = "";
    /**
     * Matched case-insensitively against the English alert type. A match stops
     * onCaseAlertConfirmed from opening the center service screen.
     */
    public static String AlERT_CASE_CHANGE_REPAIR_SHOP_CHANGE = "RepairShopChange";

    private void recordAlert(String alertId) {
        if (recordAlertUseCase == null) {
            recordAlertUseCase = new AlertRepository();
        }
        recordAlertUseCase.acknowledgeAlert(deviceId, alertId);
    }

    /**
     * Clears every notification and stops the sound, then opens the case flow for the canceled
     * case. The case status type goes in the "photoType" extra. ContentActivity is left in place
     * under the new screen, and any other screen is finished. finish() only requests the close, so
     * startActivity still runs after it.
     */
    private void onCancelJobConfirmed(PushPayLoadVO vo, DialogInterface dialog, int which) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        JPushBoardcastReciever.stopNotificationSound();

        Intent intent = new Intent(this, BaseCaseUIFlowActivity.class);
        intent.putExtra("caseId", vo.getCaseId());
        intent.putExtra("photoType", CaseStatus.CanceledStatus.getType());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        setResult(RESULT_OK, intent);
        if (!(this instanceof ContentActivity)) {
            finish();
        }
        startActivity(intent);
    }

    /**
     * REORDER_TO_FRONT brings an existing CenterServiceActivity forward instead of stacking a new
     * one. Unlike the other handlers, this one leaves notifications and the sound alone.
     */
    private void onDispatcherCancelConfirmed(DialogInterface dialog, int which) {
        Intent intent = new Intent(this, CenterServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        if (!(this instanceof ContentActivity)) {
            finish();
        }
    }

    /**
     * Same navigation as the dispatcher-cancel case, but notifications are cleared and the sound
     * is stopped first. Here finish() comes before startActivity.
     */
    private void onReassignConfirmed(DialogInterface dialog, int which) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        JPushBoardcastReciever.stopNotificationSound();

        Intent intent = new Intent(this, CenterServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        if (!(this instanceof ContentActivity)) {
            finish();
        }
        startActivity(intent);
    }

    /**
     * The alert is always acknowledged. Navigation happens only for the case owner and only when
     * the alert type is not a repair-shop change. For example, owner true with type
     * "repairshopchange" equals the constant ignoring case, so no screen is opened.
     */
    private void onCaseAlertConfirmed(PushPayLoadVO vo, DialogInterface dialog, int which) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        JPushBoardcastReciever.stopNotificationSound();

        recordAlert(vo.getAlertId());
        boolean isOwner = vo.getIsOwner();
        boolean isNotChangeTransfer = !(AlERT_CASE_CHANGE_REPAIR_SHOP_CHANGE.equalsIgnoreCase(vo.getCaseAlertTypeEN()));
        if (isOwner && isNotChangeTransfer) {
            Intent intent = new Intent(this, CenterServiceActivity.class);
            intent.putExtra("EXTRA_ALERT_CASE_ID", vo.getCaseId());
            intent.putExtra("EXTRA_ALERT_CASE_IS_OWN", vo.getIsOwner());
            startActivity(intent);
        }
    }

    private void showInfoDialog(String msg, DialogInterface.OnClickListener okListener) {
        MessageDialog.showCommonMessage(
                this, MessageDialog.MessageType.INFO, msg,
                okListener);
    }

    /**
     * Called only between onResume and onPause, because that is when this activity is registered.
     * A CancelJob with either driver-timeout status matches none of the branches, so it shows
     * nothing.
     */
    @Subscribe
    public void EventPush(final PushPayLoadVO vo) {
        if (vo.getNotificationType() == NotificationType.CancelJob &&
                vo.getCaseStatus() != RequestStatus.ID_DRIVER_TIMEOUT &&
                vo.getCaseStatus() != RequestStatus.DD_DRIVER_TIMEOUT) {
            // The job_cancelled resource is a format string, and the case number fills it.
            String msg = getString(R.string.job_cancelled);
            msg = String.format(msg, vo.getCaseNo());
            showInfoDialog(msg, (dialog, which) -> onCancelJobConfirmed(vo, dialog, which));
            // Driver status becomes AVAILABLE as soon as the dialog is shown, not when the user
            // confirms it. The dispatcher-cancel branch does not change the status.
            ServiceProxy.setStatus(DriverStatus.AVAILABLE);
        } else if (vo.getNotificationType() == NotificationType.DispatcherCancelJob) {
            String msg = getString(R.string.job_cancelled);
            msg = String.format(msg, vo.getCaseNo());
            showInfoDialog(msg, (dialog, which) -> onDispatcherCancelConfirmed(dialog, which));
        } else if (vo.getNotificationType() == NotificationType.CanceledByReassign) {
            String msg = getString(R.string.job_cancelled_reassign);
            msg = String.format(msg, vo.getCaseNo());
            showInfoDialog(msg, (dialog, which) -> onReassignConfirmed(dialog, which));

            ServiceProxy.setStatus(DriverStatus.AVAILABLE);
        } else if (vo.getNotificationType() == NotificationType.CaseAlert) {
            // Uses Chinese text by default and switches both the alert type and the message to
            // English under an English locale.
            String msg = vo.getCaseAlertTypeZH() + ": " + vo.getMessageZH();
            if (MediaUtils.isEnglishLocale()) {
                msg = vo.getCaseAlertTypeEN() + ": " + vo.getMessageEN();
            }
            MessageDialog.showSimpleMessage(this, getString(R.string.title_case_alert), msg, getString(R.string.confirm_button), (dialog, which) -> onCaseAlertConfirmed(vo, dialog, which));
        } else if (vo.getNotificationType() == NotificationType.EnterElectronicFence) {
            String title = getString(R.string.enter_e_fence);
            String msg = vo.getMessageZH();
            if (MediaUtils.isEnglishLocale()) {
                msg = vo.getMessageEN();
            }
            // With no listener, confirming only closes the dialog.
            MessageDialog.showSimpleMessage(this, title, msg, getString(R.string.confirm_button), null);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any focused view gives a window token, so the keyboard is hidden on every touch before
        // normal dispatch.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Remembers the fragment the screen shows in its main container.
     */
    protected void setCurrentFragment(Fragment fragment) {
        // Only the reference is stored. No fragment transaction is made here.
        currentFragment = fragment;
    }

    protected void replaceFragment(Fragment fragment, int toReplaceId) {
        // commitAllowingStateLoss lets this run after state is saved, but the change may then be
        // lost if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(toReplaceId, fragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the activity is already finishing.
        if (!isFinishing()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every subclass window keeps the screen on while it is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        deviceId = AppPreferences.getLoginDisplayName(this);
    }

    @Override
    protected void onPause() {
        // Pairs with the register call in onResume, so pushes are not delivered to paused screens.
        EventBus.getDefault().unregister(this);
        super.onPause();
        // Dismiss dialog if any is showing.
        if (null != gpsDialog) {
            gpsDialog.dismiss();
        }
    }

    /**
     * Replaced on every resume and dismissed on pause. It may be null before the first resume.
     */
    private AlertDialog gpsDialog;

    private Fragment currentFragment;

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // The previous dialog is dismissed before a new one is stored, so at most one is left
        // showing.
        if (null != gpsDialog) {
            gpsDialog.dismiss();
        }
        gpsDialog = ProviderLocationManager.showGpsDisabledDialog(this);
    }

    protected void applyForwardTransition() {
        overridePendingTransition(R.anim.forward_fade_in, R.anim.forward_fade_out);
    }

    protected void applyBackTransition() {
        overridePendingTransition(R.anim.back_fade_in, R.anim.back_fade_out);
    }

    /**
     * Enter and exit slide in from the bottom and out to the top, and popping uses the platform
     * slide animations. Plain commit() fails once the activity state has been saved.
     */
    protected void replaceFragmentAnimated(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom,
                R.anim.activity_slide_out_to_top,
                android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        fragmentTransaction.replace(R.id.content_fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Same transaction and animations as replaceFragmentAnimated, into the same container.
     */
    protected void replaceFragmentSlide(Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_top,
                android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
        ft.replace(R.id.content_fragment_container, fragment);
        ft.commit();
    }
}
