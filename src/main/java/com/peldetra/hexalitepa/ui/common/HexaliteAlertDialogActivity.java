/*
 * Shows a single alert dialog on top of an otherwise bare activity, set up entirely by intent
 * extras. onCreate reads the dialog type and the cancelable flag. It then shows either a fixed
 * token-expired dialog, whose button logs the user out and restarts at SelectorActivity, or a
 * generic dialog built from the title and message extras, whose OK button finishes with RESULT_OK.
 * One cancelable flag governs the back key, touches outside and the dialog itself.
 */
package com.peldetra.hexalitepa.ui.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.SelectorActivity;
import com.peldetra.hexalitepa.databinding.EmptyListBinding;
import com.peldetra.hexalitepa.services.filter.ServiceChecker;
import com.peldetra.hexalitepa.services.filter.ServiceCheckerImpl;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;

import java.util.Calendar;

public class HexaliteAlertDialogActivity extends AppCompatActivity {
    /**
     * Extra keys read in onCreate: the dialog type is an int from DialogType.getValue, and the
     * cancelable flag is a boolean.
     */
    public static final String EXTRA_DIALOG_TYPE = "com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_DIALOG_TYPE";
    public static final String EXTRA_TITLE = "com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_TITLE";
    public static final String EXTRA_MESSAGE = "com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_MESSAGE";
    public static final String EXTRA_IS_CANCELABLE = "com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_IS_CANCELABLE";

    EmptyListBinding binding;

    private ServiceChecker mServiceChecker;
    /**
     * Defaults used when the matching extras are absent: a normal, cancelable dialog.
     */
    private DialogType mType = DialogType.NORMAL;
    private boolean mIsCancelable = true;

    @Override
    public void onBackPressed() {
        // When the dialog is not cancelable the back key is swallowed, so the activity can only
        // end through a dialog button.
        if (mIsCancelable) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.inflate(getLayoutInflater(),
                R.layout.activity_hexalite_alert_dialog, null, false);
        setContentView(binding.getRoot());

        mServiceChecker = new ServiceCheckerImpl(this);

        if (getActionBar() != null) {
            getActionBar().hide();
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        if (getIntent().hasExtra(EXTRA_DIALOG_TYPE)) {
            // An int other than 0 or 1 makes fromValue return null; the TOKEN_EXPIRED check below
            // then fails and the generic path runs.
            mType = DialogType.fromValue(
                    getIntent().getIntExtra(
                            EXTRA_DIALOG_TYPE,
                            DialogType.NORMAL.getValue()
                    )
            );
        }
        if (getIntent().hasExtra(EXTRA_IS_CANCELABLE)) {
            mIsCancelable = getIntent().getBooleanExtra(EXTRA_IS_CANCELABLE, true);
        }

        // Ties finishing on an outside touch to the same flag the dialog gets through
        // setCancelable.
        setFinishOnTouchOutside(mIsCancelable);

        if (DialogType.TOKEN_EXPIRED.equals(mType)) {
            new AlertDialog.Builder(this)
                    .setTitle(2131820646)
                    .setCancelable(mIsCancelable)
                    .setMessage(R.string.label_warning)
                    .setPositiveButton(2131820631, (dialog1, which) -> onTokenExpiredConfirmed(dialog1, which))
                    .show();
        } else {
            String dialogTitle = null;
            String dialogMessage = null;

            if (getIntent().hasExtra(EXTRA_TITLE)) {
                dialogTitle = getIntent().getStringExtra(EXTRA_TITLE);
            }
            if (getIntent().hasExtra(EXTRA_MESSAGE)) {
                dialogMessage = getIntent().getStringExtra(EXTRA_MESSAGE);
            }
            // With neither a title nor a message no dialog is built, and the activity stays up
            // showing its own layout.
            if (dialogTitle != null || dialogMessage != null) {
                new AlertDialog.Builder(this)
                        .setTitle(dialogTitle)
                        .setMessage(dialogMessage)
                        .setCancelable(mIsCancelable)
                        .setPositiveButton(R.string.btn_ok, (dialog1, which) -> onDialogConfirmed(dialog1, which))
                        .show();
            }
        }
    }

    private void onTokenExpiredConfirmed(DialogInterface dialog, int which) {
        logoutAndGoToSelector();
    }

    private void onDialogConfirmed(DialogInterface dialog, int which) {
        finishWithOk();
    }

    private void finishWithOk() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Records the logoff time and resets service state before leaving. finishAffinity then closes
     * this activity together with the activities below it in the task that share its affinity, so
     * back cannot return to them.
     */
    private void logoutAndGoToSelector() {
        // Save last logoff
        AppPreferences.saveLastLogoff(this, Calendar.getInstance().getTime());
        IncidentCaseUtils.resetServiceState(this);

        Intent intent =  new Intent(this, SelectorActivity.class);
        startActivity(intent);

        finishAffinity();
    }

    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        // Ignores the requested animations and always passes 0, 0, so any transition requested
        // through this method is replaced by none.
        super.overridePendingTransition(0, 0);
    }

    public enum DialogType {
        NORMAL(0),
        TOKEN_EXPIRED(1);

        int mValue = -1;

        private DialogType(int value) {
            this.mValue = value;
        }

        /**
         * Maps the stored int back to a constant; any value other than 0 or 1 yields null rather
         * than NORMAL.
         */
        public static DialogType fromValue(int value) {
            switch (value) {
                case 0:
                    return NORMAL;
                case 1:
                    return TOKEN_EXPIRED;
                default:
                    return null;
            }
        }

        public int getValue() {
            return mValue;
        }
    }
}
