/*
 * Shows the provider's profile, lets the user edit phone and preferred time and pick a truck, then
 * saves the profile and assigns the truck in one chain. onResume loads the profile from the server
 * once, guarded by alreadyShow, and fills the views that bindViews created; a profile cached in
 * the session fills the name earlier if one exists. Pressing continue sends the profile update
 * first and, only when it succeeds, calls initActionBarHandler to assign the plate on screen. A
 * successful assignment stores the truck in the session and navigates with TAG_TRUCK_COMPLETE. The
 * plate comes from onTruckSelected, which only sets plateNo; onResume copies it into the view.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.ApiService;
import com.peldetra.hexalitepa.data.ProviderUpdateRequest;
import com.peldetra.hexalitepa.data.Truck;
import com.peldetra.hexalitepa.data.TruckAssignRequest;
import com.peldetra.hexalitepa.network.ServiceLocator;
import com.peldetra.hexalitepa.util.DateFormatter;
import com.peldetra.hexalitepa.util.DialogHelper2;
import com.peldetra.hexalitepa.util.FieldValidator;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.util.TimePickerHelper;
import com.peldetra.hexalitepa.vo.ProviderProfile;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

import java.util.Calendar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyProfileFragment extends BaseFragment {


    /**
     * Navigation tags handed to the operation callback: TAG_TRUCK_LIST when the truck select
     * button is tapped, TAG_TRUCK_COMPLETE once an assigned truck has been saved.
     */
    public static final String TAG_TRUCK_LIST = "TRUCK_LIST";
    public static final String TAG_TRUCK_COMPLETE = "TRUCK_COMPLETE";
    private static final String TAG = "MyProfileFragment";
    private TextView tvProfileName, tvProfileToday , edtPhone, tvPlateNumber;
    private Button  btnTimePicker, btnTruckSelect , btnContiune;
    private View rootView;
    /**
     * Written only by the assignment request; both result fields are reset before each request so
     * an earlier attempt does not carry over.
     */
    public String assignTruckErrorMessage;
    public boolean assignTruckSuccess;
    private TruckInfoVO truckInfoVO;
    private String plateNo = "";
    /**
     * Shown in the phone field by bindViews until a profile load replaces it, so a recreated view
     * shows the last fetched phone.
     */
    private String fetchedPhoneNumber = "000";
    /**
     * Null until a profile load succeeds; while it is null the continue button sends nothing.
     */
    private ProviderProfile providerProfileVO;
    /**
     * Shared between loadProviderProfile and onResume, which closes a dialog left open from an
     * earlier load.
     */
    private ProgressDialog progressDialog;


    /**
     * Assigns the truck whose plate is currently shown, read from the view and trimmed, and on
     * success hands the truck to the callback and saves it via saveAssignedTruck.
     */
    private void initActionBarHandler() {
        plateNo = tvPlateNumber.getText().toString().trim();
        final ProgressDialog progressDialog = DialogHelper2.createProgressDialog(getActivity(), R.string.placeholder__loading);
        ApiService apiService = ServiceLocator.get(ApiService.class);
        TruckAssignRequest truckAssignRequest = new TruckAssignRequest();
        truckAssignRequest.setPlateNo(plateNo);
        Call<TruckInfoVO> call = apiService.assignTruck(SessionHelper.getAuthToken(getActivity()), truckAssignRequest);
        assignTruckSuccess = false;
        assignTruckErrorMessage = null;

        try {
            progressDialog.show();
            call.enqueue(new Callback<TruckInfoVO>() {
                @Override
                public void onFailure(Call<TruckInfoVO> call, Throwable t) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception e) {
                        // ensure fail never crash the app
                    }
                    // getString and getActivity need the fragment attached, so a detached fragment
                    // drops the timeout message.
                    if (!MyProfileFragment.this.isAdded()) {
                        return;
                    }
                    String errorMessage = getString(R.string.server_time_out__please_try_again);
                    MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR, errorMessage);
                }

                @Override
                public void onResponse(Call<TruckInfoVO> call, Response<TruckInfoVO> response) {

                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            // ensure fail never crash the app
                        }
                    }

                    // Counts any 2xx status as success, even when the body is null.
                    assignTruckSuccess = response.isSuccessful();

                    if (response.isSuccessful()) {
                        truckInfoVO = response.body();
                        // navigate to top level router
                        if (getOperationCallback() != null) {
                            // With no callback or a null body nothing is saved and no navigation
                            // happens.
                            if (truckInfoVO != null) {
                                getOperationCallback().setTruckInfo(truckInfoVO);
                                saveAssignedTruck();
                            }
                        }
                    } else if (MyProfileFragment.this.isAdded()) {
                        // Non-2xx responses store the message in the public field and show it, but
                        // only while the fragment is attached.
                        assignTruckErrorMessage = getString(R.string.unable__to_complete__the_request_please_try_again__);
                        MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR, assignTruckErrorMessage);
                    }
                }
            });
        } catch (final Exception e) {
            // Catches only exceptions thrown while showing the dialog or enqueuing; errors inside
            // the callback are not caught here.
            MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR, e.getMessage());
        }
    }

    /**
     * Requires truckInfoVO to be non-null, which the response handler checks before calling.
     */
    private void saveAssignedTruck() {
        // add flag if truck is active or not
        SessionHelper.setTruckAssigned(getActivity(), true);
        SessionHelper.saveTruckPlate(getActivity(), truckInfoVO.getPlateNumber());
        // navigate to top level router
        if (getOperationCallback() != null) {
            getOperationCallback().navigate(true, this, TAG_TRUCK_COMPLETE);
        }
    }

    /**
     * Fetches the provider profile, fills name, phone and time, caches it in the session and marks
     * it loaded.
     */
    private void loadProviderProfile(){
        progressDialog = DialogHelper2.createProgressDialog(getActivity(), R.string.placeholder__loading);
        // Cancelling the loading dialog finishes the whole activity, so the screen is not left
        // open without a profile.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                getActivity().finish();
            }
        });
        progressDialog.show();
        ApiService apiService = ServiceLocator.get(ApiService.class);
        Call<ProviderProfile> call = apiService.fetchProviderProfile(SessionHelper.getAuthToken(getActivity()));
        call.enqueue(new Callback<ProviderProfile>() {
            @Override
            public void onFailure(Call<ProviderProfile> call, Throwable t) {
                if (MyProfileFragment.this.isAdded()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR,
                            getString(R.string.unable__to_complete__the_request_please_try_again__));
                }
            }

            @Override
            public void onResponse(Call<ProviderProfile> call, Response<ProviderProfile> response) {
                if (MyProfileFragment.this.isAdded()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (response.isSuccessful()) {
                        try {
                            providerProfileVO = response.body();
                            if (providerProfileVO != null) {
                                // First name A and last name B give "A B"; a null part prints as
                                // "null".
                                String fullName = String.format("%s %s", providerProfileVO.getFirstName(),
                                        providerProfileVO.getLastName());
                                String nameValue = getString(R.string.placeholder__profile_name) + " " + fullName;
                                tvProfileName.setText(nameValue);
                                edtPhone.setText(providerProfileVO.getPhone());
                                // A null preferred time leaves the button as bindViews left it, an
                                // empty one falls back to the default time, otherwise the
                                // preferred time is shown.
                                if (providerProfileVO.getPreferredTime() != null) {
                                    if (TextUtils.isEmpty(providerProfileVO.getPreferredTime())) {
                                        btnTimePicker.setText(providerProfileVO.getDefaultTime());
                                    } else {
                                        btnTimePicker.setText(providerProfileVO.getPreferredTime());
                                    }
                                }
                                SessionHelper.saveProviderProfile(getActivity(), providerProfileVO);
                                // Set only after a non-null body is shown, so a failed load is
                                // retried on the next resume.
                                alreadyShow = true;
                                fetchedPhoneNumber = providerProfileVO.getPhone();
                            }
                        }catch (Exception e){
                            Log.v(TAG, "cannot get provider profile", e);
                            MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR,
                                    getString(R.string.unable__to_complete__the_request_please_try_again__));
                        }
                    }
                }
            }
        });
    }
    /**
     * True once a profile load has filled the views; onResume skips reloading while it is set.
     */
    private boolean alreadyShow;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleRes(R.string.placeholder__title_my_profile);
        // Picks up a plate chosen on the truck list, since onTruckSelected only stores it.
        tvPlateNumber.setText(plateNo);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (!alreadyShow){
            // onResume already runs on the UI thread, so runOnUiThread runs the load immediately.
            getActivity().runOnUiThread(new Runnable() {
                @Override public void run() {
                    loadProviderProfile();
                }
            });
        }
    }

    /**
     * Binds views and listeners; placeholders are set first, then the session's cached profile
     * name, so the later server load overwrites them.
     */
    private void bindViews(View root) {
        tvProfileName = (TextView) root.findViewById(R.id.tv_profile_name);
        tvProfileToday = (TextView) root.findViewById(R.id.tv_profile_today);
        edtPhone = (TextView) root.findViewById(R.id.edt_phone);
        edtPhone.setText(fetchedPhoneNumber);
        btnTimePicker = (Button) root.findViewById(R.id.btn_time_picker);
        // Cleared so the time only appears once the profile load fills it.
        btnTimePicker.setText("");
        tvPlateNumber = (TextView) root.findViewById(R.id.tv_plate_number);
        btnTruckSelect = (Button) root.findViewById(R.id.btn_truck_select);
        btnContiune = (Button) root.findViewById(R.id.btn_continue);
        tvPlateNumber.setText(plateNo);

        btnTruckSelect.setOnClickListener(v -> {
            // navigate to truck list
            if (getOperationCallback() != null) {
                getOperationCallback().navigate(true, this, TAG_TRUCK_LIST);
            }
        });

        String today = DateFormatter.format(Calendar.getInstance().getTime());
        String todayValue = getString(R.string.placeholder__profile_today) + " " + today;
        tvProfileToday.setText(todayValue);

        ProviderProfile profile = SessionHelper.getProviderProfile(getActivity());
        if (profile != null) {
            String fullName = String.format("%s %s", profile.getFirstName(), profile.getLastName());
            String nameValue = getString(R.string.placeholder__profile_name) + " " + fullName;
            tvProfileName.setText(nameValue);
        }

        btnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // Remembers the current text so cancelling the picker restores it.
                String defaultAlarm = btnTimePicker.getText().toString();
                TimePickerHelper.show(getActivity(), new TimePickerHelper.TimePickerCallback() {
                    @Override public void onTimeSet(int hourOfDay, int minutes) {
                        // Pads each value to two digits: 9 and 5 give "09:05", 14 and 30 give
                        // "14:30".
                        String alarmM = hourOfDay < 10 ? "0" + hourOfDay : hourOfDay + "";
                        String alarmH = minutes < 10 ? "0" + minutes : minutes + "";
                        String alarm = alarmM + ":" + alarmH;
                        btnTimePicker.setText(alarm);
                    }

                    @Override public void onCancelled() {
                        btnTimePicker.setText(defaultAlarm);
                    }
                });
            }
        });

        btnContiune.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final String phoneStr = edtPhone.getText().toString().trim();
                final String alarmStr = btnTimePicker.getText().toString().trim();
                FieldValidator.validate(getActivity(), new FieldValidator(edtPhone, R.string.placeholder__empty__phone));

                // The request goes out only when the phone is non-empty and the plate view passes
                // validation.
                if (phoneStr.length() > 0 &&
                        FieldValidator.validate(getActivity(), new FieldValidator(tvPlateNumber, R.string.placeholder__empty__plate_number))) {
                    try {
                        // Without a loaded profile nothing is sent and no dialog is shown.
                        if (providerProfileVO == null){
                            return;
                        }
                        final ProgressDialog dialog = DialogHelper2.createProgressDialog(getActivity(), R.string.placeholder__loading);
                        dialog.show();
                        ApiService apiService = ServiceLocator.get(ApiService.class);
                        ProviderUpdateRequest truckUpdateRequest = new ProviderUpdateRequest(phoneStr, alarmStr);
                        apiService.updateProvider(SessionHelper.getAuthToken(getActivity()), truckUpdateRequest).enqueue(new Callback<ResponseBody>() {
                            @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (MyProfileFragment.this.isAdded()) {
                                    MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR,
                                            getString(R.string.unable__to_complete__the_request_please_try_again__));
                                }
                            }

                            @Override public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                // Only a 2xx response while attached moves on; the cached profile
                                // is stored again and the truck assignment starts.
                                if (response.isSuccessful() && MyProfileFragment.this.isAdded()) {
                                    SessionHelper.saveProviderProfile(getActivity(), providerProfileVO);
                                    initActionBarHandler();
                                }
                            }
                        });
                    }catch (Exception e){
                        Log.v(TAG, "cannot update provider profile", e);
                        MessageHelper.show(getActivity(), MessageHelper.MessageType.ERROR,
                                getString(R.string.unable__to_complete__the_request_please_try_again__));
                    }

                }
            }
        });
    }

    /**
     * Inflates the profile form and binds it; onResume later fills the plate and triggers the
     * profile load.
     */
    @Override protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_profile_form, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override protected void onPostStarted() {
    }

    @Override protected void onPostStatusComplete(boolean successful, String productId) {
    }

    /**
     * Only stores the plate; the view is updated in onResume. truckSelected must not be null.
     */
    public void onTruckSelected(Truck truckSelected) {
        this.plateNo = truckSelected.plateNumber;
    }
}
