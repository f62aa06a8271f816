/*
 * Hosts the fault selection flow. onCreate inflates the layout, sets up the custom toolbar, picks
 * the active incident case (or the last stored case when none is active) and puts the first
 * FaultListFragment in frame_container on the back stack. Fragments report title changes through
 * TitleCallback, which goes into setTitle so the toolbar's title TextView follows. Toolbar and
 * device back both go through onBackPressed, which finishes the activity once only the first
 * fragment is left.
 */
package com.peldetra.hexalitepa.ui.fault;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.ActivityToolbarBinding;
import com.peldetra.hexalitepa.services.filter.ServiceCheckerImpl;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVOList;

public class FaultActivity extends BaseActivity  {
	private static final String TAG = "FaultActivity";
	ActivityToolbarBinding binding;
	ServiceCheckerImpl presenter;
	boolean ready = false;

	/**
	 * Handed to each FaultListFragment so it can change the title shown in this activity's
	 * toolbar.
	 */
	interface TitleCallback {
		void onTitleChanged(String title);
	}

	private TitleCallback interActionWithFragment = new TitleCallback() {

		@Override
		public void onTitleChanged(String title) {
			FaultActivity.this.setTitle(title);
		}
	};

	private void initToolbar() {
		setTitle(R.string.title_select_issue);
		if (getSupportActionBar() != null) {
			// The layout supplies its own Toolbar, so any default action bar is hidden to avoid
			// showing two bars.
			getSupportActionBar().hide();
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_inverse_24dp);
		toolbar.setNavigationOnClickListener(this::onToolbarNavigationClick);

		presenter = new ServiceCheckerImpl(FaultActivity.this);
	}

	private void onToolbarNavigationClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// The last fragment on the back stack closes the activity
		if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
			finish();
		} else {
			super.onBackPressed();
		}
		applyBackTransition();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_fault, null, false);
		View toolbarView = binding.getRoot();
		setContentView(toolbarView);
		initToolbar();
		IncidentCaseVOList vos = IncidentCaseHelper.getIncidentCases(this);
		IncidentCaseVO vo = IncidentCaseUtils.findActiveIncidentCase(vos);
		if (vo == null) {
			// With no active case, the last case in the stored list is the one shown.
			vo = vos.get(vos.size() - 1);
		}

		FaultListFragment fragment = FaultListFragment.newInstance(vo);
		fragment.setInteraction(interActionWithFragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.frame_container, fragment);
		// Putting the first fragment on the back stack makes the count 1 at the first level, which
		// onBackPressed uses to finish instead of leaving an empty container.
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void setTitle(int titleId) {
		super.setTitle(titleId);
		// Resolves the resource and goes through the CharSequence overload so the toolbar title
		// TextView is updated as well.
		setTitle(getString(titleId));
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		ViewGroup parent = (Toolbar) findViewById(R.id.toolbar);
		// Skips the TextView update when the current layout has no toolbar.
		if (parent != null) {
			TextView tvTitle = (TextView) parent.findViewById(R.id.toolbar_title);
			tvTitle.setText(title);
		}
	}
}
