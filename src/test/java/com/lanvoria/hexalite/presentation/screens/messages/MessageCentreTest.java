/*
 * Exercises the message centre against the test server's stored messages. Signing in as different
 * users gives a full list (driver1) and an empty one (quiet1), and stopping the server gives a
 * failed load. openList reaches the list only through home's unread entry, waiting for that
 * entry's click listener before tapping it, then launches the screen home started. titles and
 * listed read what the RecyclerView shows at that moment, so most checks poll with waitFor until
 * the expected row count appears. Read state is checked on the server side by looking for an id in
 * each message's readBy array.
 */
package com.lanvoria.hexalite.presentation.screens.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanvoria.hexalite.presentation.screens.messages.detail.MessageDetailActivity;
import com.lanvoria.hexalite.presentation.screens.messages.list.MessageListActivity;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.DriverScreenTestBase;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The message centre: the list opened from home's unread badge, its search and mark-all-read, and
 * a message's detail, opened from the list or from a message-centre push.
 */
public class MessageCentreTest extends DriverScreenTestBase {

    /** Home, once its unread badge has loaded (the badge opens the list from then on). */
    private ContentActivity openHomeAs(String username) throws Exception {
        signInDriver(username);
        ContentActivity home = openHome();
        // Waiting for a click listener makes the later tap meaningful: before the badge has
        // loaded, a click would have nothing to start.
        waitFor(() -> home.findViewById(R.id.layoutUnreadMessage).hasOnClickListeners());
        return home;
    }

    /** Home's message entry tapped: the message list as home starts it. */
    private MessageListActivity openList(String username) throws Exception {
        ContentActivity home = openHomeAs(username);
        View entry = home.findViewById(R.id.layoutUnreadMessage);
        // A view that has not been laid out yet reports zero width and height, so the size check
        // below follows frame().
        frame();
        // the entry has something to tap at every count, 0 too
        assertTrue(entry.isShown() && entry.getWidth() > 0 && entry.getHeight() > 0);
        entry.performClick();
        // The list is started from the intent home actually fired, as a real tap on the entry
        // would start it.
        return launch(nextStarted(home));
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> titles(MessageListActivity list) {
        // Only rows currently attached as RecyclerView children are counted, so rows scrolled out
        // of view would be missing. When the list itself is hidden the result is empty, which lets
        // the empty state count as zero rows.
        RecyclerView rows = list.findViewById(R.id.list_message_center);
        List<String> titles = new ArrayList<>();
        if (rows.isShown()) {
            for (int i = 0; i < rows.getChildCount(); i++) {
                titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_message_title)).getText().toString());
            }
        }
        return titles;
    }

    private static boolean listed(MessageListActivity list, int count) {
        frame();
        // frame() runs before counting, so each poll inside waitFor sees the latest laid-out rows.
        return titles(list).size() == count;
    }

    private static String latestDialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is no longer showing, so a waitFor
        // comparing against it keeps polling. A latest dialog that is not an AlertDialog would
        // throw on the cast.
        return dialog == null || !dialog.isShowing() ? null
                : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theListShowsTheUsersMessagesNewestFirstWithTheUnreadCount() throws Exception {
        MessageListActivity list = openList("driver1");
        // All four of driver1's messages are expected newest first, and a badge of "3" means one
        // of them is already read by this user.
        waitFor(() -> listed(list, 4));
        assertEquals(List.of("Depot closed on Sunday", "November statement", "Fuel card top-up", "Winter tyres from December"),
                titles(list));
        assertEquals("3", text(list, R.id.text_unread_message));
        assertEquals(View.VISIBLE, list.findViewById(R.id.text_unread_message).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.include_no_found_layout).getVisibility());
    }

    @Test
    public void noMessagesShowTheEmptyState() throws Exception {
        MessageListActivity list = openList("quiet1");
        // With no messages, the empty-state layout shows, the RecyclerView is hidden and the
        // unread badge is gone entirely rather than showing 0.
        waitFor(() -> frame() && list.findViewById(R.id.include_no_found_layout).isShown());
        assertFalse(list.findViewById(R.id.list_message_center).isShown());
        assertEquals(View.GONE, list.findViewById(R.id.text_unread_message).getVisibility());
    }

    @Test
    public void aFailedLoadShowsTheLoadError() throws Exception {
        ContentActivity home = openHomeAs("driver1");
        // The server stops after home's badge has loaded but before the tap, so the entry still
        // opens the list while the list's own request fails.
        server.stop();
        home.findViewById(R.id.layoutUnreadMessage).performClick();
        MessageListActivity list = launch(nextStarted(home));
        // latestDialogMessage stays null until the error dialog shows, and the wait ends only once
        // its text equals the load-error string.
        waitFor(() -> list.getString(R.string.message_load_error).equals(latestDialogMessage()));
        assertTrue(titles(list).isEmpty());
    }

    @Test
    public void searchFiltersTheListByTitle() throws Exception {
        MessageListActivity list = openList("driver1");
        waitFor(() -> listed(list, 4));
        TextView query = list.findViewById(R.id.edit_query);

        // An upper-case query still finds "Depot closed on Sunday", so the title filter ignores
        // case.
        query.setText("DEPOT");
        waitFor(() -> listed(list, 1));
        assertEquals(List.of("Depot closed on Sunday"), titles(list));

        // A query with no match shows the same empty-state layout as a user with no messages.
        query.setText("no such title");
        waitFor(() -> frame() && list.findViewById(R.id.include_no_found_layout).isShown());

        query.setText("");
        // Clearing the query must bring back all four rows.
        waitFor(() -> listed(list, 4));
    }

    @Test
    public void markAllReadFromTheBadge() throws Exception {
        MessageListActivity list = openList("driver1");
        waitFor(() -> listed(list, 4));

        // The unread count view is itself the mark-all-read control, and it hides once the request
        // succeeds.
        list.findViewById(R.id.text_unread_message).performClick();
        waitFor(() -> list.findViewById(R.id.text_unread_message).getVisibility() == View.GONE);
        // The ids are sent in the order the list shows the messages: 6004 is the top row and 6002
        // the second, as the push and detail tests confirm.
        assertEquals("[6004,6002,6003,6001]",
                server.last("POST", "document/read/all").json().get("documentIds").toString());
        for (String id : new String[] {"6001", "6002", "6003", "6004"}) {
            assertTrue(server.find("messages", "id", id).getAsJsonArray("readBy").toString().contains("101"));
        }
        // the other user of 6001 keeps it unread
        assertFalse(server.find("messages", "id", "6001").getAsJsonArray("readBy").toString().contains("301"));
    }

    /**
     * Row 1 is the second title, "November statement", which is message 6002.
     */
    @Test
    public void openingAMessageShowsItMarksItReadAndItsLinkOpensTheBrowser() throws Exception {
        MessageListActivity list = openList("driver1");
        waitFor(() -> listed(list, 4));
        RecyclerView rows = list.findViewById(R.id.list_message_center);
        rows.getChildAt(1).performClick();

        MessageDetailActivity detail = launch(nextStarted(list));
        // Opening the detail posts a read for that message's id, and the server's readBy list then
        // holds the reader.
        waitFor(() -> server.last("POST", "document/read/6002") != null);
        assertEquals("November statement", text(detail, R.id.text_message_title));
        assertEquals("Your November statement is ready.", text(detail, R.id.text_message_body));
        assertEquals(detail.getString(R.string.messages_category_financial), text(detail, R.id.text_category));
        assertTrue(detail.findViewById(R.id.text_important_file).isShown());
        assertTrue(server.find("messages", "id", "6002").getAsJsonArray("readBy").toString().contains("101"));

        // The file link leaves the app through an ACTION_VIEW intent that carries the file's
        // address as its data.
        detail.findViewById(R.id.text_file_url).performClick();
        Intent browser = nextStarted(detail);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://files.example/statements/2026-11.pdf", browser.getDataString());
    }

    @Test
    public void aMessageCentrePushOpensTheMessage() throws Exception {
        // The push uses notificationType "13" and documentId 6004. Its driverId comes from the
        // stored login, so it names the user who just signed in.
        signInDriver("driver1");
        JsonObject push = new JsonObject();
        push.addProperty("notificationType", "13");
        push.addProperty("alertType", "1");
        push.addProperty("driverId", String.valueOf(AppPreferences.getLoginInfo(app).getUserId()));
        push.addProperty("documentId", 6004);
        push.addProperty("documentType", "GENERAL");
        push.addProperty("title", "Depot closed on Sunday");
        push.addProperty("messageBody", "The north depot is closed on Sunday.");
        push.addProperty("importantFile", false);
        push.addProperty("documentUrl", "");
        // The app is put in the background before the push is delivered, and the test then waits
        // for a system notification to be posted.
        appInForeground(false);
        JPushInterface.deliverNotification(app, "Depot closed on Sunday", "New message", push.toString());
        waitFor(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());

        // the user taps the notification: the selector, home, then the message
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent opens SelectorActivity, and launching each screen in
        // turn must start the next one: home, then the message detail.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SelectorActivity.class.getName(), tapped.getComponent().getClassName());
        Intent home = nextStarted(launch(tapped));
        assertEquals(ContentActivity.class.getName(), home.getComponent().getClassName());
        Intent message = nextStarted(launch(home));
        assertEquals(MessageDetailActivity.class.getName(), message.getComponent().getClassName());

        MessageDetailActivity detail = launch(message);
        assertEquals("The north depot is closed on Sunday.", text(detail, R.id.text_message_body));
        // A detail opened from a push also posts the read and updates readBy, just like one opened
        // from the list.
        waitFor(() -> server.last("POST", "document/read/6004") != null);
        assertTrue(server.find("messages", "id", "6004").getAsJsonArray("readBy").toString().contains("101"));
    }
}
