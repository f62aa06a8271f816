/*
 * Builds Android progress dialogs from a message string or a string resource id, without showing
 * them.
 */
package com.peldetra.hexalitepa.util;

import android.app.ProgressDialog;
import android.content.Context;

public class ProgressDialogUtility {

    public static ProgressDialog createProgressDialogById(Context context, final int messageId) {
        return createProgressDialog(context, context.getString(messageId));
    }


    public static ProgressDialog createProgressDialog(Context context, String messageId) {

        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(messageId);
        // Touches outside the dialog do not dismiss it; the caller still has to show and dismiss
        // it.
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

}
