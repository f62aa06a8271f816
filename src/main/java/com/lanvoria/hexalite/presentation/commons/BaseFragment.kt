package com.lanvoria.hexalite.presentation.commons

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Base of the Kotlin screens' fragments.
 */
abstract class BaseFragment : Fragment() {

    /**
     * The activity this fragment is attached to, or null once it is detached.
     */
    fun hostActivity(): Activity? = activity
}
