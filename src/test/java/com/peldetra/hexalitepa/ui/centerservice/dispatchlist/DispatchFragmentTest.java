/*
 * Drives the service centre's dispatch tab as a signed-in dispatcher against the fake server kept
 * by the base class. It checks paging of the cases list, dialing the requester, starting the
 * driver list for result and the reload after that result, and Java serialization of a listed
 * item. Both tests begin with openDispatchList, which signs in, builds the activity and waits for
 * the first page; rows are then found by their shown text through row, which scrolls each position
 * into view.
 */
package com.peldetra.hexalitepa.ui.centerservice.dispatchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.viewmodels.CaseToDispatchViewModel;
import com.peldetra.hexalitepa.ui.driverlist.DispatcherTestBase;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class DispatchFragmentTest extends DispatcherTestBase {

    /** Job: the cases to dispatch page by page, a call to the requester, the driver list, the reload. */
    @Test
    public void listsCasesPageByPageCallsAndOpensTheDriverList() throws Exception {
        RecyclerView list = openDispatchList("dispatcher1");
        // The adapter holds only the first page of 5, while the tab title already counts all 7
        // cases.
        assertEquals(5, list.getAdapter().getItemCount());
        TabLayout tabs = center.findViewById(R.id.tabs);
        assertTrue(tabs.getTabAt(0).getText().toString().endsWith("(7)"));

        // Scrolling to the last loaded position starts the next load; once the count reaches 7,
        // the latest cases request is the one that brought the last two rows and carries page 1.
        list.scrollToPosition(4);
        waitFor(() -> list.getAdapter().getItemCount() == 7);
        assertEquals("1", server.last("GET", "v1/dispatcher/cases").query.get("page"));
        assertTrue(text(row(list, "EXT-2007|")).contains("RECEIVED"));

        // The phone label is a Spanned holding a ClickableSpan, so the tap is made by calling the
        // first span's onClick instead of clicking the view.
        TextView phone = row(list, "EXT-2001|").findViewById(R.id.txtCustomerPhoneNumber);
        Spanned label = (Spanned) phone.getText();
        label.getSpans(0, label.length(), ClickableSpan.class)[0].onClick(phone);
        Intent dial = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-555-0200", dial.getDataString());

        // The row starts the driver list for a result, which is what lets the later receiveResult
        // reach the fragment; the intent carries the case id, status and category.
        row(list, "EXT-2004|").performClick();
        Intent driverList = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(DriverListActivity.class.getName(), driverList.getComponent().getClassName());
        assertEquals(2004, driverList.getIntExtra(DriverListActivity.EXTRA_CASE_ID, 0));
        assertEquals("ACCEPTED", driverList.getStringExtra(DriverListActivity.EXTRA_CASE_STATUS));
        assertEquals("Normal", driverList.getStringExtra(DriverListActivity.EXTRA_CASE_CATEGORY));

        // Meanwhile the case got its driver: back with OK, the list shows what is left.
        JsonObject driver = new JsonObject();
        driver.addProperty("driverId", 661);
        // The server record changes before the result comes back, so the reload sees case 2004
        // with a driver and the tab count drops from 7 to 6.
        server.find("cases", "caseId", "2004").add("driver", driver);
        shadowOf(center).receiveResult(driverList, Activity.RESULT_OK, null);
        waitFor(() -> tabs.getTabAt(0).getText().toString().endsWith("(6)"));
        // the rest comes as the dispatcher scrolls down the reloaded first page
        list.scrollBy(0, 10_000);
        waitFor(() -> list.getAdapter().getItemCount() == 6);
        for (int i = 0; i < 6; i++) {
            list.scrollToPosition(i);
            // The empty wait lets the main looper lay out the scrolled list so the holder at
            // position i exists.
            waitFor(() -> true);
            assertFalse(text(list.findViewHolderForAdapterPosition(i).itemView).contains("EXT-2004|"));
        }
    }

    /** A listed case with its breakdown place and repair shop passes on as Serializable. */
    @Test
    public void aListedCaseSerializesWithItsPlaces() throws Exception {
        RecyclerView list = openDispatchList("dispatcher1");
        View towing = row(list, "EXT-2002|");
        // The holder is cast to CaseViewHolder to get the exact item the adapter bound to that
        // row.
        CaseToDispatchViewModel item = ((DispatchAdapter.CaseViewHolder) list.getChildViewHolder(towing)).getItem();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try block closes the stream, which flushes its buffered data before toByteArray
        // reads it.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(item);
        }
        // Reading back checks both addresses survive the round trip; any object the item holds for
        // them must itself be Serializable, or writeObject throws NotSerializableException.
        CaseToDispatchViewModel copy = (CaseToDispatchViewModel) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("2 Main Street, Springfield", copy.getBreakdownLocationAddress());
        assertEquals("9 Garage Road, Springfield", copy.getRepairShopAddress());
    }
}
