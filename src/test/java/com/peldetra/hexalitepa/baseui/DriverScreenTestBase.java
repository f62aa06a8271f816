package com.peldetra.hexalitepa.baseui;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.data.CaseCategory;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The screens a signed-in user works from: home (ContentActivity, as the selector, the profile
 * step or a push start it) and what opens from it, with what a user sees and does on them.
 */
public abstract class DriverScreenTestBase extends AppTestBase {

    /** Home binds the app's two location services through ServiceProxy. */
    @Before
    public void locationServicesBindable() {
        bindLocationServices();
    }

    /** Signs in and stores what the login (the case in progress) and the profile step leave behind. */
    protected void signInDriver(String username) throws Exception {
        signIn(username);
        String auth = AppPreferences.getLoginDisplayName(app);
        for (CaseCategory category : RestServiceFactory.create2(CaseListService.class).getCases(auth).execute().body().getData()) {
            if (category.getCategoryCode().equals("ON_PROCESS") && !category.getAssistanceCaseList().isEmpty()) {
                IncidentCaseHelper.saveIncidentCase(app, CaseViewModelTransform.toIncidentCaseVO(category.getAssistanceCaseList().get(0)));
            }
        }
        storeProfile();
    }

    /** Home as the app starts it (new task, cleared top). */
    protected ContentActivity openHome() {
        Intent intent = new Intent(app, ContentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("openFromPushNotificationCenter", false);
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /** Lets a frame pass (layout waits for the next frame); true, to sit in a waitFor condition. */
    protected static boolean frame() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        return true;
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : null;
    }

    /** Whether a shown view of the window (or of the view) has the text, e.g. a snackbar. */
    protected static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    protected static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A finger tap on a list row. */
    protected static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger tap on a view: pressed while it clicks, as a touch does. */
    protected static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }
}
