/*
 * Shows the candidate drivers for one case on an AMap 2D map and lets the dispatcher pick one
 * driver and assign or reassign it to the case. newInstance packs the case id, status, reassign
 * flag and assigned driver id into arguments. onCreateView reads them, creates a
 * DriverListMapPresenter that loads the case, sets up the map and draws the markers. showDrivers
 * places driver, breakdown and repair-shop markers and fits the camera to them, and every finished
 * camera move recolours the driver markers by selection and status. The assign button leads
 * through confirmation dialogs to the presenter, which reports back through the DriverListView
 * methods implemented here.
 */
package com.peldetra.hexalitepa.ui.driverlist.presenter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.peldetra.hexalitepa.HexaliteApplication;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.api.DriverStatus;
import com.peldetra.hexalitepa.api.RequestStatus;
import com.peldetra.hexalitepa.network.RestServiceFactory;
import com.peldetra.hexalitepa.databinding.CaseDetailMapBinding;
import com.peldetra.hexalitepa.databinding.DriverDetailBinding;
import com.peldetra.hexalitepa.data.Location;
import com.peldetra.hexalitepa.data.LocationActual;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.location.ProviderLocationManager;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.caseInfo.model.CaseInformation;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.centerservice.caselist.CaseListService;
import com.peldetra.hexalitepa.ui.centerservice.dispatchlist.DriverResponseStatus;
import com.peldetra.hexalitepa.ui.driverlist.DriverService;
import com.peldetra.hexalitepa.ui.driverlist.assign.StatusTextProvider;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.util.AppPreferences;
import com.peldetra.hexalitepa.util.DriverDialogs;
import com.peldetra.hexalitepa.util.MessageDialog;
import com.peldetra.hexalitepa.util.SnackbarHelper;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;
import com.peldetra.hexalitepa.vo.ServiceType;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own map click, marker, info-window and load listener, as the info-window adapter,
 * and as the DriverListView its presenter calls back into.
 */
public class DriverMapFragment extends Fragment implements
        AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, DriverListView {

    /**
     * Set in onAttach from the host context; DriverMapListener declares no methods, so the
     * reference is only held here.
     */
    DriverMapListener listener;
    /**
     * Argument key that onCreateView reads for a parcelable driver list; newInstance does not put
     * it, so that list comes only from a caller that adds it to the arguments.
     */
    public static final String KEY_MARKER_ITEMS = "KEY_MARKER_ITEMS";
    /**
     * These are static, so setCaseStatus can run without an instance. It writes to the binding of
     * the most recently inflated view, so a status that matches accepted needs onCreateView to
     * have run first, and onDestroy not yet.
     */
    private static StringBuilder caseStatusStringBuilder;
    private static CaseDetailMapBinding mFragmentAmapBinding;
    /**
     * This instance's own binding, so onDestroy releases its own map even after another instance
     * has inflated.
     */
    private CaseDetailMapBinding mOwnBinding;
    /**
     * Obtained from the map view in setupMap, so it stays null until onCreateView has run.
     */
    private AMap aMap;
    /**
     * The selected driver: showDrivers sets it to the first driver and onMarkerClick to the tapped
     * one. It picks the red icon, fills the info window and is the driver the assign button acts
     * on.
     */
    private DriverViewModel mDriverClicked;
    private ArrayList<DriverViewModel> mDriverList;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int mCaseId = 0;
    /**
     * Id of the driver already on the case, compared as text with driver ids in isAssignedDriver;
     * 0 when the argument is absent.
     */
    private int mAssignedDriver = 0;
    /**
     * Read from the argument stored under the key "DriverListItemFragment"; chooses between the
     * reassign and first-assign paths.
     */
    private boolean mReAssign;
    /**
     * Holds the most recent dialog from showActionDialog, which is what dismissAssignSuccess
     * closes.
     */
    private AlertDialog mDialogAssignedCaseSuccess;
    /**
     * Shared by showLoading and showProgressDialog; its text is fixed by whichever of them creates
     * it first.
     */
    private ProgressDialog mDialog;
    private DriverListMapPresenter mPresenter;
    private CaseListService mCaseListService;

    public DriverMapFragment() {

    }


    /**
     * The argument keys written here must match those read back in onCreateView.
     */
    public static DriverMapFragment newInstance(int caseId, String status,
                                                 boolean reAssign, int assignedDriver) {
        DriverMapFragment fragment = new DriverMapFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_CASE_ID", caseId);
        args.putString("KEY_CASE_STATUS", status);
        args.putBoolean("DriverListItemFragment", reAssign);
        args.putInt("KEY_ASSIGNED_DRIVER_ID", assignedDriver);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only stores the list; setUserVisibleHint draws it when the fragment becomes visible.
     */
    public void setDriverList(ArrayList<DriverViewModel> drivers) {
        mDriverList = drivers;
    }

    /**
     * Returns null for a driver with no location, so callers must check the marker. New markers
     * start with the blue icon.
     */
    private Marker createDriverMarker(DriverViewModel driver) {
        Marker marker = null;
        Location location = driver.getDriverLocation();
        if (location != null) {

            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            marker = aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .title(driver.getName())
                    .snippet(driver.getTruckPlateNo())
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.pref_driver_blue)))
                    .draggable(false));
        }

        return marker;
    }

    /**
     * A null status leaves the earlier builder in place. The English constant is matched ignoring
     * case and the CN constant exactly. Any other status leaves the button as it was and never
     * hides it.
     */
    public static void setCaseStatus(String status) {

        if (status != null) {
            caseStatusStringBuilder = new StringBuilder(status);
        }
        if ((status != null && status.toLowerCase().equals(DriverResponseStatus.ACCEPTED.toString().toLowerCase()))
                || status != null && status.equals(DriverResponseStatus.ACCEPTED_CN.toString())) {
            mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * aMap.clear removes every marker, including breakdown and repair-shop markers, so those are
     * added again below. Needs mPresenter, which onCreateView creates only when arguments are
     * present.
     */
    public void showDrivers(ArrayList<DriverViewModel> drivers) {
        aMap.clear();
        for (int i = 0; i < drivers.size(); i++) {
            DriverViewModel driver = drivers.get(i);
            Marker marker = createDriverMarker(driver);
            // drivers without a known location get no marker
            if (marker != null)
                marker.setObject(driver);
            // The first driver is selected even when it has no location and therefore no marker to
            // highlight.
            if (i == 0) {
                mDriverClicked = drivers.get(0);
                if (marker != null)
                    highlightMarker(marker);
            }
        }

        // These flags tell computeBounds which case points it may include in the camera bounds.
        boolean breakdownMarker = false, repairShopMarker = false;
        // Until the presenter's case load has finished this may be null, and then only the driver
        // markers are drawn.
        CaseResponse caseResponse = mPresenter.getCaseResponse();
        if (caseResponse != null) {
            addBreakdownMarker(caseResponse);
            if (caseResponse.breakdownLocationActual != null &&
                    caseResponse.breakdownLocationActual.getLocation() != null)
                breakdownMarker = true;

            // A repair-shop marker is drawn only for towing cases.
            if (caseResponse.getCaseType().equalsIgnoreCase(ServiceType.TOWING.getServiceTypeId())) {
                addRepairShopMarker(caseResponse);
                // Repeats the checks in addRepairShopMarker, so the bounds include the shop
                // exactly when its marker exists.
                if (caseResponse.repairShopActual != null &&
                        caseResponse.repairShopActual.getLocation() != null &&
                        Double.compare(caseResponse.repairShopActual.getLocation().getLatitude(), 0) != 0 &&
                        Double.compare(caseResponse.repairShopActual.getLocation().getLongitude(), 0) != 0)
                    repairShopMarker = true;
            }
        }
        // Posted so the measured view size is read after the map view has been laid out. The
        // padding keeps edge markers away from the border.
        final LatLngBounds bounds = computeBounds(drivers, breakdownMarker, repairShopMarker);
        final int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin_xxlarge);
        final View mapView = mFragmentAmapBinding.caseDetailMap;
        mapView.post(() -> {
            CameraUpdate cu = CameraUpdateFactory
                    .newLatLngBounds(bounds,
                            mapView.getMeasuredWidth(),
                            mapView.getMeasuredHeight(),
                            padding);
            aMap.animateCamera(cu);
        });
    }

    /**
     * Runs after every finished camera move. Colours are chosen in priority order: the selected
     * driver is red; a driver on a case is green if it is the assigned driver and orange
     * otherwise; a driver on break is grey; any other driver is blue. Only markers on screen are
     * touched.
     */
    private void refreshMarkerIcons() {
        List<com.amap.api.maps2d.model.Marker> markers = aMap.getMapScreenMarkers();
        for (Marker marker : markers) {
            // Breakdown and repair-shop markers carry a MapMarkerItem rather than a driver, so
            // they keep their own icons.
            if (marker.getObject() == null || !(marker.getObject() instanceof DriverViewModel)) continue;
            DriverViewModel driver = (DriverViewModel) marker.getObject();
            if (driver.getId().equalsIgnoreCase(mDriverClicked.getId())) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.pref_driver_red)));
            } else if (DriverStatus.ON_CASE.equals(driver.getDriverStatus())) {
                // With mAssignedDriver 42, a driver whose id is "42" gets the green icon.
                if (isAssignedDriver(driver)) {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.pref_driver_green)));
                } else {
                    marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.drawable.pref_driver_orange)));
                }

            } else if (DriverStatus.ON_BREAK.equals(driver.getDriverStatus())) {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.pref_driver_grey)));
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.pref_driver_blue)));
            }
        }
        // Redraws the map so the changed icons appear at once.
        aMap.invalidate();
    }

    /**
     * Collects every driver with a location, and the breakdown and repair-shop points when their
     * flags are set. A non-empty driver list whose drivers all lack locations adds no driver point
     * and still stops the current-location fallback below.
     */
    private LatLngBounds computeBounds(ArrayList<DriverViewModel> drivers, boolean brakedownLocation,
                                       boolean repairShopLocation) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        // DRIVER
        if (drivers != null && !drivers.isEmpty()) {
            for (DriverViewModel driver : drivers) {
                if (driver == null) continue;
                Location location = driver.getDriverLocation();
                if (location == null) continue;
                builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            }
        }

        // BREAKDOWN
        if (brakedownLocation && mPresenter.getCaseResponse() != null) {
            LocationActual breakdownLocation = mPresenter.getCaseResponse().breakdownLocationActual;
            if (breakdownLocation != null && breakdownLocation.getLocation() != null) {
                builder.include(new LatLng(breakdownLocation.getLocation().getLatitude(), breakdownLocation.getLocation().getLongitude()));
            }
        }

        // REPAIRSHOP
        if (repairShopLocation && mPresenter.getCaseResponse() != null) {
            LocationActual repairViewModelLocation = mPresenter.getCaseResponse().repairShopActual;
            if (repairViewModelLocation != null && repairViewModelLocation.getLocation() != null) {
                builder.include(new LatLng(repairViewModelLocation.getLocation().getLatitude(), repairViewModelLocation.getLocation().getLongitude()));
            }
        }


        // NO DRIVER, BREAKDOWN, REPAIRSHOP -> current location
        if ((drivers == null || drivers.isEmpty()) && !brakedownLocation && !repairShopLocation) {
            // The last known device location, with a latitude or longitude of exactly 0 treated as
            // unknown.
            AMapLocation current = ProviderLocationManager.getLastLocation();
            if (current != null && Double.compare(current.getLatitude(), 0) != 0 && Double.compare(current.getLongitude(), 0) != 0) {
                builder.include(new LatLng(current.getLatitude(), current.getLongitude()));
            }
        }

        return builder.build();
    }

    /**
     * The marker title is the case-number label, one space, then externalCaseNumber2. A breakdown
     * location with no Location object gets no marker.
     */
    public void addBreakdownMarker(CaseResponse caseResponse) {
        if (caseResponse == null || caseResponse.breakdownLocationActual == null)
            return;
        Location location = caseResponse.breakdownLocationActual.getLocation();
        if (location == null) return;
        String title = String.format("%s%s%s",
                HexaliteApplication.getAppContext().getString(R.string.requestform_casenumber),
                " ", caseResponse.externalCaseNumber2);
        com.amap.api.maps2d.model.Marker breakdownMarker = aMap.addMarker(new MarkerOptions()
                .position(new com.amap.api.maps2d.model.LatLng(
                        location.getLatitude(),
                        location.getLongitude()))
                .title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.pref_breakdown_red)))
                .draggable(false));
        // The MapMarkerItem object keeps this marker out of driver handling in onMarkerClick,
        // getInfoWindow and refreshMarkerIcons.
        MapMarkerItem markerItem = new MapMarkerItem(
                caseResponse.breakdownLocationActual.getBreakdownId() + "",
                location.getLatitude(),
                location.getLongitude()
        );
        breakdownMarker.setObject(markerItem);
    }

    /**
     * Uses the same title format as the breakdown marker but a different icon.
     */
    public void addRepairShopMarker(CaseResponse caseResponse) {
        if (caseResponse == null || caseResponse.repairShopActual == null)
            return;
        Location location = caseResponse.repairShopActual.getLocation();
        // A repair shop with latitude 0 or longitude 0 is skipped. The breakdown marker has no
        // such check; the bounds flag in showDrivers applies the same test.
        if (location == null || Double.compare(location.getLatitude(), 0) == 0 || Double.compare(location.getLongitude(), 0) == 0)
            return;
        String title = String.format("%s%s%s",
                HexaliteApplication.getAppContext().getString(R.string.requestform_casenumber),
                " ", caseResponse.externalCaseNumber2);
        com.amap.api.maps2d.model.Marker repairShopMarker = aMap.addMarker(new MarkerOptions()
                .position(new com.amap.api.maps2d.model.LatLng(
                        location.getLatitude(),
                        location.getLongitude()))
                .title(title)
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getResources(), R.drawable.pref_repairshop_red)))
                .draggable(false));
        // The marker's MapMarkerItem is built from repairShopActual's id and position.
        MapMarkerItem markerViewModel = new MapMarkerItem(
                caseResponse.repairShopActual.getBreakdownId() + "",
                location.getLatitude(),
                location.getLongitude()
        );
        repairShopMarker.setObject(markerViewModel);
    }

    /**
     * Needs mFragmentAmapBinding already inflated. Forwards the saved state to the map view's
     * onCreate before taking its map, then registers this fragment for all map events.
     */
    private void setupMap(Bundle savedInstanceState) {
        mFragmentAmapBinding.caseDetailMap.onCreate(savedInstanceState);
        aMap = mFragmentAmapBinding.caseDetailMap.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(this);
        // Only the finish callback is used, so icons are recoloured once per pan, zoom or
        // animation, including the camera fit in showDrivers.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                refreshMarkerIcons();
            }
        });

        // The button is shown for accepted, rejected-by-driver or timeout statuses, in English
        // ignoring case or the exact CN constant; any other status leaves the visibility set in
        // the layout.
        if (caseStatusStringBuilder != null &&
                (caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.ACCEPTED.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DriverResponseStatus.ACCEPTED_CN.toString())
                        || caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.REJECTED_BY_DRIVER_STATUS.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DriverResponseStatus.REJECTED_BY_DRIVER_STATUS_CN.toString())
                        || caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.DRIVER_TIMEOUT_STATUS.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DriverResponseStatus.DRIVER_TIMEOUT_STATUS_CN.toString())
                )) {
            mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);
        }
        mFragmentAmapBinding.btnCaseAssign.setOnClickListener(this::onAssignClick);
    }

    /**
     * The info window comes from getInfoWindow, which binds mDriverClicked rather than this
     * marker's object, so the selection must be set before calling this, as showDrivers and
     * onMarkerClick do.
     */
    public void highlightMarker(Marker mark) {
        mark.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                .decodeResource(getResources(), R.drawable.pref_driver_red)));
        aMap.invalidate(); // force update

        mark.showInfoWindow();
    }

    /**
     * The int id is turned into text and compared ignoring case; a null driver is never the
     * assigned one.
     */
    private boolean isAssignedDriver(DriverViewModel driver) {
        return driver != null && String.valueOf(mAssignedDriver).equalsIgnoreCase(driver.getId());
    }

    /**
     * Records that the reassign case was dismissed, closes the shared driver dialog and finishes
     * the host activity.
     */
    private void onExitClick(View view) {
        AppPreferences.setDismissReassignCase(getActivity(), true);
        DriverDialogs.dismissDialog();
        getActivity().finish();
    }

    /**
     * Does nothing with no selected driver. On a first assignment whose status is none of
     * ACCEPTED, REJECTED_BY_DRIVER, "Driver Timeout", "Rejected by driver" or three fixed
     * Unicode-escaped strings, it shows the onrecall_case snackbar. With the reassign flag set it
     * asks the presenter to validate the case; otherwise it opens the confirm dialog.
     */
    private void onAssignClick(View view) {
        if (mDriverClicked != null) {
            if (!mReAssign &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.ACCEPTED.toString().toLowerCase()) &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals("Driver Timeout".toLowerCase()) &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals(DriverResponseStatus.REJECTED_BY_DRIVER.toString().toLowerCase()) &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals("Rejected by driver".toLowerCase()) &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals("\u63a5\u53d7\u4efb\u52a1") &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u8d85\u65f6") &&
                    !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u62d2\u7edd"))
                SnackbarHelper.showSnackbar(getActivity(), getString(R.string.onrecall_case), null);
            else if (mReAssign)
                mPresenter.validateCase(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, mDriverClicked);
            else {
                confirmAssign(mDriverClicked);
            }
        }
    }

    /**
     * Skipped when the fragment is detached. The dialog's positive action assigns the driver and
     * the negative one just closes the dialog.
     */
    public void confirmAssign(DriverViewModel driverViewModel) {
        if (!isAdded() || getActivity() == null) return;
        DriverDialogs.showDriverConfirmDialog(getActivity(), driverViewModel,
                issueDetailsView -> assignDriver(driverViewModel, issueDetailsView),
                caseDetailView -> DriverDialogs.dismissDialog()
        );
    }

    /**
     * Returns RESULT_OK to the caller and closes the screen after a successful assignment.
     */
    private void onAssignSuccessConfirm(View v) {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    /**
     * Creates a fresh CaseListService on each retry and asks the presenter to reload the
     * assistance list for the logged-in user.
     */
    private void onRetryClick(View v) {
        mCaseListService = RestServiceFactory.create2(CaseListService.class);
        mPresenter.loadAssistanceList(AppPreferences.getLoginDisplayName(getActivity()), mCaseListService);
    }

    /**
     * Closes the confirm dialog first, then calls the presenter's reassign or first-assign request
     * depending on mReAssign.
     */
    private void assignDriver(DriverViewModel caseClicked, View issueDetailsView) {
        DriverDialogs.dismissDialog();
        if (mReAssign)
            mPresenter.assignAvailableDriver(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, caseClicked);
        else
            mPresenter.assignDriverToCase(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, caseClicked);
    }

    /**
     * Always uses the reassign request, whatever mReAssign holds.
     */
    private void reassignDriver(DriverViewModel caseClicked, View issueDetailsView) {
        DriverDialogs.dismissDialog();
        mPresenter.assignAvailableDriver(AppPreferences.getLoginDisplayName(getActivity()), mCaseId, caseClicked);
    }

    /**
     * Same steps as onExitClick: record the dismissal, close the dialog and finish the activity.
     */
    private void onCancelExit(View view) {
        AppPreferences.setDismissReassignCase(getActivity(), true);
        DriverDialogs.dismissDialog();
        getActivity().finish();
    }

    /**
     * Builds a non-cancellable dialog from the dialog_message layout; any of the title, message or
     * OK views that is missing is skipped. Each call replaces the dialog that dismissAssignSuccess
     * will close.
     */
    public void showActionDialog(Context context, String title, String msg, View.OnClickListener listener) {
        if (!isAdded()) return;
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(view);
        TextView textViewTitle = view.findViewById(R.id.txtTitle);
        TextView textViewMessage = view.findViewById(R.id.txtMessage);
        Button buttonOk = view.findViewById(R.id.btnOk);
        if (textViewTitle != null) textViewTitle.setText(title);
        if (textViewMessage != null) textViewMessage.setText(msg);
        if (buttonOk != null) buttonOk.setOnClickListener(listener);
        mDialogAssignedCaseSuccess = builder.show();
    }

    /**
     * Only relabels the button for reassignment; the binding must already be inflated, which is
     * why onCreateView calls this after inflating.
     */
    public void updateAssignButton() {
        if (mReAssign) {
            mFragmentAmapBinding.btnCaseAssign.setText(getString(R.string.reassign));
        }
    }

    @Override
    public void showError(String message) {
        // Nothing is shown once the fragment is detached.
        if (!isAdded()) return;
        MessageDialog.showMessage(getContext(), MessageDialog.MessageType.ERROR, message);
    }

    @Override
    public void showErrorById(int messageId) {
        // Returns before resolving the string id when detached, since getString needs an attached
        // fragment.
        if (!isAdded()) return;
        showError(getString(messageId));
    }

    @Override
    public void showExitDialog() {
        // The dialog's single button leads to onExitClick, which finishes the activity.
        DriverDialogs.showSingleButtonDialog(getActivity(), v -> onExitClick(v));
    }

    /**
     * Returning null here lets the map rely on getInfoWindow for the window's content.
     */
    @Override
    public View getInfoContents(com.amap.api.maps2d.model.Marker marker) {
        return null;
    }

    /**
     * Non-driver markers return null and get the map's default window. Driver markers get a
     * freshly inflated driver detail view bound to mDriverClicked with a StatusTextProvider for
     * status text.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = null;
        if (marker.getObject() == null || !(marker.getObject() instanceof DriverViewModel))
            return infoWindow;
        DriverDetailBinding binding = DriverDetailBinding
                .inflate(LayoutInflater.from(getContext()), null, false);
        binding.setListener(new StatusTextProvider(getContext()));
        binding.setViewModel(mDriverClicked);
        infoWindow = binding.getRoot();
        return infoWindow;
    }

    /**
     * Dismissing keeps the dialog instance, so the show methods reuse it.
     */
    @Override
    public void dismissProgress() {
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void showRetryDialog(DriverViewModel driverViewModel) {
        // The retry dialog uses the driver's name as title and truck plate as message; OK reloads
        // the assistance list.
        if (isAdded())
            showActionDialog(getActivity(), driverViewModel.getName(),
                    driverViewModel.getTruckPlateNo(), v -> onRetryClick(v));
    }

    @Override
    public void openCaseDetail(String caseStatus, CaseInformation caseInformation) {
        Intent intent = new Intent(getActivity(), CaseInformationActivityNew.class);
        intent.putExtra("KEY_VIEW_MODEL", caseInformation);
        intent.putExtra("caseStatus",
                IncidentCaseVO.mapCaseStatus(RequestStatus.fromString(caseStatus)).getCode());
        startActivity(intent);
        // After starting the detail screen, this one slides out, reports RESULT_OK and finishes.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void hideLoading() {
        // Same dismissal as dismissProgress, since both indicators share mDialog.
        if (mDialog != null)
            mDialog.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host activity must implement DriverMapListener, otherwise attaching throws.
            listener = (DriverMapListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Container Activity must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This binding is also stored in the static field, so setCaseStatus and the other binding
        // users below act on this view.
        mFragmentAmapBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_driver_list_map, container, false);
        mOwnBinding = mFragmentAmapBinding;
        View root = mFragmentAmapBinding.getRoot();
        if (getArguments() != null) {
            mReAssign = getArguments().getBoolean("DriverListItemFragment");
            mCaseId = getArguments().getInt("KEY_CASE_ID");
            // Must follow the binding assignment above, because an accepted status writes to the
            // binding, and must precede setupMap, which reads the stored status.
            setCaseStatus(getArguments().getString("KEY_CASE_STATUS"));
            mDriverList = getArguments().getParcelableArrayList(KEY_MARKER_ITEMS);
            if (getArguments().containsKey("KEY_ASSIGNED_DRIVER_ID"))
                mAssignedDriver = getArguments().getInt(("KEY_ASSIGNED_DRIVER_ID"));
            updateAssignButton();
            DriverService driverService = RestServiceFactory.create2(DriverService.class);
            // The presenter is created only when arguments exist, and showDrivers needs it.
            mPresenter = new DriverListMapPresenter(this, driverService);
            // The case id is sent as text; the loaded case later supplies the breakdown and
            // repair-shop points.
            mPresenter.loadCaseDetail(AppPreferences.getLoginDisplayName(getActivity()), "" + mCaseId);
        }

        // Runs even without arguments, so the map is always set up before any drivers are drawn.
        setupMap(savedInstanceState);
        // Drawn once the map and the presenter exist.
        if (mDriverList != null)
            showDrivers(mDriverList);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aMap != null) {
            // Map contents are released before the map view's own onDestroy below.
            aMap.removecache();
            aMap.clear();
        }
        if (mOwnBinding != null) {
            mOwnBinding.caseDetailMap.removeAllViews();
            mOwnBinding.caseDetailMap.onDestroy();
        }
        // The shared binding is let go only when it is this instance's, so it keeps no destroyed
        // view alive.
        if (mFragmentAmapBinding == mOwnBinding) {
            mFragmentAmapBinding = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending presenter requests are cancelled when the view goes away.
        if (mPresenter != null)
            mPresenter.cancelRequests();
    }

    @Override
    public void onInfoWindowClick(com.amap.api.maps2d.model.Marker marker) {

    }

    /**
     * Only markers currently on screen have their info windows hidden.
     */
    @Override
    public void onMapClick(LatLng latLng) {

        // hide all info windows
        List<Marker> markers = aMap.getMapScreenMarkers();
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
    }

    @Override
    public void onMapLoaded() {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Breakdown and repair-shop markers fall through to the map's default click handling
        // without changing the selection.
        if (marker.getObject() == null || !(marker.getObject() instanceof DriverViewModel))
            return false;
        mDriverClicked = (DriverViewModel) marker.getObject();
        highlightMarker(marker);
        Log.v("onMarkerClick", mDriverClicked.getName());
        // Zooms to level 13 centred on the tapped driver.
        float zoomLevel = 13f;
        CameraPosition cameraPosition = new CameraPosition.Builder().target(
                marker.getPosition()).zoom(zoomLevel).build();
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        // Returning false leaves the map's default marker click handling in place as well.
        return false;
    }

    @Override
    public void showProgressDialog() {
        if (mDialog == null)
            mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.assigning_driver));
        else
            mDialog.dismiss();
        mDialog.show();
    }

    @Override
    public void showLoading() {
        if (mDialog == null)
            mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        else
            mDialog.dismiss();
        mDialog.show();
    }

    @Override
    public void showAssignSuccessDialog(DriverViewModel driverViewModel) {
        if (isAdded())
            showActionDialog(getActivity(), driverViewModel.getName(),
                    driverViewModel.getTruckPlateNo(), v -> onAssignSuccessConfirm(v));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (mDriverList != null) {
                if (mDriverList.isEmpty())
                    mFragmentAmapBinding.btnCaseAssign.setVisibility(View.GONE);
                else
                    mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);

                showDrivers(mDriverList);
            }
        }
    }

    @Override
    public void dismissAssignSuccess() {
        if (isAdded())
            mDialogAssignedCaseSuccess.dismiss();
    }

    @Override
    public void showConfirmDialog(DriverViewModel driverViewModel, boolean reassign) {
        if (isAdded() && getActivity() != null) {
            if (reassign)
                DriverDialogs.showDriverDetailsDialog(getActivity(), driverViewModel,
                        (View view) -> reassignDriver(driverViewModel, view),
                        (View view) -> onCancelExit(view)
                );
            else
                confirmAssign(driverViewModel);
        }
    }

    /**
     * Contract that the host activity must implement for onAttach to succeed; it declares no
     * methods.
     */
    public interface DriverMapListener {

    }
}
