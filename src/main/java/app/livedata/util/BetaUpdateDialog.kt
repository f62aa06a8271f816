/*
 * Shows a non-cancelable update prompt whose title and message are rendered as HTML and whose
 * single button opens a download link. newInstance packs the four values into the fragment
 * arguments, and onCreate reads them back into fields before onCreateDialog builds the AlertDialog
 * from them. onResume then reattaches the button's click handling, so pressing it launches the
 * link while the dialog stays on screen.
 */
package app.livedata.util

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.fragment.app.DialogFragment
import com.peldetra.hexalitepa.R

class BetaUpdateDialog : DialogFragment() {

    companion object {

        /**
         * Argument keys that newInstance writes and onCreate reads, so both sides must use these
         * same constants.
         */
        private const val ARGS_NEW_BETA_VERSION_DIALOG_TITLE = "ARGS_NEW_BETA_VERSION_DIALOG_TITLE"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE = "ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL = "ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL"
        private const val ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE = "ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE"

        @JvmStatic
        fun newInstance(title: String, message: String, downloadUrl: String, isForceUpdate: Boolean): DialogFragment = BetaUpdateDialog().apply {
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
     * Starts an ACTION_VIEW intent for the URL; any failure, such as no app able to handle it, is
     * caught and only logged.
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

    private fun onUpdateButtonClick(view: View) {
        openUrl(downloadUrl)
    }

    /**
     * Places the caller's message between resource strings, joined by <BR> breaks; the result goes
     * through Html.fromHtml, so markup inside the message is rendered.
     */
    private fun buildMessageHtml(message: String): String {
        return getString(R.string.twoLines) +
                "<BR><BR>" +
                resources.getString(R.string.most_important_step) +
                "<BR><BR>" +
                message +
                "<BR><BR><BR><BR><BR>" +
                resources.getString(R.string.if_have_question)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // The positive button gets a null handler here; its real click action is set in onResume.
        val builder = AlertDialog.Builder(context)
            .setIcon(R.drawable.icon_launcher)
            .setCancelable(false)
            .setPositiveButton(R.string.update_button, null)

        // The two-argument Html.fromHtml exists only from API 24, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.setTitle(Html.fromHtml(title, Html.FROM_HTML_MODE_LEGACY))
            builder.setMessage(
                Html.fromHtml(
                    buildMessageHtml(message),
                    Html.FROM_HTML_MODE_LEGACY
                )
            )
        } else {
            builder.setTitle(Html.fromHtml(title))
            builder.setMessage(Html.fromHtml(buildMessageHtml(message)))
        }

        val dialog = builder.create()

        return dialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each missing argument falls back to an empty string or false, so the lateinit fields are
        // always set before onCreateDialog reads them.
        title = arguments?.getString(ARGS_NEW_BETA_VERSION_DIALOG_TITLE) ?: ""
        message = arguments?.getString(ARGS_NEW_BETA_VERSION_DIALOG_MESSAGE) ?: ""
        downloadUrl = arguments?.getString(ARGS_NEW_BETA_VERSION_DIALOG_DOWNLOAD_URL) ?: ""
        isForceUpdate = arguments?.getBoolean(ARGS_NEW_BETA_VERSION_DIALOG_TITLE_IS_FORCE_UPDATE) ?: false


    }

    override fun onResume() {
        super.onResume()
        // Set again on the dialog itself because DialogFragment applies its own cancelable
        // setting, which defaults to true, to the dialog when it sets the dialog up.
        dialog?.setCancelable(false)
        (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)
            ?.setOnClickListener {
                // Replacing the button's listener bypasses AlertDialog's own button handling,
                // which would dismiss the dialog; getButton returns the button only once the
                // dialog is shown, which has happened by onResume.
                onUpdateButtonClick(it)
            }

    }

}
