/*
 * Opens the driver list for case 2004, switches to its map tab and reads the markers: those
 * holding a DriverViewModel are drivers, those holding a MapMarkerItem are the case's places. It
 * then taps one driver's marker to show its info window and assigns that driver with the map's
 * assign button, checking the dialogs, the request sent and the case record on the server. The
 * test first waits for the case details request and for the progress dialog to close, so the map
 * is read only after that loading ends.
 */
package com.peldetra.hexalitepa.ui.driverlist.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.google.android.material.tabs.TabLayout;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.driverlist.DispatcherTestBase;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DriverMapFragmentTest extends DispatcherTestBase {

    /** Job: drivers, breakdown and repair shop on the map; a driver's info window; Assign from the map. */
    @Test
    public void showsDriversBreakdownAndRepairShopAndAssignsFromTheMap() throws Exception {
        DriverListActivity activity = openDriverList("dispatcher1", 2004);
        waitFor(() -> server.last("GET", "v1/dispatcher/cases/2004") != null && !progressShowing());
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).select();
        // The empty wait lets the main looper run the tab switch so the map view is in place.
        waitFor(() -> true);

        MapView map = activity.findViewById(R.id.case_detail_map);
        List<String> drivers = new ArrayList<>();
        List<LatLng> places = new ArrayList<>();
        Marker cai = null;
        for (Marker m : map.getMap().getMapScreenMarkers()) {
            if (m.getObject() instanceof DriverViewModel) {
                drivers.add(m.getTitle() + " " + m.getSnippet());
                // Cai's marker is kept so it can be tapped after the loop.
                cai = m.getTitle().equals("Cai Busy") ? m : cai;
            } else if (m.getObject() instanceof MapMarkerItem) {
                // Each place marker is titled with the case-number label and the case's number.
                assertEquals(activity.getString(R.string.requestform_casenumber) + " EXT2-2004", m.getTitle());
                places.add(m.getPosition());
            }
        }
        // Four driver markers: the three named ones plus Cai, whose marker was found above.
        assertEquals(4, drivers.size());
        assertTrue(drivers.contains("Ada Tow TR-661") && drivers.contains("Ben Break TR-662") && drivers.contains("Sam Field TR-670"));
        assertTrue(places.contains(new LatLng(39.9, 116.4)));   // breakdown
        assertTrue(places.contains(new LatLng(39.92, 116.42))); // repair shop of the towing case
        // Exactly two places: the breakdown and the repair shop, with no duplicate marker.
        assertEquals(2, places.size());

        tap(map, cai);
        // The info window shows the tapped driver's name, plate and status.
        waitFor(() -> text(map).contains("Cai Busy|") && text(map).contains("TR-663|"));
        assertTrue(text(map).contains(activity.getString(R.string.driver_status_on_case)));

        // The map's assign button acts on the driver whose marker was tapped, so the assignment
        // goes to 663.
        activity.findViewById(R.id.btn_case_assign).performClick();
        dialogWith(R.id.driverDialogBtnOk).findViewById(R.id.driverDialogBtnOk).performClick();
        Dialog done = dialogWith(R.id.btnOk);
        assertEquals("Cai Busy", ((TextView) done.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("POST", server.last("POST", "v1/dispatcher/cases/2004/driver-assignment/663").method);
        done.findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(663, server.find("cases", "caseId", "2004").getAsJsonObject("driver").get("driverId").getAsInt());
    }

    /**
     * True while any shown ProgressDialog is still on screen.
     */
    private static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** A finger tapping the marker on the map. */
    private static void tap(MapView map, Marker marker) {
        // The marker's map position is projected to screen pixels and the touch lands 5 pixels
        // above that point.
        Point p = map.getMap().getProjection().toScreenLocation(marker.getPosition());
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
        // A second of idle time lets the map run the work it posted after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
