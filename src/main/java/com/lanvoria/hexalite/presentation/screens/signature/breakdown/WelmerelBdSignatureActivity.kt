/*
 * Hosts the breakdown signature flow in one container, passing the case id and OEM flag it gets as
 * intent extras into WelmerelBdSignatureFragment.
 */
package com.lanvoria.hexalite.presentation.screens.signature.breakdown

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class WelmerelBdSignatureActivity : BaseActivity() {
    //================================================================================
    // Lifecycle
    //================================================================================
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_welmerel_bd_signature)

        setTitle(getString(R.string.welmerel_signature_title))

        // Missing extras fall back to -1 and false. These defaults are passed to the fragment
        // unchanged.
        val caseId = intent?.getIntExtra(EXTRA_CASE_ID, -1) ?: -1
        val isOemCase = intent?.getBooleanExtra(EXTRA_IS_OEM_CASE, false) ?: false
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            replaceFragment(
                WelmerelBdSignatureFragment.newInstance(caseId, isOemCase),
                R.id.fl_container
            )
        }
    }

    companion object {
        const val EXTRA_CASE_ID = "EXTRA_CASE_ID"
        const val EXTRA_IS_OEM_CASE = "EXTRA_IS_OEM_CASE"

        @JvmStatic
        fun newIntent(context: Context, caseId: Int, isOemCase: Boolean): Intent {
            val intent = Intent(context, WelmerelBdSignatureActivity::class.java)
            intent.putExtra(EXTRA_CASE_ID, caseId)
            intent.putExtra(EXTRA_IS_OEM_CASE, isOemCase)
            return intent
        }
    }
}
