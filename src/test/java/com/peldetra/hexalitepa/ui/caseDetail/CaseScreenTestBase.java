package com.peldetra.hexalitepa.ui.caseDetail;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.services.ProviderLocationService;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The case information screen as the driver's case list opens it: the case fetched from the stub
 * server and stored as the current case, the screen started with its view model and status. The
 * device's position comes as a GPS fix handed to the app's running location service.
 */
abstract class CaseScreenTestBase extends AppTestBase {

    private ServiceController<ProviderLocationService> locationService;

    /** A device that has had no fix yet (the last fix is kept in static fields between tests). */
    @Before
    public void noFixYet() {
        ProviderLocationManager.LAST_LOCATION = null;
        AMapLocationClient.clearFix();
    }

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

    @After
    public void stopLocationService() {
        if (locationService != null) {
            locationService.destroy();
        }
        noFixYet();
    }

    /** A GPS fix, as the device hands it to the app's running location service. */
    protected void fixAt(double latitude, double longitude) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setCity("Springfield");
        fix.setDistrict("Centre");
        fix.setProvince("North");
        fix.setAddress("Near " + latitude + "," + longitude);
        if (locationService == null) {
            locationService = Robolectric.buildService(ProviderLocationService.class).create();
        }
        AMapLocationClient.deliverFix(fix);
        waitFor(() -> true);
    }

    /** The case as the server holds it now. */
    protected JsonObject serverCase(int caseId) {
        return server.find("cases", "caseId", String.valueOf(caseId));
    }

    /** The case as the case list reads it from the server and stores it as the current case. */
    protected CaseResponse fetchCase(int caseId) throws Exception {
        CaseResponse response = RestServiceFactory.parseBody(CaseResponse.class,
                RestServiceFactory.create2(CaseListService.class)
                        .getCaseDetail(AppPreferences.getLoginDisplayName(app), caseId).execute().body());
        IncidentCaseHelper.saveIncidentCase(app, CaseViewModelTransform.toIncidentCaseVO(response));
        return response;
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
