/*
 * Shows a rollback notice with three buttons: confirm, open this app's system settings page, and
 * open a download link. newInstance stores the title, the download URL and a flag in the
 * arguments. onCreate reads them back but takes the message from a string resource rather than the
 * argument. The host learns of confirmation through RollbackListener, which onAttach picks up when
 * the attaching context implements it. onResume makes the dialog non-cancelable and swaps two
 * button listeners, as the comment in onCreateDialog explains.
 */
package app.livedata.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.DialogFragment
import com.peldetra.hexalitepa.R

class RollbackDialog : DialogFragment() {

    companion object {

        /**
         * Keys shared by newInstance and onCreate.
         */
        private const val ARGS_NEW_BETA_VERSION_DIALOG_TITLE = "ARGS_NEW_BETA_VERSION_DIALOG_TITLE"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE = "ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL = "ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE = "ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE"

        @JvmStatic
        fun newInstance(title: String, message: String, downloadUrl: String, isForceUpdate: Boolean): DialogFragment = RollbackDialog().apply {
            arguments = Bundle().apply {
                putString(ARGS_NEW_BETA_VERSION_DIALOG_TITLE, title)
                putString(ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE, message)
                putString(ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL, downloadUrl)
                putBoolean(ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE, isForceUpdate)
            }
        }

    }

    private lateinit var title: String
    private lateinit var message: String
    private lateinit var downloadUrl: String
    private var isForceUpdate = false

    /**
     * Stays null if the attaching context does not implement RollbackListener; confirming then
     * only dismisses the dialog.
     */
    private var listener: RollbackListener? = null

    /**
     * Failures to start the view intent, such as no matching app, are caught and only logged.
     */
    private fun openUrl(url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun onDownloadClick(view: View) {
        openUrl(downloadUrl)
    }

    private fun onSettingsClick(view: View) {
        openAppSettings()
    }

    /**
     * Forwards confirmation to the host; AlertDialog dismisses the dialog after this handler
     * returns.
     */
    private fun onPositiveClick(dialog: DialogInterface, which: Int) {
        listener?.onConfirm()
    }

    private fun onNegativeClick(dialog: DialogInterface, which: Int) {
    }

    private fun onNeutralClick(dialog: DialogInterface, which: Int) {
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Title and message are set as plain text, not parsed as HTML.
        val builder = AlertDialog.Builder(context)
            .setIcon(R.drawable.icon_launcher)

        builder.setTitle(title)
        builder.setMessage(message)

        // Only the positive button keeps its builder handler, so it calls onConfirm and then
        // dismisses. onResume replaces the click listeners of the negative and neutral buttons, so
        // those two never dismiss: negative opens app settings and neutral opens downloadUrl.
        builder.setPositiveButton(R.string.confirm_text, ::onPositiveClick)
        builder.setNegativeButton(R.string.rollback_dialog_report_settings, ::onNegativeClick)
        builder.setNeutralButton(R.string.download, ::onNeutralClick)

        val dialog = builder.create()

        return dialog
    }

    /**
     * Here the context is normally the host activity, so an activity that implements
     * RollbackListener receives onConfirm.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is RollbackListener) {
            listener = context
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = arguments?.getString(ARGS_NEW_BETA_VERSION_DIALOG_TITLE) ?: ""
        message = getString(R.string.dialog_rollback__message)
        downloadUrl = arguments?.getString(ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL) ?: ""
        isForceUpdate = arguments?.getBoolean(ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE) ?: false


    }

    /**
     * Opens the system details page for this app, addressed by a package: URI built from the
     * activity's package name.
     */
    private fun openAppSettings() {
        Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = Uri.fromParts("package", activity?.packageName, null)
            startActivity(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The builder leaves the dialog cancelable; this call is what blocks dismissal by a back
        // press or an outside touch.
        dialog?.setCancelable(false)
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_NEGATIVE)
            ?.setOnClickListener {
                onSettingsClick(it)
            }

        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_NEUTRAL)
            ?.setOnClickListener {
                onDownloadClick(it)
            }

    }

    /**
     * Implemented by the host to react when the user presses the confirm button.
     */
    interface RollbackListener {
        fun onConfirm()
    }

}
