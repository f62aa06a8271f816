package com.peldetra.hexalitepa.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * ProviderLocationService: started by the home's alarm and bound through ServiceProxy, it keeps
 * the device's last fix and ticks the visible screens to post the driver's status.
 */
public class ProviderLocationServiceTest extends BackgroundTestBase {

    private static final String POST_STATUS = "com.peldetra.hexlaitepa.common.ACTION_START_POST_STATUS";

    private long ticks() {
        return shadowOf(app).getBroadcastIntents().stream().filter(i -> POST_STATUS.equals(i.getAction())).count();
    }

    @Test
    public void theHomeStartsAndBindsItAndItKeepsTheFixAndTicksTheScreen() throws Exception {
        signIn("driver1");
        storeProfile();
        // the driver went on break before
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("isDriverOnBreak", true).commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ProviderLocationService service = bindable(ProviderLocationService.class);

        Robolectric.buildActivity(ContentActivity.class).setup();
        waitFor(() -> true);
        runServices();

        // the home's alarm starts the service every 30 s
        ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(ProviderLocationService.class);
        assertEquals(30_000, alarm.getIntervalMs());
        // ServiceProxy bound it and set the driver's status; the visible screen got the tick
        assertEquals(DriverStatus.ON_BREAK, ProviderLocationService.getDriverStatus());
        assertTrue(ticks() > 0);
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(POST_STATUS)).stream()
                .anyMatch(r -> r.getClass().getName().equals("com.peldetra.hexalitepa.baseui.BaseFragment$PostStatusReceiver")));

        fireAlarm(ProviderLocationService.class);
        assertEquals(service, running(ProviderLocationService.class));
        AMapLocationClient.deliverFix(fix(39.9042, 116.4074, "110105", "1 Main Street, Springfield"));
        waitFor(() -> true);
        assertEquals(39.9042, ProviderLocationManager.getLastLocation().getLatitude(), 1e-9);

        // a failed fix does not replace the last good one
        AMapLocation failed = fix(0, 0, "", "");
        failed.setErrorCode(12);
        AMapLocationClient.deliverFix(failed);
        waitFor(() -> true);
        assertEquals(116.4074, ProviderLocationManager.getLastLocation().getLongitude(), 1e-9);
    }

    @Test
    public void afterLogoutTheServiceNoLongerTakesFixes() throws Exception {
        signIn("driver1");
        storeProfile();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        bindable(ProviderLocationService.class);
        Robolectric.buildActivity(ContentActivity.class).setup();
        waitFor(() -> true);
        runServices();
        fireAlarm(ProviderLocationService.class);
        AMapLocationClient.deliverFix(fix(39.9042, 116.4074, "110105", "1 Main Street, Springfield"));
        waitFor(() -> true);

        // the token expired: the driver confirms and is logged out
        Intent expired = new Intent(app, HexaliteAlertDialogActivity.class);
        expired.putExtra(HexaliteAlertDialogActivity.EXTRA_DIALOG_TYPE, HexaliteAlertDialogActivity.DialogType.TOKEN_EXPIRED.getValue());
        Robolectric.buildActivity(HexaliteAlertDialogActivity.class, expired).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        runServices();

        assertNull(alarmFor(ProviderLocationService.class));
        assertNull(running(ProviderLocationService.class));
        AMapLocationClient.deliverFix(fix(31.2304, 121.4737, "310101", "Elsewhere"));
        waitFor(() -> true);
        assertEquals(39.9042, ProviderLocationManager.getLastLocation().getLatitude(), 1e-9);
    }
}
