/*
 * Hosts the profile-step fragment under a custom action bar bound to ActionBarManager. Fragments
 * report through showResult. "TRUCK_LIST" pushes a truck list onto the back stack, and
 * "TRUCK_COMPLETE" opens ContentActivity. A truck picked in the list arrives as an EventBus
 * TruckInfo event while the activity is resumed, because BaseActivity registers it then. The plate
 * goes to the profile fragment and the list is popped.
 */
package com.peldetra.hexalitepa.baseui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.data.TruckInfo;
import com.peldetra.hexalitepa.features.trucklist.TruckListFragment;
import com.peldetra.hexalitepa.ui.home.ContentActivity;
import com.peldetra.hexalitepa.view.actionbar.ActionBarManager;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

import org.greenrobot.eventbus.Subscribe;

public class ProfileStepActivity extends BaseActivity implements ContentView, ActionBarManager.ActionBarListener {
    private ActionBarManager actionBarEventHandler;
    ActionBar actionBar;
    private ProfileStepFragment myProfileFragment;
    private TruckInfoVO selected;
    private TruckInfoVO mTruckInfoVO;

    /**
     * The count is read again on each pass. Flag 1 is POP_BACK_STACK_INCLUSIVE, so each entry is
     * popped along with those above it. Pops run asynchronously, and any exception is printed
     * rather than thrown.
     */
    private void popAllFragments() {
        try {
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                int id = getSupportFragmentManager().getBackStackEntryAt(i).getId();
                getSupportFragmentManager().popBackStack(id, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this screen with the given login name, password and push flag, then finishes the
     * calling activity after the fade transition. Either credential may be null.
     */
    public static void startProfileStep(Activity from, String loginName, String password, boolean openFromPushNotificationCenter) {
        Intent intent = new Intent(from, ProfileStepActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.peldetra.hexalite.enpoint.common.KEY_USERNMAE", loginName);
        intent.putExtra("com.peldetra.hexlaitepa.common.KEY_PASSWORD", password);
        intent.putExtra("openFromPushNotificationCenter", openFromPushNotificationCenter);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.forward_fade_in, R.anim.forward_fade_out);
        from.finish();
    }

    @Override
    public void onBackClicked() {
        // Pops one entry only when one exists. With an empty stack, nothing happens.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void showResult(boolean success, BaseFragment fragment, String act) {
        // Only results from ProfileStepFragment are acted on. The action is matched
        // case-insensitively, and other values are ignored.
        if (fragment instanceof ProfileStepFragment) {
            if (actionBar != null) {
                actionBar.show();
            }
            if (act.equalsIgnoreCase("TRUCK_LIST")) {
                BaseFragment truckListFragment = new TruckListFragment();
                // The truck list shares this activity's custom action bar view and reports back
                // through the truck-allocation operation.
                truckListFragment.setActionBarView(actionBar.getCustomView());
                truckListFragment.attachOperationCallback(this, OperationName.DO_TRUCK_ALLOCATIONS);
                // addToBackStack lets onBackClicked, and selectedTruck through it, return to the
                // profile fragment.
                getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content, truckListFragment).commitAllowingStateLoss();
            } else if (act.equalsIgnoreCase("TRUCK_COMPLETE")) {
                // The push-center flag from the launch intent is forwarded to ContentActivity,
                // defaulting to false.
                boolean openFromPushNotificationCenter = getIntent() != null ? getIntent().getBooleanExtra("openFromPushNotificationCenter", false) : false;
                Intent intent = new Intent(this, ContentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("openFromPushNotificationCenter", openFromPushNotificationCenter);
                startActivity(intent);
                finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(getCurrentFocus()
                    .getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showTruckInfo(TruckInfoVO truck) {
        // Only stores the truck, and nothing else is updated here.
        mTruckInfoVO = truck;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_step);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            @SuppressLint("InflateParams")
            View actionBarView = getLayoutInflater().inflate(R.layout.menu_fragment_layout, null);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actionBar.setCustomView(actionBarView, params);
            actionBar.show();
            actionBarEventHandler = ActionBarManager.getInstance(this);
            actionBarEventHandler.bind(actionBar.getCustomView(), this);
        }
        // The fragment is added only on first creation. After recreation the restored fragment is
        // not stored in the field, so selectedTruck then only pops the back stack.
        if ((savedInstanceState == null)) {
            myProfileFragment = new ProfileStepFragment();
            myProfileFragment.attachOperationCallback(this, OperationName.DO_UPDATE_PROFILE);
            getSupportFragmentManager().beginTransaction().add(R.id.content, myProfileFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the handler and clears the fragment back stack before the base teardown. Errors
        // are printed so super.onDestroy still runs.
        try {
            actionBarEventHandler = null;
            popAllFragments();
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionBar currentActionBar = getSupportActionBar();
        if (currentActionBar != null) {
            // Rebinds on every resume, so the action bar handler points at this activity again
            // after another screen has used it.
            actionBarEventHandler = ActionBarManager.getInstance(this);
            actionBarEventHandler.bind(currentActionBar.getCustomView(), this);
        }
    }

    @Subscribe
    public void selectedTruck(TruckInfo truck) {
        if (myProfileFragment != null) {
            myProfileFragment.onPlateSelected(truck);
        }
        onBackClicked();
    }
}
