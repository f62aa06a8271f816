/*
 * Builds a profile screen when its view is created: bindProfile fills the name and time fields
 * from the session user right away, then may start an asynchronous Retrofit request whose callback
 * fills the e-mail field later. A progress dialog is shown before a request starts and hidden in
 * the callbacks, which touch the UI only while the fragment is still added. Logout uses its own
 * progress dialog, apart from the loading one. The logout button asks for confirmation through a
 * dialog listener.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ApiService;
import com.peldetra.hexalitepa.api.ProfileDetailApi;
import com.peldetra.hexalitepa.network.ApiCallbackHelper;
import com.peldetra.hexalitepa.network.ServiceLocator;
import com.peldetra.hexalitepa.ui.common.ProgressView;
import com.peldetra.hexalitepa.util.DateFormatter;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.DriverInfo;
import com.peldetra.hexalitepa.vo.ProviderProfile;

import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This Fragment shows the driver profile: the name and last update stored in
 * {@link com.peldetra.hexalitepa.vo.UserProfile}, and the driver e-mail loaded from the server.
 */

public class MyProfileDetailFragment extends BaseFragment implements ProgressView {
    private static final String TAG = MyProfileDetailFragment.class.getName();
    /**
     * Created on the first showProgress call and reused after that, so it stays null until a
     * request starts; hideProgress checks for that.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Kept apart from the loading dialog so that hiding load progress never closes the logout
     * dialog; showLogoutProgress creates it and initActionBarHandler dismisses it.
     */
    private ProgressDialog mProgressDialogWithLogout;


    /**
     * Reads the session user synchronously, so the fragment must be attached. The final e-mail
     * TextView is captured by the callbacks and filled only when a response arrives.
     */
    private void bindProfile(View view) {

        final TextView name = (TextView)view.findViewById(R.id.txt_driver_name);
        final TextView email = (TextView)view.findViewById(R.id.txt_driver_email);
        final TextView lastUpdated = (TextView)view.findViewById(R.id.txt_last_updated);
        final TextView currentTime = (TextView)view.findViewById(R.id.txt_current_time);

        // Clearing first means the e-mail stays empty when no request runs or a request fails.
        name.setText("");
        email.setText("");
        lastUpdated.setText("");
        currentTime.setText(Html.fromHtml(DateFormatter.format(Calendar.getInstance().getTime())));
        lastUpdated.setText(DateFormatter.format(SessionHelper.getLoggedInUser(getActivity()).getLastUpdated()));

        DriverInfo varDriverInfo = SessionHelper.getLoggedInUser(getContext()).getDriverInfo();
        // If the label were "Name:" and the driver Ann Lee, the text would be "<b>Name:  </b>Ann
        // Lee", with the label in bold. String.format prints a null part as "null".
        String preLabel = "<b>"+getString(R.string.profile_name_label)+"  </b>";
        name.setText(Html.fromHtml(preLabel + String.format("%s %s", varDriverInfo.getFirstName(), varDriverInfo.getLastName())));


        // The flag is checked before usesProfileDetailApi, so at most one request runs. When
        // neither flag is set, no request is made and no dialog appears.
        if(varDriverInfo.isDriver()){
            showProgress();
            ApiService service = ServiceLocator.getService(ApiService.class);
            // The response can arrive after the fragment is detached, so the UI is touched only
            // after the isAdded checks.
            service.fetchProviderProfile(SessionHelper.getAuthToken(getActivity())).enqueue(new Callback<ProviderProfile>() {
                @Override public void onFailure(Call<ProviderProfile> call, Throwable t) {
                    if (isAdded()) hideProgress();
                    // showLoadError does its own attachment check, so it does nothing once the
                    // fragment is detached.
                    showLoadError();
                }
                @Override public void onResponse(Call<ProviderProfile> call, Response<ProviderProfile> response) {
                    if (isAdded()) {
                        hideProgress();
                        if(response.isSuccessful()) {
                            try{
                                ProviderProfile providerProfile = response.body();
                                if(providerProfile!=null){
                                    // A null e-mail is shown as an empty string.
                                    email.setText(providerProfile.getEmail() != null ? providerProfile.getEmail() : "");
                                }
                            }
                            catch (Exception e){
                                showLoadError();
                                Log.v(TAG,"get profile error",e);
                            }
                        } else {
                            showLoadError();
                        }

                    }
                }
            });
        }
        else if(varDriverInfo.usesProfileDetailApi()){
            showProgress();
            ProfileDetailApi profileDetailService = ServiceLocator.getService(ProfileDetailApi.class);
            Call<ProviderProfile> getProfileDetailCall = profileDetailService.getProfileDetail(SessionHelper.getAuthToken(getContext()));
            // hideProgress does nothing once the dialog is closed, so calling it from several
            // callbacks has no further effect.
            getProfileDetailCall.enqueue(new ApiCallbackHelper<ProviderProfile>(getContext()).setCallback(new ApiCallbackHelper.ApiCallback<ProviderProfile>() {
                @Override public void onStart() {
                    if (isAdded()) hideProgress();

                }

                @Override public void onComplete() {
                    if (isAdded()) hideProgress();
                }

                @Override public void onFailure(Call<ProviderProfile> call, Throwable t) {
                    if (isAdded()){
                        hideProgress();
                        showLoadError();
                    }
                }

                @Override public void onResponse(Call<ProviderProfile> call, Response<ProviderProfile> response) {
                    if (isAdded()) {
                        hideProgress();
                        if (response.isSuccessful()) {
                            ProviderProfile providerProfile = response.body();
                            // In this branch the e-mail is passed to setText without a null check.
                            if (providerProfile != null) email.setText(providerProfile.getEmail());
                        } else {
                            showLoadError();
                        }
                    }
                }
            }));
        }

        Button logoutButton = (Button)view.findViewById(R.id.logout);
        logoutButton.setOnClickListener(view1 -> MessageHelper.showConfirmation(getActivity(), MessageHelper.MessageType.INFO, getString(R.string.confirm_log_out), new LogoutDialogListener(this), false));

    }



    /**
     * Hides the logout progress dialog if it is showing.
     */
    public void initActionBarHandler() {
        if (mProgressDialogWithLogout != null) {
            if (mProgressDialogWithLogout.isShowing()) {
                mProgressDialogWithLogout.dismiss();
            }
        }
    }

    /**
     * Checking isShowing keeps repeated taps from showing the dialog twice.
     */
    public void showLogoutProgress(){
        if (mProgressDialogWithLogout == null) mProgressDialogWithLogout= DialogHelper2.createProgressDialog(getActivity(), R.string.loading);
        if (!mProgressDialogWithLogout.isShowing())mProgressDialogWithLogout.show();
    }
    /**
     * Does nothing if showProgress never ran or the dialog is already closed.
     */
    @Override public void hideProgress() {
        if (mProgressDialog != null)
        {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like the back button, and true is returned for every item, so no menu item
        // reaches other handlers.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The host activity must be an AppCompatActivity or this cast throws; a missing action bar
        // is skipped.
        ActionBar ab = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if(ab!=null) {
            ab.setTitle(R.string.my_profile_message);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeAsUpIndicator(R.drawable.arrow_large);
            ab.show();
        }

    }

    @Override protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment framework adds the returned view to
        // the container.
        View view = inflater.inflate(R.layout.hexalite_fragment_my_profile_detail, container, false);
        // Options menu is needed to handle the back (home) button.
        setHasOptionsMenu(true);

        // Binding here starts any e-mail request as soon as the view exists.
        bindProfile(view);
        hideBack();
        return view;
    }



    @Override public void showProgress() {
        if (mProgressDialog == null)
        {
            mProgressDialog =DialogHelper2.createProgressDialog(getActivity(),R.string.loading);
        }

        if (!mProgressDialog.isShowing())
        {
            mProgressDialog.show();
        }
    }
    /**
     * Callers may use this from any callback, since a missing activity or detached fragment makes
     * it do nothing.
     */
    final void showLoadError(){
        if(getActivity()!=null && isAdded()){
            MessageHelper.showMessage(getActivity(), MessageHelper.MessageType.ERROR,getString(R.string.error_no_internet));
        }
    }

    /**
     * Left empty, so this screen ignores the post-start hook.
     */
    @Override protected void onPostStarted() {

    }

    /**
     * Left empty, so completion status and error messages from this hook are ignored.
     */
    @Override protected void onPostStatusComplete(boolean data, String errorMessage) {

    }

}
