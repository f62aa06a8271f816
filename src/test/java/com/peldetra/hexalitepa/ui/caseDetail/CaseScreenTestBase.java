package com.peldetra.hexalitepa.ui.caseDetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The case information screen as the driver's case list opens it: the case fetched from the stub
 * server and stored as the current case, the screen started with its view model and status. The
 * device's position comes as a GPS fix handed to the app's running location service.
 */
abstract class CaseScreenTestBase extends AppTestBase {

    /** The phone's dialer and a map app, so call and navigation intents resolve. */
    @Before
    public void phoneApps() {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName dialer = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsActivity");
        pm.addActivityIfNotPresent(dialer);
        IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
        dial.addCategory(Intent.CATEGORY_DEFAULT);
        dial.addDataScheme("tel");
        pm.addIntentFilterForActivity(dialer, dial);
        ComponentName maps = new ComponentName("com.example.maps", "com.example.maps.MapsActivity");
        pm.addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        pm.addIntentFilterForActivity(maps, geo);
    }

    /** The case as the server holds it now. */
    protected JsonObject serverCase(int caseId) {
        return server.find("cases", "caseId", String.valueOf(caseId));
    }

    /** The intent the case list builds for a tapped case (CasesFragment.navigateToStatus). */
    protected Intent caseIntent(int caseId) throws Exception {
        CaseResponse response = fetchCase(caseId);
        IncidentCaseVO stored = CaseViewModelTransform.toIncidentCaseVO(response);
        return caseIntent(response, stored.getCaseStatus());
    }

    /** The intent a caller builds to open the case at a given step (e.g. the photo flow). */
    protected Intent caseIntent(int caseId, ServiceStatus status) throws Exception {
        return caseIntent(fetchCase(caseId), status);
    }

    private Intent caseIntent(CaseResponse response, ServiceStatus status) {
        Intent intent = new Intent(app, CaseInformationActivityNew.class);
        intent.putExtra("KEY_VIEW_MODEL", CaseViewModelTransform.toCaseViewModel(app, response));
        intent.putExtra("caseStatus", status.getCode());
        return intent;
    }

    protected CaseInformationActivityNew open(Intent intent) {
        return Robolectric.buildActivity(CaseInformationActivityNew.class, intent).setup().get();
    }

    protected static String text(CaseInformationActivityNew screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The dialog showing now (the app's MessageDialog builds AppCompat alert dialogs). */
    protected static AlertDialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Taps a button of the dialog showing now and lets the app go on. */
    protected static void press(int which) {
        dialog().getButton(which).performClick();
        waitFor(() -> true);
    }
}
