/*
 * Hosts the inspection fragment. It reads the case id, OEM flag and read-only flag from the intent
 * that createIntent builds and passes them to the fragment.
 */
package com.lanvoria.hexalite.presentation.screens.welmerel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class WelmerelVehicleInspectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inspection)
        title = getString(R.string.menu_inspection)

        // A missing intent or extra gives caseId -1 and false for both flags. The key strings must
        // match those written in createIntent.
        val caseId = intent?.getIntExtra("EXTRA_CASE_ID", -1) ?: -1
        val isOemCase = intent?.getBooleanExtra("EXTRA_IS_OEM_CASE", false) ?: false
        val isReadOnlyMode = intent?.getBooleanExtra(EXTRA_READ_ONLY_MODE, false) ?: false

        replaceFragment(
            WelmerelInspectionFragment.newInstance(
                caseID = caseId,
                isOemCase = isOemCase,
                isReadOnlyMode = isReadOnlyMode
            ),
            R.id.content_frame
        )
    }



    companion object {
        const val EXTRA_READ_ONLY_MODE = "EXTRA_READ_ONLY_MODE"
        /**
         * The case id and OEM keys are literals repeated in onCreate, so renaming one here without
         * the other makes onCreate fall back to its defaults.
         */
        fun createIntent(
            context: Context,
            caseID: Int,
            isOemCase: Boolean,
            isReadOnlyMode: Boolean
        ): Intent {
            val intent = Intent(context, WelmerelVehicleInspectionActivity::class.java).apply {
                putExtra("EXTRA_CASE_ID", caseID)
                putExtra("EXTRA_IS_OEM_CASE", isOemCase)
                putExtra(EXTRA_READ_ONLY_MODE, isReadOnlyMode)
            }
            return intent
        }
    }
}
