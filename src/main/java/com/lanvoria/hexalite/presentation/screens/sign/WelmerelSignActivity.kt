/*
 * Hosts SignFragment. createIntent packs the case id, marker type string, title, agreement URL and
 * watermark flag into extras, and onCreate unpacks them, sets the screen title and forwards the
 * rest to SignFragment.newInstance.
 */
package com.lanvoria.hexalite.presentation.screens.sign

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class WelmerelSignActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welmerel_sign)

        val args = intent

        // A missing title extra leaves the title empty rather than null.
        title = args?.getStringExtra(EXTRA_SCREEN_TITLE) ?: ""

        // A missing case id defaults to 0 and a missing watermark flag to false, matching the
        // defaults SignFragment applies to its own arguments.
        val caseId = args?.getIntExtra(EXTRA_CASE_ID, 0) ?: 0
        val type = args?.getStringExtra(EXTRA_TYPE)
        val agreementUrl = args?.getStringExtra(EXTRA_AGREEMENT_URL)
        val enableWatermark = args?.getBooleanExtra(EXTRA_ENABLE_WATERMARK, false) ?: false
        val signatureFrag = SignFragment.newInstance(caseId, type, agreementUrl, enableWatermark)
        replaceFragment(signatureFrag, R.id.frame_layout_container_main)
    }

    companion object {
        private const val EXTRA_CASE_ID = "EXTRA_CASE_ID"
        private const val EXTRA_TYPE = "EXTRA_TYPE"
        private const val EXTRA_SCREEN_TITLE = "EXTRA_SCREEN_TITLE"
        private const val EXTRA_AGREEMENT_URL = "EXTRA_AGREEMENT_URL"
        private const val EXTRA_ENABLE_WATERMARK = "EXTRA_ENABLE_WATERMARK"
        /**
         * Extra keys here must match those read in onCreate; enableWatermark defaults to false so
         * callers may omit it.
         */
        fun createIntent(context: Context, caseId: Int, type:String?, title : String, agreementUrl: String?, enableWatermark: Boolean = false) : Intent {
            val intent = Intent(context, WelmerelSignActivity::class.java)
            intent.putExtra(EXTRA_CASE_ID, caseId)
            intent.putExtra(EXTRA_TYPE, type)
            intent.putExtra(EXTRA_SCREEN_TITLE, title)
            intent.putExtra(EXTRA_AGREEMENT_URL, agreementUrl)
            intent.putExtra(EXTRA_ENABLE_WATERMARK, enableWatermark)
            return intent
        }
    }
}
