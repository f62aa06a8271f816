/*
 * Hosts NewContactFragment in a full-screen layout, passes along the requester phone extra, and
 * plays the back transition on leaving.
 */
package com.peldetra.hexalitepa.ui.contact;

import android.os.Bundle;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;

public class NewContactActivity extends BaseActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //apply transition
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_fragment);

        // The fragment is added only when the requester phone extra is present; otherwise the
        // container stays empty.
        if (getIntent().hasExtra(NewContactFragment.TAG_REQUESTER_PHONE)) {
            replaceFragmentSlide(NewContactFragment.newInstance(
                    getIntent().getStringExtra(NewContactFragment.TAG_REQUESTER_PHONE)
            ));
        }

        TextView tv = findViewById(2131297267);
        // The title view may be absent from the layout, hence the null check.
        if (tv != null) {
            tv.setText(getString(R.string.title_activity_contact));
        }
    }
}
