package com.peldetra.hexalitepa.ui.caseDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.driverRejectCase.DriverRejectCaseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The driver declines a new case with one of the server's refuse reasons. */
public class DeclineCaseTest extends CaseScreenTestBase {

    private DriverRejectCaseActivity openReasons(CaseInformationActivityNew screen, Intent[] sent) {
        screen.findViewById(R.id.btn_decline_case).performClick();
        sent[0] = nextStarted(screen);
        assertEquals(DriverRejectCaseActivity.class.getName(), sent[0].getComponent().getClassName());
        return Robolectric.buildActivity(DriverRejectCaseActivity.class, sent[0]).setup().get();
    }

    private static void pick(DriverRejectCaseActivity reasons, int position) {
        ((Spinner) reasons.findViewById(R.id.spnReasons)).setSelection(position);
        waitFor(() -> true);
    }

    @Test
    public void declineWithAReasonRejectsTheCaseAndClosesTheScreen() throws Exception {
        signIn("stepdriver2");
        CaseInformationActivityNew screen = open(caseIntent(1104));
        Intent[] toReasons = new Intent[1];
        DriverRejectCaseActivity reasons = openReasons(screen, toReasons);
        Spinner spinner = reasons.findViewById(R.id.spnReasons);
        assertEquals(3, spinner.getAdapter().getCount());

        pick(reasons, 2);
        EditText comment = reasons.findViewById(R.id.txtComment);
        assertEquals(View.VISIBLE, comment.getVisibility());
        comment.setText("Customer fixed it himself");
        reasons.findViewById(R.id.btnDecline).performClick();
        waitFor(reasons::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reasons).getResultCode());

        JsonObject c = serverCase(1104);
        assertEquals("REJECTED_BY_DRIVER", c.get("caseStatus").getAsString());
        assertEquals("Customer fixed it himself", c.getAsJsonObject("driverRefuseReason").get("value").getAsString());

        shadowOf(screen).receiveResult(toReasons[0], Activity.RESULT_OK, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineWithoutAReasonIsRefused() throws Exception {
        signIn("stepdriver2");
        CaseInformationActivityNew screen = open(caseIntent(1104));
        Intent[] toReasons = new Intent[1];
        DriverRejectCaseActivity reasons = openReasons(screen, toReasons);

        // "Other" asks for a comment: nothing is sent without one
        pick(reasons, 2);
        reasons.findViewById(R.id.btnDecline).performClick();
        waitFor(() -> shows(reasons.getWindow().getDecorView(), reasons.getString(R.string.message_required_fields)));
        assertNull(server.last("POST", "driver/rejectCase"));

        // with no reasons to pick from, the server refuses the rejection
        server.state().add("refuseReasons", new JsonArray());
        DriverRejectCaseActivity empty = openReasons(screen, toReasons);
        empty.findViewById(R.id.btnDecline).performClick();
        assertEquals("A refuse reason is required", message(dialog()));
        assertFalse(empty.isFinishing());
        assertEquals("ASSIGNED_TO_DRIVER", serverCase(1104).get("caseStatus").getAsString());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
