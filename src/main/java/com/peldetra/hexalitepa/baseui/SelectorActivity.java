/*
 * Entry activity that shows no screen of its own and decides where the app starts. It reads the
 * launch intent, stops the notification sound if an intent exists, and may acknowledge an alert
 * for the logged-in display name. It then starts either the login or the content activity in a
 * fresh task. The flag saying the launch came from a push notification is passed to whichever
 * screen opens. Only the content route copies the case, driver and alert extras.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.repository.AlertRepository;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.notification.JPushBoardcastReciever;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

public class SelectorActivity extends Activity
{

    private final String TAG = SelectorActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        boolean shouldfocusPushNotificationScreen = false;
        if (hasIntent())
        {
            // A missing "openFromPushNotificationCenter" extra, or any exception while reading it,
            // counts as not opened from a notification.
            shouldfocusPushNotificationScreen = isOpenedFromNotification();
            JPushBoardcastReciever.stopNotificationSound();
        }
        handleAlertAcknowledgement(getIntent());
        routeToStartScreen(shouldfocusPushNotificationScreen);
    }

    private boolean hasIntent()
    {
        return getIntent()!=null ;
    }

    private void handleAlertAcknowledgement(final Intent intent)
    {
        // The alert is acknowledged only when the boolean extra is true, using the alert id extra
        // and the stored login display name.
        boolean shouldAcknowledgeAlertRecord = intent.getBooleanExtra("KEY_ACKNOWLEDGE_ALERT_RECORD", false);
        if(shouldAcknowledgeAlertRecord){
            String alertId = intent.getStringExtra("EXTRA_ALERT_ALERT_ID");
            String userName = AppPreferences.getLoginDisplayName(this);
            new AlertRepository().acknowledgeAlert(userName, alertId);
        }
    }

    private boolean isOpenedFromNotification()
    {
        try {
            Intent intent = getIntent();
            return intent!= null && intent.hasExtra("openFromPushNotificationCenter") ? intent.getBooleanExtra("openFromPushNotificationCenter", false): false;
        } catch (Exception e) {
            Log.e(TAG, "isOpenFormNotification", e);
            return false;
        }
    }

    private void routeToStartScreen(boolean openFromNotification)
    {
        // Three outcomes. No active assistance leads to login. Active assistance within the valid
        // period also leads to login. Active assistance outside that period opens the content
        // screen.
        if(HexaliteApplication.hasActiveAssistance(this)) {
            if (HexaliteApplication.isWithinValidPeriod(this))
                openLoginScreen(openFromNotification);
            else
                openContentScreen(openFromNotification);
        } else
            openLoginScreen(openFromNotification);
    }
    private void openLoginScreen(boolean openFromNotification)
    {
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK makes the login activity the only activity in its
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("openFromPushNotificationCenter", openFromNotification);

        startActivity(intent);
    }

    private void openContentScreen(boolean openFromNotification)
    {
        Intent startContentIntent = new Intent(this, ContentActivity.class);
        startContentIntent.putExtra("openFromPushNotificationCenter", openFromNotification);
        // The case id defaults to -1 when absent, and the driver id is forwarded under the key
        // "driverId".
        startContentIntent.putExtra("KEY_CASE_ID", getIntent().getIntExtra("KEY_CASE_ID", -1));
        startContentIntent.putExtra("driverId", getIntent().getStringExtra("KEY_DRIVER_ID"));
        // The remaining extras are copied only if present, so the content activity can tell an
        // absent value from a default one. The alert case id would otherwise read as 0 and the
        // own-case flag as false.
        if(getIntent().hasExtra("notificationType"))
            startContentIntent.putExtra("notificationType", getIntent().getSerializableExtra("notificationType"));
        if(getIntent().hasExtra("caseStatus"))
            startContentIntent.putExtra("caseStatus",getIntent().getStringExtra("caseStatus"));
        if(getIntent().hasExtra("KEY_CASE_NUMBER"))
            startContentIntent.putExtra("KEY_CASE_NUMBER", getIntent().getStringExtra("KEY_CASE_NUMBER"));
        if(getIntent().hasExtra("documentCreateInfoBundle"))
            startContentIntent.putExtra("documentCreateInfoBundle", getIntent().getBundleExtra("documentCreateInfoBundle"));
        if(getIntent().hasExtra("EXTRA_ALERT_CASE_ID")){
            startContentIntent.putExtra("EXTRA_ALERT_CASE_ID", getIntent().getIntExtra("EXTRA_ALERT_CASE_ID", 0));
        }
        if(getIntent().hasExtra("EXTRA_ALERT_CASE_IS_OWN")){
            startContentIntent.putExtra("EXTRA_ALERT_CASE_IS_OWN", getIntent().getBooleanExtra("EXTRA_ALERT_CASE_IS_OWN", false));
        }
        if(getIntent().hasExtra("EXTRA_ALERT_CASE_TYPE")){
            startContentIntent.putExtra("EXTRA_ALERT_CASE_TYPE", getIntent().getStringExtra("EXTRA_ALERT_CASE_TYPE"));
        }

        startContentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(startContentIntent);
        // finishAffinity closes this activity and any below it with the same affinity in the
        // current task.
        finishAffinity(); //清空本身的task上面的所有activity,销毁本身
    }
}
