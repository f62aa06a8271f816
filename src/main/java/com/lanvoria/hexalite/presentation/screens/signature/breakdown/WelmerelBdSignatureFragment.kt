/*
 * Runs the breakdown signature screen for one incident case and embeds a WelmerelFragment above
 * the form. Stored signatures and agreement state come from SignatureBdViewModel's LiveData into
 * the images, checkbox and radio group, and each change re-checks whether Save is enabled. Tapping
 * a signature image or the agreement checkbox starts an activity for a result. An OK result either
 * reloads signatures through the view model or sets the checkbox. Save needs network and a last
 * known location before it hands the signatures to the view model. Progress and outcome updates
 * then drive a dialog and either open the QR screen or offer a retry.
 */
package com.lanvoria.hexalite.presentation.screens.signature.breakdown

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.peldetra.hexalitepa.HexaliteApplication
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.network.Environment
import com.peldetra.hexalitepa.location.ProviderLocationManager
import com.peldetra.hexalitepa.util.AnalyticsTracker
import com.peldetra.hexalitepa.util.AppPreferences
import com.peldetra.hexalitepa.util.CallDialogs
import com.peldetra.hexalitepa.util.IncidentCaseUtils
import com.peldetra.hexalitepa.util.MessageDialog
import com.peldetra.hexalitepa.util.ProgressDialogUtility
import com.peldetra.hexalitepa.vo.IncidentCaseVO
import com.lanvoria.hexalite.presentation.commons.BaseFragment
import com.lanvoria.hexalite.presentation.screens.agreement.WelmerelAgreementActivity
import com.lanvoria.hexalite.presentation.screens.welmerel.WelmerelFragment
import com.lanvoria.hexalite.presentation.screens.qr.bdvariant.QrWelmerelBdActivity
import com.lanvoria.hexalite.presentation.screens.sign.WelmerelSignActivity
import com.google.android.material.snackbar.Snackbar
import app.livedata.util.decodeBase64ToBitmap
import app.model.result.Outcome

/**
 * Holds the case identity, the looked-up case record and the latest base64 signatures, which
 * uploadSignatures sends. The agreement checkbox and radio group keep their own state in the
 * views, and updateSaveButton reads it from there.
 */
class WelmerelBdSignatureFragment : BaseFragment() {

    //================================================================================
    // Constants
    //================================================================================
    companion object {
        const val ARGS_CASE_ID = "ARGS_CASE_ID"
        const val ARGS_IS_OEM_CASE = "ARGS_IS_OEM_CASE"

        /**
         * Tells apart the three activities started for a result. onActivityResult acts only on
         * these codes and only when the result is RESULT_OK.
         */
        const val REQUEST_CODE_CUSTOMER_SIGNATURE = 1000
        const val REQUEST_CODE_TECHNICIAN_SIGNATURE = 2000
        const val REQUEST_CODE_CUSTOMER_AGREEMENT = 3000

        /**
         * Puts the case id and OEM flag into arguments so they survive recreation. onCreate reads
         * them back.
         */
        fun newInstance(caseId: Int, isOemCase: Boolean): Fragment {
            val fragment = WelmerelBdSignatureFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CASE_ID, caseId)
            bundle.putBoolean(ARGS_IS_OEM_CASE, isOemCase)
            fragment.arguments = bundle
            return fragment
        }
    }

    //================================================================================
    // Fields
    //================================================================================
    private val viewModel: SignatureBdViewModel by viewModels()
    /**
     * -1 means no case id was supplied. It is still passed to the lookup and the view model
     * unchanged.
     */
    private var caseId: Int = -1
    private var isOem: Boolean = false

    private var uploadProgressDialog: ProgressDialog? = null

    /**
     * Latest strings posted by the view model. They are kept so an upload sends them directly
     * instead of re-encoding the bitmaps on screen.
     */
    private var customerSignatureBase64: String? = null
    private var driverSignatureBase64: String? = null

    /**
     * Null when no stored case matches caseId. getIncidentCaseNumber then returns an empty string.
     */
    private var incidentCaseVO: IncidentCaseVO? = null

    //================================================================================
    // Lifecycle
    //================================================================================


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_welmerel_bd_signature, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        caseId = arguments?.getInt(ARGS_CASE_ID) ?: -1
        isOem = arguments?.getBoolean(ARGS_IS_OEM_CASE, false) ?: false
        // The case record is read only here, once per fragment instance, and is never refreshed
        // afterwards.
        incidentCaseVO = IncidentCaseUtils.findIncidentCaseById(
            requireContext(),
            caseId
        )
        // Observers are tied to the fragment's lifecycle rather than the view's, so they are
        // registered once per instance. Handlers look up views on every call.
        observeViewModel()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupAgreementTouch calls requireView, so this wiring has to wait until the view exists.
        setupAgreementTouch()
        setupRefuseTouch()
        setupBackButton()
        setupSignatureClicks()
        bindAgreementListeners()

        // Places WelmerelFragment in this layout's top split container each time the view is created.
        childFragmentManager.beginTransaction()
            .replace(
                R.id.fl_welmerel_split_top, WelmerelFragment.newInstance(
                    caseId,
                    isOem,
                    true, true
                )
            )
            .commit()

        // Runs on every view creation so that a rebuilt view is filled with the stored signatures
        // again.
        viewModel.loadSignatures(caseId)
    }

    override fun onDestroyView() {
        // Dismissing here keeps the upload dialog from outliving its view. The next progress
        // update creates a fresh dialog.
        uploadProgressDialog?.dismiss()
        uploadProgressDialog = null
        super.onDestroyView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or failed result from any launched screen leaves the form as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_CUSTOMER_SIGNATURE,
                REQUEST_CODE_TECHNICIAN_SIGNATURE -> {
                    // The result intent is not read. The signatures are reloaded through the view
                    // model, and its LiveData then redraws both images and the Save button.
                    viewModel.loadSignatures(caseId)
                }


                REQUEST_CODE_CUSTOMER_AGREEMENT -> {
                    // A missing extra counts as not agreed. Setting the checkbox fires its
                    // listener, which saves the value and refreshes Save.
                    setAgreementChecked(data?.getBooleanExtra("EXTRA_AGREEMENT_CHECK_RESULT", false) ?: false)
                }
            }
        }
    }

    //================================================================================
    // ViewModel observers
    //================================================================================
    private fun observeViewModel() {
        // The two signature handlers refresh Save themselves. The agreement and accept handlers
        // change views whose listeners do it in turn.
        viewModel.customerSignatureBdLiveData.observe(this) { onCustomerSignatureUpdated(it) }
        viewModel.driverSignatureBdLiveData.observe(this) { onDriverSignatureUpdated(it) }
        viewModel.agreementStateLiveData.observe(this) { onAgreementCheckedUpdated(it) }
        viewModel.acceptSignatureLiveData.observe(this) { onAcceptSignatureChanged(it) }
        viewModel.statusUpdateMediaToServerLiveData.observe(this) { onSignatureUploadResult(it) }
        viewModel.uploadProgressLiveData.observe(this) { onUploadProgress(it) }
    }


    //================================================================================
    // Event handlers
    //================================================================================
    private fun onCustomerSignatureUpdated(base64: String?) {
        // The image has to be set before updateSaveButton runs, because that method judges from
        // the bitmap now in the ImageView.
        setCustomerSignature(base64)
        updateSaveButton()
    }

    private fun onDriverSignatureUpdated(base64: String?) {
        setDriverSignature(base64)
        updateSaveButton()
    }

    private fun onAgreementCheckedUpdated(checked: Boolean) {
        val cb = view?.findViewById<CheckBox>(R.id.check_box_customer_agreement)
        // Changing isChecked fires the listener from bindAgreementListeners, which passes the
        // value to saveAccepted again.
        cb?.isChecked = checked
    }

    private fun onAcceptSignatureChanged(accept: Boolean) {
        val rg = requireView().findViewById<RadioGroup>(R.id.radio_group_agreement_sign)
        // A changed selection fires onSignatureModeChanged, which shows or hides the customer
        // signature area to match.
        if (accept) rg.check(R.id.radio_button_accepted) else rg.check(R.id.radio_button_refuses)
    }

    private fun onSignatureUploadResult(success: Boolean) {
        // On success this screen is left for the QR screen. On failure a retry dialog is shown.
        if (success) {
            openQrAndFinish()
        } else {
            showUploadError()
        }
    }

    private fun onUploadProgress(progressPair: Pair<Int, Int>) {
        // first is progress so far and second is the total. For example, (3, 10) shows 3 of 10.
        updateUploadProgress(progressPair.first, progressPair.second)
    }


    //================================================================================
    // UI setup helpers
    //================================================================================
    private fun bindAgreementListeners() {
        val checkBox = view?.findViewById<CheckBox>(R.id.check_box_customer_agreement)
        checkBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onAgreementChecked(
                buttonView,
                isChecked
            )
        }

        val radioGroup = view?.findViewById<RadioGroup>(R.id.radio_group_agreement_sign)
        radioGroup?.setOnCheckedChangeListener { group, checkedId ->
            onSignatureModeChanged(
                group,
                checkedId
            )
        }
    }

    /**
     * Each image opens its own signature screen, and the result returns through onActivityResult.
     */
    private fun setupSignatureClicks() {
        val cusImage = view?.findViewById<ImageView>(R.id.image_customer_signature)
        cusImage?.setOnClickListener { startCustomerSignature() }

        val driverImage = view?.findViewById<ImageView>(R.id.image_driver_signature)
        driverImage?.setOnClickListener { startTechnicianSignature() }

        val saveBtn = view?.findViewById<AppCompatButton>(R.id.button_signature_save)
        saveBtn?.setOnClickListener { onSaveClicked(it) }
    }

    private fun setupBackButton() {
        val btn = view?.findViewById<AppCompatButton>(R.id.button_back)
        btn?.setOnClickListener { onBackClicked(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRefuseTouch() {
        val radio = view?.findViewById<AppCompatRadioButton>(R.id.radio_button_refuses)
        // Touches go through to the radio button unless onRefuseTouch claims them.
        radio?.setOnTouchListener(View.OnTouchListener { v, event -> onRefuseTouch(v, event) })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupAgreementTouch() {
        val checkBox = requireView().findViewById<CheckBox>(R.id.check_box_customer_agreement)
        // onAgreementTouch always returns true, so a tap never toggles the box directly. The box
        // only changes from the agreement screen's result or from LiveData.
        checkBox.setOnTouchListener { v, event ->
            onAgreementTouch(
                v,
                event
            )
        }
    }


    //================================================================================
    // UI event callbacks
    //================================================================================
    private fun onSaveClicked(view: View) {
        // Nothing is sent without a connection. The tap is logged and a long warning toast is
        // shown instead.
        if (HexaliteApplication.isNetworkConnected(requireContext())) {
            uploadSignatures()
        } else {
            AnalyticsTracker.trackEvent("button_clicked :: Media upload screen UPLOAD NOW clicked but no Internet!")
            Toast.makeText(
                requireContext(),
                getString(R.string.welmerel_sign_warning_save),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun onBackClicked(view: View) {
        // Closes the host activity without uploading anything.
        activity?.finish()
    }

    /**
     * Only a finger lift over the trailing drawable is consumed. Every other touch returns false
     * so the radio button still selects normally.
     */
    private fun onRefuseTouch(v: View, event: MotionEvent): Boolean {
        val eventaction = event.action
        when (eventaction) {
            // The trailing drawable covers the rightmost pixels, as wide as the drawable. For
            // example, a 300 px button with a 48 px icon reacts when x is 252 or more.
            MotionEvent.ACTION_UP -> {
                // finger lifts the screen
                if (event.x >= (requireView().findViewById<AppCompatRadioButton>(R.id.radio_button_refuses).getWidth()
                            - requireView().findViewById<AppCompatRadioButton>(R.id.radio_button_refuses).getCompoundDrawables()
                            .get(2).bounds.width())
                ) {
                    // Touch landed on the trailing (call) drawable
                    CallDialogs.showCallDialog(activity, "4000000000")
                    return true;
                }
            }
        }
        return false;
    }

    private fun onAgreementTouch(v: View, event: MotionEvent): Boolean {
        val action = event.action
        when (action) {
            MotionEvent.ACTION_UP -> {
                // Opens the agreement screen on finger lift. Down and move events are also
                // consumed, so no click is ever performed.
                startAgreementActivity()
            }
        }
        return true
    }

    private fun onSignatureModeChanged(group: RadioGroup, checkedId: Int) {
        // Refusing hides the customer signature area. uploadSignatures also drops the customer
        // signature unless Accepted is checked.
        val isRefused = checkedId == R.id.radio_button_refuses
        view?.findViewById<FrameLayout>(R.id.layout_customer_signature)
            ?.setVisibility(if (isRefused) View.GONE else View.VISIBLE)

        // Business logic.
        viewModel.saveAgreement(caseId, !isRefused)

        // Refresh button.
        updateSaveButton()
    }

    /**
     * Fires on any change to isChecked, including changes from setAgreementChecked and
     * onAgreementCheckedUpdated.
     */
    private fun onAgreementChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Business logic.
        viewModel.saveAccepted(caseId, isChecked)

        // Refresh button.
        updateSaveButton()
    }

    //================================================================================
    // Business logic
    //================================================================================

    private fun getCustomerAgreementUrl(): String {
        // The URL is derived from the currently loaded environment.
        val domain = Environment.loadDefault(context).toString()
        return Environment.getCustomerAgreementUrl(domain)
    }

    /**
     * The login display name from preferences becomes the first argument to submitSignatures.
     */
    private fun getAuthorizationKey2(): String = AppPreferences.getLoginDisplayName(context)

    private fun createProgressDialog(): ProgressDialog {
        val dialog =
            ProgressDialogUtility.createProgressDialogById(context, R.string.uploading_data)
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        // Not cancelable, so it goes away only when dismissed in code.
        dialog.setCancelable(false)
        return dialog
    }

    //================================================================================
    // UI helpers
    //================================================================================
    private fun updateSaveButton() {
        // Save needs three things: the agreement checked, a customer signature or an explicit
        // refusal, and a technician signature. For example, with Refuses selected, the box checked
        // and a technician bitmap shown, Save is enabled with no customer image.
        val hasCustomerAgreement = isAgreementChecked()

        val hasCustomerSignature = view?.let {
            val acceptedButton = it.findViewById<AppCompatRadioButton>(R.id.radio_button_accepted)
            // A refusal satisfies the customer part. With neither radio button checked, the result
            // is false.
            if (it.findViewById<AppCompatRadioButton>(R.id.radio_button_refuses)?.isChecked == true) true
            else if (acceptedButton?.isChecked == true) {
                val signature = it.findViewById<ImageView>(R.id.image_customer_signature)
                    ?.drawable as? BitmapDrawable
                // Presence is judged by the bitmap now shown, not by the stored base64 string.
                signature?.bitmap != null
            } else false
        } ?: false

        val hasTechnicianSignature = view?.let {
            val signature = it.findViewById<ImageView>(R.id.image_driver_signature)
                ?.drawable as? BitmapDrawable
            signature?.bitmap != null
        } ?: false

        // With no view, every check is false, and the button lookup is skipped as well.
        view?.findViewById<AppCompatButton>(R.id.button_signature_save)?.isEnabled =
            hasCustomerAgreement && hasCustomerSignature && hasTechnicianSignature
    }

    private fun isAgreementChecked(): Boolean =
        view?.findViewById<CheckBox>(R.id.check_box_customer_agreement)?.isChecked ?: false

    private fun setAgreementChecked(checked: Boolean) {
        view?.findViewById<CheckBox>(R.id.check_box_customer_agreement)?.isChecked = checked
    }

    private fun updateUploadProgress(current: Int, total: Int) {
        // The dialog stays up while current is below a nonzero total. Reaching or passing the
        // total, or a total of 0, dismisses it, so (4, 4) and (0, 0) both close it.
        if (current < total && total != 0) {
            // An existing dialog is updated in place. A new one is created only when none is held.
            uploadProgressDialog?.run {
                max = total
                progress = current
                show()
            } ?: createProgressDialog().apply {
                uploadProgressDialog = this
                max = total
                progress = current
                show()
            }
        } else {
            uploadProgressDialog?.dismiss()
            uploadProgressDialog = null
        }
    }

    private fun setDriverSignature(base64: String?) {
        driverSignatureBase64 = base64
        val driverImage = view?.findViewById<ImageView>(R.id.image_driver_signature)
        // A null string clears the image, and updateSaveButton then treats this signature as
        // missing.
        driverImage?.setImageBitmap(base64?.decodeBase64ToBitmap())
    }

    private fun setCustomerSignature(base64: String?) {
        customerSignatureBase64 = base64
        val cusImage = view?.findViewById<ImageView>(R.id.image_customer_signature)
        cusImage?.setImageBitmap(base64?.decodeBase64ToBitmap())
        val temporaryWatermark = view?.findViewById<TextView>(R.id.text_temporary_watermark)
        // The watermark is visible while there is no customer signature, which includes an empty
        // string.
        temporaryWatermark?.visibility = if (base64.isNullOrEmpty()) View.VISIBLE else View.GONE
    }

    private fun showUploadError() {
        // No dialog is shown once the activity is finishing.
        if (!requireActivity().isFinishing) {
            MessageDialog.showCustomConfirm(
                requireContext(),
                MessageDialog.MessageType.ERROR,
                getString(R.string.welmerel_sign_warning_network_error),
                object : MessageDialog.ConfirmCallback {
                    // Choosing the positive button reruns the whole upload, including the location
                    // check.
                    override fun onPositive() = uploadSignatures()

                    override fun onNegative() = Unit
                },
                R.string.button_i_understand,
                R.string.button_cancel
            )
        }
    }

    private fun openQrActivity() {
        val context = requireContext()
        // An empty case number is passed when the case record was not found.
        val intent = QrWelmerelBdActivity.createIntent(context, caseId, getIncidentCaseNumber())
        startActivity(intent)
    }

    private fun openQrAndFinish() {
        // The QR screen is started first, and then this screen's activity is finished.
        openQrActivity()
        activity?.finish()
    }

    //================================================================================
    // Form actions
    //================================================================================

    private fun getIncidentCaseNumber(): String = incidentCaseVO?.externalRequestId2 ?: ""

    private fun startCustomerSignature() {
        val agreementUrl = getCustomerAgreementUrl()
        val context = requireContext()
        // Passes the agreement URL and a trailing true, and this screen's string form of
        // Outcome.Success.
        val intent = WelmerelSignActivity.createIntent(
            context,
            caseId,
            Outcome.Success.toString(),
            getString(R.string.customer_sign_screen_title),
            agreementUrl,
            true
        )
        startActivityForResult(intent, REQUEST_CODE_CUSTOMER_SIGNATURE)
    }

    private fun startTechnicianSignature() {
        val context = requireContext()
        // Differs from the customer launch in the Outcome string, the title, a null agreement URL
        // and the missing trailing flag.
        val intent = WelmerelSignActivity.createIntent(
            context,
            caseId,
            Outcome.Failure.toString(),
            getString(R.string.technician_sign_screen_title),
            null
        )
        startActivityForResult(intent, REQUEST_CODE_TECHNICIAN_SIGNATURE)
    }

    private fun startAgreementActivity() {
        val title = getString(R.string.customer_agreement_screen_title)
        val url = getCustomerAgreementUrl()

        // The current checkbox state is passed in. The agreement screen's answer comes back under
        // REQUEST_CODE_CUSTOMER_AGREEMENT.
        startActivityForResult(
            WelmerelAgreementActivity.newIntent(
                requireContext(),
                title,
                url,
                isAgreementChecked(),
                false,
                null
            ),
            REQUEST_CODE_CUSTOMER_AGREEMENT
        )
    }

    //================================================================================
    // Upload
    //================================================================================
    private fun uploadSignatures() {
        val location = ProviderLocationManager.getLastLocation()
        // Without a last known location nothing is sent. The error is logged and a short snackbar
        // is shown.
        if (location != null) {
            val radioGroup = view?.findViewById<RadioGroup>(R.id.radio_group_agreement_sign)
            // The customer signature is sent only when Accepted is checked. After a refusal, or
            // with no view, null is sent even if a stored signature exists.
            val customerSignature =
                if (radioGroup != null && radioGroup.checkedRadioButtonId == R.id.radio_button_accepted)
                    customerSignatureBase64
                else
                    null

            // Nothing is returned here. This screen reacts only to what the view model posts on
            // its progress and status streams.
            viewModel.submitSignatures(
                getAuthorizationKey2(),
                caseId,
                incidentCaseVO,
                location,
                customerSignature,
                driverSignatureBase64
            )
        } else {
            AnalyticsTracker.trackError(Throwable("MEDIA_UPLOAD_PAGE: stopped due to application cannot get location"))
            view?.run {
                Snackbar.make(rootView, "Can't get Location", Snackbar.LENGTH_SHORT).show()
            }
        }
    }
}
