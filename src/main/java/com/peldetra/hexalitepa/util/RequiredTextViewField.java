package com.peldetra.hexalitepa.util;

import android.app.Activity;
import android.widget.TextView;

public class RequiredTextViewField {
    int messageRes;
    TextView view;

    public RequiredTextViewField(TextView view, int messageRes) {
        this.view = view;
        this.messageRes = messageRes;
    }


    /**
     * Validate some TextView do not have blank content. Use SnackbarHelper.showSnackbarRes
     * @param activity Activity context to use in runOnUi, to show snack bar.
     * @param textViews Array of RequiredTextViewField
     * @return false if a field is blank, true otherwise
     */
    public static boolean validateFields(final Activity activity, final RequiredTextViewField ...textViews){
        for (final RequiredTextViewField textView : textViews) {
            // A null view is skipped and counts as filled.
            if (textView.view!=null){
                String str = textView.view.getText().toString().trim();

                // Because of trim(), whitespace-only text counts as blank.
                if(str == null || str.length() == 0){
                    // Posted to the UI thread so validation may run from any thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SnackbarHelper.showSnackbarRes(activity,
                                    textView.messageRes, SnackbarHelper
                                            .SnackbarType.ALERT);
                        }
                    });

                    // Stops at the first blank field, so later fields go unchecked and only one
                    // message shows.
                    return false;
                }
            }

        }
        return true;
    }
}
