/*
 * Collects a handwritten signature for one case and stores it, with a read-only agreement shown
 * above the pad when a URL is given. Arguments written by newInstance are read back in onCreate,
 * so the view setup in onViewCreated and the save handler see the case id, marker type string,
 * agreement URL and watermark flag. On save, the SignatureView bitmap becomes a Base64 string, or
 * null for an empty pad, and goes to the activity-scoped SignViewModel under the marker whose
 * toString() matches the type string. The host activity then finishes with RESULT_OK, while cancel
 * only finishes it.
 */
package com.lanvoria.hexalite.presentation.screens.sign

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.activityViewModels
import app.livedata.util.encodeBitmapToBase64
import app.model.result.Choice
import app.model.result.Outcome
import com.peldetra.hexalitepa.R
import com.lanvoria.hexalite.presentation.commons.BaseFragment
import com.lanvoria.hexalite.presentation.components.SignatureView
import com.lanvoria.hexalite.presentation.screens.agreement.AgreementFragment

class SignFragment : BaseFragment() {

    /**
     * Defaults to 0 when no argument was supplied; the other fields likewise fall back to null or
     * false.
     */
    private var caseId: Int = 0
    private var typeStr : String? = null
    private var url: String? = null
    private var enableWatermark: Boolean = false
    /**
     * Scoped to the host activity, so the store it holds lives as long as the activity rather than
     * this fragment.
     */
    private val viewModel : SignViewModel by activityViewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        caseId = arguments?.getInt(ARGS_CASE_ID, 0) ?: 0
        typeStr = arguments?.getString(ARGS_TYPE_STRING_FORMAT)
        url = arguments?.getString(ARGS_AGREEMENT_URL, null)
        enableWatermark = arguments?.getBoolean(ARGS_ENABLE_WATERMARK, false) ?: false
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupButtons()
        showAgreement(url)
        // The watermark flag from the arguments is pushed to the pad here; a missing view makes
        // this a silent no-op.
        this.view?.findViewById<SignatureView>(R.id.signature_view)?.setWatermarkEnabled(enableWatermark)
    }

    private fun setupButtons() {
        view?.findViewById<AppCompatButton>(R.id.button_save)?.setOnClickListener(this::onSaveClicked)
        view?.findViewById<AppCompatButton>(R.id.button_cancel)?.setOnClickListener(this::onCancelClicked)
    }

    private fun onSaveClicked(view : View) {
        // Encodes the current pad bitmap to Base64; the chain yields null if the view is absent.
        val signature = this.view?.findViewById<SignatureView>(R.id.signature_view)?.getSignatureBitmap()?.encodeBitmapToBase64()
        val signatureView = this.view?.findViewById<SignatureView>(R.id.signature_view)
        // An empty pad maps to null, so a blank signature is saved as no value; a missing view
        // also yields null.
        val finalSignatureVal : String? = signatureView?.let {
            if(it.isEmpty()) {
                null
            } else {
                signature
            }
        }
        // The result is set and the activity finished right after the save call is handed to the
        // ViewModel.
        saveSignature(caseId,typeStr, finalSignatureVal)
        activity?.setResult(Activity.RESULT_OK)
        activity?.finish()
    }
    private fun onCancelClicked(view: View) {
        activity?.finish()
    }
    private fun saveSignature(caseId: Int, type: String?, signature: String?) {
        // The type string must equal toString() of one of the four markers; a null or unmatched
        // string falls to the empty else branch and nothing is stored.
        when(type) {
            Outcome.Success.toString() -> {
                viewModel.saveSignature(caseId, Outcome.Success, signature)
            }
            Outcome.Failure.toString() -> {
                viewModel.saveSignature(caseId, Outcome.Failure, signature)
            }
            Choice.Decline.toString() -> {
                viewModel.saveSignature(caseId, Choice.Decline, signature)
            }
            Choice.Accept.toString() -> {
                viewModel.saveSignature(caseId, Choice.Accept, signature)
            }
            else -> {

            }
        }
    }
    private fun showAgreement(url : String?) {
        if(url != null) {
            // The agreement fragment goes through childFragmentManager rather than
            // parentFragmentManager, so it sits inside this fragment rather than beside it.
            childFragmentManager.beginTransaction().replace(
                R.id.container_agreement_screen,
                AgreementFragment.newInstance(url, readOnly = true)
            )
                .commit()
        } else {
            // hide the agreement container and move the guideline to the top
            val agreementScreenFragView = view?.findViewById<FragmentContainerView>(R.id.container_agreement_screen)
            agreementScreenFragView?.visibility = View.GONE
            val guideLine = view?.findViewById<Guideline>(R.id.line_separate_content)
            guideLine?.setGuidelinePercent(0f)
        }

    }
    companion object {
        private const val ARGS_CASE_ID = "ARGS_CASE_ID"
        private const val ARGS_TYPE_STRING_FORMAT = "ARGS_TYPE_STRING_FORMAT"
        private const val ARGS_AGREEMENT_URL = "ARGS_AGREEMENT_URL"
        private const val ARGS_ENABLE_WATERMARK = "ARGS_ENABLE_WATERMARK"

        /**
         * Each key written here is read back in onCreate, so renaming one without the other leaves
         * that field at its default. WelmerelSignActivity calls this with values taken from its
         * intent extras.
         */
        fun newInstance(caseId: Int, type: String?, url: String?, enableWatermark: Boolean): Fragment {
            val fragment = SignFragment()
            val bundle = Bundle()
            bundle.putInt(ARGS_CASE_ID, caseId)
            bundle.putString(ARGS_TYPE_STRING_FORMAT, type)
            bundle.putString(ARGS_AGREEMENT_URL, url)
            bundle.putBoolean(ARGS_ENABLE_WATERMARK, enableWatermark)
            fragment.arguments = bundle
            return fragment
        }
    }
}
