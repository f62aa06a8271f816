/*
 * Shows the login screen: it inflates a container layout and hands a LoginFragment, built from the
 * launch intent's flag, to replaceFragment.
 */
package com.lanvoria.hexalite.presentation.screens.login

import android.os.Bundle
import com.lanvoria.hexalite.R
import com.lanvoria.hexalite.presentation.commons.HexaliteBaseActivity

class LoginActivity : HexaliteBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_parent_fragment)

        // False when the intent or extra is missing.
        val fromPushNotificationCenter =
            intent?.getBooleanExtra("openFromPushNotificationCenter", false) ?: false

        replaceFragment(LoginFragment.newInstance(fromPushNotificationCenter))
    }

    companion object {
    }
}
