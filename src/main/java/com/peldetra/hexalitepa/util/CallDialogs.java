/*
 * Builds and shows a dialog offering to call a number: the positive button opens the phone dialer
 * with that number filled in, and the negative button only closes the dialog.
 */
package com.peldetra.hexalitepa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.peldetra.hexalitepa.R;

public class CallDialogs {
    /**
     * Show a dialog offering to dial the given phone number.
     */
    public static void showCallDialog(final Context context, final String phoneNumber) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // The phone number fills the format argument of the message string resource.
        builder.setMessage(context.getString(R.string.msg_call_tap_dialog, phoneNumber));

        // Back press or a touch outside also dismisses the dialog without dialing.
        builder.setCancelable(true);

        builder.setPositiveButton(R.string.btn_call, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(
                        context.getResources().getColor(R.color.colorGreen));
                dialog.cancel();
                // ACTION_DIAL opens the dialer with the number filled in but places no call, so
                // the user confirms there. The context is cast to Activity to start it, so a
                // non-Activity context throws ClassCastException when the button is tapped.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
                        + phoneNumber));
                ((Activity) context).startActivity(intent);
            }
        });

        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                        context.getResources().getColor(R.color.colorGreen));
                dialog.cancel();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
