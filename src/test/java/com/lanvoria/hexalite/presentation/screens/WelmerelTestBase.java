package com.lanvoria.hexalite.presentation.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.cases.PhotoTestBase;
import com.peldetra.hexalitepa.cases.ui.CaseCategoryPhotoActivity;
import com.peldetra.hexalitepa.data.CaseStatus;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The WELMEREL steps as a driver reaches them: the photo flow of a case (started as the case list
 * starts it), its category screen with the inspection button of the category.
 */
public abstract class WelmerelTestBase extends PhotoTestBase {

    /** The category screen of the case's current step, its inspection status read, the reminder closed. */
    protected CaseCategoryPhotoActivity caseScreen(int caseId, CaseStatus step) throws Exception {
        storedCase(caseId);
        Intent intent = new Intent(app, BaseCaseUIFlowActivity.class);
        intent.putExtra("photoType", step.getType());
        intent.putExtra("caseId", caseId);
        BaseCaseUIFlowActivity flow = Robolectric.buildActivity(BaseCaseUIFlowActivity.class, intent).setup().get();
        CaseCategoryPhotoActivity screen = Robolectric.buildActivity(CaseCategoryPhotoActivity.class,
                shadowOf(flow).getNextStartedActivityForResult().intent).setup().get();
        waitFor(() -> server.last("GET", "driver/welmerel/" + caseId) != null && ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return screen;
    }

    /** The WELMEREL button of the first category (the one that carries the step). */
    protected static Button welmerelButton(Activity screen) {
        RecyclerView categories = screen.findViewById(R.id.rv_categories);
        waitFor(() -> categories.findViewHolderForAdapterPosition(0) != null);
        return categories.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_welmerel);
    }

    /** Taps the button and starts the screen it opens for a result; returns the started screen. */
    protected static <T extends Activity> T tapAndOpen(Activity from, View button, Class<T> expected) {
        button.performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivityForResult()) != null);
        assertEquals(expected.getName(), started[0].intent.getComponent().getClassName());
        lastRequest = started[0].intent;
        return Robolectric.buildActivity(expected, started[0].intent).setup().get();
    }

    private static Intent lastRequest;

    /** Hands the finished screen's result back to the screen that opened it (the last tapAndOpen). */
    protected static void returnResult(Activity from, Activity finished) {
        shadowOf(from).receiveResult(lastRequest, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        waitFor(() -> true);
    }
}
