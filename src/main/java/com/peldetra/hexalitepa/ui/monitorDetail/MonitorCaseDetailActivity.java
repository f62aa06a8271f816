/*
 * Shows one monitored case and lets the user start reassigning it to another driver. onCreate
 * reads the case id, driver id and category from the launch intent, then asks MonitorCasePresenter
 * to load the case. The presenter calls back through MonitorCaseView. showCaseDetail then fills
 * the case-info fragment, the toolbar title, the status text and the reassign button, and keeps
 * the response in mCaseResponse for pressReassignButton. The reassign path runs from the button to
 * presenter validation, then to the driver list, opened for a result, and this screen finishes
 * once that list returns.
 */
package com.peldetra.hexalitepa.ui.monitorDetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentTransaction;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.MonitorCaseDetailBinding;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseViewModelTransform;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.CaseInfoFragment;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.driverlist.DriverListActivity;
import com.peldetra.hexalitepa.ui.monitorDetail.caseService.CaseService;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DriverDialogs;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.List;

public class MonitorCaseDetailActivity extends BaseActivity implements MonitorCaseView, AMap.OnMapClickListener, AMap.OnMarkerClickListener {
    private static final String TAG = "MonitorCaseDetailAct";
    public static final String EXTRA_MONITOR_CASE_VIEW_MODEL = "EXTRA_MONITOR_CASE_VIEW_MODEL";
    public static final String EXTRA_MONITOR_CASE_CASE_ID = "EXTRA_MONITOR_CASE_CASE_ID";
    public static final String EXTRA_MONITOR_CASE_DRIVER_ID = "EXTRA_MONITOR_CASE_DRIVER_ID";
    public static final String EXTRA_MONITOR_CASE_CASE_CATEGORY = "EXTRA_MONITOR_CASE_CASE_CATEGORY";
    /**
     * caseId is kept as the raw extra string and parsed to an int only when reassigning;
     * caseCategory is forwarded unchanged to the driver list.
     */
    private String caseId, caseCategory;
    /**
     * Zero means no driver is assigned; it is both the field default and the fallback when the
     * intent has no driver extra.
     */
    private int driverId=0;
    /**
     * Stays null until the first successful load reaches showCaseDetail.
     */
    private CaseResponse mCaseResponse;
    MonitorCaseDetailBinding binding;
    private ProgressDialog progDialog;
    private MonitorCasePresenter mMonitorCaseDetailPresenter;
    private List<LatLng> lngList = new ArrayList<>();
    private AMap aMap;
    /**
     * Request code for the driver-list launch in openDriverList.
     */
    private static final int REQ_REASSIGN = 10001;

    /**
     * Swaps the case-info container for a new CaseInfoFragment; a null caseInformation leaves the
     * container untouched, and an exception from the transaction, such as committing after state
     * is saved, is printed and swallowed.
     */
    private void showCaseFragment(IncidentCaseVO incidentCaseVO, CaseInformation caseInformation) {
        try {
            FragmentTransaction supportFragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (caseInformation != null) {
                supportFragmentTransaction.replace(R.id.case_info_fragment, CaseInfoFragment.newInstance(caseInformation, incidentCaseVO));
                supportFragmentTransaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Click callback for the validation dialog: it stores the dismissal flag, closes the shared
     * dialog and then finishes this activity.
     */
    private void closeAndExit(View v) {
        AppPreferences.setDismissReassignCase(this, true);
        DriverDialogs.dismissDialog();
        finish();
    }

    /**
     * The extra keys here are the same ones onCreate reads back; pass 0 as driverId when no driver
     * is assigned.
     */
    public static Intent createIntent(Context context, String caseId,
                                      int driverId,
                                      String caseCategory) {
        Intent intent = new Intent(context, MonitorCaseDetailActivity.class);
        intent.putExtra(EXTRA_MONITOR_CASE_CASE_ID, caseId);
        intent.putExtra(EXTRA_MONITOR_CASE_DRIVER_ID, driverId);
        intent.putExtra(EXTRA_MONITOR_CASE_CASE_CATEGORY, caseCategory);
        return intent;
    }
    /**
     * Creates one non-cancelable spinner on first use and reuses it afterwards; the isShowing
     * check keeps repeated calls from showing it twice.
     */
    private void showProgress() {
        if (progDialog == null) {
            progDialog = new ProgressDialog(this);
            progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDialog.setIndeterminate(false);
            progDialog.setCancelable(false);
            progDialog.setMessage("Waiting..");
        }

        if (!progDialog.isShowing()) {
            progDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created or is already hidden, so it can run from both
     * the presenter callbacks and onDestroy.
     */
    private void hideProgress() {
        if (progDialog != null && progDialog.isShowing()) {
            progDialog.dismiss();
        }
    }

    /**
     * Opens the driver list in reassign mode. The assigned driver is added only when it is
     * non-zero. If caseId is not numeric, for example "A12", parseInt throws, the error is logged
     * and no screen is started.
     */
    private void openDriverList() {
        Intent intent = new Intent(this, DriverListActivity.class);

        try {
            if (driverId != 0) {
                intent.putExtra("EXTRA_ASSIGNED_DRIVER_ID", driverId);
            }

            intent.putExtra("EXTRA_CASE_ID", Integer.parseInt(caseId));
            intent.putExtra("EXTRA_BOOL_REASSIGN", true);
            intent.putExtra("EXTRA_CASE_CATEGORY", caseCategory);
            startActivityForResult(intent, REQ_REASSIGN);
            applyForwardTransition();
        } catch (NumberFormatException e) {
            Log.e(TAG, "pressReassignButton", e);
        }
    }

    /**
     * Sets the title on the collapsing layout and installs the toolbar as the action bar, skipping
     * any view that is not found; the up arrow enabled here is handled in onOptionsItemSelected.
     */
    public void setupToolbar(String title) {
        CollapsingToolbarLayout ctl =
                findViewById(R.id.monitor_screen_collapsing_toolbar);
        if (ctl != null) {
            ctl.setTitle(title);
        }

        Toolbar toolbar = findViewById(R.id.monitor_screen_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void showError(String message) {
        // Error dialog whose button listener is empty, so clicking it runs no extra action.
        MessageDialog.showCommonMessage(this,
                MessageDialog.MessageType.ERROR,
                message,
                (dialogInterface, i) -> {
                });
    }

    @Override
    public void showErrorById(int errorByID) {
        showError(getString(errorByID));
    }

    /**
     * Reached when the server answers validation with 422; the dialog's single button runs
     * closeAndExit.
     */
    @Override
    public void showValidationError() {
        DriverDialogs.showSingleButtonDialog(this,
                this::closeAndExit);
    }

    /**
     * The presenter calls this for every validation response other than 422, so the driver list
     * opens next.
     */
    @Override
    public void onReassignSuccess() {
        openDriverList();
    }

    @Override
    public void hideLoading() {
        hideProgress();
    }

    /**
     * Any return from the started activity, whatever its request or result code, reports RESULT_OK
     * to this screen's caller and closes it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The back transition is applied after super.onBackPressed so it animates the finishing
        // activity.
        applyBackTransition();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the progress dialog from outliving its window.
        hideProgress();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Puts a fixed title in first; showCaseDetail replaces it with the case number once data
        // arrives.
        setupToolbar(getString(R.string.monitor_case_title));
        binding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.activity_monitor_info, null, false);
        setContentView(binding.getRoot());
        binding.setActivity(this);

        caseId = getIntent().getStringExtra(EXTRA_MONITOR_CASE_CASE_ID);
        // Defaults to 0, the no-driver value, when the extra is absent.
        driverId = getIntent().getIntExtra(EXTRA_MONITOR_CASE_DRIVER_ID, 0);
        caseCategory = getIntent().getStringExtra(EXTRA_MONITOR_CASE_CASE_CATEGORY);

        // The presenter is created and the load started only when a non-empty case id was passed.
        if (caseId != null && !caseId.isEmpty()) {
            CaseService caseService = RestServiceFactory.create2(CaseService.class);
            mMonitorCaseDetailPresenter = new MonitorCasePresenter(this, caseService);
            mMonitorCaseDetailPresenter.loadCaseDetail(AppPreferences.getLoginDisplayName(this), caseId);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home/up arrow enabled in setupToolbar takes the same path as the back button,
        // including its transition.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Takes a View so it can act as a click handler. It sends the cached mCaseResponse with the
     * request, which is still null if no load has finished, and logs a non-numeric caseId instead
     * of validating.
     */
    public void pressReassignButton(View view) {
        try {
            mMonitorCaseDetailPresenter.validateReassign(
                    AppPreferences.getLoginDisplayName(this),
                    Integer.parseInt(caseId),
                    mCaseResponse);
        } catch (NumberFormatException e) {
            Log.e(TAG, "pressReassignButton", e);
        }
    }

    @Override
    public void showLoading() {
        showProgress();
    }

    @Override
    public void showCaseDetail(CaseResponse response) {
        Log.d(TAG, "showCaseDetail");
        // Cached first because pressReassignButton and the status text below read this field.
        mCaseResponse = response;

        updateReassignVisibility(mCaseResponse.caseStatus);

        // Both models come from the same response; the fragment is added only when the
        // CaseInformation is non-null.
        CaseInformation caseInformation = CaseViewModelTransform.toCaseViewModel(this, response);
        IncidentCaseVO incidentCaseVO = CaseViewModelTransform.toIncidentCaseVO(response);
        showCaseFragment(incidentCaseVO, caseInformation);
        // The title is the Case_number string, one space, then externalCaseNumber2; for example,
        // with number "123" it ends in " 123".
        setupToolbar(String.format("%s%s%s", HexaliteApplication.getAppContext().getString(R.string.Case_number), " ", response.externalCaseNumber2));
        bindCaseInfo(response);
        bindDriverInfo(response);
        bindMap(response);
        binding.tvStatus.setText(getStatusText(mCaseResponse));
    }

    /**
     * Prefers the service's status when the response has a service, and otherwise falls back to
     * the case status; a null response gives null text.
     */
    public String getStatusText(CaseResponse caseResponse) {
        if (caseResponse == null) {
            return null;
        }

        if (caseResponse.getService() != null) {
            return caseResponse.getService().getStatus();
        } else {
            return caseResponse.getCaseStatus();
        }
    }

    /**
     * Shows the reassign button only when caseStatus matches one of the eight listed RequestStatus
     * values, ignoring case; every other status hides it with GONE so it takes no layout space.
     */
    public void updateReassignVisibility(String caseStatus) {
        if (caseStatus.equalsIgnoreCase(RequestStatus.ACCEPTED_BY_DRIVER.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.ASSIGNED_TO_DRIVER.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.SERVICE_STARTED.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.ARRIVED_ON_SPOT.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.REPAIR_COMPLETED.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.LOADING_COMPLETED.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.ARRIVED_AT_DELIVERY_POINT.toString())
                || caseStatus.equalsIgnoreCase(RequestStatus.DELIVERED.toString())) {
            binding.btnReassign.setVisibility(View.VISIBLE);
        } else {
            binding.btnReassign.setVisibility(View.GONE);
        }
    }

    public void bindCaseInfo(CaseResponse response) {

    }

    public void bindMap(CaseResponse response) {

    }

    public void bindDriverInfo(CaseResponse response) {

    }


    /**
     * The presenter uses this context to build its CallbackWrapper and to resolve string
     * resources.
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }
}
