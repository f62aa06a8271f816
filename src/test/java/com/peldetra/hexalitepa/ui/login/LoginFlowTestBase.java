package com.peldetra.hexalitepa.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.AppTestBase;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.LoginBinding;
import com.peldetra.hexalitepa.ui.splash.SplashActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login flow as a user meets it: the app started from its launcher (permissions allowed
 * earlier), followed through the selector to the login screen, the form typed and sent.
 */
public abstract class LoginFlowTestBase extends AppTestBase {

    /** The splash binds the app's two location services through ServiceProxy. */
    @Before
    public void locationServicesBindable() {
        bindLocationServices();
    }

    /** Launches the launcher activity, SplashActivity, as a user who allowed its permissions earlier. */
    protected Activity startSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_MEDIA_LOCATION);
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** The screen the selector opens after the splash: login or home. */
    protected Intent startToSelectorChoice() throws Exception {
        return nextStarted(launch(nextStarted(startSplash())));
    }

    /** The login screen a user without a valid session lands on. */
    protected LoginActivity startToLogin() throws Exception {
        return launch(startToSelectorChoice());
    }

    /** Types the credentials into the form and presses the login button. */
    protected static void logIn(LoginActivity login, String username, String password) {
        LoginBinding binding = DataBindingUtil.getBinding(login.findViewById(R.id.content));
        binding.inputUsername.setText(username);
        binding.inputPassword.setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Every text the view and its children show, one per line. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The texts of the dialog showing last, or "" when none shows. */
    protected static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : "";
    }

    /** The number of requests the server received on a path so far. */
    protected int requests(String pathEnd) {
        return (int) server.received().stream().filter(r -> r.path.endsWith(pathEnd)).count();
    }
}
