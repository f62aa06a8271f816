/*
 * The tests drive the dispatcher's refusal of case 2001 from the driver list's Decline button into
 * RejectCaseActivity against the stub server. openRefusal presses Decline, checks that the started
 * intent carries RejectCaseArgs for the case, and launches it. The first test covers the reason
 * spinner, the comment field tied to the third reason, and validation before anything is posted.
 * It also checks the POSTed body and the OK results chained back through the driver list to the
 * center, whose first tab count drops. The second empties the reason list and expects the server's
 * refusal to keep the screen open.
 */
package com.peldetra.hexalitepa.ui.rejectCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.driverlist.DispatcherTestBase;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;

import org.junit.Test;

public class RejectCaseActivityTest extends DispatcherTestBase {

    /** Job: the reasons load, one is picked ("other" with a comment), both screens close with OK. */
    @Test
    public void refusesWithAReasonAndBothScreensCloseWithOk() throws Exception {
        DriverListActivity drivers = openDriverList("dispatcher1", 2001);
        RejectCaseActivity refuse = openRefusal(drivers);
        assertEquals(refuse.getString(R.string.refusal_title),
                ((TextView) refuse.findViewById(R.id.toolbar_title)).getText().toString());
        Spinner reasons = refuse.findViewById(R.id.spnReasons);
        EditText comment = refuse.findViewById(R.id.txtComment);
        // Three reasons come from the stub server's list; the comment field stays hidden until the
        // third one, at position 2, is picked.
        assertEquals(3, reasons.getAdapter().getCount());
        assertEquals(View.GONE, comment.getVisibility());

        reasons.setSelection(2);
        waitFor(() -> comment.getVisibility() == View.VISIBLE);
        refuse.findViewById(R.id.btnDecline).performClick();
        // With an empty comment the screen shows its own validation message, and no refusal
        // request may reach the server yet.
        waitFor(() -> text(refuse.getWindow().getDecorView()).contains(refuse.getString(R.string.validation_othr_reason_req)));
        assertNull(server.last("POST", "v1/dispatcher/cases/2001/refusal"));

        comment.setText("Road closed by police");
        refuse.findViewById(R.id.btnDecline).performClick();
        // The second press, now with a comment, posts and closes the screen; finishing is awaited
        // because the request is asynchronous.
        waitFor(refuse::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(refuse).getResultCode());
        JsonObject sent = server.last("POST", "v1/dispatcher/cases/2001/refusal").json();
        // Spinner position 2 is sent as reason id 3, so the id comes from the reason's data, not
        // from its position.
        assertEquals(3, sent.get("refusalReasonId").getAsInt());
        assertEquals("Road closed by police", sent.get("otherRefusalReason").getAsString());

        // The refusal screen was started for a result; handing RESULT_OK back to the driver list
        // must make it finish with RESULT_OK too.
        shadowOf(drivers).receiveResult(shadowOf(drivers).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTrue(drivers.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(drivers).getResultCode());

        // Back in the dispatch list, the refused case is gone.
        RecyclerView list = dispatchFragment().getView().findViewById(R.id.list);
        // The center then gets the driver list's result, which should reload the dispatch list.
        shadowOf(center).receiveResult(drivers.getIntent(), Activity.RESULT_OK, null);
        TabLayout tabs = center.findViewById(R.id.tabs);
        // The first tab's title ends in the case count; "(6)" is what remains once 2001 is
        // refused.
        waitFor(() -> tabs.getTabAt(0).getText().toString().endsWith("(6)"));
        assertEquals("REFUSED", server.find("cases", "caseId", "2001").get("caseStatus").getAsString());
        // Each position is scrolled to before its holder is read, since RecyclerView binds holders
        // only for laid-out rows. No row may show the refused case's "EXT-2001|" text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            waitFor(() -> true);
            assertFalse(text(list.findViewHolderForAdapterPosition(i).itemView).contains("EXT-2001|"));
        }
    }

    /** With no reason to pick, the refusal goes out without one and the server refuses it. */
    @Test
    public void noReasonPickedIsRefused() throws Exception {
        // An empty array in the server state makes the reason list come back empty, so the spinner
        // has nothing to select.
        server.state().add("dispatcherRefuseReasons", new JsonArray());
        DriverListActivity drivers = openDriverList("dispatcher1", 2001);
        RejectCaseActivity refuse = openRefusal(drivers);
        refuse.findViewById(R.id.btnDecline).performClick();
        waitFor(() -> server.last("POST", "v1/dispatcher/cases/2001/refusal") != null);
        // With nothing selected the app still posts, sending -1 as the reason id.
        assertEquals(-1, server.last("POST", "v1/dispatcher/cases/2001/refusal").json().get("refusalReasonId").getAsInt());
        waitFor(() -> latestDialogText().contains("a refusal reason is required"));
        // The server's error text appears in a dialog; the screen stays open and the case stays
        // CREATED on the server.
        assertFalse(refuse.isFinishing());
        assertEquals("CREATED", server.find("cases", "caseId", "2001").get("caseStatus").getAsString());
    }

    /** Decline on the driver list loads the reasons and opens the refusal screen with them. */
    private RejectCaseActivity openRefusal(DriverListActivity drivers) throws Exception {
        drivers.findViewById(R.id.driverListButtonDecline).performClick();
        Intent intent = nextStarted(drivers);
        assertEquals(RejectCaseActivity.class.getName(), intent.getComponent().getClassName());
        // The reason-list extra is a serialized RejectCaseArgs; only its case id is checked before
        // launching.
        assertEquals(2001, ((RejectCaseArgs) intent.getSerializableExtra(RejectCaseActivity.EXTRA_REASON_LIST)).getCaseId());
        return launch(intent);
    }

    /**
     * Gives "" instead of null when no dialog is showing, so waitFor can poll it before the
     * server's reply arrives.
     */
    private static String latestDialogText() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : text(d.getWindow().getDecorView());
    }
}
