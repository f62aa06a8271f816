/*
 * Shows one assistance case and drives its next status change. onCreate reads a serialized view
 * model and a status code from the arguments. onViewCreated then finds the stored incident case
 * with the same id, sets its status to that code, fills the views and creates two presenters. The
 * presenters do the network work and call back through the view methods here:
 * showLoading/hideLoading, onStatusUpdated, the error callbacks, showReasons and showPhotoUpload.
 * Nearly every method reads the shared mIncidentCaseVO and caseViewModel. The update button's
 * enabled state serves as a lock: it is cleared before a request and set again by each error path.
 */
package com.peldetra.hexalitepa.ui.caseDetail.caseInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.AssistanceAction;
import com.peldetra.hexalitepa.api.ErrorResponse;
import com.peldetra.hexalitepa.cases.BaseCaseUIFlowActivity;
import com.peldetra.hexalitepa.data.CaseStatus;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationPresenter;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationView;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.caseDetail.reasonList.ReasonListApi;
import com.peldetra.hexalitepa.ui.caseDetail.reasonList.ReasonListPresenter;
import com.peldetra.hexalitepa.ui.caseDetail.reasonList.ReasonListView;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.caseDetail.map.MarkerType;
import com.peldetra.hexalitepa.ui.caseDetail.status.CaseStatusApi;
import com.peldetra.hexalitepa.ui.driverRejectCase.DriverRejectCaseActivity;
import com.peldetra.hexalitepa.ui.rejectCase.RefuseReason;
import com.peldetra.hexalitepa.ui.rejectCase.RejectCaseArgs;
import com.peldetra.hexalitepa.ui.routeMap.DriveRouteActivity;
import com.peldetra.hexalitepa.util.AnalyticsTracker;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.IncidentCaseHelper;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.ProgressDialogUtility;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.util.TextFormatUtils;
import com.peldetra.hexalitepa.vo.BreakdownLocationVO;
import com.peldetra.hexalitepa.vo.CaseStatusVO;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ProductType;
import com.peldetra.hexalitepa.vo.RepairShopVO;
import com.peldetra.hexalitepa.vo.ServiceStatus;
import com.peldetra.hexalitepa.vo.ServiceType;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class CaseInformationFragment extends Fragment implements CaseInformationView,
        ReasonListView {

    private static final String TAG = "CaseInformationFragment";
    /**
     * Argument key for the serialized CaseInformation that onCreate reads; onViewCreated
     * dereferences the result without a null check, so this argument is required.
     */
    public static final String KEY_CASE_INFORMATION = "KEY_CASE_INFORMATION";
    /**
     * Argument key for the numeric status code; selectCaseById turns it into a ServiceStatus and
     * writes it onto the matched case.
     */
    public static final String KEY_CASE_STATUS = "KEY_CASE_STATUS";
    public static final String KEY_INCIDENT_CASE = "KEY_INCIDENT_CASE";
    /**
     * Extra key under which openCaseInformationNew passes the view model to the replacement
     * screen.
     */
    public static final String KEY_VIEW_MODEL = "KEY_VIEW_MODEL";
    /**
     * Request code for the reject-reason screen; any result under it closes the host activity.
     */
    public static final int REQUEST_REJECT_CODE = 10001;
    public static final int REQUEST_PHOTO_UPLOAD = 10002;
    /**
     * Request code for the dialer chooser opened after a status update; returning under it may
     * reopen the case screen with the new status.
     */
    public static final int REQUEST_DIAL_CALL_NUMBER = 10003;

    // cancelled case exception message
    public static final String EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE =
            "exception.constants.driver.invalidStatusTransition.CANCELLED_BY_AGA.error.message";

    private Button mapViewStartNavigation;
    /**
     * Stored case matched by id in selectCaseById; stays null when no stored case has that id, so
     * hasCase() guards the methods that can run in that state.
     */
    private IncidentCaseVO mIncidentCaseVO; // passed Incident case
    /**
     * Stays at the int default of zero when the argument is absent, because the -1 fallback of
     * getInt only applies to a missing key, and containsKey has already ruled that out.
     */
    private int caseStatus; // status of current case
    /**
     * Created lazily by showLoading and reused for every later request, so at most one progress
     * dialog exists for this fragment.
     */
    private ProgressDialog mProgressUpdateStatusDialog;
    private CaseInformation caseViewModel; // the case view model
    /**
     * Default preferences; the status-update paths write the "isDriverOnBreak" flag here.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Inflated layout kept from onCreateView; bindViews looks up every view field inside it.
     */
    private View rootView;

    /**
     * Collapsing toolbar whose title setToolbarTitle sets; null-checked there in case the layout
     * lacks it.
     */
    private CollapsingToolbarLayout toolbar;

    /**
     * Inner toolbar that setToolbarTitle installs as the activity's support action bar.
     */
    private Toolbar toolbar2;

    /**
     * Warning row that is hidden by default in the layout and made visible only by
     * applyCancelledState.
     */
    private TableRow trTextWarning;

    private TextView tvCaseNumber;

    private TextView tvCaseSource;

    private TextView tvCaseType;

    private TableRow trRejectReason;

    private TextView lblRejectReason;

    private TextView tvRejectReason;

    private TableRow trRepairShopName;

    private TableRow trType;

    private TableRow trBreakdownLocation;

    private TableRow trEta;

    private TextView tvCaseRepairShopName;

    private TableRow trRepairShopAddress;

    private TextView tvCaseRepairShopAddress;

    private TableRow trBreakdownReason;

    private TableRow trBreakdownSymptom;

    private TableRow trBreakdownGearType;

    private TextView tvCaseComment;

    private TableRow trSummary;

    private TextView lblCaseSummary;

    private TextView tvCaseSummary;

    private TextView tvCaseBreakdownAddress;

    private TextView tvCaseEta;

    private TextView tvCaseVin;

    private TextView tvCaseGearType;

    private TextView tvCasePlate;

    private TextView tvCaseVehicle;

    private TextView tvCaseFuel;

    private TextView tvCaseFault;

    private TableRow trVehicleOwner;

    private TextView tvCaseRequester;

    /**
     * Container of the bottom action buttons; hideBottomButtons hides it together with its buttons
     * for statuses that have no next step.
     */
    private LinearLayout rootButtonBottom;

    private Button btnCallCenter;

    /**
     * Main action button; its label follows the case status, and while it is disabled,
     * performStatusUpdate does nothing.
     */
    private AppCompatButton btnUpdateStatus;

    private AppCompatButton btnDecline;

    /**
     * used to display details of a specific case
     */
    private CaseInformationPresenter mCaseInformationPresenter;
    /**
     * Loads the refuse reasons for a case; the result comes back through showReasons.
     */
    private ReasonListPresenter mReasonListContractAction;

    /**
     * Used by the default branch of updateStatusButtonText, so any status without a listed next
     * action leaves the screen with no bottom buttons.
     */
    private void hideBottomButtons() {
        rootButtonBottom.setVisibility(View.GONE);
        btnUpdateStatus.setVisibility(View.GONE);
        btnDecline.setVisibility(View.GONE);

    }


    /**
     * Scans the stored cases in order and takes the first whose id matches, then overwrites its
     * status with the one passed in. With no match, mIncidentCaseVO keeps its previous value,
     * which is null on first creation.
     */
    private void selectCaseById(int statusCode, int caseId) {
        for (IncidentCaseVO incidentCaseVO : IncidentCaseHelper.getIncidentCases(getActivity())) {
            if (caseId == incidentCaseVO.getCaseId()) {
                mIncidentCaseVO = incidentCaseVO;
                ServiceStatus status = ServiceStatus.fromCode(statusCode);
                mIncidentCaseVO.setCaseStatus(status);
                break;
            }
        }
    }


    /**
     * Builds at most two markers: the breakdown point first, then the repair shop, but only for a
     * towing case. Example: a towing case with both locations gives [breakdown, shop], and
     * openMapNavigation reads index 1 as the delivery point. A case with only a breakdown point
     * gives one marker. With no case the list is empty.
     */
    private ArrayList<MapMarkerItem> buildMapMarkers() {
        ArrayList<MapMarkerItem> markerItems = new ArrayList<>();
        if (hasCase()) {
            double lat;
            double lon;
            if (mIncidentCaseVO.getBreakdownLocationActualVO() != null) {
                lat = mIncidentCaseVO.getBreakdownLocationActualVO().getLatitude();
                lon = mIncidentCaseVO.getBreakdownLocationActualVO().getLongitude();
                // for breakdown location
                MapMarkerItem markerItemBreakdown = new MapMarkerItem(mIncidentCaseVO.getCaseNumber(), lat, lon);
                // The type, name and icon set here let the route screen tell the breakdown marker
                // from the repair-shop marker.
                markerItemBreakdown.setType(MarkerType.BREAKDOWN);
                markerItemBreakdown.setName("Breakdown");
                markerItemBreakdown.setIcon(R.drawable.ic_first_marker_new);
                // The marker address gets the address plus the location comment on a new line,
                // without the bold tags used for map info.
                markerItemBreakdown.setAddress(buildBreakdownText(mIncidentCaseVO.getBreakdownLocationActualVO(), true, false));
                markerItems.add(markerItemBreakdown);
            }

            // Compares the service type ids case-insensitively, so getServiceType() must be
            // non-null for every case that reaches this point.
            if (ServiceType.TOWING.getServiceTypeId().equalsIgnoreCase(mIncidentCaseVO.getServiceType().getServiceTypeId())
                    && mIncidentCaseVO.getRepairShopActualVO() != null) {
                lat = mIncidentCaseVO.getRepairShopActualVO().getLatitude();
                lon = mIncidentCaseVO.getRepairShopActualVO().getLongitude();
                // for repair-shop location
                MapMarkerItem markerItemRepairShop = new MapMarkerItem(mIncidentCaseVO.getCaseNumber(), lat, lon);
                markerItemRepairShop.setType(MarkerType.REPAIR);
                markerItemRepairShop.setName(mIncidentCaseVO.getRepairShopActualVO().getRepairShopName());
                // Plain-text form, with a colon after the label, because the marker address is
                // shown as text rather than HTML.
                final String sbRepairShopDesc = buildRepairShopText(mIncidentCaseVO.getRepairShopActualVO(), false);
                markerItemRepairShop.setIcon(R.drawable.ic_second_marker);
                markerItemRepairShop.setAddress(sbRepairShopDesc);
                markerItems.add(markerItemRepairShop);
            }
        }
        return markerItems;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Loaded before the arguments so the status-update paths always have preferences to write
        // the break flag into.
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // get passed data from fragment arguments
        Bundle args = getArguments();
        // Both arguments are optional at this point; a missing view model surfaces only later, in
        // onViewCreated.
        if (args != null) {
            if (args.containsKey(KEY_CASE_INFORMATION)) {
                caseViewModel = (CaseInformation) args.getSerializable(KEY_CASE_INFORMATION);
            }
        }

        if (args != null) {
            if (args.containsKey(KEY_CASE_STATUS)) {
                caseStatus = args.getInt(KEY_CASE_STATUS, -1);
            }
        }

    }

    /**
     * Must run after selectCaseById and bindViews, because the toolbar and the button label read
     * both the matched case and the bound views. The case presenter is tied to the view model's
     * case id, and both services come from RestServiceFactory.create2.
     */
    private void initPresenters() {
        resetToolbar();
        updateStatusButtonText();

        // setup presenter to display a specific case
        CaseStatusApi caseStatusDetailService = RestServiceFactory.create2(CaseStatusApi.class);
        mCaseInformationPresenter = new CaseInformationPresenter(caseViewModel.getCaseId(), caseStatusDetailService, this);

        ReasonListApi reasonService = RestServiceFactory.create2(ReasonListApi.class);
        // The reason presenter reports back to this fragment as a ReasonListView.
        mReasonListContractAction = new ReasonListPresenter(this, reasonService);

    }

    /**
     * Resolves every view field from the case-information layout; it must run before any method
     * that touches those fields, or they are still null.
     */
    private void bindViews(View view) {
        mapViewStartNavigation = view.findViewById(R.id.routeMap);
        toolbar = view.findViewById(R.id.collapsing_toolbar);
        toolbar2 = view.findViewById(R.id.toolBar);
        trTextWarning = view.findViewById(R.id.tr_text_warning);
        tvCaseNumber = view.findViewById(R.id.tv_case_number);
        tvCaseSource = view.findViewById(R.id.tv_case_source);
        tvCaseType = view.findViewById(R.id.tv_case_type);

        trRejectReason = view.findViewById(R.id.tr_reject_reason);
        lblRejectReason = view.findViewById(R.id.lbl_reject_reason);
        tvRejectReason = view.findViewById(R.id.tv_reject_reason);

        trRepairShopName = view.findViewById(R.id.tr_repair_shop_name);
        trType = view.findViewById(R.id.tr_type);
        trBreakdownLocation = view.findViewById(R.id.tr_breakdown_location);
        trEta = view.findViewById(R.id.tr_eta);
        tvCaseRepairShopName = view.findViewById(R.id.tv_case_repair_shop_name);
        trRepairShopAddress = view.findViewById(R.id.tr_repair_shop_address);
        tvCaseRepairShopAddress = view.findViewById(R.id.tv_case_repair_shop_address);
        trBreakdownReason = view.findViewById(R.id.tr_breakdown_reason);
        trBreakdownSymptom = view.findViewById(R.id.tr_breakdown_symptom);
        trBreakdownGearType = view.findViewById(R.id.tr_breakdown_gear_type);
        tvCaseComment = view.findViewById(R.id.tv_case_comment);

        trSummary = view.findViewById(R.id.tr_summary);
        lblCaseSummary = view.findViewById(R.id.lbl_summary);
        tvCaseSummary = view.findViewById(R.id.tv_case_summary);
        tvCaseBreakdownAddress = view.findViewById(R.id.tv_case_breakdown_address);
        tvCaseEta = view.findViewById(R.id.tv_case_eta);
        tvCaseVin = view.findViewById(R.id.tv_case_vin);
        tvCaseGearType = view.findViewById(R.id.tv_case_gear_type);
        tvCasePlate = view.findViewById(R.id.tv_case_plate);
        tvCaseVehicle = view.findViewById(R.id.tv_case_vehicle);
        tvCaseFuel = view.findViewById(R.id.tv_case_fuel);
        tvCaseFault = view.findViewById(R.id.tv_case_fault);

        trVehicleOwner = view.findViewById(R.id.tr_vehicle_owner);
        tvCaseRequester = view.findViewById(R.id.tv_case_requester);

        rootButtonBottom = view.findViewById(R.id.linear_layout_bottom);
        btnCallCenter = view.findViewById(R.id.btn_call_center);
        btnUpdateStatus = view.findViewById(R.id.btn_accept_and_go);
        btnDecline = view.findViewById(R.id.btn_decline_case);
    }

    /**
     * Null-safe for the case itself, but a case whose status is null would throw on equals.
     */
    private boolean isCancelledOrRejected(IncidentCaseVO incidentCaseVO) {
        return incidentCaseVO != null &&
                (incidentCaseVO.getCaseStatus().equals(ServiceStatus.Cancelled)
                        || incidentCaseVO.getCaseStatus().equals(ServiceStatus.Rejected));
    }

    /**
     * Distance comes from Location.distanceTo in metres and is divided by 1000, so it counts as
     * far only above one kilometre: 1500 m gives 1.5 and returns true, while exactly 1000 m gives
     * 1.0 and returns false. Any exception, for example a case without a repair shop, is logged
     * and counts as far. When there is no last fix, getCurrentLocation returns 0,0 and the
     * distance is measured from there.
     */
    private boolean isFarFromRepairShop() {
        // Set before the try so that logDistanceError still gets a non-null location when the
        // failure happens before getCurrentLocation runs.
        Location locationCurrent = new Location("");
        try {
            double latitudeRepairShop = mIncidentCaseVO.getRepairShopActualVO().getLatitude();
            double longitudeRepairShop = mIncidentCaseVO.getRepairShopActualVO().getLongitude();
            Location locationRepairShop = new Location("");
            locationRepairShop.setLatitude(latitudeRepairShop);
            locationRepairShop.setLongitude(longitudeRepairShop);
            locationCurrent = getCurrentLocation();
            float distance = locationCurrent.distanceTo(locationRepairShop);
            // Every successful measurement is sent to analytics, including taps that lead to no
            // warning.
            logDistance(locationCurrent, distance);
            return distance / 1000 > 1; // greater than 1 KM away
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            logDistanceError(locationCurrent, e);
            return true;
        }
    }

    /**
     * Checks whether the case type is one of the default types - New Request, Accepted, Refused
     *
     * @param mCaseType case type - New request, Accepted, Refused
     *
     * @return bool
     */

    private boolean isDefaultCaseType(String mCaseType) {
        // Compares against three localized status labels ignoring case; the argument must be
        // non-null, which the caller in onActivityCreated checks first.
        return mCaseType.equalsIgnoreCase(getResources().getString(R.string.notification_accepted)) ||
                mCaseType.equalsIgnoreCase(getResources().getString(R.string.notification_refused)) ||
                mCaseType.equalsIgnoreCase(getResources().getString(R.string.notification_new_request));
    }

    /**
     * Returns false only for a non-"rsa" case in TowingLoad, ArriveDeliveryPoint or TowingDeliver,
     * the legs headed to the delivery point; DriveRouteActivity receives this flag to choose its
     * starting side.
     */
    private boolean isBreakdownSource() {
        return mIncidentCaseVO.getServiceType().getServiceTypeId().equalsIgnoreCase("rsa")
                || (mIncidentCaseVO.getCaseStatus() != ServiceStatus.TowingLoad
                && mIncidentCaseVO.getCaseStatus() != ServiceStatus.ArriveDeliveryPoint
                && mIncidentCaseVO.getCaseStatus() != ServiceStatus.TowingDeliver);
    }

    /**
     * All four conditions must hold, and the enums are compared by identity. The result drives
     * both the warning layout in onViewCreated and the far-from-delivery prompt in
     * onAcceptAndGoClicked.
     */
    private boolean isOemTowingArrival() {
        return hasCase()
                && mIncidentCaseVO.getServiceType() == ServiceType.TOWING
                && mIncidentCaseVO.getProductType() == ProductType.OEM
                && mIncidentCaseVO.getCaseStatus() == ServiceStatus.ArriveDeliveryPoint;
    }

    /**
     * The result code is ignored in both branches. Returning from the dialer reopens the case
     * screen only when the status is InProgress or PendingToStart, and returning from the reject
     * flow always closes the host activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DIAL_CALL_NUMBER) {
            // coming back from dial call-number
            Log.e(TAG, "requestCode: " + requestCode);
            // These are the two statuses onStatusUpdated can set before the dialer opens, so
            // reopening shows the screen for the new status.
            if (mIncidentCaseVO.getCaseStatus().equals(ServiceStatus.InProgress) ||
                    mIncidentCaseVO.getCaseStatus().equals(ServiceStatus.PendingToStart)) {
                openCaseInformationNew();
            }
        } else if (requestCode == REQUEST_REJECT_CODE) {
            requireActivity().finish();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_case_information, container, false);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called.
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Order matters: the case must be selected before bindCaseDetails reads it, and views must
        // be bound before any step sets text or visibility. initPresenters comes after because
        // updateStatusButtonText changes the buttons.
        selectCaseById(caseStatus, caseViewModel.getCaseId());
        bindViews(rootView);
        bindCaseDetails();
        initPresenters();
        // For an OEM towing case at the delivery point, this hides the breakdown rows and shows
        // the red warning styling.
        applyCancelledState(isOemTowingArrival());
    }

    private boolean hasCase() {
        return mIncidentCaseVO != null;
    }

    /**
     * Copies view-model and case fields into the views. Nullable strings become "", so labels read
     * "Vehicle: " instead of "Vehicle: null". Row visibility depends on cancellation and on
     * whether the view model has a repair shop. The click listeners are also attached here.
     */
    private void bindCaseDetails() {
        String vehicleDisplay = caseViewModel.getVehicle();
        // Stores the vehicle text in preferences before anything else, possibly as null when the
        // view model has none.
        AppPreferences.saveVehicleDisplay(requireContext(), vehicleDisplay);

        // Falls back to an empty title when no case matched or the case number is null.
        String title = !hasCase() || getCaseTitle(mIncidentCaseVO) == null ? "" : getCaseTitle(mIncidentCaseVO);
        String caseVehicleDisplay = caseViewModel.getVehicle() == null ? "" : caseViewModel.getVehicle();
        String plate = caseViewModel.getPlate() == null ? "" : caseViewModel.getPlate();
        String vin = caseViewModel.getVinNumber() == null ? "" : caseViewModel.getVinNumber();
        String source = hasCase() && mIncidentCaseVO.getTextCaseSource() != null ? mIncidentCaseVO.getTextCaseSource() : "";

        tvCaseNumber.setText(String.format("%s: %s", getString(R.string.txt_case_label), title));
        tvCaseSource.setText(String.format("%s: %s", getString(R.string.txt_source_label), source));
        tvCaseFault.setText(caseViewModel.getFault());
        tvCaseFuel.setText(caseViewModel.getFuelType());
        tvCaseVehicle.setText(String.format("%s: %s", getString(R.string.txt_vehicle_label), caseVehicleDisplay));
        tvCaseGearType.setText(caseViewModel.getGearType());
        tvCasePlate.setText(String.format("%s: %s", getString(R.string.txt_plate_label), plate));
        tvCaseVin.setText(String.format("%s: %s", getString(R.string.txt_vin_label), vin));

        // Hides the owner and breakdown rows for cancelled or rejected cases; applyCancelledState
        // may later hide the breakdown row for other reasons as well.
        trVehicleOwner.setVisibility(isCancelledOrRejected(mIncidentCaseVO) ? View.GONE : View.VISIBLE);
        trBreakdownLocation.setVisibility(isCancelledOrRejected(mIncidentCaseVO) ? View.GONE : View.VISIBLE);

        tvCaseRequester.setText(caseViewModel.getRequester());
        tvCaseBreakdownAddress.setText(caseViewModel.getBreakdownAddress());
        tvCaseEta.setText(caseViewModel.getEta());

        // The repair-shop name and address rows both depend on the same hasRepairShop check, so
        // they are shown or hidden together.
        trRepairShopName.setVisibility(caseViewModel.hasRepairShop() ? View.VISIBLE : View.GONE);
        tvCaseRepairShopName.setText(caseViewModel.getRepairShopName());
        trRepairShopAddress.setVisibility(caseViewModel.hasRepairShop() ? View.VISIBLE : View.GONE);
        tvCaseRepairShopAddress.setText(caseViewModel.getRepairShopAddress());
        tvCaseComment.setText(caseViewModel.getComment());

        // click listeners
        btnCallCenter.setOnClickListener(this::onCallCenterClicked);
        btnDecline.setOnClickListener(this::onDeclineClicked);
        btnUpdateStatus.setOnClickListener(this::onUpdateStatusClicked);

        // prepare map markers
        final ArrayList<MapMarkerItem> markerList = buildMapMarkers();
        // The markers are built once, here, and captured by the listener; openMapNavigation still
        // reads the case's current status to pick which marker to use.
        mapViewStartNavigation.setOnClickListener(v -> openMapNavigation(markerList, v));
    }

    /**
     * Positions 0 and 1 are read from the full list as "label,number" entries and dial the text
     * after the first comma, e.g. "Office,555" dials "555". Position 2 dials the breakdown number
     * passed in directly. Any other position does nothing.
     */
    private void onContactOptionSelected(List<String> mDataList,
                                         String phoneNumbers,
                                         DialogInterface dialog,
                                         int which) {
        switch (which) {
            case 0:
                dialNumber(mDataList.get(0).split(",")[1]);
                break;
            case 1:
                dialNumber(mDataList.get(1).split(",")[1]);
                break;
            case 2:
                dialNumber(phoneNumbers);
                break;
        }
    }

    private void onCallCenterClicked(View view) {
        // Goes through callNumber, so the driver confirms before the dialer opens.
        callNumber(HexaliteApplication.CALL_CENTER_PHONE_NUMBER);
    }

    private void onDeclineClicked(View view) {
        onRefuseClicked();
    }

    private void onUpdateStatusClicked(View view) {
        onAcceptAndGoClicked(); // click the main update button
    }

    /**
     * Builds a geo URI of the form geo:0,0?q=lat,lng(label), which asks a maps app to drop a
     * labelled pin at those coordinates. During the three towing-leg statuses, with at least two
     * markers, it targets index 1 under the delivery-point label; otherwise it targets index 0
     * under the breakdown label. An empty list throws at get(0), which the catch swallows, so
     * nothing opens.
     */
    private void openMapNavigation(ArrayList<MapMarkerItem> markerList, View v) {
        try {
            Uri uri;
            AnalyticsTracker.trackEvent("button_clicked :: Opening map navigation.");
            // For TowingLoad, ArriveDeliveryPoint and TowingDeliver the second marker is used when
            // one exists. Every other case navigates to the first marker.
            if ((mIncidentCaseVO.getCaseStatus().name().equals(ServiceStatus.TowingLoad.name())
                    || mIncidentCaseVO.getCaseStatus().name().equals(ServiceStatus.ArriveDeliveryPoint.name())
                    || mIncidentCaseVO.getCaseStatus().name().equals(ServiceStatus.TowingDeliver.name()))
                    && markerList.size() > 1) {

                // when there are more than 1 markers - more
                // like - breakdown and also a repair shop
                uri = Uri.parse("geo:0,0?q=" +
                        markerList.get(1).getLatitude() +
                        "," +
                        markerList.get(1).getLongitude() +
                        "(" +
                        getResources().getString(R.string.txt_delivery_point) +
                        ")");
            } else {
                uri = Uri.parse("geo:0,0?q=" +
                        markerList.get(0).getLatitude() +
                        "," +
                        markerList.get(0).getLongitude() +
                        "(" +
                        getResources().getString(R.string.txt_breakdown_location) +
                        ")");
            }
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts the map only when the fragment is attached and some installed app can handle
            // the URI; otherwise the tap does nothing.
            if (getActivity() != null) {
                if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(mapIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * OK button of the "cancelled by the agency" error: it opens the cancellation photo flow, then
     * closes this activity.
     */
    private void onCancelledDialogOk(DialogInterface dialog, int which) {
        openCaseUiFlow();
        requireActivity().finish();
    }

    /**
     * Starts with the breakdown label, bold when forMapInfo is true, then appends the non-blank
     * address with no separator, so any spacing must come from the string resource. The location
     * comment is added on a new line only when isParagraph is true, and the result is trimmed.
     */
    private String buildBreakdownText(BreakdownLocationVO breakdownLocationVO, boolean isParagraph, boolean forMapInfo) {
        StringBuilder sbBreakdownDesc = new StringBuilder();
        if (forMapInfo)
            sbBreakdownDesc.append("<b>" + getString(R.string.breakdown_location) + "</b>");
        else
            sbBreakdownDesc.append(getString(R.string.breakdown_location));
        if (breakdownLocationVO != null) {
            String address = breakdownLocationVO.getAddress();
            String addressComment = breakdownLocationVO.getComment();
            // Blank addresses are skipped, so a location without an address yields only the label.
            if (!TextFormatUtils.isBlank(address)) {
                sbBreakdownDesc.append(address);
            }
            if (isParagraph && !TextFormatUtils.isBlank(addressComment)) {
                sbBreakdownDesc.append("\n").append(addressComment);
            }
        }
        return sbBreakdownDesc.toString().trim();
    }


    /***
     * call number from the intent or activity
     * @param number
     */
    private void dialNumber(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // start intent only if there are activities that can handle it
                startActivity(Intent.createChooser(intent, "Call?"));
            } else {
                SnackbarHelper.showSnackbarRes(
                        getActivity(),
                        R.string.message_no_application_available,
                        null);

            }
        }
    }


    /**
     * With asBulletList the label is wrapped in bold tags; otherwise a colon follows it. A
     * non-blank address is appended directly, and unlike the breakdown text the result is not
     * trimmed.
     */
    private String buildRepairShopText(RepairShopVO caseRepairShop, boolean asBulletList) {
        StringBuilder sbRepairShopDesc = new StringBuilder();
        if (asBulletList)
            sbRepairShopDesc.append("<b>" + getString(R.string.repair_shop_info) + "</b>");
        else
            sbRepairShopDesc.append(getString(R.string.repair_shop_info) + ":");
        if (caseRepairShop != null) {
            final String address = caseRepairShop.getAddress();
            if (!TextFormatUtils.isBlank(address)) {
                sbRepairShopDesc.append("").append(address);
            }
        }
        return sbRepairShopDesc.toString();
    }


    /**
     * Same as dialNumber, but started for a result, so returning from the chooser runs
     * onActivityResult under REQUEST_DIAL_CALL_NUMBER.
     */
    private void dialNumberForResult(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                // start intent only if there are activities that can handle it
                startActivityForResult(Intent.createChooser(intent, "Call?"), REQUEST_DIAL_CALL_NUMBER);
            } else {
                SnackbarHelper.showSnackbarRes(
                        getActivity(),
                        R.string.message_no_application_available,
                        null);

            }
        }
    }


    /**
     * Opens the route screen with the isBreakdownSource flag, a freshly built marker list and the
     * case number as title. buildMapMarkers never returns null, so the intent is always started.
     */
    private void openRouteMap() {
        AnalyticsTracker.trackEvent(
                "method_called :: Opening Map view from case detail to show the larger map with route.");
        ArrayList<MapMarkerItem> markerList = buildMapMarkers();
        if (markerList != null) {
            Intent intent = new Intent(getActivity(), DriveRouteActivity.class);
            intent.putExtra(DriveRouteActivity.KEY_SRC_BREAKDOWN, isBreakdownSource());
            intent.putExtra("KEY_MARKER_ITEMS", buildMapMarkers());
            intent.putExtra("KEY_TITLE", getCaseTitle(mIncidentCaseVO));

            startActivity(intent);
            if (getActivity() != null) {
                // The slide animation applies only while the fragment is attached.
                getActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
            }
        }
    }


    /**
     * show dialog asking confirmation of call to
     * the breakdown-phone-number for accept/start status
     */

    private void showCallConfirmDialog() {
        String breakdownPhoneNumber;
        String callMessageContent;
        if (mIncidentCaseVO.getBreakdownLocationActualVO() == null
                || mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber() == null
                || mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber().isEmpty()) {
            breakdownPhoneNumber = getString(R.string.hexalite_aga_phone_number);
            callMessageContent = getString(R.string.message_customer_incident_unknown);
        } else {
            breakdownPhoneNumber = mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber();
            callMessageContent = getString(R.string.message_customer_incident_known);
        }

        // Final copy so the anonymous listener can capture the chosen number.
        final String phoneNumber = breakdownPhoneNumber;
        MessageDialog.showMessageWithButton(requireContext(), MessageDialog.MessageType.INFO,
                callMessageContent, getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialNumberForResult(phoneNumber);
                    }
                });
    }

    /**
     * Returns without doing anything when there is no case or the button is already disabled,
     * which blocks double taps. An InProgress case asks for confirmation through showRetryDialog.
     * Otherwise a valid current location is required. A new request while another case is in
     * progress or pending is only accepted by the driver; any other status goes straight to
     * updateStatus with the destination location.
     */
    private void performStatusUpdate() {
        AnalyticsTracker.trackEvent(
                "button_clicked :: Accept And Go button in Case Detail screen clicked.");
        if (hasCase() && btnUpdateStatus.isEnabled()) {
            // Disabled before any request; showMessage, showResponseError, onUpdateFailed and the
            // invalid-location branch re-enable it.
            disableUpdateButton();
            if (ServiceStatus.InProgress == mIncidentCaseVO.getCaseStatus()) {
                showRetryDialog();
                // Cleared before confirmation; the confirmed call in showRetryDialog sends the
                // update itself.
                sharedPreferences
                        .edit()
                        .putBoolean("isDriverOnBreak", false)
                        .apply();
            } else {
                android.location.Location location = getCurrentLocation();
                // getCurrentLocation returns 0,0 when no fix exists, and this validity check stops
                // that point from being sent.
                if (LocationProvider.isValidLocation(location)) {
                    // a new request while another case is in progress or pending
                    // is only accepted by the driver
                    if(mIncidentCaseVO.getCaseStatus() == ServiceStatus.NewRequest &&
                            (AppPreferences.hasInProgress(HexaliteApplication.getAppContext())
                                    || AppPreferences.hasInPending(HexaliteApplication.getAppContext()))) {
                        // The acceptByDriver path leaves the break flag unchanged, unlike the
                        // direct update below.
                        mCaseInformationPresenter.acceptByDriver(
                                "" + mIncidentCaseVO.getCaseId(), getDestinationLocation(), mIncidentCaseVO.getCaseStatus());
                    } else {
                        sharedPreferences
                                .edit()
                                .putBoolean("isDriverOnBreak", false)
                                .apply();
                        mCaseInformationPresenter.updateStatus(
                                String.valueOf(mIncidentCaseVO.getCaseId()), getDestinationLocation(), mIncidentCaseVO.getCaseStatus());
                    }
                } else {
                    // The button is re-enabled so the driver can retry once a fix is available.
                    enableUpdateButton();
                    showLocationError();
                }
            }
        }
    }

    private void disableUpdateButton() {
        btnUpdateStatus.setEnabled(false);
    }

    private void enableUpdateButton() {
        btnUpdateStatus.setEnabled(true);
    }


    /**
     * Builds the contact dialog from the resource array and, for a case that is not cancelled or
     * rejected and has a breakdown phone, appends a "label,number" breakdown entry. Each row shows
     * the text before its first comma, while the full record is kept for dialing. Any exception is
     * tracked and no dialog appears.
     */
    private void showContactOptions() {
        Log.e(TAG, "Case Status: " + mIncidentCaseVO.getCaseStatus());
        // Starts as "" rather than null, so the emptiness test below only has to handle a missing
        // phone.
        String phoneNumbers = "";
        if (mIncidentCaseVO.getBreakdownLocationActualVO() != null
                && mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber() != null) {
            phoneNumbers = mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber();
        }
        try {
            // list of contact options
            List<String> mDataList = new ArrayList<>();
            Collections.addAll(mDataList, getResources().getStringArray(R.array.contact_options));
            //show breakdown phone number only when not cancelled or rejected
            if (!isCancelledOrRejected(mIncidentCaseVO)
                    && phoneNumbers != null
                    && !phoneNumbers.isEmpty()) {
                // Appended after the resource entries, so it sits at the position that
                // onContactOptionSelected dials from phoneNumbers2.
                Collections.addAll(mDataList, getResources().getString(R.string.txt_breakdown)
                        + "," + phoneNumbers);
            }
            List<String> mData = new ArrayList<>();
            List<String> mDataFull = new ArrayList<>();
            for (final String record : mDataList) {
                // For a record with no comma, split returns the whole string, which is then shown
                // as is.
                final String str = record.split(",")[0]; // just for display
                mData.add(str);
                mDataFull.add(record);
            }
            String[] simpleArray = new String[mData.size()];
            mData.toArray(simpleArray);
            // open the contact options dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.txt_contact_options);
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_call);
            // Final copy so the lambda can capture it.
            final String phoneNumbers2 = phoneNumbers;

            builder.setItems(simpleArray,
                    (dialog, which) -> onContactOptionSelected(mDataFull, phoneNumbers2, dialog, which));

            builder.setNegativeButton(
                    R.string.txt_cancel,
                    (dialog, which) -> dialog.dismiss());
            builder.show();
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            e.printStackTrace();
        }
    }


    /***
     * when main title is needed
     * to be shown in the toolbar
     * no subtitle
     */
    private void resetToolbar() {
        // Runs only when a case was matched; the empty title relies on setToolbarTitle for the
        // action-bar setup.
        if (hasCase()) {
            setToolbarTitle("");
        }
    }

    /**
     * copy data to clipboard
     */
    private void copyCaseNumber(String text) {
        if (text != null) {
            ClipboardManager clipboardManager =
                    (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Case number", text);
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    /**
     * Logs only whether each repair-shop and current coordinate equals zero, never the coordinates
     * themselves, together with the exception text. A failure while logging is tracked and sent as
     * a separate crash event.
     */
    private void logDistanceError(Location locationCurrent, Exception exception) {
        try {
            Map<String, String> params = buildErrorParams(exception);
            if (mIncidentCaseVO != null)
            {
                if (mIncidentCaseVO.getRepairShopActualVO() != null) {
                    params.put("RepairShopLatZero", "" + (mIncidentCaseVO.getRepairShopActualVO().getLatitude() == 0));
                    params.put("RepairShopLngZero", "" + (mIncidentCaseVO.getRepairShopActualVO().getLongitude() == 0));
                }
            }
            if (locationCurrent != null) {
                params.put("CurrentLatZero", "" + (locationCurrent.getLatitude() == 0));
                params.put("CurrentLngZero", "" + (locationCurrent.getLongitude() == 0));
            }
            AnalyticsTracker.trackEventWithProperties("CALCULATOR_DISTANCE_ERROR_LOG", params);
        } catch (Exception ex) {
            AnalyticsTracker.trackError(ex);
            AnalyticsTracker.trackEventWithProperties("crash: distanceErrorLog", buildErrorParams(ex));
        }
    }

    /**
     * Same zero flags plus the distance in kilometres as a float string, e.g. 1500 m is logged as
     * "1.5". Any failure is tracked separately.
     */
    private void logDistance(Location locationCurrent, float distance) {
        try {
            Map<String, String> params = new HashMap<>();
            if (mIncidentCaseVO != null)
            {
                if (mIncidentCaseVO.getRepairShopActualVO() != null) {
                    params.put("RepairShopLatZero", "" + (mIncidentCaseVO.getRepairShopActualVO().getLatitude() == 0));
                    params.put("RepairShopLngZero", "" + (mIncidentCaseVO.getRepairShopActualVO().getLongitude() == 0));
                }
            }
            if (locationCurrent != null) {
                params.put("CurrentLatZero", "" + (locationCurrent.getLatitude() == 0));
                params.put("CurrentLngZero", "" + (locationCurrent.getLongitude() == 0));
            }
            params.put("DistanceKm", distance / 1000 + "");
            AnalyticsTracker.trackEventWithProperties("CALCULATOR_DISTANCE_LOG", params);
        } catch (Exception e) {
            AnalyticsTracker.trackError(e);
            AnalyticsTracker.trackEventWithProperties("crash: distanceLog", buildErrorParams(e));
        }
    }

    /**
     * Acts only when isCancelled is true: it hides the breakdown rows, shows the warning row and
     * the call-center button, and makes the repair-shop name and address bold red. When false it
     * changes nothing, so the layout defaults stay.
     */
    private void applyCancelledState(boolean isCancelled) {
        // hide breakdown details and show the warning
        if (isCancelled) {
            trType.setVisibility(View.GONE);
            trBreakdownLocation.setVisibility(View.GONE);
            trEta.setVisibility(View.GONE);
            trBreakdownReason.setVisibility(View.GONE);
            trBreakdownSymptom.setVisibility(View.GONE);
            trBreakdownGearType.setVisibility(View.GONE);

            // show bold red warning text
            trTextWarning.setVisibility(View.VISIBLE);

            btnCallCenter.setVisibility(View.VISIBLE);
            tvCaseRepairShopName.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.colorRedWarning)
            );
            // Keeps the view's current typeface family and only adds the bold style.
            tvCaseRepairShopName.setTypeface(tvCaseRepairShopName.getTypeface(), Typeface.BOLD);
            tvCaseRepairShopAddress.setTextColor(
                    ContextCompat.getColor(getContext(), R.color.colorRedWarning)
            );
            tvCaseRepairShopAddress.setTypeface(tvCaseRepairShopAddress.getTypeface(), Typeface.BOLD);

        }

    }

    /**
     * show extra status specific fields like
     * rejected reason * completion summary
     */
    private void showStatusSpecificFields(@NonNull final IncidentCaseVO incidentCaseVO) {
        switch (incidentCaseVO.getCaseStatus()) {
            case Rejected:
                if (incidentCaseVO.getRejectType() != null && !incidentCaseVO.getRejectType().isEmpty()) {
                    trRejectReason.setVisibility(View.VISIBLE);
                    lblRejectReason.setText(getString(R.string.lbl_reject_reason));
                    tvRejectReason.setText(incidentCaseVO.getRejectType());
                }
                break;
            case ServiceComplete:
                trSummary.setVisibility(View.VISIBLE);
                final String completionSummary = incidentCaseVO.getComment();
                lblCaseSummary.setText(getString(R.string.lbl_case_summary));
                tvCaseSummary.setText(completionSummary);
        }
    }

    /**
     * Opens the flow with the cancelled photo type, the breakdown phone and the vehicle, then
     * closes this activity. The case's breakdown location must be non-null here.
     */
    private void openCaseUiFlow() {
        Intent intent = new Intent(requireActivity(), BaseCaseUIFlowActivity.class);
        intent.putExtra("caseId", caseViewModel.getCaseId());
        intent.putExtra("photoType",
                CaseStatus.CanceledStatus.getType());
        intent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
        intent.putExtra("vehicleDetails", caseViewModel.getVehicle());
        startActivity(intent);
        requireActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
        requireActivity().finish();
    }

    /**
     * String concatenation turns a null message into the text "null", so every value in the map is
     * non-null.
     */
    private Map<String, String> buildErrorParams(Exception exception) {
        Map<String, String> params = new HashMap<>();
        params.put("Exception", "" + exception);
        params.put("Message", "" + exception.getMessage());
        params.put("LocalizedMessage", "" + exception.getLocalizedMessage());
        return params;
    }

    /**
     * Any failure, including a missing repair shop, yields "", so the far-delivery message always
     * gets text.
     */
    private String getRepairShopAddress() {
        String repairShopAddress;
        try {
            repairShopAddress = mIncidentCaseVO.getRepairShopActualVO().getAddress();
        } catch (Exception e) {
            repairShopAddress = "";
        }
        return repairShopAddress;
    }

    /**
     * Same fallback to "" as the address getter, for the shop name.
     */
    private String getRepairShopName() {
        String repairShopName;
        try {
            repairShopName = mIncidentCaseVO.getRepairShopActualVO().getRepairShopName();
        } catch (Exception e) {
            repairShopName = "";
        }
        return repairShopName;
    }

    /**
     * The case number serves as the title; the argument must be non-null.
     */
    private String getCaseTitle(IncidentCaseVO incidentCaseVO) {
        return incidentCaseVO.getCaseNumber();
    }

    /*
        to open the new case information screen
     */
    private void openCaseInformationNew() {
        Intent p = new Intent(requireActivity(), CaseInformationActivityNew.class);
        p.putExtra(KEY_VIEW_MODEL, caseViewModel);
        p.putExtra("caseStatus", mIncidentCaseVO.getCaseStatus().getCode());
        startActivity(p);
        requireActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
        requireActivity().finish();
    }


    @Override
    public void showLocationError() {
        MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR,
                getString(R.string.location_try_again));
    }

    @Override
    public void showResponseError(Response<CaseStatusVO> mResponse) {
        enableUpdateButton(); // re-enable the update button
        try {
            // parse the status response
            final ErrorResponse errorResponse =
                    RestServiceFactory.parseBodyOrThrow(ErrorResponse.class, mResponse.errorBody());
            if (errorResponse.getCode().equalsIgnoreCase(EXCEPTION_CANCELLED_BY_AGA_ERROR_MESSAGE)) {
                MessageDialog.showCommonMessage(requireContext(),
                        MessageDialog.MessageType.ERROR, errorResponse.getMessage(), this::onCancelledDialogOk);
            } else {
                MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR,
                        errorResponse.getMessage());
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialogError", e);
            MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR,
                    getString(R.string.error_default_message));
        }
    }

    @Override
    public void showMessage(String message) {
        // Re-enabling here also covers showErrorResource, which delegates to this method.
        enableUpdateButton(); // always enable the update button if failed
        MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR, message);
    }

    @Override
    public void onStatusUpdated(AssistanceAction action) {
        switch (action) {
            case ACCEPT_BY_DRIVER:
                mIncidentCaseVO.setCaseStatus(ServiceStatus.PendingToStart); // update case status
                break;
            case START_ASSISTANCE:
            case ACCEPT_AND_START_ASSISTANCE:
                mIncidentCaseVO.setCaseStatus(ServiceStatus.InProgress); // update case status
                break;
        }
        // prompt confirmation of call to breakdown-phone-number
        showCallConfirmDialog();
    }

    @Override
    public void showPhotoUpload(CaseStatus status) {
        if (status == CaseStatus.ArrivedOnSpot) {
            Intent intent = new Intent(requireActivity(), BaseCaseUIFlowActivity.class);
            intent.putExtra("caseId", caseViewModel.getCaseId());
            intent.putExtra("photoType", status.getType());
            intent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
            intent.putExtra("vehicleDetails", caseViewModel.getVehicle());
            startActivity(intent);
        } else {
            // hand the case details back to the calling activity
            Intent intent = new Intent();
            intent.putExtra("caseId", caseViewModel.getCaseId());
            intent.putExtra("phoneNumbers", mIncidentCaseVO.getBreakdownLocationActualVO().getPhoneNumber());
            intent.putExtra("vehicleDetails", caseViewModel.getVehicle());
            requireActivity().setResult(Activity.RESULT_OK, intent);
        }
        requireActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
        requireActivity().finish();
    }

    /**
     * Sets the main button to the next action for the current status. Decline stays visible only
     * for NewRequest. A new request while another case is active gets the holding label, which
     * matches the acceptByDriver path in performStatusUpdate. Any status not listed hides all
     * bottom buttons.
     */
    public void updateStatusButtonText() {

        if (hasCase()) {
            switch (mIncidentCaseVO.getCaseStatus()) {
                case NewRequest:
                    // check if there is already an in-progress or pending case
                    if (AppPreferences.hasInProgress(HexaliteApplication.getAppContext())
                            || AppPreferences.hasInPending(HexaliteApplication.getAppContext()))
                        btnUpdateStatus.setText(R.string.include_holding);
                    else
                        btnUpdateStatus.setText(R.string.include_accept_and_go);
                    break;
                case PendingToStart:
                    // Once a case is accepted it can no longer be declined from here.
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_start);
                    break;
                case InProgress:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_arrive);
                    break;
                case Repair:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_service_start);
                    break;
                case ServiceOver:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_service_end);
                    break;
                case TowingLoad:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_loaded);
                    break;
                case ArriveDeliveryPoint:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_arrived_dest);
                    break;
                case TowingDeliver:
                    btnDecline.setVisibility(View.GONE);
                    btnUpdateStatus.setText(R.string.update_status_towing_end);
                    break;
                default:
                    // Covers final states such as cancelled, rejected or completed, and any status
                    // not named above.
                    hideBottomButtons();
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_case_information, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                requireActivity().onBackPressed();
                return true;
            case R.id.menu_copy_case_number:
                // A null case would throw inside getCaseTitle before copyCaseNumber's null check
                // is reached.
                copyCaseNumber(getCaseTitle(mIncidentCaseVO));
                return true;
            case R.id.menu_item_case_contact:
                onContactClicked();
                return true;
            case R.id.menu_view_map_route:
                openRouteMap();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Sets the collapsing title, installs the inner toolbar as the support action bar, then hides
     * the built-in title and shows the up arrow. The host must be an AppCompatActivity or the
     * casts throw.
     */
    public void setToolbarTitle(CharSequence title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
        if (toolbar2 != null) {
            final AppCompatActivity activity = (AppCompatActivity) requireActivity();
            activity.setSupportActionBar(toolbar2);
        }
        if (((AppCompatActivity) requireActivity()).getSupportActionBar() != null) {
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setHomeButtonEnabled(true);
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Tracks the tap, then opens the contact options dialog.
     */
    public void onContactClicked() {
        AnalyticsTracker.trackEvent(
                "button_clicked :: Contact button in Case Detail screen clicked.");
        showContactOptions();
    }

    @Override
    public void showReasons(int caseId, List<RefuseReason> mReasons) {
        Intent intent = new Intent(requireActivity(), DriverRejectCaseActivity.class);
        intent.putExtra("KEY_EXT_CASE_NUMBER2", mIncidentCaseVO.getCaseNumber());
        intent.putExtra(
                "com.peldetra.hexalitepa.ui.rejectCase.RejectCaseActivity.EXTRA_REASON_LIST",
                new RejectCaseArgs(caseId, mReasons));
        startActivityForResult(intent, REQUEST_REJECT_CODE);
        requireActivity().overridePendingTransition(R.anim.slide_left_enter, R.anim.slide_left_exit);
    }


    /**
     * The dialog is created once and reused. It cannot be cancelled, so it stays up until
     * hideLoading. Disabling the button here blocks repeated taps while a request is running.
     */
    @Override
    public void showLoading() {
        if (mProgressUpdateStatusDialog == null) {
            mProgressUpdateStatusDialog = ProgressDialogUtility.createProgressDialogById(
                    requireContext(),
                    R.string.txt_refreshing);
            mProgressUpdateStatusDialog.setCancelable(false);
        }

        // show only if not already showing
        if (mProgressUpdateStatusDialog != null && !mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.show();
        }

        // Disabling here, as well as in performStatusUpdate, also covers requests started from the
        // retry dialog.
        btnUpdateStatus.setEnabled(false);
    }

    /**
     * Uses the login display name as the user id for the reason request; nothing happens without a
     * case.
     */
    public void onRefuseClicked() {
        AnalyticsTracker.trackEvent(
                "button_clicked :: Refuse button in Case Detail screen clicked.");
        if (mIncidentCaseVO != null) {
            String wsUserId = AppPreferences.getLoginDisplayName(getContext());
            mReasonListContractAction.loadRejectReasons(mIncidentCaseVO.getCaseId(), wsUserId);
        }
    }

    /**
     * The distance is measured on every tap, so every tap is logged, but the warning shows only
     * for an OEM towing arrival more than a kilometre from the repair shop. The three choices are:
     * call the center, continue with the update, or dismiss. Dismissing does nothing, and the
     * button was never disabled, so it stays usable.
     */
    public void onAcceptAndGoClicked() {
        boolean isFar = isFarFromRepairShop();
        if (isOemTowingArrival() && isFar) {
            // warn the driver who is far from the delivery point
            String message = getString(R.string.far_delivery_message, getRepairShopName(), getRepairShopAddress());
            MessageDialog.showCustomThreeChoice(requireContext(), MessageDialog.MessageType.INFO, message,
                    R.string.far_delivery_call, R.string.far_delivery_continue, R.string.far_delivery_dismiss,
                    new MessageDialog.ThreeChoiceCallback() {
                        @Override
                        public void onFirstChoice() {
                            callNumber(HexaliteApplication.CALL_CENTER_PHONE_NUMBER);
                        }

                        @Override
                        public void onSecondChoice() {
                            performStatusUpdate();
                        }

                        @Override
                        public void onThirdChoice() {
                        }
                    });
        } else {
            performStatusUpdate();
        }
    }

    @Override
    public void showErrorResource(int message) {
        // Resolves the resource and routes through showMessage, so the button is re-enabled as
        // well.
        showMessage(getString(message));
    }

    @Override
    public void hideLoading() {
        if (mProgressUpdateStatusDialog != null && mProgressUpdateStatusDialog.isShowing()) {
            mProgressUpdateStatusDialog.dismiss();
        }
    }

    public void onRefreshDone() {
    }

    public void onCancelAction() {
        // should not do anything on cancel
    }

    @Override
    public void onUpdateFailed() {
        enableUpdateButton();
        if (!requireActivity().isFinishing()) {
            MessageDialog.showMessage(requireContext(), MessageDialog.MessageType.ERROR,
                    getString(R.string.error_default_message));
        }
    }

    /**
     * Asks the driver to confirm an update for an already accepted case. OK sends updateStatus
     * with the current status, and No re-enables the button. When the activity is finishing no
     * dialog appears and the button stays disabled.
     */
    public void showRetryDialog() {
        if (!requireActivity().isFinishing()) {
            MessageDialog.showCustomConfirm(
                    requireContext(),
                    MessageDialog.MessageType.INFO,
                    getString(R.string.case_already_accepted),
                    new MessageDialog.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            if (hasCase()) {
                                mCaseInformationPresenter.updateStatus(
                                        "" + mIncidentCaseVO.getCaseId(), getDestinationLocation(), mIncidentCaseVO.getCaseStatus());
                            }
                        }

                        @Override
                        public void onNegative() {
                            enableUpdateButton();
                        }
                    },
                    R.string.txt_ok,
                    R.string.txt_no);
        }
    }

    /**
     * Copies the last AMap fix into an android Location with an empty provider name. Without a fix
     * the result is 0,0, which callers must validate themselves.
     */
    public Location getCurrentLocation() {
        AMapLocation location = ProviderLocationManager.getLastLocation();
        Location loc = new Location("");
        if (location != null) {
            loc.setLatitude(location.getLatitude());
            loc.setLongitude(location.getLongitude());
        }
        return loc;
    }

    /**
     * The point the driver is heading for, whose distance from the driver goes with a status
     * update: the repair shop from loading until delivery on a towing case with a repair shop,
     * otherwise the breakdown point.
     */
    private Location getDestinationLocation() {
        // With neither location on the case, the result stays 0,0.
        Location destination = new Location("");
        ServiceStatus status = mIncidentCaseVO.getCaseStatus();
        if ((status == ServiceStatus.TowingLoad || status == ServiceStatus.ArriveDeliveryPoint
                || status == ServiceStatus.TowingDeliver) && mIncidentCaseVO.getRepairShopActualVO() != null) {
            destination.setLatitude(mIncidentCaseVO.getRepairShopActualVO().getLatitude());
            destination.setLongitude(mIncidentCaseVO.getRepairShopActualVO().getLongitude());
        } else if (mIncidentCaseVO.getBreakdownLocationActualVO() != null) {
            destination.setLatitude(mIncidentCaseVO.getBreakdownLocationActualVO().getLatitude());
            destination.setLongitude(mIncidentCaseVO.getBreakdownLocationActualVO().getLongitude());
        }
        return destination;
    }

    /**
     * Asks for confirmation with the number in the message, then opens the dialer directly,
     * without a chooser; No does nothing.
     */
    public void callNumber(String phoneNumber) {
        MessageDialog.showCustomConfirmUntyped(getActivity(),
                getString(R.string.txt_confirm_call, phoneNumber),
                new MessageDialog.ConfirmCallback() {
                    @Override
                    public void onPositive() {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                        startActivity(intent);
                    }

                    @Override
                    public void onNegative() {
                    }
                },
                R.string.txt_call,
                R.string.txt_no);
    }

    /**
     * show extra status specific fields like
     * rejected reason * completion summary
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so the views are bound and the matched case carries the
        // argument status.
        if (mIncidentCaseVO != null) {
            showStatusSpecificFields(mIncidentCaseVO);
        }

        if (caseViewModel != null) {
            if (caseViewModel.getCaseType() != null) {
                // A case type equal to one of the three default labels is shown as is; any other
                // value is replaced by the view model's vehicle-based resource.
                if (isDefaultCaseType(caseViewModel.getCaseType())) {
                    tvCaseType.setText(caseViewModel.getCaseType());
                } else {
                    tvCaseType.setText(getResources().getString(caseViewModel.getCaseWithVehicleResource()));
                }
            } else {
                // A null case type falls back to the same vehicle-based resource.
                tvCaseType.setText(getResources().getString(caseViewModel.getCaseWithVehicleResource()));
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
}
