/*
 * Shows the rollback screen: it reads an APK URL from the launch intent and passes a
 * RollbackFragment built from it to replaceFragment.
 */
package com.lanvoria.hexalite.presentation.screens.rollback

import android.os.Bundle
import com.lanvoria.hexalite.R
import com.lanvoria.hexalite.presentation.commons.HexaliteBaseActivity

class RollbackActivity : HexaliteBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rollback)

        // A missing intent or extra gives an empty string, never null.
        val urlSoftLaunchApk = intent?.getStringExtra(EXTRA_URL_SOFT_LAUNCH_APK) ?: ""
        replaceFragment(RollbackFragment.newInstance(urlSoftLaunchApk))
    }

    companion object {
        private const val EXTRA_URL_SOFT_LAUNCH_APK = "EXTRA_URL_SOFT_LAUNCH_APK"
    }
}
