/*
 * Shows AlertDialogs for messages and confirmations, takes titles from MessageType, and passes
 * button presses to ConfirmCallback or ThreeChoiceCallback. Most methods cast the context to
 * Activity and post the dialog building to its UI thread with runOnUiThread, so the context must
 * be an Activity. A failed cast is caught and logged, but exceptions thrown later inside the
 * posted code are outside the try block. showSimpleMessage builds on the calling thread with no
 * try block. Every dialog except showYesNoConfirm with isCancelable true is non-cancelable, so
 * buttons are the only way to close it.
 */
package com.peldetra.hexalitepa.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.peldetra.hexalitepa.R;

public class MessageDialog
{
    private final static String TAG = "MessageDlg";
    /**
     * Resolves the string resource before delegating, so an unknown id throws on the calling
     * thread before any dialog work starts.
     */
    public static void showMessageRes(final Context context, final MessageType msgType, int resId)
    {
        String str = context.getString(resId);
        showMessage(context, msgType, str);
    }

    /**
     * Passes a null listener, so the OK button just closes the dialog.
     */
    public static void showMessage(final Context context, final MessageType msgType, final String message)
    {
        showCommonMessage(context, msgType, message, null);
    }

    /**
     * The title comes from the message type's resource id and the positive button uses the ok
     * string; the listener may be null.
     */
    public static void showCommonMessage(final Context context,
                                         final MessageType msgType,
                                         final String message,
                                         final DialogInterface.OnClickListener listener)
    {
        // A context that is not an Activity fails the cast here, which only writes a log entry and
        // shows no dialog.
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    new AlertDialog.Builder(context)
                            .setTitle(msgType.getResId())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, listener)
                            .show();
                }
            });
        }
        catch (Exception e){
            Log.e(TAG, "showCommonMessage", e);
        }
    }

    /**
     * Same as showCommonMessage, except the positive button text comes from the caller instead of
     * a resource.
     */
    public static void showMessageWithButton(final Context context,
                                             final MessageType msgType,
                                             final String message,
                                             final String buttonLabel,
                                             final DialogInterface.OnClickListener listener)
    {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    new AlertDialog.Builder(context)
                            .setTitle(msgType.getResId())
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(buttonLabel, listener)
                            .show();
                }
            });
        }
        catch (Exception e){
            Log.e(TAG, "showCommonMessage", e);
        }
    }

    /**
     * Unlike the other methods, it neither posts to the UI thread nor catches exceptions, and it
     * accepts any Context without casting to Activity.
     */
    public static void showSimpleMessage(final Context context,
                                         final String title,
                                         final String message,
                                         final String buttonLabel,
                                         final DialogInterface.OnClickListener listener)
    {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonLabel, listener)
                .show();
    }

    /**
     * Sets no title and takes both button labels as resource ids. Each button dismisses the dialog
     * and then calls the matching callback method, which is skipped when the callback is null.
     */
    public static void showCustomConfirmUntyped(final Context context,
                                           final String message,
                                           final ConfirmCallback callback,
                                           final int positiveButtonRes,
                                           final int negativeButtonRes)
    {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onPositive();
                        }
                    });
                    builder.setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onNegative();
                        }
                    });
                    builder.show();
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "showCustomConfirm", e);
        }
    }

    // typed by message type
    public static void showCustomConfirm(final Context context,
                                           final MessageType msgType,
                                           final String message,
                                           final ConfirmCallback callback,
                                           final int positiveButtonRes,
                                           final int negativeButtonRes)
    {
        // Works like showCustomConfirmUntyped, except that it also sets a title from msgType.
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(msgType.getResId());
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    builder.setPositiveButton(positiveButtonRes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onPositive();
                        }
                    });
                    builder.setNegativeButton(negativeButtonRes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onNegative();
                        }
                    });
                    builder.show();
                }
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "showCustomConfirm", e);
        }
    }

    /**
     * The message is parsed as HTML, so markup renders and literal angle brackets must be escaped.
     * The positive button reports the first choice, the negative the second and the neutral the
     * third, and a null callback makes every press only close the dialog.
     */
    public static void showCustomThreeChoice(final Context context,
                                           final MessageType msgType,
                                           final String message,
                                           final int firstButtonRes,
                                           final int secondButtonRes,
                                           final int thirdButtonRes,
                                           final ThreeChoiceCallback choices)
    {
        try {
            ((Activity)context).runOnUiThread(() -> {

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(msgType.getResId());
                // API 24 and later use the flagged overload; flag 0 equals FROM_HTML_MODE_LEGACY,
                // which matches the older one-argument behaviour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    builder.setMessage(Html.fromHtml(message, 0));
                } else {
                    builder.setMessage(Html.fromHtml(message));
                }
                builder.setCancelable(false);
                builder.setPositiveButton(firstButtonRes, (dialog, which) -> {
                    dialog.dismiss();
                    if (choices != null)
                        choices.onFirstChoice();
                });
                builder.setNegativeButton(secondButtonRes, (dialog, which) -> {
                    dialog.dismiss();
                    if (choices != null)
                        choices.onSecondChoice();
                });
                builder.setNeutralButton(thirdButtonRes, (dialog, which) -> {
                    dialog.dismiss();
                    if (choices != null)
                        choices.onThirdChoice();
                });
                builder.show();
            });
        }
        catch (Exception e)
        {
            Log.e(TAG, "showCustomThreeChoice", e);
        }
    }

    /**
     * Uses a custom two-button layout with no title or message. The callback is called without a
     * null check, so it must be non-null. It runs before the dialog is dismissed, and
     * onThirdChoice is never called from here.
     */
    public static void showCustomButtonsDialog(final Context context, ThreeChoiceCallback callback)
    {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public synchronized void run()
                {
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custombuttons, null);
                    Button btn1 = dialogView.findViewById(R.id.customizedDlgCall);
                    Button btn2 = dialogView.findViewById(R.id.customizedDlgCall2);
                    // The buttons are plain layout views rather than dialog buttons, so the dialog
                    // only closes because each click handler calls dismiss on the instance
                    // returned by show().
                    AlertDialog dialog = new AlertDialog.Builder(context).setView(dialogView).setCancelable(false).show();

                    btn1.setOnClickListener(view -> {
                        callback.onFirstChoice();
                        dialog.dismiss();
                    });

                    btn2.setOnClickListener(view -> {
                        callback.onSecondChoice();
                        dialog.dismiss();
                    });
                }
            });
        }
        catch (Exception exception)
        {
            Log.e(TAG, "showCommonMessage", exception);
        }
    }

    /**
     * The cancelable variant: back press closes it without calling either callback method.
     */
    public static void showYesNoConfirmDefault(final Context context,
                                               final MessageType msgType,
                                               final String message,
                                               final ConfirmCallback callback)
    {
        showYesNoConfirm(context, msgType, message, callback, true);
    }

    /**
     * The buttons use the yes and no string resources. isCancelable decides whether back press can
     * close the dialog, which then reaches neither callback method.
     */
    public static void showYesNoConfirm(final Context context,
                                               final MessageType msgType,
                                               final String message,
                                               final ConfirmCallback callback,
                                               final boolean isCancelable)
    {
        try {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(msgType.getResId());
                    builder.setMessage(message);
                    builder.setCancelable(isCancelable);
                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onPositive();
                        }
                    });
                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if(callback != null)
                                callback.onNegative();
                        }
                    });
                    builder.show();
                }
            });
        }
        catch (Exception e){
            Log.e(TAG, "showYesNoConfirm", e);
        }
    }
    /**
     * Maps each message kind to the string resource shown as the dialog title.
     */
    public static enum MessageType
    {
        ERROR(R.string.err_title),
        INFO(R.string.info_title),
        BATTERY(R.string.battery_lock_title);

        private int resId;
        MessageType(int resId)
        {
            this.resId = resId;
        }
        public int getResId()
        {
            return resId;
        }
    }
    /**
     * Receives the positive or negative press; the confirm methods dismiss the dialog first and
     * skip the call when the callback is null.
     */
    public interface ConfirmCallback {
        void onPositive();
        void onNegative();
    }

    /**
     * Receives which of three buttons was pressed; showCustomButtonsDialog only ever reports the
     * first two.
     */
    public interface ThreeChoiceCallback{
        void onFirstChoice();
        void onSecondChoice();
        void onThirdChoice();
    }
}
