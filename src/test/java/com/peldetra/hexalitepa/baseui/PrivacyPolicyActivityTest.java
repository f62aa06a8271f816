/*
 * Tests the privacy-policy screen that login opens when the user's accepted policy is older than
 * the current one. Each test logs in from the login screen and follows the started intent to the
 * policy screen. It then reads to the end, accepts or declines, and checks where the app goes next
 * and what policy version the stub server recorded.
 */
package com.peldetra.hexalitepa.baseui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.ui.login.LoginFlowTestBase;
import com.peldetra.hexalitepa.util.AppPreferences;

import org.junit.Test;

public class PrivacyPolicyActivityTest extends LoginFlowTestBase {

    /** Logs in a user whose accepted policy (1) is older than the current one (2). */
    private PrivacyPolicyActivity logInWithOldPolicy(String username, String password, LoginActivity login) throws Exception {
        logIn(login, username, password);
        Intent next = nextStarted(login);
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        // The intent must carry the current version 2, which -1 would stand in for if the extra
        // were missing.
        assertEquals(2, next.getIntExtra("POLICY_VERSION", -1));
        return launch(next);
    }

    /** Scrolls the policy page to its end. */
    private static void readToTheEnd(PrivacyPolicyActivity policy) {
        View page = policy.findViewById(R.id.webView);
        // 5000 pixels is taken as beyond the page's end; the acceptance area is shown only once
        // the page has scrolled to its end.
        page.scrollTo(0, 5000);
    }

    @Test
    public void acceptRecordsThePolicyAndContinuesTheDriverLogin() throws Exception {
        PrivacyPolicyActivity policy = logInWithOldPolicy("newpolicy1", "secret6", startToLogin());
        View accept = policy.findViewById(R.id.accept);
        assertFalse(policy.findViewById(R.id.accept_view).isShown());

        readToTheEnd(policy);
        assertTrue(policy.findViewById(R.id.accept_view).isShown());
        // Accept stays disabled until the acceptPolicy control is clicked, so both clicks are
        // needed in that order.
        assertFalse(accept.isEnabled());
        policy.findViewById(R.id.acceptPolicy).performClick();
        accept.performClick();

        assertEquals(ProfileStepActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
        assertEquals(2, server.find("users", "username", "newpolicy1").get("acceptedPolicy").getAsInt());
        // A driver goes on to the profile step, and one unassignTruck request is sent on the way.
        assertEquals(1, requests("driver/unassignTruck"));
    }

    @Test
    public void dispatcherWhoAcceptsGoesHome() throws Exception {
        PrivacyPolicyActivity policy = logInWithOldPolicy("newpolicy2", "secret7", startToLogin());

        readToTheEnd(policy);
        policy.findViewById(R.id.acceptPolicy).performClick();
        policy.findViewById(R.id.accept).performClick();

        assertEquals(ContentActivity.class.getName(), nextStarted(policy).getComponent().getClassName());
        assertEquals(2, server.find("users", "username", "newpolicy2").get("acceptedPolicy").getAsInt());
        // A dispatcher goes straight home and sends no unassignTruck request.
        assertEquals(0, requests("driver/unassignTruck"));
    }

    @Test
    public void declineWipesTheSessionAndReturnsToLogin() throws Exception {
        LoginActivity login = startToLogin();
        PrivacyPolicyActivity policy = logInWithOldPolicy("newpolicy1", "secret6", login);

        readToTheEnd(policy);
        policy.findViewById(R.id.decline).performClick();

        // Declining clears the login info asynchronously and finishes only the policy screen, so
        // the login screen underneath stays. The server keeps version 1 and no activity is
        // started.
        waitFor(() -> AppPreferences.getLoginInfo(app) == null);
        assertTrue(policy.isFinishing());
        assertFalse(login.isFinishing());
        JsonObject user = server.find("users", "username", "newpolicy1");
        assertEquals(1, user.get("acceptedPolicy").getAsInt());
        assertNull(shadowOf(policy).getNextStartedActivity());
    }
}
