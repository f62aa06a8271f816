/*
 * Runs the inspection form for one case between the view model and the views. onViewCreated wires
 * the buttons, applies read-only mode and observes four LiveData streams: loaded answers go
 * through onAnswersLoaded into showAnswers, image paths go to DamageImageAdapter, the upload
 * result goes to onSubmitResult and the loading flag drives the progress dialog. readForm rebuilds
 * a WelmerelAnswerModel from the views, with shownAnswers supplying options that have no box; Save
 * stores and uploads it, and onDestroyView stores it as a draft. answersLoaded and
 * keepRestoredForm decide whether the next answers may overwrite the views, and answersLoaded
 * survives recreation through the saved state.
 */
package com.lanvoria.hexalite.presentation.screens.welmerel

import android.app.Activity
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.data.model.AnswerOption
import app.model.WelmerelAnswerModel
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.util.MessageDialog
import com.peldetra.hexalitepa.util.ProgressDialogUtility
import com.lanvoria.hexalite.presentation.commons.BaseFragment

/**
 * The vehicle inspection form of a breakdown case: three yes/no questions, four groups of
 * checkable findings, a damage description and the case's damage photos. The answers come from
 * the stored draft or the server; Save stores them as the draft and submits them. In read-only mode
 * the answers are only shown.
 */
class WelmerelInspectionFragment : BaseFragment() {

    companion object {
        private const val ARGS_CASE_ID = "ARGS_CASE_ID"
        private const val ARGS_IS_OEM_CASE = "ARGS_IS_OEM_CASE"
        private const val ARGS_IS_READ_ONLY_MODE = "ARGS_IS_READ_ONLY_MODE"
        private const val STATE_ANSWERS_LOADED = "STATE_ANSWERS_LOADED"

        /**
         * All three settings reach the fragment only through these arguments; without them it
         * opens case -1, editable and non-OEM.
         */
        fun newInstance(caseID: Int, isOemCase: Boolean, isReadOnlyMode: Boolean): Fragment {
            return WelmerelInspectionFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARGS_CASE_ID, caseID)
                    putBoolean(ARGS_IS_OEM_CASE, isOemCase)
                    putBoolean(ARGS_IS_READ_ONLY_MODE, isReadOnlyMode)
                }
            }
        }

        /** Yes and no buttons of each single-choice question. */
        private val WINDOWS_CLOSED = R.id.radio_button_windows_closed_yes to R.id.radio_button_windows_closed_no
        private val VEHICLE_HAS_KEY = R.id.radio_button_vehicle_have_keys_yes to R.id.radio_button_vehicle_have_keys_no
        private val VEHICLE_WADING = R.id.radio_button_vehicle_is_wading_yes to R.id.radio_button_vehicle_is_wading_no

        /** The check box of each option of the multi-choice questions. */
        private val ENGINE_COMPARTMENT_BOXES = mapOf(
            R.id.check_box_vehicle_chassis_oil_spill to AnswerOption.OIL_LEAK,
            R.id.check_box_vehicle_chassis_water_leakage to AnswerOption.WATER_LEAK,
            R.id.check_box_vehicle_chassis_peculiar_smell to AnswerOption.ODOR
        )
        /**
         * Engine compartment and chassis use the same three options on different boxes, so each
         * question reads and writes only its own map.
         */
        private val CHASSIS_CONDITION_BOXES = mapOf(
            R.id.check_box_vehicle_chassis_oil_spill2 to AnswerOption.OIL_LEAK,
            R.id.check_box_vehicle_chassis_water_leakage2 to AnswerOption.WATER_LEAK,
            R.id.check_box_vehicle_chassis_peculiar_smell2 to AnswerOption.ODOR
        )
        private val EQUIPMENT_WHEEL_BOXES = mapOf(
            R.id.check_box_auxiliary_wheel to AnswerOption.ANXILIARY_WHEELS,
            R.id.check_box_universal_wheel to AnswerOption.SWIVEL_WHEELS
        )
        private val ENVIRONMENT_BOXES = mapOf(
            R.id.check_box_daytime to AnswerOption.DAY_TIME,
            R.id.check_box_at_night to AnswerOption.NIGHT_TIME,
            R.id.check_box_rainy_day to AnswerOption.RAINY,
            R.id.check_box_dirty to AnswerOption.DIRTY
        )
    }

    /**
     * Lives as long as this fragment rather than its view, and is kept across a configuration
     * change.
     */
    private val viewModel: WelmerelInspectionViewModel by viewModels()
    private var caseId: Int = -1
    private var isOem: Boolean = false
    private var isReadOnly: Boolean = false

    /**
     * The answers last shown. Options that have no box on this form (SNOWY) are kept from here when
     * the form is read back.
     */
    private var shownAnswers = WelmerelAnswerModel()
    /**
     * Made once per fragment and attached again to each new RecyclerView in onViewCreated.
     */
    private val imageAdapter = DamageImageAdapter()

    /** Whether loaded answers have reached the form. */
    private var answersLoaded = false

    /** Whether the views were restored from a loaded form and must not be overwritten by the next answers. */
    private var keepRestoredForm = false

    /**
     * Kept as a Lazy so onDestroyView can ask isInitialized and dismiss only a dialog that was
     * actually created.
     */
    private val progressDialogLazy = lazy {
        ProgressDialogUtility.createProgressDialogById(context, R.string.common_waiting_message)
    }
    private val progressDialog by progressDialogLazy

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        caseId = arguments?.getInt(ARGS_CASE_ID, -1) ?: -1
        isOem = arguments?.getBoolean(ARGS_IS_OEM_CASE, false) ?: false
        isReadOnly = arguments?.getBoolean(ARGS_IS_READ_ONLY_MODE, false) ?: false
        shownAnswers = WelmerelAnswerModel(caseId = caseId)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_welmerel_inspection, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // On recreation the views get back their own saved state after onViewCreated. So when
        // answers had already been loaded, keepRestoredForm stops the next delivered answers from
        // overwriting what the user changed, and the draft is not loaded again.
        if (savedInstanceState != null) answersLoaded = savedInstanceState.getBoolean(STATE_ANSWERS_LOADED, false)
        keepRestoredForm = savedInstanceState != null && answersLoaded
        view.findViewById<RecyclerView>(R.id.recycler_view_damage_detail)?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = imageAdapter
        }
        view.findViewById<View>(R.id.button_save)?.setOnClickListener { onSaveClicked() }
        view.findViewById<View>(R.id.button_cancel)?.setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.button_back)?.setOnClickListener { activity?.finish() }
        // Run here, after the view exists, because applyReadOnlyMode reads the fragment's view and
        // does nothing without it.
        applyReadOnlyMode()

        // Bound to the view's lifecycle, so the observers go away with this view and are added
        // anew for the next one.
        viewModel.answersLiveData.observe(viewLifecycleOwner) { onAnswersLoaded(it) }
        viewModel.imageDamageDetailsLiveData.observe(viewLifecycleOwner) { imageAdapter.setItems(it) }
        viewModel.answerToServerLiveData.observe(viewLifecycleOwner) { onSubmitResult(it) }
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { onLoadingChanged(it) }

        // The stored draft is read first; the server is asked only when there is none.
        if (!keepRestoredForm) viewModel.loadDamageDetails(requireContext(), caseId, true)
        // The photo list is requested for every new view, including when the restored form skips
        // loading the answers.
        viewModel.updateImageDamageDetails(caseId, isOem)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the flag is saved; the checked boxes, buttons and text come back through the views'
        // own saved state.
        outState.putBoolean(STATE_ANSWERS_LOADED, answersLoaded)
    }

    override fun onDestroyView() {
        // Runs while the views can still be read, so an unfinished form is kept as the draft.
        if (!isReadOnly && answersLoaded) {
            // Skipped in read-only mode and before answers arrive, when the untouched empty form
            // would replace the stored draft.
            viewModel.saveAnswers(readForm())
        }
        if (progressDialogLazy.isInitialized()) progressDialog.dismiss()
        super.onDestroyView()
    }

    private fun onAnswersLoaded(answers: WelmerelAnswerModel?) {
        // Set first, so even a restored form that skips these answers is saved as a draft when the
        // view goes, and is reported as loaded on the next recreation.
        answersLoaded = true
        if (keepRestoredForm) {
            keepRestoredForm = false
            // The restored views are kept, but shownAnswers still takes the new answers so their
            // box-less options survive the next readForm.
            shownAnswers = answers ?: WelmerelAnswerModel(caseId = caseId)
            return
        }
        // Nothing stored and nothing on the server: an empty form for this case.
        showAnswers(answers ?: WelmerelAnswerModel(caseId = caseId))
    }

    private fun onSaveClicked() {
        val answers = readForm()
        // saveAnswers runs before the upload, so the answers are stored whatever the upload's
        // outcome, which comes back through answerToServerLiveData into onSubmitResult.
        viewModel.saveAnswers(answers)
        viewModel.uploadAnswers(requireContext(), answers)
    }

    private fun onSubmitResult(success: Boolean) {
        if (success) {
            // RESULT_OK reports success to the calling activity. Finishing also runs
            // onDestroyView, which stores the form once more as the draft.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        } else {
            MessageDialog.showMessage(
                requireContext(),
                MessageDialog.MessageType.ERROR,
                getString(R.string.message_server_error)
            )
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            // Checked so a repeated true does not call show again.
            if (!progressDialog.isShowing) progressDialog.show()
        } else {
            progressDialog.dismiss()
        }
    }

    private fun applyReadOnlyMode() {
        val root = view ?: return
        root.findViewById<Group>(R.id.group_full_control)?.visibility = if (isReadOnly) View.GONE else View.VISIBLE
        root.findViewById<Group>(R.id.group_read_only)?.visibility = if (isReadOnly) View.VISIBLE else View.GONE
        if (isReadOnly) {
            // Six radio buttons, twelve check boxes and the description field are disabled, so the
            // answers stay visible but cannot be changed.
            val inputs = listOf(WINDOWS_CLOSED, VEHICLE_HAS_KEY, VEHICLE_WADING).flatMap { listOf(it.first, it.second) } +
                    ENGINE_COMPARTMENT_BOXES.keys + CHASSIS_CONDITION_BOXES.keys +
                    EQUIPMENT_WHEEL_BOXES.keys + ENVIRONMENT_BOXES.keys + R.id.edit_text_damage_description
            inputs.forEach { root.findViewById<View>(it)?.isEnabled = false }
        }
    }

    private fun showAnswers(answers: WelmerelAnswerModel) {
        // Stored first, so readForm later keeps the box-less options of exactly these answers.
        shownAnswers = answers
        showSingleChoice(WINDOWS_CLOSED, answers.windowsClosed)
        showSingleChoice(VEHICLE_HAS_KEY, answers.vehicleHasKey)
        showSingleChoice(VEHICLE_WADING, answers.vehicleWading)
        showMultiChoice(ENGINE_COMPARTMENT_BOXES, answers.engineCompartments)
        showMultiChoice(CHASSIS_CONDITION_BOXES, answers.chassisConditions)
        showMultiChoice(EQUIPMENT_WHEEL_BOXES, answers.vehicleEquipmentWheels)
        showMultiChoice(ENVIRONMENT_BOXES, answers.vehicleEnvironments)
        view?.findViewById<EditText>(R.id.edit_text_damage_description)?.setText(answers.comment)
    }

    private fun readForm(): WelmerelAnswerModel {
        // The description falls back to an empty string when the field is missing.
        return WelmerelAnswerModel(
            caseId = caseId,
            windowsClosed = readSingleChoice(WINDOWS_CLOSED),
            vehicleHasKey = readSingleChoice(VEHICLE_HAS_KEY),
            vehicleWading = readSingleChoice(VEHICLE_WADING),
            engineCompartments = readMultiChoice(ENGINE_COMPARTMENT_BOXES, shownAnswers.engineCompartments),
            chassisConditions = readMultiChoice(CHASSIS_CONDITION_BOXES, shownAnswers.chassisConditions),
            vehicleEquipmentWheels = readMultiChoice(EQUIPMENT_WHEEL_BOXES, shownAnswers.vehicleEquipmentWheels),
            vehicleEnvironments = readMultiChoice(ENVIRONMENT_BOXES, shownAnswers.vehicleEnvironments),
            comment = view?.findViewById<EditText>(R.id.edit_text_damage_description)?.text?.toString() ?: ""
        )
    }

    private fun showSingleChoice(buttons: Pair<Int, Int>, answer: AnswerOption) {
        // NONE, or any answer other than YES and NO, leaves both buttons unchecked.
        view?.findViewById<RadioButton>(buttons.first)?.isChecked = answer == AnswerOption.YES
        view?.findViewById<RadioButton>(buttons.second)?.isChecked = answer == AnswerOption.NO
    }

    /** NONE while neither button is checked. */
    private fun readSingleChoice(buttons: Pair<Int, Int>): AnswerOption = when {
        // YES is tested first, so it wins if both buttons are checked.
        view?.findViewById<RadioButton>(buttons.first)?.isChecked == true -> AnswerOption.YES
        view?.findViewById<RadioButton>(buttons.second)?.isChecked == true -> AnswerOption.NO
        else -> AnswerOption.NONE
    }

    private fun showMultiChoice(boxes: Map<Int, AnswerOption>, answers: List<AnswerOption>) {
        // Each box is checked exactly when its option is in the answers; options without a box are
        // not shown here.
        boxes.forEach { (id, option) -> view?.findViewById<CheckBox>(id)?.isChecked = option in answers }
    }

    /** The checked options in box order, after the shown options that have no box here. */
    private fun readMultiChoice(boxes: Map<Int, AnswerOption>, shown: List<AnswerOption>): List<AnswerOption> {
        // Take shown [SNOWY, RAINY, NONE] with the environment boxes. RAINY is dropped because its
        // box decides it, and NONE is dropped, leaving [SNOWY]. With the daytime and rainy boxes
        // checked, the result is [SNOWY, DAY_TIME, RAINY], since mapOf keeps insertion order.
        val withoutBox = shown.filter { it !in boxes.values && it != AnswerOption.NONE }
        val checked = boxes.filter { (id, _) -> view?.findViewById<CheckBox>(id)?.isChecked == true }.values
        return withoutBox + checked
    }

    /** The damage photos of the case, as thumbnails read from their files. */
    private class DamageImageAdapter : RecyclerView.Adapter<DamageImageAdapter.Holder>() {

        private var paths: List<String> = emptyList()

        fun setItems(items: List<String>?) {
            // A null list empties the thumbnails.
            paths = items ?: emptyList()
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_damage_detail, parent, false)
            return Holder(itemView)
        }

        override fun onBindViewHolder(holder: Holder, position: Int) {
            // Decoded on each bind on the calling thread; a file that cannot be read gives null,
            // which leaves the ImageView empty.
            holder.image?.setImageBitmap(decodeThumbnail(paths[position]))
        }

        override fun getItemCount(): Int = paths.size

        /** Read at a power-of-two reduction that keeps the longer side near 512 px. */
        private fun decodeThumbnail(path: String) = try {
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            // Only the size is read here; inJustDecodeBounds fills outWidth and outHeight without
            // decoding pixels.
            BitmapFactory.decodeFile(path, bounds)
            var sampleSize = 1
            // For a 4000 x 3000 photo, 4000/2 = 2000 and 4000/4 = 1000 are at least 512, but
            // 4000/8 = 500 is not. So sampleSize ends at 4 and the thumbnail is about 1000 x 750.
            while (maxOf(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= 512) {
                sampleSize *= 2
            }
            BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sampleSize })
        } catch (e: Exception) {
            null
        }

        class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            /**
             * Nullable, so a layout without the image view simply shows nothing.
             */
            val image: ImageView? = itemView.findViewById(R.id.image_damage_detail)
        }
    }
}
