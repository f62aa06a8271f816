/*
 * Opens the dispatcher's monitor screen for case 1105 and checks the read-only case card it
 * embeds. The test signs in, builds the monitor activity from its own intent factory, then waits
 * until the fragment is both attached and inflated. It then gathers every TextView text in the
 * card with the recursive collect walk, checks the fault and the two numbers by exact match, and
 * reads the summary row directly.
 */
package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.CaseInfoFragment;
import com.peldetra.hexalitepa.ui.monitorDetail.MonitorCaseDetailActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The dispatcher's monitor screen shows a case in the read-only case card. */
public class MonitorCaseCardTest extends CaseScreenTestBase {

    @Test
    public void monitorShowsTheCaseCard() throws Exception {
        signIn("dispatcher1");
        MonitorCaseDetailActivity monitor = Robolectric.buildActivity(MonitorCaseDetailActivity.class,
                MonitorCaseDetailActivity.createIntent(app, "1105", 745, "COMPLETED_PENDING_MEDIA_UPLOAD")).setup().get();
        // Both conditions are needed: getView() stays null until the fragment has inflated, and
        // reading it earlier would leave card null.
        waitFor(() -> monitor.getSupportFragmentManager().findFragmentById(R.id.case_info_fragment) instanceof CaseInfoFragment
                && monitor.getSupportFragmentManager().findFragmentById(R.id.case_info_fragment).getView() != null);

        View card = monitor.getSupportFragmentManager().findFragmentById(R.id.case_info_fragment).getView();
        List<String> texts = new ArrayList<>();
        // The match is exact equality on each TextView's whole text, so a label that adds words
        // around a value would not count.
        collect(card, texts);
        // The whole list is the failure message, so a miss shows every text the card held.
        assertTrue(texts.toString(), texts.contains("Engine failure"));
        assertTrue(texts.toString(), texts.contains("S-1105"));
        assertTrue(texts.toString(), texts.contains("VIN0000000001105"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.tr_summary).getVisibility());
        assertEquals("Towed to the workshop, customer informed",
                ((TextView) card.findViewById(R.id.tv_case_summary)).getText().toString());
    }

    /**
     * A depth-first, pre-order walk: the view's own text comes first, then each child's in index
     * order. A leaf that is neither a TextView nor a ViewGroup adds nothing.
     */
    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
