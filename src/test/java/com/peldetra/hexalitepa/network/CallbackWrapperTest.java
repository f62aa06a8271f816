/*
 * Checks what a rejected token and a server error do, driven through the splash and login screens.
 * The first test stores a full driver session, then empties the server's sessions so the stored
 * token is refused. It follows the token-expired alert through SelectorActivity to LoginActivity
 * and waits until the stored login is cleared. The second removes driver1's roles on the fake
 * server, logs in, and checks the server-busy alert: it is started for result with request code
 * 500, ends with RESULT_OK, and no login is stored.
 */
package com.peldetra.hexalitepa.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonArray;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity;
import com.peldetra.hexalitepa.ui.login.LoginActivity;
import com.peldetra.hexalitepa.ui.login.LoginFlowTestBase;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The session rules: what a 401 and a 5xx do (an expired stored token: SplashActivityTest). */
public class CallbackWrapperTest extends LoginFlowTestBase {

    /** A driver who logged in, picked a profile and a truck earlier: the app resumes the session. */
    private void driverSessionStored() throws Exception {
        signIn("driver1");
        // A stored profile and truck make the splash resume the session, so its first server call
        // is the one that gets rejected.
        AppPreferences.saveProviderInfo(app, new ProviderProfileVO());
        AppPreferences.setAssignedTruck(app, true);
    }

    @Test
    public void unauthorizedCallShowsTokenExpiredAndLogsOut() throws Exception {
        driverSessionStored();
        // An empty sessions array leaves no token valid on the server.
        server.state().add("sessions", new JsonArray());

        Intent alert = nextStarted(startSplash());

        assertEquals(HexaliteAlertDialogActivity.class.getName(), alert.getComponent().getClassName());
        Activity reached = launch(alert);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogTexts().contains(reached.getString(R.string.label_warning)));
        // Pressing the positive button is what leads on to SelectorActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(reached);
        assertEquals(SelectorActivity.class.getName(), next.getComponent().getClassName());
        // The stored login is cleared asynchronously, so the test waits for it before following
        // the next screen.
        waitFor(() -> AppPreferences.getLoginInfo(app) == null);
        assertEquals(LoginActivity.class.getName(), nextStarted(launch(next)).getComponent().getClassName());
    }

    @Test
    public void serverErrorShowsServerBusy() throws Exception {
        LoginActivity login = startToLogin();
        server.find("users", "username", "driver1").remove("roles");

        logIn(login, "driver1", "secret1");

        Intent busy = nextStarted(login);
        // The busy alert is started for a result with request code 500.
        assertEquals(500, shadowOf(login).getNextStartedActivityForResult().requestCode);
        HexaliteAlertDialogActivity screen = launch(busy);
        assertTrue(dialogTexts().contains(screen.getString(R.string.msg_server_busy)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // A failed login leaves no login info stored.
        assertNull(AppPreferences.getLoginInfo(app));
    }
}
