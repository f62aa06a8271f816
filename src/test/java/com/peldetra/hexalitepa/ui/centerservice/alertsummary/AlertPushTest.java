package com.peldetra.hexalitepa.ui.centerservice.alertsummary;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.centerservice.ServiceCentreTestBase;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;

/**
 * A case alert pushed to the driver of the case (alertdriver1, case 3002, alert 3102): JPush hands
 * it to the app's receiver, which shows it as a notification and on the open screen.
 */
public class AlertPushTest extends ServiceCentreTestBase {

    private void pushAlert(int caseId, String alertId) {
        JsonObject p = new JsonObject();
        p.addProperty("alertType", "1");
        p.addProperty("notificationType", "14");
        p.addProperty("driverId", "692");
        p.addProperty("caseId", caseId);
        p.addProperty("caseNumber", "C-" + caseId);
        p.addProperty("alertId", alertId);
        p.addProperty("isOwner", true);
        p.addProperty("caseAlertTypeEN", "HighDelay");
        p.addProperty("caseAlertTypeZH", "HighDelay");
        p.addProperty("messageEN", "The case is late");
        p.addProperty("messageZH", "The case is late");
        JPushInterface.deliverNotification(app, "Case alert", "The case is late", p.toString());
        waitFor(() -> true);
    }

    /** The users the server recorded as having acknowledged the alert, joined with "|". */
    private String acknowledgedBy(String alertId) {
        StringBuilder users = new StringBuilder();
        for (JsonElement e : server.find("alerts", "alertId", alertId).getAsJsonArray("acknowledgements")) {
            users.append(e.getAsJsonObject().get("username").getAsString()).append('|');
        }
        return users.toString();
    }

    /** The new service centre shows the pushed case in its alert view, which opens it. */
    private void assertAlertCaseOpens(Intent centreIntent) throws Exception {
        assertEquals(CenterServiceActivity.class.getName(), centreIntent.getComponent().getClassName());
        assertEquals(3002, centreIntent.getIntExtra(CenterServiceActivity.EXTRA_ALERT_CASE_ID, 0));
        centre = launch(centreIntent);
        Intent opened = nextStarted(centre);
        assertEquals(CaseInformationActivityNew.class.getName(), opened.getComponent().getClassName());
        assertEquals(ServiceStatus.NewRequest.getCode(), opened.getIntExtra("caseStatus", -1));
        // on its alerts tab, though the driver's case list, created beside it, asks for its first tab
        assertEquals(1, ((ViewPager) centre.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void alertConfirmedInTheServiceCentreIsAcknowledgedAndShownInItsAlertView() throws Exception {
        openCentre("alertdriver1");

        pushAlert(3002, "3102");
        AlertDialog dialog = (AlertDialog) latestDialog();
        assertEquals(app.getString(R.string.title_case_alert),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> acknowledgedBy("3102").equals("alertdriver1|"));
        assertAlertCaseOpens(nextStarted(centre));
    }
}
