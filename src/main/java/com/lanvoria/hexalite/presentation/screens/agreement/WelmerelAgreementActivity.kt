/*
 * Hosts AgreementFragment for a caller that starts it through newIntent, which packs the title,
 * URL, checked state, read-only flag and optional checkbox label into intent extras. On creation
 * the activity takes its title from the extras, passes the remaining extras into
 * AgreementFragment.newInstance and places that fragment in the agreement container. The fragment
 * sets the result under EXTRA_AGREEMENT_CHECK_RESULT and finishes the activity, so callers read
 * the accepted state from that key.
 */
package com.lanvoria.hexalite.presentation.screens.agreement

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class WelmerelAgreementActivity : BaseActivity() {

    companion object {


        private const val EXTRA_AGREEMENT_TITLE = "EXTRA_AGREEMENT_TITLE"
        private const val EXTRA_AGREEMENT_CONTENT_URL = "EXTRA_AGREEMENT_CONTENT_URL"
        private const val EXTRA_AGREEMENT_IS_CHECKED = "EXTRA_AGREEMENT_IS_CHECKED"
        private const val EXTRA_AGREEMENT_READ_ONLY = "EXTRA_AGREEMENT_READ_ONLY"
        private const val EXTRA_AGREEMENT_CHECKBOX_TEXT = "EXTRA_AGREEMENT_CHECKBOX_TEXT"


        /**
         * The input keys are private, so newIntent is the way to build a matching intent, and a
         * null label travels as a null string extra that the fragment turns into its default
         * label.
         */
        fun newIntent(
            context: Context, title: String, url: String, isChecked: Boolean,
            readOnly: Boolean, checkboxAgreementText: String?
        ) = Intent(context, WelmerelAgreementActivity::class.java).apply {

            putExtra(EXTRA_AGREEMENT_TITLE, title)
            putExtra(EXTRA_AGREEMENT_CONTENT_URL, url)
            putExtra(EXTRA_AGREEMENT_IS_CHECKED, isChecked)
            putExtra(EXTRA_AGREEMENT_READ_ONLY, readOnly)
            putExtra(EXTRA_AGREEMENT_CHECKBOX_TEXT, checkboxAgreementText)
        }


        /**
         * This key is public because the fragment writes its boolean result under it and the
         * caller reads the result back with it.
         */
        const val EXTRA_AGREEMENT_CHECK_RESULT = "EXTRA_AGREEMENT_CHECK_RESULT"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_agreement)

        applyIntentTitle()
        showAgreementFragment()
    }


    private fun applyIntentTitle() {
        // A missing title becomes an empty string.
        title = intent?.getStringExtra(EXTRA_AGREEMENT_TITLE) ?: ""
    }

    private fun showAgreementFragment() {
        // Missing extras fall back to an empty URL and false flags, which match the defaults of
        // newInstance.
        val agreementUrl = intent?.getStringExtra(EXTRA_AGREEMENT_CONTENT_URL) ?: ""
        val isChecked = intent?.getBooleanExtra(EXTRA_AGREEMENT_IS_CHECKED, false) ?: false
        val readOnly = intent?.getBooleanExtra(EXTRA_AGREEMENT_READ_ONLY, false) ?: false
        val checkboxAgreementText = intent?.getStringExtra(EXTRA_AGREEMENT_CHECKBOX_TEXT)

        // This runs on every onCreate, including recreation, and each time it builds a new
        // fragment from the intent extras.
        replaceFragment(
            AgreementFragment.newInstance(
                agreementUrl, isChecked,
                readOnly, checkboxAgreementText
            ), R.id.fragment_container_agreement
        )

    }
}
