package com.peldetra.hexalitepa.ui.centerservice;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.peldetra.hexalitepa.R;

/**
 * Base of the service-centre tab pages. The host calls refreshContent when its pages must reload,
 * for example when it is brought back to the front by a push.
 */
public abstract class TabPageFragment extends Fragment {
    protected abstract void refreshContent();

    /**
     * Null while the page is detached.
     */
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Runs after a page has started another screen. Skipped when the fragment is detached, as
     * there is no activity to animate.
     */
    protected void afterNavigation() {
        if (getActivity() != null)
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }
}
