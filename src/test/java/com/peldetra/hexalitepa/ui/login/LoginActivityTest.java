/*
 * Runs the login screen against the fake server through LoginFlowTestBase's helpers, covering a
 * driver going to the profile step, a dispatcher going home, empty fields refused on the device,
 * wrong password and disabled account, a forced password change, and the beta-version offer. Each
 * test checks which screen starts next, which requests were counted, and what the server state and
 * stored preferences hold afterwards.
 */
package com.peldetra.hexalitepa.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.ProfileStepActivity;
import com.peldetra.hexalitepa.databinding.ChangePasswordBinding;
import com.peldetra.hexalitepa.ui.changepassword.ChangePasswordActivity;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.vo.LoginSession;

import java.util.Date;

import org.junit.Test;

public class LoginActivityTest extends LoginFlowTestBase {

    @Test
    public void driverLogsInToTheProfileStep() throws Exception {
        // A truck bound to driver 101 before login; after the driver logs in its driverId is gone.
        JsonObject truck = new JsonObject();
        truck.addProperty("id", 611);
        truck.addProperty("plateNumber", "B-611");
        truck.addProperty("driverId", 101);
        server.array("trucks").add(truck);
        LoginActivity login = startToLogin();

        logIn(login, "driver1", "secret1");

        Intent next = nextStarted(login);
        assertEquals(ProfileStepActivity.class.getName(), next.getComponent().getClassName());
        // The extra key is a literal string that must match the one the profile step reads,
        // spelling included.
        assertEquals("driver1", next.getStringExtra("com.peldetra.hexalite.enpoint.common.KEY_USERNMAE"));
        LoginSession session = AppPreferences.getLoginInfo(app);
        assertEquals(101, session.getUserId());
        assertTrue(session.getExpireInDate().after(new Date()));
        assertFalse(truck.has("driverId"));
        // Login also stores the driver's incident cases on the device, here starting with case
        // 1001.
        assertEquals(1001, IncidentCaseHelper.getIncidentCases(app).get(0).getCaseId());
        JsonObject user = server.find("users", "username", "driver1");
        // The driver status is set after login has moved on, so it is waited for.
        waitFor(() -> user.has("driverStatus"));
        assertEquals("AVAILABLE", user.get("driverStatus").getAsString());
    }

    @Test
    public void dispatcherLogsInStraightToHome() throws Exception {
        LoginActivity login = startToLogin();

        logIn(login, "dispatcher1", "secret2");

        assertEquals(ContentActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        // A dispatcher login sends no unassignTruck request and posts an empty JSON object to
        // finishCase.
        assertEquals(0, requests("driver/unassignTruck"));
        waitFor(() -> server.last("POST", "driver/finishCase") != null);
        assertEquals("{}", server.last("POST", "driver/finishCase").text());
    }

    @Test
    public void emptyUsernameOrPasswordIsRefusedWithoutSending() throws Exception {
        LoginActivity login = startToLogin();
        // The count is taken first so the comparison covers only the two empty-field attempts.
        int sent = requests("oauth/token");

        logIn(login, "", "secret1");
        waitFor(() -> texts(login.getWindow().getDecorView()).contains(login.getString(R.string.msg_username_empty)));
        logIn(login, "driver1", "");
        waitFor(() -> texts(login.getWindow().getDecorView()).contains(login.getString(R.string.msg_password_empty)));

        assertEquals(sent, requests("oauth/token"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordAndDisabledAccountShowTheirMessages() throws Exception {
        LoginActivity login = startToLogin();

        // "Secret1" differs from the real password only in its first letter's case, so the
        // password check is case-sensitive.
        logIn(login, "driver1", "Secret1");
        waitFor(() -> dialogTexts().contains(login.getString(R.string.msg_invalid_email)));
        logIn(login, "disabled1", "secret4");
        waitFor(() -> dialogTexts().contains(login.getString(R.string.msg_acc_dinonaktifkan)));

        // Neither refusal stores a session or closes the screen.
        assertNull(AppPreferences.getLoginInfo(app));
        assertFalse(login.isFinishing());
    }

    @Test
    public void forcedPasswordChangeThenLoginWithTheNewPassword() throws Exception {
        LoginActivity login = startToLogin();
        logIn(login, "newpass1", "temp1234");
        Intent change = nextStarted(login);
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        assertEquals("newpass1", change.getStringExtra("USERNAME"));
        ChangePasswordActivity screen = launch(change);
        ChangePasswordBinding form = DataBindingUtil.getBinding(((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0));
        assertEquals("newpass1", form.inputUsername.getText().toString());
        assertFalse(form.inputUsername.isEnabled());

        form.inputPassword.setText("temp1234");
        form.inputNewPassword.setText("Fresh-99");
        // The confirmation differs only in letter case, which counts as a mismatch and sends
        // nothing.
        form.inputConfirmNewPassword.setText("fresh-99");
        screen.findViewById(R.id.btn_save_change).performClick();
        waitFor(() -> texts(screen.getWindow().getDecorView()).contains(screen.getString(R.string.change_password_mismatch)));
        assertEquals(0, requests("driver/changePassword"));

        form.inputConfirmNewPassword.setText("Fresh-99");
        screen.findViewById(R.id.btn_save_change).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        JsonObject user = server.find("users", "username", "newpass1");
        assertEquals("Fresh-99", user.get("password").getAsString());
        assertFalse(user.get("mustChangePassword").getAsBoolean());

        // The change screen's OK is delivered back to login by hand, after which the new password
        // leads to the profile step.
        shadowOf(login).receiveResult(change, Activity.RESULT_OK, null);
        logIn(login, "newpass1", "Fresh-99");
        assertEquals(ProfileStepActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void driverOnTheBetaListIsOfferedTheBeta() throws Exception {
        // The beta is enabled for driver id 101, the id driver1 logs in with.
        JsonObject beta = server.state().getAsJsonObject("version").getAsJsonObject("beta");
        beta.addProperty("enable", true);
        JsonArray ids = new JsonArray();
        ids.add(101);
        beta.add("driverIds", ids);
        LoginActivity login = startToLogin();

        logIn(login, "driver1", "secret1");

        // The offer stops the login at this dialog: no next screen and no unassignTruck request,
        // though the session is already saved.
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("new_beta_dialog") != null);
        assertTrue(dialogTexts().contains(login.getString(R.string.title_new_beta_version)));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, requests("driver/unassignTruck"));
        assertNotNull(AppPreferences.getLoginInfo(app));
    }
}
