package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.routeMap.DriveRouteActivity;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the driver sees of a case, the far-from-delivery warning and the screen's menu. */
public class CaseInformationTest extends CaseScreenTestBase {

    @Test
    public void showsTheCase() throws Exception {
        signIn("stepdriver1");
        CaseInformationActivityNew open = open(caseIntent(1100));
        assertEquals("Case: C-1100", text(open, R.id.tv_case_number));
        assertEquals("Owner Ann", text(open, R.id.tv_case_requester));
        assertEquals("Vehicle: Stanza/Wagon/White", text(open, R.id.tv_case_vehicle));
        assertEquals("Plate: S-1100", text(open, R.id.tv_case_plate));
        assertEquals("Battery", text(open, R.id.tv_case_fault));
        assertEquals("2 Elm Street, Springfield", text(open, R.id.tv_case_breakdown_address));
        assertEquals("ETA given in hours only", "2 h", text(open, R.id.tv_case_eta).trim());
        assertEquals("Arrived", text(open, R.id.btn_accept_and_go));
        assertEquals(View.GONE, open.findViewById(R.id.tr_repair_shop_name).getVisibility());
        // the header starts below the pinned toolbar
        View bar = open.findViewById(R.id.toolBar);
        assertTrue(open.findViewById(R.id.tv_case_number).getTop() >= bar.getBottom());

        CaseInformationActivityNew done = open(caseIntent(1105));
        assertEquals("Maple Motors", text(done, R.id.tv_case_repair_shop_name));
        assertEquals("1 Service Park, Springfield", text(done, R.id.tv_case_repair_shop_address));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tr_summary).getVisibility());
        assertEquals("Towed to the workshop, customer informed", text(done, R.id.tv_case_summary));
        assertEquals(View.GONE, done.findViewById(R.id.linear_layout_bottom).getVisibility());
    }

    /** The photo flow opens an OEM towing case at the delivery point; the dealer is 7 km away. */
    @Test
    public void arrivingFarFromTheOemDealerWarnsTheDriver() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9000, 116.4000);
        CaseInformationActivityNew screen = open(caseIntent(1101, ServiceStatus.ArriveDeliveryPoint));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr_text_warning).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_call_center).getVisibility());

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        assertEquals("You are far from the delivery point Stanza Dealer North (8 Dealer Avenue, Springfield)."
                + " What do you want to do?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Do you want to call " + HexaliteApplication.CALL_CENTER_PHONE_NUMBER + "?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = nextStarted(screen);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:" + HexaliteApplication.CALL_CENTER_PHONE_NUMBER, call.getDataString());
        assertNull(server.last("POST", "driver/arrivedAtDeliveryCase"));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        dialog();
        press(AlertDialog.BUTTON_NEGATIVE);
        waitFor(screen::isFinishing);
        assertEquals("ARRIVED_AT_DELIVERY_POINT", serverCase(1101).get("caseStatus").getAsString());
    }

    @Test
    public void arrivingWithinAKilometreOfTheDealerSendsTheStepAtOnce() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9460, 116.4460);
        CaseInformationActivityNew screen = open(caseIntent(1101, ServiceStatus.ArriveDeliveryPoint));

        screen.findViewById(R.id.btn_accept_and_go).performClick();
        waitFor(screen::isFinishing);
        assertEquals("ARRIVED_AT_DELIVERY_POINT", serverCase(1101).get("caseStatus").getAsString());
    }

    @Test
    public void menuCopiesTheNumberCallsAndOpensTheRouteAndNavigation() throws Exception {
        signIn("stepdriver1");
        CaseInformationActivityNew screen = open(caseIntent(1102, ServiceStatus.TowingLoad));

        shadowOf(screen).clickMenuItem(R.id.menu_copy_case_number);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C-1102", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        shadowOf(screen).clickMenuItem(R.id.menu_item_case_contact);
        android.app.AlertDialog contacts = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Call centre|Driver support|Breakdown contact",
                String.join("|", shadowOf(contacts).getItems()));
        shadowOf(contacts).clickOnItem(2);
        assertEquals("tel:+1-555-0112", ((Intent) nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        shadowOf(screen).clickMenuItem(R.id.menu_item_case_contact);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("tel:+1-555-0101", ((Intent) nextStarted(screen).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());

        shadowOf(screen).clickMenuItem(R.id.menu_view_map_route);
        Intent route = nextStarted(screen);
        assertEquals(DriveRouteActivity.class.getName(), route.getComponent().getClassName());
        ArrayList<MapMarkerItem> markers = route.getParcelableArrayListExtra(DriveRouteActivity.KEY_MARKER_ITEMS);
        assertEquals(2, markers.size());
        assertEquals(false, route.getBooleanExtra(DriveRouteActivity.KEY_SRC_BREAKDOWN, true));

        screen.findViewById(R.id.routeMap).performClick();
        Intent navigation = nextStarted(screen);
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        assertTrue(navigation.getDataString(), navigation.getDataString().startsWith("geo:0,0?q=39.915,116.415("));
    }
}
