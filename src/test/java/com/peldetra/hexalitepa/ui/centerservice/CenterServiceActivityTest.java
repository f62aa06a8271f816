/*
 * Opens the service centre through the home screen's icon and checks, for each role, which tabs it
 * gets and which alert page class is created. openFromHome signs in, builds the home activity and
 * finds the icon by its content description. It taps the icon, checks that the started intent
 * targets CenterServiceActivity, and launches that intent into the base class's centre field.
 * titles and page then read that field.
 */
package com.peldetra.hexalitepa.ui.centerservice;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.AlertSummaryFragment;
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.AlertSummaryFragment2;
import com.peldetra.hexalitepa.ui.centerservice.alertsummary.DispatcherAlertFragment;
import com.peldetra.hexalitepa.ui.home.ContentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Each test checks two things: the tab titles without their counts, and that a fragment of the
 * alert page class for that role exists.
 */
public class CenterServiceActivityTest extends ServiceCentreTestBase {

    /** The tab titles without the counts the pages report. */
    private static String titles(CenterServiceActivity activity) {
        // The counts depend on loaded data, so they are stripped: "Jobs (3)|Alerts (2)" becomes
        // "Jobs|Alerts".
        return tabs(activity).replaceAll(" \\(\\d+\\)", "");
    }

    /** Signs the user in, opens home and taps its service-centre icon; returns the screen it starts. */
    private CenterServiceActivity openFromHome(String username) throws Exception {
        signIn(username);
        ContentActivity home = Robolectric.buildActivity(ContentActivity.class).setup().get();
        ArrayList<View> icons = new ArrayList<>();
        // The search matches content descriptions as well as texts. icons.get(0) throws if no view
        // carries the title.
        home.getWindow().getDecorView().findViewsWithText(icons, home.getString(R.string.abs_title_service),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        icons.get(0).performClick();
        Intent started = nextStarted(home);
        assertEquals(CenterServiceActivity.class.getName(), started.getComponent().getClassName());
        // The result is stored in the shared centre field, which page and showTab read.
        centre = launch(started);
        return centre;
    }

    @Test
    public void driverGetsHisJobsAndHisAlerts() throws Exception {
        openFromHome("driver1");

        assertEquals("Jobs|Alerts", titles(centre));
        // page is used as an assertion here. It throws AssertionError when no fragment of the
        // class is among the activity's fragments, and its result is not used.
        page(AlertSummaryFragment.class);
    }

    @Test
    public void dispatcherGetsDispatchMonitorAndAlerts() throws Exception {
        openFromHome("dispatcher1");

        assertEquals("Dispatch|Monitor|Alerts", titles(centre));
        page(AlertSummaryFragment2.class);
    }

    @Test
    public void dispatcherWhoDrivesGetsAllFourTabs() throws Exception {
        openFromHome("lead1");

        assertEquals("Jobs|Dispatch|Monitor|Alerts", titles(centre));
        page(DispatcherAlertFragment.class);
    }
}
