/*
 * Profile screen that shows the current date, the stored login time and the user's name. It then
 * loads the phone number from the server, using a different API for drivers and for dispatchers.
 * The logout button asks for confirmation and calls the logout endpoint. On success it cancels the
 * background alarms, stops the location service if it is running, stores the logoff time, resets
 * case state and replaces the host activity with SelectorActivity. Two progress dialogs, one for
 * the profile load and one for logout, are each created lazily and reused.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.api.UserInfoApi;
import com.peldetra.hexalitepa.network.CallbackWrapper;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.location.AssistanceUpdateLocationService;
import com.peldetra.hexalitepa.services.filter.ServiceCheckerImpl;
import com.peldetra.hexalitepa.services.onlineProvider.OnlineProviderService;
import com.peldetra.hexalitepa.ui.common.LoadingView;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.IncidentCaseUtils;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.vo.OAuth2User;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;

import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFragment extends BaseFragment implements LoadingView {

    private static final String TAG = ProfileFragment.class.getName();
    /**
     * Created on the first showLoading call and reused after that; only hideLoading dismisses it.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept separate from mProgressDialog, so a profile request that finishes doesn't close the
     * logout spinner.
     */
    private ProgressDialog mProgressDialogWithLogout;

    @Override
    protected View createContentView(final LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        
        // Enables the options menu so that onOptionsItemSelected receives the up-arrow press.
        setHasOptionsMenu(true);
        // Binding runs synchronously during view creation and may start a network request for the
        // phone number.
        bindProfileViews(root);
        onBackNavigation();
        return root;
    }

    /**
     * Requires a stored login session with an OAuth2 user, since both are dereferenced without
     * checks.
     */
    private void bindProfileViews(View root) {
        TextView vName = root.findViewById(R.id.user_alias);
        TextView vPhoneNumber = root.findViewById(R.id.profile_phone_number);

        TextView vLoginTime = root.findViewById(R.id.login_time);
        TextView vLoginDate = root.findViewById(R.id.login_date);


        // The fields are cleared first, so the phone stays empty if no request is made or the
        // request fails.
        vName.setText("");
        vPhoneNumber.setText("");
        vLoginTime.setText("");

        Date currentDate = Calendar.getInstance().getTime();
        // The date label shows the device's current date formatted by DateUtil, while the time
        // label uses the session's stored login time.
        vLoginDate.setText(Html.fromHtml(DateUtil.format(currentDate)));
        vLoginTime.setText(DateUtil.format(AppPreferences.getLoginInfo(getHostActivity()).getLoginTime()));

        OAuth2User theApp = AppPreferences.getLoginInfo(getContext()).getOAuth2User();

        String nameSubtitle = "<b>" + getString(R.string.name_subtitle) + "  </b>";
        // The name follows a bold subtitle in last-then-first order, so last name "Lastname" and
        // first name "Firstname" display as "Lastname Firstname".
        vName.setText(Html.fromHtml(nameSubtitle + String.format("%s %s", theApp.getLastName(), theApp.getFirstName())));
        
        // A user who is neither a driver nor a dispatcher gets no phone request, and the field
        // stays empty.
        if(theApp.isDriver()) {
            showLoading();
            DriverRemoteApi api = RestServiceFactory.create2(DriverRemoteApi.class);
            // Driver path: the profile is fetched through DriverRemoteApi under the login display
            // name, using a plain Retrofit callback.
            api.getDriver(AppPreferences.getLoginDisplayName(getHostActivity())).enqueue(new Callback<ProviderProfileVO>() {
                @Override
                public void onFailure(Call<ProviderProfileVO> call, Throwable t) {
                    hideLoading();
                    // showLoadError checks isAdded itself, so this is safe to call from a late
                    // failure.
                    showLoadError();
                }

                @Override
                public void onResponse(Call<ProviderProfileVO> call, Response<ProviderProfileVO> response) {
                    // Responses that arrive after the fragment is detached are dropped without
                    // touching the views.
                    if(isAdded()) {
                        hideLoading();

                        if(response.isSuccessful()) {
                            try {
                                ProviderProfileVO profile = response.body();
                                if(profile != null) {
                                    // A null body or a null phone leaves the field empty. A
                                    // non-2xx response on this path shows no error.
                                    vPhoneNumber.setText(profile.getPhoneNumber() != null ? profile.getPhoneNumber() : "");
                                }
                            } catch (Exception ex) {
                                showLoadError();
                                Log.v(TAG, "get profile error", ex);
                            }
                        }
                    }
                }
            });
        }
        else if(theApp.isDispatcher()){
            showLoading();

            UserInfoApi api = RestServiceFactory.create2(UserInfoApi.class);
            // Dispatcher path: UserInfoApi through CallbackWrapper. Its unauthorized and
            // server-error hooks only hide the spinner and show no message.
            api.getUserInfo(AppPreferences.getLoginDisplayName(getContext()))
                    .enqueue(new CallbackWrapper<ProviderProfileVO>(getContext())
                            .setCallback(new CallbackWrapper.ResponseListener<ProviderProfileVO>() {

                                @Override
                                public void onUnauthorized() {
                                    if(isAdded()) {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void onServerError() {
                                    if(isAdded()) {
                                        hideLoading();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ProviderProfileVO> call, Throwable t) {
                                    if(isAdded()) {
                                        hideLoading();
                                        showLoadError();
                                    }
                                }

                                @Override
                                public void onResponse(Call<ProviderProfileVO> call, Response<ProviderProfileVO> response) {
                                    if(isAdded()) {
                                        hideLoading();

                                        if(response.isSuccessful()) {

                                            // Only the phone number is taken from the body.
                                            vPhoneNumber.setText(response.body().getPhoneNumber());
                                        }
                                        else {
                                            showLoadError();
                                        }
                                    }
                                }
                            }));
        }

        Button vLogout = root.findViewById(R.id.logout_button);
        vLogout.setOnClickListener(this::onLogoutClicked);

    }


    private void onLogoutClicked(View view) {

        // Only the positive answer acts; declining leaves everything as it is.
        MessageDialog.showYesNoConfirm(getHostActivity(),
                MessageDialog.MessageType.INFO
                , getString(R.string.logout_confirm)
                , new MessageDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        AnalyticsTracker.trackEvent("button_clicked :: Logout button in My Profile screen clicked.");
                        // The logout spinner is shown before the request, and both callbacks
                        // dismiss it.
                        showLogoutProgress();
                        DriverRemoteApi loginService = RestServiceFactory.create2(DriverRemoteApi.class);

                        loginService.logout(AppPreferences.getLoginDisplayName(getHostActivity()))
                                .enqueue(new Callback<ResponseBody>() {
                                    @Override
                                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                                        if (isAdded()) {
                                            dismissLogoutProgress();
                                            if (response.isSuccessful()) {
                                                // Local teardown happens only after the server
                                                // accepts the logout. Both alarms are cancelled, and
                                                // the location service is stopped only when
                                                // ServiceCheckerImpl reports it running. The logoff
                                                // time is stored and case state reset before
                                                // SelectorActivity starts and the host finishes.
                                                OnlineProviderService.cancelAlarm();
                                                AssistanceUpdateLocationService.cancelAlarm(getContext());
                                                ServiceCheckerImpl isServiceStillRun = new ServiceCheckerImpl(getContext());

                                                if (isServiceStillRun.isRunning(AssistanceUpdateLocationService.class)) {
                                                    getContext().stopService(new Intent(getContext(), AssistanceUpdateLocationService.class));
                                                }

                                                AppPreferences.saveLastLogoff(getHostActivity(), Calendar.getInstance().getTime());
                                                IncidentCaseUtils.resetServiceState(getHostActivity());
                                                Intent intent = new Intent(getHostActivity(), SelectorActivity.class);
                                                getHostActivity().startActivity(intent);
                                                getHostActivity().finish();
                                            } else {
                                                showLoadError();
                                            }
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                                        // String.valueOf turns a null message into "null" for the
                                        // log, rather than passing null.
                                        Log.e("OnLogoutFailure", String.valueOf(t.getMessage()));
                                        dismissLogoutProgress();
                                        showLoadError();
                                    }
                                });
                    }

                    @Override
                    public void onNegative() {
                    }
                }, false);

    }

    /**
     * All error paths on this screen share the unexpected_error message, and it is shown only
     * while the fragment is attached to a host.
     */
    private void showLoadError() {

        if(getHostActivity() != null && isAdded()) {
            MessageDialog.showMessage(getHostActivity(),MessageDialog.MessageType.ERROR, getString(R.string.unexpected_error));
        }
    }

    @Override
    public void showLoading() {
        if( mProgressDialog == null ) {
            mProgressDialog = ProgressDialogUtility
                    .createProgressDialogById(getHostActivity(), R.string.loading_cap);
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if( mProgressDialog != null && mProgressDialog.isShowing() ){
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            getHostActivity().onBackPressed();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar actionBar = ((AppCompatActivity)getHostActivity()).getSupportActionBar();
        if(actionBar != null) {
            actionBar.setTitle(R.string.nav_my_profile);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
            actionBar.show();
        }
    }

    @Override
    protected void onPostStatusStart() {

    }

    @Override
    protected void onPostStatusComplete(boolean success, String message) {

    }

    /**
     * Logout counterpart of hideLoading, and safe to call when the dialog was never created.
     */
    public void dismissLogoutProgress() {
        if( mProgressDialogWithLogout != null && mProgressDialogWithLogout.isShowing() ){
            mProgressDialogWithLogout.dismiss();
        }
    }

    /**
     * Logout counterpart of showLoading: created lazily and never shown twice.
     */
    public void showLogoutProgress() {
        if( mProgressDialogWithLogout == null ) {
            mProgressDialogWithLogout = ProgressDialogUtility
                    .createProgressDialogById(getHostActivity(), R.string.loading_cap);
        }
        if (!mProgressDialogWithLogout.isShowing()) {
            mProgressDialogWithLogout.show();
        }
    }
}
