/*
 * Checks the route screen that the case menu opens while a driver is towing. The test fixes the
 * device at a position, opens case 1102 in TowingLoad, and taps the route item. It builds
 * DriveRouteActivity from the intent that tap started, so the screen gets the same extras. It then
 * reads the title, the repair shop name and the map's screen markers.
 */
package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.routeMap.DriveRouteActivity;
import com.peldetra.hexalitepa.vo.ServiceStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The route map the case screen's menu opens: from the device's position to the destination. */
public class RouteMapTest extends CaseScreenTestBase {

    @Test
    public void drawsTheRouteToTheRepairShopWhileTowing() throws Exception {
        signIn("stepdriver1");
        fixAt(39.9100, 116.4100);
        CaseInformationActivityNew screen = open(caseIntent(1102, ServiceStatus.TowingLoad));
        shadowOf(screen).clickMenuItem(R.id.menu_view_map_route);
        // Takes the intent the menu tap started. The route screen is then built from it rather
        // than from an intent made by the test.
        Intent toRoute = nextStarted(screen);

        DriveRouteActivity route = Robolectric.buildActivity(DriveRouteActivity.class, toRoute).setup().get();
        // The condition is always true, so this wait only gives the new screen's queued work a
        // chance to run before its views are read.
        waitFor(() -> true, 500);
        assertEquals("C-1102", ((TextView) route.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Pine Garage", ((TextView) route.findViewById(R.id.tvServiceIncidentCaseDetailRepairShopName)).getText().toString());
        // the route from the fix to the repair shop: its start and end markers on the map
        AMap map = ((MapView) route.findViewById(R.id.routeMap)).getMap();
        List<String> points = new ArrayList<>();
        for (Marker marker : map.getMapScreenMarkers()) {
            // Locale.ROOT keeps a dot as the decimal separator under any default locale. %.3f
            // rounds each coordinate, so the fix 39.9100, 116.4100 becomes "39.910,116.410" and
            // the check avoids comparing doubles for equality.
            points.add(String.format(Locale.ROOT, "%.3f,%.3f", marker.getPosition().latitude, marker.getPosition().longitude));
        }
        assertTrue(points.toString(), points.contains("39.910,116.410"));
        assertTrue(points.toString(), points.contains("39.915,116.415"));
    }
}
