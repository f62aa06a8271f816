/*
 * Hosts QrBdFragment: createIntent stores the case id and external request id as extras under the
 * fragment's own keys. onCreate reads them back and hands them to newInstance, placing the
 * fragment in container_view.
 */
package com.lanvoria.hexalite.presentation.screens.qr.bdvariant

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class QrWelmerelBdActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun createIntent(
            context: Context,
            caseId: Int,
            externalRequestId2: String
        ): Intent {
            return Intent(context, QrWelmerelBdActivity::class.java).apply {
                putExtra(QrBdFragment.KEY_CASE_ID, caseId)
                putExtra(QrBdFragment.KEY_EXTERNAL_REQUESTID2, externalRequestId2)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qr_welmerel_bd)
        title = getString(R.string.qr_bd_activity_title)

        // Missing extras become 0 and an empty string, the same defaults the fragment uses.
        val caseId = intent?.getIntExtra(QrBdFragment.KEY_CASE_ID, 0) ?: 0
        val externalRequestId2 = intent?.getStringExtra(QrBdFragment.KEY_EXTERNAL_REQUESTID2) ?: ""

        replaceFragment(
            QrBdFragment.newInstance(
                caseId,
                externalRequestId2
            ), R.id.container_view
        )
    }
}
