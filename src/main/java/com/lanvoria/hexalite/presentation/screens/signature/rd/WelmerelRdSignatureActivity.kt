/*
 * Reads the case id (default -1) and the OEM flag from the intent extras. It then places a
 * RepairSignatureFragment built from them into the container view.
 */
package com.lanvoria.hexalite.presentation.screens.signature.rd

import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class WelmerelRdSignatureActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(2131492906)
        title = getString(2131820776)

        val caseId: Int = intent?.getIntExtra("EXTRA_CASE_ID", -1) ?: -1
        val isOemCase = intent?.getBooleanExtra("EXTRA_IS_OEM_CASE", false) ?: false

        replaceFragment(RepairSignatureFragment.newInstance(caseId, isOemCase), R.id.container)
    }
}
