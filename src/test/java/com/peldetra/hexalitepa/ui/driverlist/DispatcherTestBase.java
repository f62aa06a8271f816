package com.peldetra.hexalitepa.ui.driverlist;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.centerservice.CenterServiceActivity;
import com.peldetra.hexalitepa.ui.centerservice.dispatchlist.DispatchFragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dispatcher's way in: signed in, the service centre open on its dispatch tab, a case tapped
 * there opens the driver list (the intent the tab starts, launched as Android would).
 */
public abstract class DispatcherTestBase extends AppTestBase {

    protected CenterServiceActivity center;

    /** Signs the user in and opens the service centre, waiting for the dispatch list's first page. */
    protected RecyclerView openDispatchList(String username) throws Exception {
        signIn(username);
        center = Robolectric.buildActivity(CenterServiceActivity.class).setup().get();
        RecyclerView list = dispatchFragment().getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    protected DispatchFragment dispatchFragment() {
        for (Fragment f : center.getSupportFragmentManager().getFragments()) {
            if (f instanceof DispatchFragment) {
                return (DispatchFragment) f;
            }
        }
        throw new AssertionError("no dispatch tab");
    }

    /** The row of the list that shows the text, scrolled into view. */
    protected static View row(RecyclerView list, String shown) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text(holder.itemView).contains(shown)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no row showing " + shown);
    }

    /** As a dispatcher: taps the case in the dispatch list and opens the driver list it starts. */
    protected DriverListActivity openDriverList(String username, int caseId) throws Exception {
        RecyclerView list = openDispatchList(username);
        row(list, "EXT-" + caseId + "|").performClick();
        Intent intent = shadowOf(center).getNextStartedActivityForResult().intent;
        shadowOf(center).getNextStartedActivity();
        assertEquals(caseId, intent.getIntExtra(DriverListActivity.EXTRA_CASE_ID, 0));
        return launchDriverList(intent);
    }

    protected DriverListActivity launchDriverList(Intent intent) throws Exception {
        DriverListActivity activity = launch(intent);
        RecyclerView drivers = activity.findViewById(R.id.list);
        waitFor(() -> drivers.getAdapter() != null && drivers.getAdapter().getItemCount() > 0);
        return activity;
    }

    /** The driver row showing the driver's name. */
    protected static View driverRow(Activity activity, String name) {
        return row(activity.findViewById(R.id.list), name);
    }

    /** Waits for a shown dialog holding the view id, and returns it. */
    protected static Dialog dialogWith(int viewId) {
        Dialog[] found = new Dialog[1];
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(viewId) != null) {
                    found[0] = d;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
