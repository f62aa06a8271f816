/*
 * Hosts QrRdFragment: createIntent puts the case id and external request id into extras under the
 * fragment's keys. onCreate reads them back and passes them to newInstance, showing the fragment
 * in container_view.
 */
package com.lanvoria.hexalite.presentation.screens.qr.rdvariant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class QrWelmerelRdActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            caseId: Int,
            externalRequestId2: String
        ): Intent {
            return Intent(context, QrWelmerelRdActivity::class.java).apply {
                putExtra(QrRdFragment.KEY_CASE_ID, caseId)
                putExtra(QrRdFragment.KEY_EXTERNAL_REQUESTID2, externalRequestId2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qr_welmerel_rd)
        title = getString(R.string.qr_rd_actionbar_title)

        // Absent extras fall back to 0 and an empty string, matching the fragment's own defaults.
        val caseId = intent?.getIntExtra(QrRdFragment.KEY_CASE_ID, 0) ?: 0
        val externalRequestId2 = intent?.getStringExtra(QrRdFragment.KEY_EXTERNAL_REQUESTID2) ?: ""

        replaceFragment(
            QrRdFragment.newInstance(
                caseId,
                externalRequestId2
            ), R.id.container_view
        )
    }
}
