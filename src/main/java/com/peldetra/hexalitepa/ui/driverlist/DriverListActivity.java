/*
 * Shows one case's drivers in a two-page pager, with a list tab and a map tab, and lets the user
 * accept or refuse that case. onCreate reads the intent extras into fields, wires the buttons,
 * then calls setupViews, whose adapter builds fragments from those fields. Accept either posts
 * acceptCase at once or, for scheduled categories, opens a reminder bottom sheet whose confirm
 * posts acceptCaseWithOptions. Both paths share the one callback wrapper and the acceptCaseCall
 * field that onDestroy cancels. Refuse goes through the RejectPresenter, which gets this activity
 * as its view, and an OK result from the reject screen is passed back before this activity
 * finishes.
 */
package com.peldetra.hexalitepa.ui.driverlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.DriverListBinding;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.centerservice.dispatchlist.DriverResponseStatus;
import com.peldetra.hexalitepa.ui.driverlist.assign.DriverListFragment;
import com.peldetra.hexalitepa.ui.driverlist.presenter.DriverMapFragment;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.ReminderRequest;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseArgs;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseService;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class DriverListActivity extends BaseActivity implements DriverListView, DriverMapFragment.DriverMapListener,
        DriverListFragment.DriverListListener {
    /**
     * Intent keys read in onCreate. EXTRA_BOOL_REASSIGN is tested only for presence, so any value,
     * even false, turns on reassign mode.
     */
    public static final String EXTRA_CASE_ID = "EXTRA_CASE_ID";
    public static final String EXTRA_CASE_CATEGORY = "EXTRA_CASE_CATEGORY";
    public static final String EXTRA_CASE_STATUS = "EXTRA_CASE_STATUS";
    public static final String EXTRA_ASSIGNED_DRIVER_ID = "EXTRA_ASSIGNED_DRIVER_ID";
    public static final String EXTRA_BOOL_REASSIGN = "EXTRA_BOOL_REASSIGN";
    DriverListBinding binding;
    /**
     * Request code for RejectCaseActivity, matched in onActivityResult to tell its result apart.
     */
    private static final int REQ_REJECT_CASE = 10001;
    /**
     * Holds the most recent accept request so onDestroy can cancel it. Each accept, plain or
     * timed, overwrites it.
     */
    Call<ResponseBody> acceptCaseCall;
    /**
     * One wrapper is reused for every accept request. setCallback swaps in the listener for the
     * current path just before enqueue, so only the last listener set receives the response.
     */
    CallbackWrapper<ResponseBody> callback;
    /**
     * Lowercased in onCreate. The empty default matches none of the scheduled categories, so
     * accept then posts directly.
     */
    String caseCategory = "";

    private ViewPager mViewPager;
    private ProgressDialog mProgressDialog;
    private RejectPresenter mReasonListContractAction;
    private boolean reAssignCase;

    private SectionsPagerAdapter mSectionsPagerAdapter;
    private String caseStatus;

    /**
     * Stays 0 when EXTRA_CASE_ID is absent, and that 0 is still sent as the case id.
     */
    int mCaseId = 0;
    private int mAssignedDriver = 0;
    /**
     * Filled in place with clear and addAll, so this field always refers to the same list object.
     * getItem copies it into the map fragment's arguments only when it is non-empty.
     */
    private ArrayList<DriverViewModel> mDriverList = new ArrayList<>();

    /**
     * Creates the dialog once. Later calls keep the existing one, so showLoading and hideLoading
     * always act on a single instance.
     */
    private void initProgressDialog() {
        if (mProgressDialog == null)
            mProgressDialog = ProgressDialogUtility.createProgressDialogById(this, R.string.processing);
    }

    /**
     * Sends the case id and the logged-in display name to the presenter. Anything that follows
     * comes back through the view methods of this activity.
     */
    private void onRefuseClicked(View view) {
        AnalyticsTracker.trackEvent("button_clicked :: MDD Driver list screen, Refuse button clicked!");
        mReasonListContractAction.rejectCase(mCaseId, AppPreferences.getLoginDisplayName(this));
    }

    /**
     * The title is chosen from reAssignCase, so this must run after that flag is set in onCreate.
     * Otherwise a reassign screen would show the driver assignment title.
     */
    protected void setupViews() {
        if (reAssignCase) {
            setTitle(R.string.reassign_to_another_driver);
        } else {
            setTitle(R.string.driver_assignment);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is turned off because setTitle writes into the toolbar's own
        // toolbar_title TextView instead.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Create the adapter that will return a fragment for each of the
        // sections of the activity.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager = findViewById(R.id.container);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, so tabs and pages stay in step with the
        // driver_list_titles array.
        tabLayout.setupWithViewPager(mViewPager);

    }


    /**
     * Copies the loaded drivers into mDriverList and hands them to the map page at position 1.
     * That page is looked up in the adapter's cache of instantiated fragments, so the pager must
     * already have created it.
     */
    @Override
    public void onDriversLoaded(List<DriverViewModel> driverList) {
        mDriverList.clear();
        mDriverList.addAll(driverList);

        final DriverMapFragment fragment = (DriverMapFragment) mSectionsPagerAdapter.getCachedFragment(1);
        fragment.setDriverList(mDriverList);
    }

    @Override
    public void showError(String error) {
        // Shows every error text, including those from showErrorResId, as an error MessageDialog.
        MessageDialog.showMessage(this, MessageDialog.MessageType.ERROR, error);
    }

    @Override
    public void showErrorResId(int resId) {
        showError(getString(resId));
    }


    /**
     * Packs the case id and reasons into one RejectCaseArgs extra. REQ_REJECT_CASE lets
     * onActivityResult recognise the answer.
     */
    @Override
    public void showRejectReasons(int caseId, List<RefuseReason> reasonList) {
        Intent reasonListIntent = new Intent(this, RejectCaseActivity.class);
        reasonListIntent.putExtra("com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity.EXTRA_REASON_LIST",
                new RejectCaseArgs(caseId, reasonList));
        startActivityForResult(reasonListIntent, REQ_REJECT_CASE);
    }

    @Override
    public void hideLoading() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Only an OK from the reject screen passes its data up as this activity's result and closes
     * it. A cancel leaves the driver list open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQ_REJECT_CASE && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the BaseActivity exit transition after the default back handling has started
        // finishing.
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated through data binding with no parent, and its root becomes the
        // content view, so binding gives typed access to the buttons.
        binding = DataBindingUtil
                .inflate(getLayoutInflater(), R.layout.activity_driver_list, null, false);
        setContentView(binding.getRoot());
        // Created before any click can happen, because AcceptClickListener reads it through the
        // activity.
        callback = new CallbackWrapper<>(getActivity());
        DriverService driverService = RestServiceFactory.create2(DriverService.class);
        initProgressDialog();

        // Each extra is read only if present. Missing ones leave the defaults: case id 0, status
        // null, category "" and assigned driver 0.
        if (getIntent().hasExtra(EXTRA_CASE_ID)) {
            mCaseId = (getIntent().getIntExtra(EXTRA_CASE_ID, 0));
        }
        if (getIntent().hasExtra(EXTRA_CASE_STATUS)) {
            caseStatus = (getIntent().getStringExtra(EXTRA_CASE_STATUS));
        }
        // A present but null category becomes "". Otherwise it is lowercased, for example "Auction
        // Scheduled" becomes "auction scheduled".
        if (getIntent().hasExtra(EXTRA_CASE_CATEGORY)) {
            if (getIntent().getStringExtra(EXTRA_CASE_CATEGORY) != null) {

                caseCategory = getIntent().getStringExtra(EXTRA_CASE_CATEGORY).toLowerCase();
            } else {
                caseCategory = "";
            }
        }
        if (getIntent().hasExtra(EXTRA_ASSIGNED_DRIVER_ID)) {
            mAssignedDriver = (getIntent().getIntExtra(EXTRA_ASSIGNED_DRIVER_ID, 0));
        }
        // auction scheduled case: hide decline and relabel accept

        if (getIntent().getStringExtra(EXTRA_CASE_CATEGORY) != null
                && (caseCategory.equalsIgnoreCase("Auction Scheduled") || caseCategory.equalsIgnoreCase("预约竞拍"))) {

            binding.driverListButtonDecline.setVisibility(View.GONE);
            binding.driverListButtonAccept.setText(R.string.agree);
        }


        // The presenter gets this activity as its view, plus a RejectCaseService built by the same
        // factory as the driver service.
        mReasonListContractAction = new ReasonListPresenter(this,
                RestServiceFactory.create2(RejectCaseService.class));
        // set click listeners
        binding.driverListButtonAccept.setOnClickListener(new AcceptClickListener(this, driverService));

        binding.driverListButtonDecline.setOnClickListener(view -> onRefuseClicked(view));

        // case already accepted, rejected or timed out: hide the buttons
        if (getIntent().hasExtra(EXTRA_CASE_STATUS) && (caseStatus.toLowerCase().equals(DriverResponseStatus.ACCEPTED.toString().toLowerCase()) || caseStatus.toLowerCase().equals(DriverResponseStatus.ACCEPTED_CN.toString()) || caseStatus.toLowerCase().equals(DriverResponseStatus.REJECTED_BY_DRIVER_STATUS.toString().toLowerCase()) || caseStatus.toLowerCase().equals(DriverResponseStatus.REJECTED_BY_DRIVER_STATUS_CN.toString()) || caseStatus.toLowerCase().equals(DriverResponseStatus.DRIVER_TIMEOUT_STATUS.toString().toLowerCase()) || caseStatus.toLowerCase().equals(DriverResponseStatus.DRIVER_TIMEOUT_STATUS_CN.toString()))) {

            binding.buttonsLayout.setVisibility(View.GONE);
        }
        // Sets reAssignCase before setupViews, so the reassign title is shown and both fragments
        // receive true. All accept and refuse controls are hidden.
        if (getIntent().hasExtra(EXTRA_BOOL_REASSIGN)) {

            reAssignCase = true;
            binding.buttonsLayout.setVisibility(View.GONE);
            binding.driverListButtonDecline.setVisibility(View.GONE);
            binding.driverListButtonAccept.setVisibility(View.GONE);
        }
        // After the extras are read: the title and the pages depend on them.
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Dismisses a progress dialog that is still showing before the activity goes away.
        hideLoading();
        if (acceptCaseCall != null) {
            // Cancels a pending accept request so its callback does not act on a destroyed
            // activity.
            acceptCaseCall.cancel();
        }
        super.onDestroy();
        if (mReasonListContractAction != null) {
            // Closes the presenter after super.onDestroy. The null check covers destruction before
            // onCreate finished assigning it.
            mReasonListContractAction.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves exactly like the back button, including
        // applyBackTransition.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showLoading() {
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void setTitle(int titleId) {
        // After the framework title is set, the text is passed on to the CharSequence overload so
        // the custom toolbar label is also updated.
        super.setTitle(titleId);
        setTitle(getString(titleId));
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar is absent until setContentView has run, so titles set earlier only reach the
        // framework title.
        if (toolbar != null) {
            TextView mTitle = toolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(title);
        }
    }

    @Override
    public Activity getActivity() {
        // Lets the nested listeners and the DriverListView contract reach this activity as both
        // Activity and Context.
        return this;
    }

    public Context getContext() {
        return this;
    }


    /**
     * Pager adapter that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        /**
         * Fragments keyed by page position. They are added in instantiateItem and removed in
         * destroyItem, so getCachedFragment returns null for a page that is not currently
         * instantiated.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls this only when no fragment for the position exists yet.
         * Position 0 gets the list and every other position gets a map fragment.
         */
        @Override
        public Fragment getItem(int position) {
            // called to instantiate the fragment for the given page.
            if (position == 0) {
                return DriverListFragment.newInstance(mCaseId, caseStatus, reAssignCase);
            } else {

                Fragment filterFragment = DriverMapFragment.newInstance(mCaseId, caseStatus, reAssignCase, mAssignedDriver);
                if (mDriverList.size() > 0) {
                    // Added to the arguments of newInstance, which carry the case id and status.
                    filterFragment.getArguments().putParcelableArrayList("KEY_MARKER_ITEMS",
                            mDriverList);
                }
                return filterFragment;
            }
        }

        /**
         * The page count equals the length of the titles array. A third title would add another
         * map page, because getItem treats every position other than 0 as the map.
         */
        @Override
        public int getCount() {
            // Show total pages.
            return getResources().getStringArray(R.array.driver_list_titles).length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getStringArray(R.array.driver_list_titles)[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Drops the cache entry before the framework detaches the fragment, so
            // getCachedFragment never returns a destroyed page.
            fragments.remove(position);
            super.destroyItem(container, position, object);

        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // The framework may return an existing fragment instead of calling getItem. Caching
            // here covers both cases.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        public Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Handles the accept button. It keeps the activity and the service so the nested dialog
     * listeners and callbacks can reach both through it.
     */
    class AcceptClickListener implements View.OnClickListener {

        final DriverListActivity activity;
        final DriverService driverService;

        AcceptClickListener(DriverListActivity activity, DriverService driverService) {
            this.activity = activity;
            this.driverService = driverService;
        }

        @Override
        public void onClick(View view) {
            AnalyticsTracker.trackEvent("button_clicked :: MDD Driver list screen, Accept button clicked!");

            // Scheduled and auction-scheduled cases, in English or Chinese, first ask about a
            // reminder. Every other category posts the accept at once.
            if (activity.caseCategory.equalsIgnoreCase("Scheduled")
                    || activity.caseCategory.equalsIgnoreCase("预约案件")
                    || activity.caseCategory.equalsIgnoreCase("Auction Scheduled")
                    || activity.caseCategory.equalsIgnoreCase("预约竞拍")) {

                // A bottom sheet holds the minute field, the skip-reminder checkbox and the
                // confirm button. Each new tap inflates a new sheet.
                final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog, null);
                final BottomSheetDialog dialog = new BottomSheetDialog(activity.getContext());
                dialog.setContentView(dialogView);
                dialog.show();
                final TextView txtTime = dialogView.findViewById(R.id.text_minutes);
                final LinearLayout txtEdit = dialogView.findViewById(R.id.layout_field);
                final EditText editTextTime = dialogView.findViewById(R.id.timer_field);
                final CheckBox checkBoxSkip = dialogView.findViewById(R.id.no_reminder);
                checkBoxSkip.setOnClickListener(new CheckBoxToggleListener(this, checkBoxSkip, editTextTime, txtTime, txtEdit));
                final Button buttonConfirm = dialogView.findViewById(R.id.btn_confirm);
                buttonConfirm.setOnClickListener(new ConfirmClickListener(this, editTextTime, checkBoxSkip, dialog));

            } else {
                // Shows loading, installs AcceptCallback on the shared wrapper, and stores the
                // call so onDestroy can cancel it before enqueueing.
                activity.showLoading();
                activity.callback.setCallback(new AcceptCallback(this));
                activity.acceptCaseCall = driverService.acceptCase(
                        AppPreferences.getLoginDisplayName(activity), activity.mCaseId);
                activity.acceptCaseCall.enqueue(activity.callback);
            }
        }

        /**
         * Every branch hides the loading dialog. On failure, only a timeout or a failed connection
         * shows a message.
         */
        class AcceptCallback implements CallbackWrapper.ResponseListener<ResponseBody> {
            final AcceptClickListener acceptListener;

            AcceptCallback(AcceptClickListener acceptListener) {
                this.acceptListener = acceptListener;
            }

            @Override
            public void onUnauthorized() {
                acceptListener.activity.hideLoading();
            }

            @Override
            public void onServerError() {
                acceptListener.activity.hideLoading();
            }

            @Override
            public void onFailure(Call<ResponseBody> responseBodyCall, Throwable t) {
                acceptListener.activity.hideLoading();
                if (t instanceof SocketTimeoutException || t instanceof ConnectException) {

                    acceptListener.activity.showError(acceptListener.activity.getContext().getString(R.string.wrong_connection));
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> responseBodyCall, Response<ResponseBody> response) {
                // On success both fragment classes get status "Accepted" through static setters, a
                // toast confirms, and the accept button is disabled and greyed so it cannot be
                // sent again.
                if (response.isSuccessful()) {
                    acceptListener.activity.hideLoading();
                    DriverListFragment.setCaseStatus("Accepted");
                    DriverMapFragment.setCaseStatus("Accepted");

                    Toast.makeText(acceptListener.activity.getContext(), acceptListener.activity.getString(R.string.case_successfully_accepted), Toast.LENGTH_LONG).show();
                    acceptListener.activity.binding.driverListButtonAccept.setEnabled(false);
                    acceptListener.activity.binding.driverListButtonAccept.setBackgroundResource(R.color.button_disabled);
                } else {
                    acceptListener.activity.hideLoading();
                    try {
                        // Shows the "message" field of a JSON error body as a snackbar. If the
                        // body cannot be read or parsed, an error dialog shows the HTTP code and
                        // message instead, for example "400 Bad Request".
                        SnackbarHelper.showSnackbar(acceptListener.activity.getActivity(), new JSONObject(response.errorBody().string()).get("message") + "", null);

                    } catch (JSONException | IOException e) {
                        e.printStackTrace();
                        acceptListener.activity.showError(response.code() + " " + response.message());
                    }
                }
            }
        }

        /**
         * Links the skip-reminder checkbox to the minute field, which is disabled and greyed while
         * the box is checked.
         */
        class CheckBoxToggleListener implements View.OnClickListener {
            final AcceptClickListener acceptListener;
            final CheckBox checkBox;
            final EditText reasonInput;
            final TextView labelView;
            final LinearLayout layout;

            CheckBoxToggleListener(AcceptClickListener acceptListener, CheckBox checkBox, EditText reasonInput, TextView labelView, LinearLayout layout) {
                this.acceptListener = acceptListener;
                this.checkBox = checkBox;
                this.reasonInput = reasonInput;
                this.labelView = labelView;
                this.layout = layout;
            }

            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    reasonInput.setEnabled(false);
                    labelView.setBackgroundResource(R.color.gray);
                    layout.setBackgroundResource(R.color.gray);

                } else {
                    reasonInput.setEnabled(true);
                    labelView.setBackgroundColor(Color.TRANSPARENT);
                    // A resource id of 0 removes the layout's background, undoing the grey applied
                    // when the box was checked.
                    layout.setBackgroundResource(0);
                }
            }
        }

        /**
         * Confirms the reminder dialog. It checks the minutes, closes the sheet and posts the
         * timed accept.
         */
        class ConfirmClickListener implements View.OnClickListener {
            final AcceptClickListener acceptListener;
            final EditText input;
            final CheckBox checkBox;
            final BottomSheetDialog dialog;

            ConfirmClickListener(AcceptClickListener acceptListener, EditText input, CheckBox checkBox, BottomSheetDialog dialog) {
                this.acceptListener = acceptListener;
                this.input = input;
                this.checkBox = checkBox;
                this.dialog = dialog;
            }

            @Override
            public void onClick(View v) {
                // Only the literal texts "0", "00" and "000" count as zero, and only when a
                // reminder is wanted. With the skip box checked they pass through.
                if (input.getText().toString().equals("0") || input.getText().toString().equals("00") || input.getText().toString().equals("000")) {
                    if (!checkBox.isChecked()) {
                        Toast.makeText(acceptListener.activity.getContext(), acceptListener.activity.getString(R.string.invalid_time_value), Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // The text is read before the sheet is dismissed.
                final String res = input.getText().toString();
                acceptListener.activity.showLoading();
                dialog.dismiss();
                acceptListener.activity.callback.setCallback(new AcceptTimedCallback(this));

                // minutes entered are sent as seconds; 3000 when left empty
                ReminderRequest reminderBody = new ReminderRequest(checkBox.isChecked(), !res.isEmpty() ? Integer.parseInt(res) * 60 : 3000);

                acceptListener.activity.acceptCaseCall = acceptListener.driverService.acceptCaseWithOptions(AppPreferences.getLoginDisplayName(acceptListener.activity),
                        acceptListener.activity.mCaseId, reminderBody);
                acceptListener.activity.acceptCaseCall.enqueue(acceptListener.activity.callback);

            }

            /**
             * Same handling as AcceptCallback, but for the timed accept.
             */
            class AcceptTimedCallback implements CallbackWrapper.ResponseListener<ResponseBody> {
                final ConfirmClickListener confirmListener;

                AcceptTimedCallback(ConfirmClickListener confirmListener) {
                    this.confirmListener = confirmListener;
                }

                @Override
                public void onUnauthorized() {
                    confirmListener.acceptListener.activity.hideLoading();
                }

                @Override
                public void onServerError() {
                    confirmListener.acceptListener.activity.hideLoading();
                }

                @Override
                public void onFailure(Call<ResponseBody> responseBodyCall, Throwable t) {
                    confirmListener.acceptListener.activity.hideLoading();
                    if (t instanceof SocketTimeoutException || t instanceof ConnectException) {
                        confirmListener.acceptListener.activity.showError(confirmListener.acceptListener.activity.getContext().getString(R.string.wrong_connection));
                    }
                }

                @Override
                public void onResponse(Call<ResponseBody> responseBodyCall, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        confirmListener.acceptListener.activity.hideLoading();
                        DriverListFragment.setCaseStatus("Accepted");
                        DriverMapFragment.setCaseStatus("Accepted");
                        Toast.makeText(confirmListener.acceptListener.activity.getContext(), confirmListener.acceptListener.activity.getString(R.string.case_successfully_accepted), Toast.LENGTH_LONG).show();
                        confirmListener.acceptListener.activity.binding.driverListButtonAccept.setEnabled(false);
                        confirmListener.acceptListener.activity.binding.driverListButtonAccept.setBackgroundResource(R.color.button_disabled);

                    } else {
                        try {
                            // Loading is hidden first, so the dialog also closes when parsing the
                            // error body fails.
                            confirmListener.acceptListener.activity.hideLoading();
                            SnackbarHelper.showSnackbar(confirmListener.acceptListener.activity.getActivity(), new JSONObject(response.errorBody().string()).get("message") + "", null);

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            confirmListener.acceptListener.activity.showError(response.code() + " " + response.message());
                        }
                    }
                }
            }
        }
    }
}
