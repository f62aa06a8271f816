/*
 * Drives the driver's profile step: it shows a greeting, today's date, phone number, finish time
 * and the selected truck plate, then submits them and assigns the truck. On resume, if the profile
 * has not yet loaded, it fetches the driver profile from the remote API, fills the fields and
 * caches the profile in preferences. The Continue button checks the phone and plate, sends the
 * phone and time through finishCase, and on success saves the cached profile and chains into
 * assignTruck. assignTruck posts the plate. A non-null result with a host callback is shown to the
 * host, recorded in preferences and reported with TAG_TRUCK_COMPLETE. The truck button reports
 * TAG_TRUCK_LIST to the host, and onPlateSelected stores a plate that the next onResume writes
 * into the plate view.
 */
package com.peldetra.hexalitepa.baseui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverRemoteApi;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.data.CaseFinishRequest;
import com.peldetra.hexalitepa.data.PlateNumberRequest;
import com.peldetra.hexalitepa.data.TruckInfo;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DateUtil;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.util.RequiredTextViewField;
import com.peldetra.hexalitepa.util.TimePickerHelper;
import com.peldetra.hexalitepa.vo.ProviderProfileVO;
import com.peldetra.hexalitepa.vo.TruckInfoVO;

import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileStepFragment extends BaseFragment {
    /**
     * Tag passed to the host's showResult once the truck assignment has been recorded.
     */
    public static final String TAG_TRUCK_COMPLETE = "TRUCK_COMPLETE";
    private static final String TAG = "MyProfileFragment";
    /**
     * Tag passed to the host's showResult when the user asks to pick a truck.
     */
    public static final String TAG_TRUCK_LIST="TRUCK_LIST";

    private View rootView;

    // Profile infos
    private TextView tvProfileName;
    private TextView tvProfileToday;

    // Truck infos
    private TextView tvPlateNumber;
    private TextView edtPhone;
    private Button btnTruckSelect;
    private Button btnContiune;
    private Button btnTimePicker;
    /**
     * Truck returned by the last successful assign request; completeTruckAssignment reads its
     * plate number, so it must be set before that call.
     */
    private TruckInfoVO truckInfoVO;

    /**
     * Becomes true only after a load that returns a non-null profile; while false, every onResume
     * starts a new load, so a failed load is retried on the next resume.
     */
    private boolean alreadyShow;
    /**
     * Dialog of the latest profile load, kept in a field so onResume can dismiss it before
     * starting another load.
     */
    private ProgressDialog progressDialog;

    /**
     * Plate written into the plate view by bindViews and onResume; onPlateSelected sets it, and
     * assignTruck overwrites it with the view's trimmed text.
     */
    private String plateNo = "";

    /**
     * Reset to false before each assign request and set from the HTTP status when a response
     * arrives; it stays false when the call fails outright.
     */
    public boolean assignTruckSuccess;
    public String assignTruckErrorMessage; // assign truck error message if any

    /**
     * Profile from the last successful load; Continue sends nothing while it is null, and it is
     * what gets cached after finishCase succeeds.
     */
    private ProviderProfileVO providerProfileVO;
    /**
     * Phone shown when the view is bound; it starts as "000" and is replaced by the fetched
     * number, so a rebuilt view shows the loaded value.
     */
    private String fetchedPhoneNumber = "000";

    public ProfileStepFragment() {
        super();
    }

    /**
     * Sends the plate currently shown in the view, under the login display name, and reports the
     * outcome through the host callback rather than a return value.
     */
    private void assignTruck() {
        plateNo = tvPlateNumber.getText().toString().trim();

        final ProgressDialog progress = ProgressDialogUtility.createProgressDialogById(getHostActivity(),R.string.alert_msg_processing);
        DriverRemoteApi service = RestServiceFactory.create2(DriverRemoteApi.class);

        PlateNumberRequest request = new PlateNumberRequest();
        request.setPlateNumber(plateNo);

        Call<TruckInfoVO> call = service.assignTruck(AppPreferences.getLoginDisplayName(getHostActivity()), request);

        // Cleared before enqueueing, so readers of these fields see only the outcome of this
        // request.
        this.assignTruckSuccess = false;
        this.assignTruckErrorMessage = null;
        try {
            progress.show();
            call.enqueue(new Callback<TruckInfoVO>() {
                @Override
                public void onFailure(Call<TruckInfoVO> call, Throwable t) {
                    // Any exception from dismissing is swallowed so that the error message below
                    // still appears.
                    try {
                        progress.dismiss();
                    } catch (Exception e2) {

                    }
                    // getString needs an attached fragment, so after detaching the failure passes
                    // without a message.
                    if (isAdded()) {
                        String errMsg = getString(R.string.alert_msg_upload_failed);
                        MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, errMsg);
                    }
                }

                @Override
                public void onResponse(Call<TruckInfoVO> call, Response<TruckInfoVO> response) {
                    if (progress != null) {
                        try {
                            progress.dismiss();
                        } catch (Exception e2) {

                        }
                    }
                    // Success comes from the HTTP status alone: a 2xx reply with an empty body
                    // counts as success but completes nothing.
                    assignTruckSuccess = response.isSuccessful();
                    if (response.isSuccessful()) {

                        truckInfoVO = response.body();
                        // Truck info goes to the host and completion runs only for a non-null
                        // body when a host callback exists.
                        if (getHostCallback() != null) {
                            if (truckInfoVO != null) {
                                getHostCallback().showTruckInfo(truckInfoVO);
                                completeTruckAssignment();
                            }
                        }
                    }

                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while showing the dialog or enqueueing reach here; errors
            // inside the callbacks are not caught by this block.
            MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, e.getMessage());
        }
    }

    /**
     * Marks the truck as assigned and stores its plate in preferences before telling the host, so
     * the host finds both already saved; it relies on truckInfoVO being non-null, which
     * assignTruck checks.
     */
    private void completeTruckAssignment() {
        AppPreferences.setAssignedTruck(getHostActivity(), true);
        AppPreferences.saveTruckPlateSelected(getHostActivity(), truckInfoVO.getPlateNumber());
        if(getHostCallback()!=null) {
            getHostCallback().showResult(true,this,TAG_TRUCK_COMPLETE);
        }
    }

    /**
     * Runs on every view creation, filling fields from instance state and cached preferences
     * because the network load may finish later or may already have finished.
     */
    private void bindViews(View view) {
        tvProfileName = (TextView) view.findViewById(R.id.tv_profile_name);
        tvProfileToday = (TextView) view.findViewById(R.id.tv_profile_today);

        edtPhone = (TextView) view.findViewById(R.id.edt_phone);
        edtPhone.setText(fetchedPhoneNumber);
        btnTimePicker = (Button) view.findViewById(R.id.btn_time_picker);
        // The time stays blank until the user picks one or a loaded profile supplies one.
        btnTimePicker.setText("");

        tvPlateNumber = (TextView) view.findViewById(R.id.tv_plate_number);

        btnTruckSelect = (Button) view.findViewById(R.id.btn_truck_select);
        btnContiune = (Button) view.findViewById(R.id.btn_continue);
        tvPlateNumber.setText(plateNo);
        btnTruckSelect.setOnClickListener(v -> openTruckList(v));
        Date todayDate = Calendar.getInstance().getTime();
        String stToday = DateUtil.formatDate(todayDate);
        tvProfileToday.setText(getString(R.string.tv_today) + " " + stToday);
        // The cached profile gives a greeting before the network load ends; it is shown as last
        // name then first name and replaced when the load completes.
        ProviderProfileVO p = AppPreferences.getProviderInfo(getHostActivity());
        if (p != null) {
            String fullName = String.format("%s %s", p.getLastName(), p.getFirstName());
            tvProfileName.setText(getString(R.string.hello) + " " + fullName);
        }
        btnTimePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Captured before the picker opens so that a cancel can put back exactly what was
                // shown.
                String oldTime = btnTimePicker.getText().toString();
                TimePickerHelper.showTimePicker(getHostActivity(), new TimePickerHelper.TimePickerCallback() {
                    @Override
                    public void onTimeSet(int hour, int minute) {
                        // Hours and minutes are zero-padded to two digits: hour 7 and minute 5
                        // give "07:05", hour 14 and minute 30 give "14:30".
                        String stHour = (hour < 10) ? "0" + hour : hour + "";
                        String stMinute = (minute < 10) ? "0" + minute : minute + "";
                        btnTimePicker.setText(stHour + ":" + stMinute);
                    }

                    @Override
                    public void onCancel2() {
                        // Restore the previously shown time
                        btnTimePicker.setText(oldTime);
                    }
                });
            }
        });

        btnContiune.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = edtPhone.getText().toString().trim();
                String truckTime = btnTimePicker.getText().toString().trim();
                RequiredTextViewField.validateFields(getHostActivity(), new RequiredTextViewField(edtPhone, R.string.msg_phone_required));
                // Stops when the trimmed phone is empty (so "  " stops here) or when the plate
                // view fails its required-field check.
                if (phoneNumber.length() <= 0 || !RequiredTextViewField.validateFields(getHostActivity(), new RequiredTextViewField(tvPlateNumber, R.string.msg_plate_number_required))) {
                    return;
                }

                try {
                    // Returns without any message while no profile has loaded, whether the load
                    // failed or is still pending.
                    if (providerProfileVO == null) {
                        return;
                    }

                    final ProgressDialog progress = ProgressDialogUtility.createProgressDialogById(getHostActivity(), R.string.alert_msg_processing);
                    progress.show();
                    DriverRemoteApi service = RestServiceFactory.create2(DriverRemoteApi.class);

                    // The time goes as shown on the button and may be empty if none was picked or
                    // loaded.
                    CaseFinishRequest request = new CaseFinishRequest(phoneNumber, truckTime);
                    Call<ResponseBody> call = service.finishCase(AppPreferences.getLoginDisplayName(getHostActivity()), request);

                    call.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            if (isAdded()) {
                                String errMsg = getString(R.string.msg_could_not_update_provider_profile);
                                MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, errMsg);
                            }
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (progress != null) {
                                progress.dismiss();
                            }
                            // On a 2xx reply, caches the loaded profile and chains into
                            // assignTruck; any other status only dismisses the dialog.
                            if (response.isSuccessful()) {
                                //Update data
                                AppPreferences.saveProviderInfo(getHostActivity(), providerProfileVO);
                                assignTruck();
                            }
                        }
                    });

                } catch (Exception e) {
                    Log.v(TAG, "cannot update provider profile", e);
                    String errMsg = getString(R.string.msg_could_not_update_provider_profile);
                    MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, errMsg);
                }
            }
        });
    }

    /**
     * Only notifies the host; nothing happens when there is no host callback.
     */
    private void openTruckList(View v) {
        if(getHostCallback()!=null) {
            getHostCallback().showResult(true,this,TAG_TRUCK_LIST);
        }
    }

    /**
     * Fetches the driver profile for the login display name behind a progress dialog; cancelling
     * that dialog closes the host activity.
     */
    private void loadProviderProfile() {

        progressDialog = ProgressDialogUtility.createProgressDialogById(getHostActivity(), R.string.alert_msg_processing);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                // Finishing the activity leaves this screen entirely, so the user cannot stay on
                // it without a profile by cancelling.
                getHostActivity().finish();
            }
        });

        progressDialog.show();

        DriverRemoteApi service = RestServiceFactory.create2(DriverRemoteApi.class);

        Call<ProviderProfileVO> call = service.getDriver(AppPreferences.getLoginDisplayName(getHostActivity()));
        call.enqueue(new Callback<ProviderProfileVO>() {
            @Override
            public void onFailure(Call<ProviderProfileVO> call, Throwable t) {
                if (isAdded()) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    String errMsg = getString(R.string.msg_could_not_update_provider_profile);
                    MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, errMsg);
                }
            }

            @Override
            public void onResponse(Call<ProviderProfileVO> call, Response<ProviderProfileVO> response) {

                // Returns before touching views or resources once detached; in that case this
                // callback leaves the dialog to onResume to dismiss.
                if (!isAdded()) {
                    return;
                }

                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                if (response.isSuccessful()) {
                    try {
                        providerProfileVO = response.body();
                        if (providerProfileVO != null) {
                            String fullName = String.format("%s %s", providerProfileVO.getLastName(), providerProfileVO.getFirstName());
                            tvProfileName.setText(getString(R.string.hello) + " " + fullName);
                            edtPhone.setText(providerProfileVO.getPhoneNumber());

                            // Picks the finish time: a null actual hour leaves the button as it
                            // is, an empty one shows the regular hour, and a value such as "18:30"
                            // is shown as is.
                            if (providerProfileVO.getActualFinishHour() != null) {
                                if (TextUtils.isEmpty(providerProfileVO.getActualFinishHour())) {
                                    btnTimePicker.setText(providerProfileVO.getRegularFinishHour());
                                } else {
                                    btnTimePicker.setText(providerProfileVO.getActualFinishHour());
                                }
                            }
                            //Update data
                            AppPreferences.saveProviderInfo(getHostActivity(), providerProfileVO);
                            // Stops onResume from loading again; it is set only when a non-null
                            // profile arrived.
                            alreadyShow = true;
                            // Kept so that bindViews shows the loaded phone if the view is
                            // rebuilt.
                            fetchedPhoneNumber = providerProfileVO.getPhoneNumber();
                        }

                    } catch (Exception e) {
                        Log.v(TAG, "cannot get provider profile", e);
                        String errMsg = getString(R.string.msg_could_not_update_provider_profile);
                        MessageDialog.showMessage(getHostActivity(), MessageDialog.MessageType.ERROR, errMsg);
                    }
                }
            }
        });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is inflated each time, and bindViews attaches fresh listeners to it.
        rootView = inflater.inflate(R.layout.main_profile, container, false);
        bindViews(rootView);
        return rootView;
    }

    @Override
    protected void onPostStatusStart() {

    }

    @Override
    protected void onPostStatusComplete(boolean success, String message) {

    }

    /**
     * Only stores the plate; the view shows it at the next onResume.
     */
    public void onPlateSelected(TruckInfo truck) {
        plateNo = truck.plateNumber;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        setTitleResource(R.string.app_menu_mp);
        // Writes the stored plate on every resume, so a plate chosen while this fragment was
        // paused appears.
        tvPlateNumber.setText(plateNo);

        // Dismisses any dialog left by an earlier load before a new one may be created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The load is posted to the UI thread queue, so it starts after the current resume work
        // finishes.
        if (!alreadyShow) {
            getHostActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadProviderProfile();
                }
            });
        }
    }
}
