/*
 * Base class for the center-service tab fragments: each subclass supplies loadData, and
 * overridePageTransition plays the shared open/close animation after an activity is started.
 */
package com.peldetra.hexalitepa.ui.centerservice;

import android.support.v4.app.Fragment;

import com.peldetra.hexalitepa.R;

public abstract class CenterBaseFragment extends Fragment {
    protected abstract void loadData();

    protected void overridePageTransition() {
        if(getActivity() != null)
            getActivity().overridePendingTransition(R.anim.open_next, R.anim.close_main);
    }
}
