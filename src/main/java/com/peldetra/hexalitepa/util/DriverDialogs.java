/*
 * Builds and shows non-cancelable dialogs: driver confirmation, driver details, a single close
 * button, and a location-update progress view. Each one inflates a layout and wires the caller's
 * click listeners. Every show method stores its dialog in one shared static field, so
 * dismissDialog only reaches the most recent one. The progress dialog also stores its progress
 * bar, message label and message container statically, and hideProgressBar, setDialogMessage and
 * addDialogMessage update those. They therefore need showProgressDialog to have run first. A null
 * activity makes each show method do nothing.
 */
package com.peldetra.hexalitepa.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;

public class DriverDialogs {

    /**
     * Filled only by showProgressDialog; it is the label that setDialogMessage rewrites.
     */
    private static TextView dialogMsg;
    /**
     * The last dialog created by any show method; each new show overwrites it, so earlier dialogs
     * can no longer be reached through it.
     */
    private static Dialog dialog;
    private static ProgressBar dialogProgressBar;
    private static LinearLayout dialogMsgViewGroup;

    /**
     * Closes only the dialog held in the shared field, and does nothing if no dialog has been
     * shown yet.
     */
    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Throws if showProgressDialog has never run, because the progress bar field is only assigned
     * there.
     */
    public static void hideProgressBar() {
        dialogProgressBar.setVisibility(View.GONE);
    }

    /**
     * Fills the driver name and truck plate labels from the view model and attaches both
     * listeners. The dialog stays open after a button press unless a listener closes it, for
     * example with dismissDialog, because setCancelable(false) also blocks back press.
     */
    public static void showDriverConfirmDialog(final Activity activity, DriverViewModel driverViewModel,
                                               View.OnClickListener okUpdate, View.OnClickListener onCancel) {
        if (activity != null) {
            View
                    dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_driver_update, null, false);
            dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(dialogView).create();
            TextView driverNameLabel = dialogView.findViewById(R.id.driverDialogTxtDriverName);
            TextView plateNoLabel = dialogView.findViewById(R.id.driverDialogTxtPlateNo);
            Button okButton = dialogView.findViewById(R.id.driverDialogBtnOk);
            Button cancelButton = dialogView.findViewById(R.id.driverDialogBtnCancel);
            String driverName = driverViewModel.getName();
            String plateNo = driverViewModel.getTruckPlateNo();
            driverNameLabel.setText(driverName);
            plateNoLabel.setText(plateNo);
            okButton.setOnClickListener(okUpdate);
            cancelButton.setOnClickListener(onCancel);
            dialog.show();
        }
    }

    /**
     * Wired the same way as the confirm dialog but with the details layout, which must carry the
     * same four view ids.
     */
    public static void showDriverDetailsDialog(final Activity activity, DriverViewModel driverViewModel,
                                               View.OnClickListener okUpdate, View.OnClickListener onCancel) {
        if (activity != null) {
            View
                    dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_driver_details, null, false);
            dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(dialogView).create();
            TextView driverNameLabel = dialogView.findViewById(R.id.driverDialogTxtDriverName);
            TextView plateNoLabel = dialogView.findViewById(R.id.driverDialogTxtPlateNo);
            Button okButton = dialogView.findViewById(R.id.driverDialogBtnOk);
            Button cancelButton = dialogView.findViewById(R.id.driverDialogBtnCancel);
            String driverName = driverViewModel.getName();
            String plateNo = driverViewModel.getTruckPlateNo();
            driverNameLabel.setText(driverName);
            plateNoLabel.setText(plateNo);
            okButton.setOnClickListener(okUpdate);
            cancelButton.setOnClickListener(onCancel);
            dialog.show();
        }
    }

    /**
     * Shows one button, and its listener alone decides when the dialog closes.
     */
    public static void showSingleButtonDialog(final Activity activity, View.OnClickListener onCLose) {
        if (activity != null) {
            View
                    dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_driver_singlebutton, null, false);
            dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(dialogView).create();
            Button okButton = dialogView.findViewById(R.id.driverDialogBtnSingle);
            okButton.setOnClickListener(onCLose);
            dialog.show();
        }
    }

    /**
     * Dismisses whatever dialog the shared field still holds before building this one, so this
     * path never stacks two dialogs. Besides setting the title, message and both button labels, it
     * keeps the progress bar, message label and container in static fields so later calls can
     * change the visible dialog.
     */
    public static void showProgressDialog(final Activity activity, String title, String message, String buttonLabel,
                                          String buttonLabel2,
                                          View.OnClickListener okUpdateLocation, View.OnClickListener onRefresh) {
        if (activity != null) {
            dismissDialog();
            View
                    dialogView =
                    activity.getLayoutInflater().inflate(R.layout.dialog_update_location_progress, null, false);
            dialog = new AlertDialog.Builder(activity).setCancelable(false).setView(dialogView).create();
            dialogProgressBar = dialogView.findViewById(R.id.locationDialogProgressBar);
            TextView txtTitle = dialogView.findViewById(R.id.locationDialogTxtTitle);
            dialogMsg = dialogView.findViewById(R.id.locationDialogTxtProgressLabel);
            dialogMsgViewGroup = dialogView.findViewById(R.id.locationDialogTxtProgressLabelContainer);
            Button btnUpdate = dialogView.findViewById(R.id.locationDialogBtnOk);
            Button btnRefresh = dialogView.findViewById(R.id.locationDialogBtnCancel);

            txtTitle.setText(title);
            dialogMsg.setText(message);
            btnUpdate.setText(buttonLabel);
            btnRefresh.setText(buttonLabel2);

            btnUpdate.setOnClickListener(okUpdateLocation);
            btnRefresh.setOnClickListener(onRefresh);

            dialog.show();
        }
    }

    /**
     * Replaces the text of the label captured by the latest showProgressDialog.
     */
    public static void setDialogMessage(String message) {
        dialogMsg.setText(message);
    }

    /**
     * Each call inflates a new row into the message container, so repeated calls append lines
     * instead of replacing them. LinkMovementMethod makes links in the spanned text tappable.
     */
    public static void addDialogMessage(Context context, Spanned message) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_text_reason, dialogMsgViewGroup, false);
        TextView txtReason = v.findViewById(R.id.viewTextReasonText);
        txtReason.setText(message);
        txtReason.setMovementMethod(LinkMovementMethod.getInstance());
        dialogMsgViewGroup.addView(v);
    }

}
