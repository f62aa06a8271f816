/*
 * Shows a QR code for one RD case and lets the user save that code to the gallery. onCreate copies
 * the case id and external request id out of the arguments. onViewCreated builds the document URL,
 * draws it as a QR bitmap, fills in the warning and id texts, and wires the close button and the
 * long press. Saving goes from a confirm dialog to a snapshot of the QR layout and then a storage
 * permission check; if the permission has to be requested, the save is retried from the permission
 * result.
 */
package com.lanvoria.hexalite.presentation.screens.qr.rdvariant

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.data.model.CaseKind
import app.livedata.util.MediaUtils
import app.livedata.util.QrCodeGenerator
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.network.RestServiceFactory
import com.peldetra.hexalitepa.util.AnalyticsTracker
import com.peldetra.hexalitepa.util.MessageDialog
import com.peldetra.hexalitepa.util.SnackbarHelper
import com.lanvoria.hexalite.presentation.commons.BaseFragment
import java.io.IOException

/**
 * Shows the QR code for an RD case together with its external request id.
 * A long press on the QR code saves it as an image.
 */
class QrRdFragment : BaseFragment() {

    /**
     * Defaults to 0 when the argument is absent, and the URL is then built for case 0.
     */
    private var caseId: Int = 0
    /**
     * Displayed in text_case_id and embedded in the saved file name; it is empty when missing.
     */
    private var externalRequestId2: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The elvis handles a null arguments bundle; getInt already returns 0 for a missing key.
        caseId = arguments?.getInt(KEY_CASE_ID, 0) ?: 0
        externalRequestId2 = arguments?.getString(KEY_EXTERNAL_REQUESTID2) ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_qr_rd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // These helpers reach widgets through the fragment's view property, which only exists once
        // onCreateView has returned.
        bindWarningText()
        bindClickListeners()

        val baseUrl = RestServiceFactory.getBaseUrl()
        // Unlike the BD screen, the URL is rebuilt each time the view is created and is not kept
        // in a field, since nothing else here uses it.
        val qrUrl = QrCodeGenerator.buildDocumentUrl(CaseKind.RD, baseUrl, caseId)
        val qrBitmap = QrCodeGenerator.createQrBitmap(qrUrl)
        view.findViewById<ImageView>(R.id.image_barcode)?.setImageBitmap(qrBitmap)
    }

    private fun bindWarningText() {
        val warningHtml = getString(R.string.qr_rd_warning_message_remove)
        val spanned = fromHtmlCompat(warningHtml)
        view?.findViewById<TextView>(R.id.text_warning_detail)?.text = spanned
        view?.findViewById<TextView>(R.id.text_case_id)?.text = externalRequestId2
    }

    @Suppress("DEPRECATION")
    private fun fromHtmlCompat(html: String): Spanned {
        // API 24 and later use the flag-taking overload; earlier versions use the deprecated form,
        // which is why the warning is suppressed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml(html)
        }
    }

    private fun bindClickListeners() {
        view?.findViewById<Button>(R.id.button_signature_save)?.setOnClickListener { onCloseClick() }
        // onQrLongClick returns true, so the long press counts as handled.
        view?.findViewById<LinearLayout>(R.id.layout_qr_code)
            ?.setOnLongClickListener { onQrLongClick() }
    }

    private fun onCloseClick() {
        hostActivity()?.finish()
    }

    private fun onQrLongClick(): Boolean {
        MessageDialog.showCustomConfirm(
            context,
            MessageDialog.MessageType.INFO,
            getString(R.string.qr_telehealth_message_allow_save),
            object : MessageDialog.ConfirmCallback {
                // Only a confirmed dialog starts the save; cancelling leaves everything as it was.
                override fun onPositive() {
                    saveQrCode()
                }

                override fun onNegative() {
                    // No action
                }
            },
            R.string.button_allow,
            R.string.button_cancel
        )
        return true
    }

    @Suppress("DEPRECATION")
    @Throws(IOException::class)
    private fun saveWithPermissionCheck(fileName: String, bitmap: Bitmap) {
        // If the permission is granted, the bitmap is written at once. If a rationale is due, the
        // app's settings page opens instead. Otherwise the permission is requested, and
        // onRequestPermissionsResult finishes the flow.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            writeBitmapToFile(fileName, bitmap)
        } else if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val intent = Intent(
                "android.settings.APPLICATION_DETAILS_SETTINGS",
                Uri.fromParts("package", context?.packageName, null)
            )
            startActivity(intent)
        } else {
            // The request code must equal the one checked in onRequestPermissionsResult, or the
            // retry never happens.
            requestPermissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                FilePermission.REQUEST_CODE
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == FilePermission.REQUEST_CODE) {
            // An interrupted request yields an empty array. A grant restarts saveQrCode, which
            // captures the layout again and now passes the permission check.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveQrCode()
            }
        }
    }

    private fun saveQrCode() {
        try {
            val layout = view?.findViewById<LinearLayout>(R.id.layout_qr_code)
            // With the drawing cache on, drawingCache returns a bitmap of the layout as currently
            // drawn; a null layout or bitmap means nothing is saved and nothing is shown.
            layout?.isDrawingCacheEnabled = true
            val drawingCache = layout?.drawingCache

            if (drawingCache != null) {
                // For example, an external id of "R7" gives the file name "RD-R7.jpg".
                saveWithPermissionCheck("RD-$externalRequestId2.jpg", drawingCache)
            }
        } catch (e: Exception) {
            // Errors from capture or writing are only sent to AnalyticsTracker; the user gets no
            // message.
            AnalyticsTracker.trackError(e)
        }
    }

    @Throws(IOException::class)
    private fun writeBitmapToFile(fileName: String, bitmap: Bitmap) {
        val context = requireContext()
        // The boolean from the gallery save picks the success or failure snackbar.
        if (MediaUtils.saveBitmapToGallery(context, fileName, bitmap)) {
            SnackbarHelper.showSnackbarRes(hostActivity(), R.string.message_save_success, null)
        } else {
            SnackbarHelper.showSnackbarRes(hostActivity(), R.string.message_save_fail, null)
        }
    }

    companion object {
        /**
         * The activity's createIntent reuses these keys for its extras.
         */
        const val KEY_CASE_ID = "KEY_CASE_ID"
        const val KEY_EXTERNAL_REQUESTID2 = "KEY_EXTERNAL_REQUESTID2"

        /**
         * The values are stored in the arguments bundle, where onCreate reads them back, including
         * after the fragment is recreated.
         */
        fun newInstance(
            caseId: Int,
            externalRequestId2: String
        ): Fragment {
            val fragment = QrRdFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_CASE_ID, caseId)
            bundle.putString(KEY_EXTERNAL_REQUESTID2, externalRequestId2)
            fragment.arguments = bundle
            return fragment
        }
    }

    private object FilePermission {
        /**
         * Links the permission request to its result callback.
         */
        const val REQUEST_CODE = 1000
    }
}
