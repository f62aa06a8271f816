/*
 * Shows a case summary and, below it, the case's vehicle inspection. newInstance stores the case
 * id, the OEM flag and two visibility flags in the arguments, and onCreate reads them back.
 * onViewCreated hides whichever block is switched off and fills the summary from the case stored
 * on the device. On first creation only, it puts a read-only WelmerelInspectionFragment for the
 * same case into the inspection container.
 */
package com.lanvoria.hexalite.presentation.screens.welmerel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.util.IncidentCaseUtils
import com.lanvoria.hexalite.presentation.commons.BaseFragment

/**
 * The case summary shown above the signatures: the case's number, type, category, fault and
 * status, and below it the submitted vehicle inspection, read-only.
 */
class WelmerelFragment : BaseFragment() {

    companion object {
        private const val ARGS_CASE_ID = "ARGS_CASE_ID"
        private const val ARGS_IS_OEM_CASE = "ARGS_IS_OEM_CASE"
        private const val ARGS_SHOW_CASE_SUMMARY = "ARGS_SHOW_CASE_SUMMARY"
        private const val ARGS_SHOW_INSPECTION = "ARGS_SHOW_INSPECTION"

        /**
         * Settings reach the fragment only through these arguments; created without them, it shows
         * both blocks for case -1.
         */
        fun newInstance(
            caseId: Int,
            isOemCase: Boolean,
            showCaseSummary: Boolean,
            showInspection: Boolean
        ): Fragment {
            return WelmerelFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_CASE_ID, caseId)
                    putBoolean(ARGS_IS_OEM_CASE, isOemCase)
                    putBoolean(ARGS_SHOW_CASE_SUMMARY, showCaseSummary)
                    putBoolean(ARGS_SHOW_INSPECTION, showInspection)
                }
            }
        }
    }

    private var caseId: Int = -1
    private var isOem: Boolean = false
    private var showCaseSummary: Boolean = true
    private var showInspection: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The defaults match the field initialisers, so a missing key changes nothing.
        caseId = arguments?.getInt(ARGS_CASE_ID, -1) ?: -1
        isOem = arguments?.getBoolean(ARGS_IS_OEM_CASE, false) ?: false
        showCaseSummary = arguments?.getBoolean(ARGS_SHOW_CASE_SUMMARY, true) ?: true
        showInspection = arguments?.getBoolean(ARGS_SHOW_INSPECTION, true) ?: true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_welmerel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // GONE rather than INVISIBLE, so a switched-off block takes no space; a layout without the
        // view is skipped by the null-safe call.
        view.findViewById<View>(R.id.layout_welmerel)?.visibility = if (showCaseSummary) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.container_inspection_screen)?.visibility = if (showInspection) View.VISIBLE else View.GONE
        if (showCaseSummary) {
            bindCaseSummary(view)
        }
        // The inspection is added once; after recreation the child fragment manager restores it.
        if (showInspection && savedInstanceState == null) {
            // replace keeps at most one inspection fragment in the container; its third argument
            // puts it in read-only mode.
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.container_inspection_screen,
                    WelmerelInspectionFragment.newInstance(caseId, isOem, true)
                )
                .commit()
        }
    }

    /** A case that is not stored on this device leaves the details empty. */
    private fun bindCaseSummary(view: View) {
        // The lookup may give null; then each field falls back to an empty string through orEmpty.
        val incidentCase = IncidentCaseUtils.findIncidentCaseById(requireContext(), caseId)
        view.findViewById<TextView>(R.id.text_case_number_detail)?.text = incidentCase?.externalRequestId2.orEmpty()
        view.findViewById<TextView>(R.id.text_type_detail)?.text = incidentCase?.caseType.orEmpty()
        // productType is shown through its toString; null gives an empty text.
        view.findViewById<TextView>(R.id.text_case_category_detail)?.text = incidentCase?.productType?.toString().orEmpty()
        view.findViewById<TextView>(R.id.text_fault_detail)?.text = incidentCase?.faultTypeActualName.orEmpty()
        view.findViewById<TextView>(R.id.text_status_detail)?.text = incidentCase?.textCaseStatus.orEmpty()
    }
}
