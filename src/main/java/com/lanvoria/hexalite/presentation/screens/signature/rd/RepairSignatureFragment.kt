/*
 * Collects the signatures for a repair case: always a driver signature and, when the repair shop
 * accepts, its agreement, company name and signature. It then uploads them and opens the QR
 * screen. RdSignatureViewModel, shared with the host activity, supplies stored signatures, saved
 * form state, loading status and the upload result through LiveData observed from onCreate;
 * WelmerelInspectionViewModel loads the answers behind the read-only inspection screen. Signatures
 * and the agreement are captured in separate activities started for a result. Every signature,
 * radio or check box change runs updateSaveButtonState, and form values go to the view model on
 * view destruction and before upload, then are read back on each view creation.
 */
package com.lanvoria.hexalite.presentation.screens.signature.rd

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import app.livedata.util.decodeBase64ToBitmap
import app.model.WelmerelAnswerModel
import app.model.result.Choice

import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.network.Environment
import com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity
import com.peldetra.hexalitepa.util.CallDialogs
import com.peldetra.hexalitepa.util.IncidentCaseUtils
import com.peldetra.hexalitepa.util.ProgressDialogUtility
import com.lanvoria.hexalite.presentation.commons.BaseFragment
import com.lanvoria.hexalite.presentation.screens.agreement.WelmerelAgreementActivity
import com.lanvoria.hexalite.presentation.screens.welmerel.WelmerelInspectionViewModel
import com.lanvoria.hexalite.presentation.screens.welmerel.WelmerelVehicleInspectionActivity
import com.lanvoria.hexalite.presentation.screens.qr.rdvariant.QrWelmerelRdActivity
import com.lanvoria.hexalite.presentation.screens.sign.WelmerelSignActivity

class RepairSignatureFragment : BaseFragment(){

    /**
     * Mirror the last Base64 strings pushed by the view model's signature LiveData;
     * onSaveSignatureClick sends these, not the bitmaps shown in the image views.
     */
    private var driverSignatureBase64: String? = null
    private var repairShopSignatureBase64: String? = null
    /**
     * Read from the arguments in onCreate; stays -1 when the fragment was built without
     * newInstance. The view model and every started screen are keyed by it.
     */
    private var caseId: Int = -1
    private var isOem: Boolean = false

    /**
     * Both view models are scoped to the host activity, so their data outlives this fragment's
     * view and is shared with other fragments of that activity.
     */
    private val viewModel: RdSignatureViewModel by activityViewModels()
    private val inspectionViewModel: WelmerelInspectionViewModel by activityViewModels()

    /**
     * One lazily created dialog is shown and hidden by both the signature loading feed and the
     * inspection loading feed.
     */
    private val progressDialog by lazy { ProgressDialogUtility.createProgressDialogById(context, 2131820676) }

    companion object {
        const val ARGS_CASE_ID = "ARGS_CASE_ID"
        const val ARGS_IS_OEM_CASE = "ARGS_IS_OEM_CASE"
        const val REQUEST_CODE_REPAIR_SHOP_SIGNATURE = 1000
        const val REQUEST_CODE_TECHNICIAN_SIGNATURE = 2000
        const val REQUEST_CODE_REPAIR_SHOP_AGREEMENT = 3000

        /**
         * Stores the case id and OEM flag in the arguments bundle, so they are restored with the
         * fragment and read back in onCreate.
         */
        fun newInstance(caseId: Int, isOem: Boolean): Fragment {
            return RepairSignatureFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_CASE_ID, caseId)
                    putBoolean(ARGS_IS_OEM_CASE, isOem)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(2131492978, container, false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The -1 and false defaults apply both when the key is absent and when there are no
        // arguments at all.
        caseId = arguments?.getInt(ARGS_CASE_ID, -1) ?: -1
        isOem = arguments?.getBoolean(ARGS_IS_OEM_CASE, false) ?: false
        // Observers use the fragment itself as lifecycle owner, so callbacks can arrive while no
        // view exists; the view getters below return null then and every UI update is skipped.
        bindViewModelObservers()
    }

    override fun onDestroyView() {
        // Runs before super so the view getters still find the widgets; the values are held by the
        // view model per case and restored by loadState on the next onViewCreated.
        saveFormState()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are bound before loading so that, when the loaded state checks a radio button,
        // onAgreementRadioChanged runs and sets the shop section's visibility and the save button.
        bindAgreementCheckBoxTouch()
        bindAgreementRadioListener()
        bindBackButton()
        bindClickListeners()
        setupRefusesTouch()
        bindAgreementCheckBoxListener()

        viewModel.loadSignatures(caseId)
        viewModel.loadState(caseId)
    }

    /**
     * Results are only handled when RESULT_OK; a cancelled screen leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // The sign screens return no data here; the new signature is fetched again through
                // the view model, whose LiveData then updates the image and save button.
                REQUEST_CODE_REPAIR_SHOP_SIGNATURE,
                REQUEST_CODE_TECHNICIAN_SIGNATURE ->
                    viewModel.loadSignatures(caseId)

                // Setting the check box fires its change listener, which re-evaluates the save
                // button; a missing extra counts as unchecked.
                REQUEST_CODE_REPAIR_SHOP_AGREEMENT ->
                    setAgreementChecked(data?.getBooleanExtra(
                        "EXTRA_AGREEMENT_CHECK_RESULT", false) ?: false)
            }
        }
    }

    private fun bindViewModelObservers() {
        viewModel.driverSignatureRdLiveData.observe(this) { onDriverSignatureChanged(it) }
        viewModel.repairShopSignatureRdLiveData.observe(this) { onRepairShopSignatureChanged(it) }
        viewModel.stateLiveData.observe(this){ onFormStateChanged(it) }
        viewModel.loadingLiveData.observe(this) { onLoadingChanged(it) }
        viewModel.signatureToServerLiveData.observe(this) { onSubmitResult(it) }
        inspectionViewModel.answersLiveData.observe(this){ onInspectionResult(it) }
        inspectionViewModel.loadingLiveData.observe(this){ onInspectionLoadingChanged(it) }
    }

    private fun onDriverSignatureChanged(base64String: String?) {
        showDriverSignature(base64String)
        updateSaveButtonState()
    }

    private fun onRepairShopSignatureChanged(base64String: String?) {
        showRepairShopSignature(base64String)
        updateSaveButtonState()
    }

    /**
     * The state triple is (shop accepted, agreement checked, company name), the same order
     * saveRdState receives.
     */
    private fun onFormStateChanged(state: Triple<Boolean, Boolean, String>) {
        val (shopAccepted, agreementChecked, companyName) = state
        setAgreementRadio(shopAccepted)
        setAgreementChecked(agreementChecked)
        setCompanyName(companyName)
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) showProgress() else dismissProgress()
    }

    /**
     * A successful upload leaves this flow for the QR screen and closes the activity; a failure
     * shows a non-cancelable alert.
     */
    private fun onSubmitResult(success: Boolean) {
        if (success) openQrScreen()
        else showAlertDialog()
    }

    /**
     * Inspection answers are only used as a signal here: any non-null answer opens the read-only
     * inspection screen, null shows the alert.
     */
    private fun onInspectionResult(answer: WelmerelAnswerModel?) {
        if (answer != null) openVehicleInspectionScreen()
        else showAlertDialog()
    }

    private fun onInspectionLoadingChanged(isLoading: Boolean) {
        if (isLoading) showProgress() else dismissProgress()
    }

    /**
     * The isShowing check keeps repeated true values from either loading feed from showing the
     * dialog twice.
     */
    private fun showProgress(){
        if (!progressDialog.isShowing) {
            progressDialog.show()
        }
    }

    private fun dismissProgress() {
        progressDialog.dismiss()
    }

    private fun showAlertDialog(){
        val intent = Intent(activity, HexaliteAlertDialogActivity::class.java)
        intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_TITLE", getText(2131820657))
        intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_MESSAGE", getText(2131821144))
        intent.putExtra("com.peldetra.hexalitepa.ui.common.HexaliteAlertDialogActivity.EXTRA_IS_CANCELABLE", false)
        startActivity(intent)
    }

    private fun openQrScreen(){
        // The external request id of the stored incident case is passed along with the case id.
        startActivity(QrWelmerelRdActivity.createIntent(requireContext(), caseId, getInternalRequestId()))
        activity?.finish()
    }

    /**
     * Opens the sign screen for the repair shop's signature with Choice.Decline; the result
     * returns under REQUEST_CODE_REPAIR_SHOP_SIGNATURE.
     */
    private fun openRepairShopSignScreen() {
        val intent= WelmerelSignActivity.createIntent(requireContext(),caseId,
                Choice.Decline.toString(),
                getString(2131820970), null)
        startActivityForResult(intent, REQUEST_CODE_REPAIR_SHOP_SIGNATURE)
    }

    /**
     * Opens the sign screen for the driver signature with Choice.Accept and the technician title;
     * the result returns under REQUEST_CODE_TECHNICIAN_SIGNATURE.
     */
    private fun openDriverSignScreen() {
        val intent= WelmerelSignActivity.createIntent(requireContext(),caseId,
                Choice.Accept.toString(),
                getString(R.string.technician_sign_screen_title), null)
        startActivityForResult(intent, REQUEST_CODE_TECHNICIAN_SIGNATURE)
    }

    private fun openAgreementScreen() {
        val title = getString(2131820687)
        val url = getRepairShopAgreementUrl()
        // The current check state is handed to the agreement screen, which returns the new state
        // in EXTRA_AGREEMENT_CHECK_RESULT.
        val agreementCheckResult = isAgreementChecked()
        val intent = WelmerelAgreementActivity.newIntent(requireContext(), title, url, agreementCheckResult, false, getString(2131821163))
        startActivityForResult(intent, REQUEST_CODE_REPAIR_SHOP_AGREEMENT)
    }

    private fun openVehicleInspectionScreen() {
        startActivity(WelmerelVehicleInspectionActivity.createIntent(requireContext(), caseId, isOemCase = isOem, isReadOnlyMode = true))
    }

    private fun saveFormState() {
        val shopAccepted = isRepairShopAccepted()
        val agreementChecked = isAgreementChecked()
        // With no view the getter yields null and toString() gives the text "null", which is
        // stored as the name.
        val companyName = edit_text_company_name?.text.toString()
        viewModel.saveRdState(caseId, shopAccepted, agreementChecked, companyName)
    }

    private fun bindClickListeners() {
        button_view_inspection?.setOnClickListener { onViewInspectionClick(it) }
        image_repair_shop_signature?.setOnClickListener { onRepairShopSignatureClick(it) }
        image_driver_signature?.setOnClickListener { onDriverSignatureClick(it) }
        button_signature_save?.setOnClickListener { onSaveSignatureClick(it) }
    }

    private fun onBackClick(@Suppress("UNUSED_PARAMETER") view: View) {
        activity?.finish()
    }

    private fun onViewInspectionClick(@Suppress("UNUSED_PARAMETER") view: View) {
        inspectionViewModel.loadDamageDetails(requireContext(), caseId, true)
    }

    private fun onRepairShopSignatureClick(@Suppress("UNUSED_PARAMETER") view: View) {
        openRepairShopSignScreen()
    }

    private fun onDriverSignatureClick(@Suppress("UNUSED_PARAMETER") view: View) {
        openDriverSignScreen()
    }

    /**
     * Saves the form first, so the stored state matches what is uploaded.
     */
    private fun onSaveSignatureClick(@Suppress("UNUSED_PARAMETER") view: View) {
        saveFormState()
        val shopAccepted = isRepairShopAccepted()
        // When the shop refuses, no shop signature and an empty company name are sent, even if a
        // signature was captured earlier; the driver signature is always sent.
        val repairShopSign = if (shopAccepted) repairShopSignatureBase64 else null
        val companyName = if (shopAccepted) edit_text_company_name?.text.toString() else ""

        viewModel.uploadRdSignature(requireContext(), caseId, companyName, repairShopSign, driverSignatureBase64)
    }

    /**
     * Both show methods keep the string for upload and decode it for display; a null string clears
     * the image, which makes updateSaveButtonState treat that signature as missing.
     */
    private fun showDriverSignature(base64Signature: String?) {
        driverSignatureBase64 = base64Signature
        image_driver_signature?.setImageBitmap(base64Signature?.decodeBase64ToBitmap())
    }

    private fun showRepairShopSignature(base64Signature: String?) {
        repairShopSignatureBase64 = base64Signature
        image_repair_shop_signature?.setImageBitmap(base64Signature?.decodeBase64ToBitmap())
    }

    /**
     * Any exception while finding the incident case, such as a case that is not stored, falls back
     * to an empty string.
     */
    private fun getInternalRequestId():String{
        return try {
            IncidentCaseUtils.findIncidentCaseById(requireContext(), caseId).externalRequestId2
        }catch (e: Exception){
            ""
        }
    }

    private fun setCompanyName(name: String?) {
        edit_text_company_name?.setText(name)
    }

    private fun getRepairShopAgreementUrl():String{
        // The URL is derived from the default environment loaded for this context.
        return Environment.getRepairshopAgreementUrl(Environment.loadDefault(context).toString())
    }

    private fun setAgreementChecked(checked: Boolean) {
        check_box_repair_shop_agreement?.isChecked = checked
    }

    private fun setAgreementRadio(repairShopAccepted: Boolean) {
        // false selects the refuses button, so a restored state never leaves the group with no
        // choice.
        val id = if(repairShopAccepted) R.id.radio_button_accepted else R.id.radio_button_refuses
        radio_group_agreement_sign?.check(id)
    }

    /**
     * False when there is no view or neither button is checked, so an unanswered form counts as
     * refused for the upload.
     */
    private fun isRepairShopAccepted():Boolean{
        val refusedRadio = radio_group_agreement_sign
        return refusedRadio!= null && refusedRadio.checkedRadioButtonId == R.id.radio_button_accepted
    }

    private fun isAgreementChecked():Boolean{
        return check_box_repair_shop_agreement?.isChecked == true
    }

    // The check box is not toggled directly; releasing a touch opens the agreement screen instead.
    @SuppressLint("ClickableViewAccessibility")
    private fun bindAgreementCheckBoxTouch() {
        // Called from onViewCreated, where the view is already set.
        val checkBoxReadWrite = view?.findViewById<View>(R.id.check_box_repair_shop_agreement) as CheckBox
        checkBoxReadWrite.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                openAgreementScreen()
            }
            // Returning true consumes every touch, so the box never toggles by hand and only
            // changes through setAgreementChecked.
            true
        }
    }

    private fun bindAgreementRadioListener() {
        radio_group_agreement_sign
            ?.setOnCheckedChangeListener { _, checkedId -> onAgreementRadioChanged(checkedId) }
    }

    private fun onAgreementRadioChanged(checkedId: Int) {
        // Only the accepted choice shows the agreement, company name and shop signature views;
        // refusing hides them.
        setRepairShopSectionVisible(checkedId == R.id.radio_button_accepted)
        updateSaveButtonState()
    }

    private fun bindAgreementCheckBoxListener() {
        // Keeps the save button in step with checks set from the agreement result or restored
        // state.
        check_box_repair_shop_agreement?.setOnCheckedChangeListener { _, _ ->
            updateSaveButtonState()
        }
    }

    private fun bindBackButton() {
        button_back?.setOnClickListener { onBackClick(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupRefusesTouch() {
        // Returning false from the handler lets normal touches still select the refuses option.
        radio_button_refuses?.setOnTouchListener { _, event -> onRefusesTouch(event) }
    }

    // A tap on the end drawable of the "refuses" option opens the call dialog.
    private fun onRefusesTouch(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            val refuses = radio_button_refuses ?: return false
            // compoundDrawables index 2 is the right-hand drawable; with a width of 400 and a
            // drawable 48 wide, a release at x >= 352 opens the dialog and is consumed.
            if (event.x >= (refuses.width -
                        refuses.compoundDrawables[2].bounds.width())
            ) {
                CallDialogs.showCallDialog(activity, "5550100100")
                return true
            }
        }
        // Touches elsewhere, or any action other than ACTION_UP, fall through to the radio button.
        return false
    }

    private fun setRepairShopSectionVisible(visible: Boolean) {
        val visibility = if (visible) View.VISIBLE else View.GONE
        check_box_repair_shop_agreement?.visibility = visibility
        text_detail_customer_agreement?.visibility = visibility
        text_title_company_name?.visibility = visibility
        edit_text_company_name?.visibility = visibility
        image_repair_shop_signature?.visibility = visibility
    }

    /**
     * Saving needs a driver bitmap in every case; with refuses checked the agreement and shop
     * signature are not required, otherwise accepted must be checked, the agreement box ticked and
     * a shop bitmap shown.
     */
    private fun updateSaveButtonState() {
        val refused = radio_button_refuses?.isChecked == true
        val agreementOk = refused || check_box_repair_shop_agreement?.isChecked == true
        val repairShopSignOk = refused || (radio_button_accepted?.isChecked == true &&
                (image_repair_shop_signature?.drawable as? BitmapDrawable)?.bitmap != null)
        val driverSignOk = (image_driver_signature?.drawable as? BitmapDrawable)?.bitmap != null
        val enabled = agreementOk && repairShopSignOk && driverSignOk
        button_signature_save?.isEnabled = enabled
    }

    // The views of R.layout.fragment_rd_signature (layout id 2131492978), looked up in the current
    // view; null while the fragment has no view.
    private val edit_text_company_name: EditText? get() = view?.findViewById(R.id.edit_text_company_name)
    private val button_view_inspection: View? get() = view?.findViewById(R.id.button_view_inspection)
    private val image_repair_shop_signature: ImageView? get() = view?.findViewById(R.id.image_repair_shop_signature)
    private val image_driver_signature: ImageView? get() = view?.findViewById(R.id.image_driver_signature)
    private val button_signature_save: AppCompatButton? get() = view?.findViewById(R.id.button_signature_save)
    private val check_box_repair_shop_agreement: CheckBox? get() = view?.findViewById(R.id.check_box_repair_shop_agreement)
    private val radio_group_agreement_sign: RadioGroup? get() = view?.findViewById(R.id.radio_group_agreement_sign)
    private val button_back: View? get() = view?.findViewById(R.id.button_back)
    private val radio_button_refuses: AppCompatRadioButton? get() = view?.findViewById(R.id.radio_button_refuses)
    private val radio_button_accepted: AppCompatRadioButton? get() = view?.findViewById(R.id.radio_button_accepted)
    private val text_detail_customer_agreement: TextView? get() = view?.findViewById(R.id.text_detail_customer_agreement)
    private val text_title_company_name: TextView? get() = view?.findViewById(R.id.text_title_company_name)
}
