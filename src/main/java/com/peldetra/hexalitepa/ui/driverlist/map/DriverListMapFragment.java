/*
 * Shows a case's candidate drivers as markers on an AMap 2D map, together with the case's
 * breakdown point and, for towing cases, its repair shop, and lets the user pick a driver to
 * assign or reassign the case. onCreateView reads the arguments that newInstance packs, starts a
 * driver load through DriverListPresenter, sets up the map and draws any driver list it was given.
 * The presenter reports back through the DriverListView methods, which show progress, errors,
 * confirmation dialogs and success dialogs. A marker tap stores its driver in mDriverClicked, and
 * the assign button's listener later acts on that driver. The case status and one layout binding
 * are held in static fields, so every instance shares them and setCaseStatus needs a view that has
 * already been inflated.
 */
package com.peldetra.hexalitepa.ui.driverlist.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.peldetra.hexalitepa.api.ServiceFactory;
import com.peldetra.hexalitepa.constants.CaseStatus;
import com.peldetra.hexalitepa.constants.DriverStatus;
import com.peldetra.hexalitepa.data.Location;
import com.peldetra.hexalitepa.data.LocationActual;
import com.peldetra.hexalitepa.data.caseinfomation.CaseResponse;
import com.peldetra.hexalitepa.databinding.CaseDetailMapBinding;
import com.peldetra.hexalitepa.databinding.DriverDetailBinding;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.ui.caseDetail.CaseInformationActivityNew;
import com.peldetra.hexalitepa.ui.caseDetail.detail.viewmodel.CaseDetailViewModel;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.centerservice.cases.CaseDetailService;
import com.peldetra.hexalitepa.ui.centerservice.dispatcher.DispatcherStatus;
import com.peldetra.hexalitepa.ui.driverlist.DriverService;
import com.peldetra.hexalitepa.ui.driverlist.list.DriverItemPresenter;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverLocation;
import com.peldetra.hexalitepa.ui.driverlist.viewmodels.DriverViewModel;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.ConfirmDialogHelper;
import com.peldetra.hexalitepa.util.MessageHelper;
import com.peldetra.hexalitepa.util.SessionHelper;
import com.peldetra.hexalitepa.vo.AssistanceType;
import com.peldetra.hexalitepa.vo.IncidentCaseVO;

import java.util.ArrayList;
import java.util.List;

/**
 * initMap registers this fragment as the map's click, marker click, info window click, info window
 * adapter and map-loaded listener, so none of these callbacks fires before initMap has run.
 */
public class DriverListMapFragment extends Fragment implements AMap.OnMapClickListener, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMapLoadedListener, DriverListView {

    /**
     * onCreateView reads a parcelable list of DriverViewModel under this key; newInstance does not
     * put it, so a list only arrives this way if the caller adds it to the arguments.
     */
    public static final String KEY_MARKER_ITEMS = "KEY_MARKER_ITEMS";
    /**
     * Static so that the static setCaseStatus can reach the assign button. It holds the binding of
     * whichever instance inflated its view last, so setCaseStatus must not run before some
     * onCreateView has set it, nor after that instance's onDestroy.
     */
    private static CaseDetailMapBinding mFragmentAmapBinding;
    /**
     * This instance's own binding, so onDestroy releases its own map even after another instance
     * has inflated.
     */
    private CaseDetailMapBinding mOwnBinding;
    /**
     * Holds the last non-null status passed to setCaseStatus. Because it is static, a new instance
     * still sees an earlier instance's status until some call replaces it; initMap and the assign
     * button read it.
     */
    private static StringBuilder caseStatusStringBuilder;
    /**
     * Case id sent with every presenter request; it stays 0 when the fragment has no arguments.
     */
    private int mCaseId = 0;
    /**
     * Created only inside onCaseAccepted's button listener and passed straight to the presenter's
     * acceptCase.
     */
    private CaseDetailService mCaseListService;
    /**
     * Driver whose marker is selected. onMarkerClick and showDriverMarkers set it; the info
     * window, the icon refresh and the assign button read it.
     */
    private DriverViewModel mDriverClicked;
    /**
     * Created only when arguments exist; showDriverMarkers and buildBounds call getCaseResponse on
     * it.
     */
    private DriverListPresenter mPresenter;
    /**
     * One dialog shared by showProgress and showLoadingDialog; it keeps the message of whichever
     * method created it first.
     */
    private ProgressDialog mDialog;
    private AlertDialog mDialogAssignedCaseSuccess;
    /**
     * True when the fragment was opened to reassign. It chooses the button label, the confirmation
     * path and whether the presenter reassigns or assigns.
     */
    private boolean mReAssign;
    /**
     * Id of the driver already on the case, compared as text with driver ids; 0 when the argument
     * is missing.
     */
    private int mAssignedDriver = 0;
    private AMap aMap;
    /**
     * Drivers to draw, from the arguments or from setDriverList; the list is drawn again whenever
     * the fragment becomes visible.
     */
    private ArrayList<DriverViewModel> mDriverList;

    /**
     * Re-picks the icon of each on-screen marker that carries a DriverViewModel. The order is: the
     * selected driver, then drivers on a case (the assigned one or any other), then drivers on
     * break, then all others. Breakdown and repair-shop markers carry a MapMarkerItem, so the
     * instanceof check leaves their icons unchanged.
     */
    private void updateMarkerIcons() {
        Marker tempMarker;
        DriverViewModel driverModel;
        // Only markers inside the current view are returned, so markers off screen keep their old
        // icons until a later camera move brings them into view.
        List<Marker> marker = aMap.getMapScreenMarkers();
        for (int i = 0; i < marker.size(); i++) {
            tempMarker = marker.get(i);
            if (tempMarker.getObject() != null && tempMarker.getObject() instanceof DriverViewModel) {
                driverModel = (DriverViewModel) tempMarker.getObject();

                // Selection is checked before status, so a selected driver who is on break still
                // gets the selected icon. Ids are compared ignoring case.
                if (driverModel != null && driverModel.getId().equalsIgnoreCase(mDriverClicked.getId())) {
                    tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.selected_drivers_ic)));
                } else if (DriverStatus.ON_CASE.equals(driverModel.getStatus())) {
                    // For example, with mAssignedDriver 42 a driver with id "42" gets the assigned
                    // icon and one with id "17" gets the busy icon.
                    if (isAssignedDriver(driverModel)) {
                        tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.driver_marker_assigned)));
                    } else {
                        tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                R.drawable.driver_marker_busy)));
                    }
                } else if (DriverStatus.ON_BREAK.equals(driverModel.getStatus())) {
                    tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.driver_marker_offline)));
                } else {
                    tempMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.driver_marker)));
                }
            }
        }
        // Redraws the map so the new icons appear.
        aMap.invalidate();
    }

    /**
     * Stores a non-null status and shows the assign button when the status is accepted, in either
     * of its two forms. It never hides the button, and a null status leaves the stored status
     * unchanged.
     */
    public static void setCaseStatus(String status) {
        if (status != null) {
            caseStatusStringBuilder = new StringBuilder(status);
        }
        // The English accepted status is compared ignoring case; the second form is compared
        // exactly.
        if (null != status && status.toLowerCase().equals(DispatcherStatus.ACCEPTED.toString().toLowerCase()) ||
                (null != status && status.equals(DispatcherStatus.ACCEPTED_CN.toString()))) {
            mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Turns the int id into decimal text before comparing. With no assigned-driver argument the
     * text is "0".
     */
    private boolean isAssignedDriver(DriverViewModel driverModel) {
        return driverModel != null && String.valueOf(mAssignedDriver).equalsIgnoreCase(driverModel.getId());
    }

    /**
     * Adds a non-draggable marker with the default driver icon, titled and described by the model.
     * It returns null when the driver has no location, and the caller attaches the model to the
     * marker.
     */
    private Marker createMarker(DriverViewModel driverData) {

        Marker marker = null;

        DriverLocation driverLocation = driverData.getLocation();
        if (driverLocation != null) {
            marker = aMap.addMarker(new MarkerOptions().position(new LatLng(driverLocation.getLatitude(),
                    driverLocation.getLongitude())).title(driverData.getTitle()).snippet(driverData.getSnippet())
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.driver_marker))).draggable(false));

        }
        return marker;
    }

    /**
     * Only switches to the reassign label; when mReAssign is false the label from the layout
     * stays.
     */
    public void updateAssignButtonText() {
        if (this.mReAssign) {
            mFragmentAmapBinding.btnCaseAssign.setText(getString(R.string.case_assign_reassign));
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Returns null because getInfoWindow supplies the whole window for driver markers.
        return null;
    }

    /**
     * Driver markers get a DriverDetailBinding view bound to mDriverClicked rather than to the
     * marker's own object, so the selected driver must be set before showInfoWindow is called. For
     * other markers it returns null, and the map falls back to its own window.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = null;
        if (marker.getObject() != null && marker.getObject() instanceof DriverViewModel) {
            DriverDetailBinding binding = DriverDetailBinding.inflate(LayoutInflater.from(getContext()),
                    null, false);
            binding.setPresenter(new DriverItemPresenter(getContext()));
            binding.setViewModel(mDriverClicked);
            view = binding.getRoot();
        }
        return view;
    }

    @Override
    public void hideProgress() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * The first call creates the dialog with the getting-information message; later calls dismiss
     * it and show the same dialog again with its first message.
     */
    @Override
    public void showProgress() {
        if (mDialog == null) {
            mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.getting_information));
        } else {
            mDialog.dismiss();
        }
        mDialog.show();
    }

    @Override
    public void dismissAssignedCaseDialog() {
        // Only while attached; it expects showAssignSuccessDialog to have stored the dialog first.
        if (isAdded()) {
            mDialogAssignedCaseSuccess.dismiss();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only the cast matters, as a check that the host implements OnMapFragmentListener; the
        // cast result is not kept.
        try {
            OnMapFragmentListener mCallback = (OnMapFragmentListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Container Activity must implement OnHeadlineSelectedListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same binding goes into the static field for setCaseStatus and into mOwnBinding for
        // onDestroy.
        mFragmentAmapBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_amap,
                container, false);
        mOwnBinding = mFragmentAmapBinding;
        View view = mFragmentAmapBinding.getRoot();
        if (getArguments() != null) {
            // The reassign flag is stored under the key "DriverListItemFragment", the same key
            // newInstance uses.
            mReAssign = getArguments().getBoolean("DriverListItemFragment");
            mCaseId = getArguments().getInt("KEY_CASE_ID");
            String caseStatus = getArguments().getString("KEY_CASE_STATUS");
            // Runs before initMap, so initMap's status check sees this case's status, and after
            // the binding is set, so the button it may show is this instance's.
            setCaseStatus(caseStatus);
            mDriverList = getArguments().getParcelableArrayList(KEY_MARKER_ITEMS);
            if (getArguments().containsKey("KEY_ASSIGNED_DRIVER_ID")) {
                mAssignedDriver = getArguments().getInt("KEY_ASSIGNED_DRIVER_ID");
            }
            // Must follow the read of mReAssign, which decides the label.
            updateAssignButtonText();

            DriverService mDriverListService = ServiceFactory.get(DriverService.class);
            mPresenter = new DriverListPresenter(this, mDriverListService);
            // The case id is sent as text, so 1503 becomes "1503".
            mPresenter.loadDrivers(SessionHelper.getToken(getActivity()), mCaseId + "");
        }
        // Comes after the argument block, so the presenter already exists when showDriverMarkers
        // calls getCaseResponse.
        initMap(savedInstanceState);
        if (mDriverList != null) {
            showDriverMarkers(mDriverList);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Drops the map cache and all markers before the map view itself is destroyed.
        if (null != aMap) {
            aMap.removecache();
            aMap.clear();
        }

        if (null != mOwnBinding) {
            // Child views are removed before the map view's onDestroy is called.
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
        if (mPresenter != null) {
            // Unhooks the view from the presenter; the next onCreateView with arguments builds a
            // new presenter.
            mPresenter.detachView();
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map closes the info window of every visible marker.
        List<Marker> markerList = aMap.getMapScreenMarkers();
        for (Marker marker : markerList) {
            marker.hideInfoWindow();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only driver markers change the selection; breakdown and repair-shop taps skip this
        // block.
        if (marker.getObject() != null && marker.getObject() instanceof DriverViewModel) {
            mDriverClicked = (DriverViewModel) marker.getObject();
            selectMarker(marker);
            Log.v("onMarkerClick", mDriverClicked.getTitle());
            // Zooms to level 13 centred on the marker. When the animation ends,
            // onCameraChangeFinish refreshes the icons, which restores the previously selected
            // marker's icon.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(marker.getPosition()).zoom(13).build();
            aMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
        // Returning false leaves the map's own marker-click handling in place as well.
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the fragment is shown, the button's visibility follows whether the list has
        // entries. This overrides the status-based visibility, and the markers are redrawn.
        if (isVisibleToUser) {
            if (mDriverList != null) {
                if (mDriverList.isEmpty()) {
                    mFragmentAmapBinding.btnCaseAssign.setVisibility(View.GONE);
                } else {
                    mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);
                }
                showDriverMarkers(mDriverList);
            }
        }
    }

    /**
     * Packs the arguments under the keys onCreateView reads. It puts no driver list, so the
     * markers come from KEY_MARKER_ITEMS or setDriverList.
     */
    public static DriverListMapFragment newInstance(int caseId, String status, boolean reassign, int assignedDriver) {
        DriverListMapFragment frag = new DriverListMapFragment();
        Bundle args = new Bundle();
        args.putInt("KEY_CASE_ID", caseId);
        args.putString("KEY_CASE_STATUS", status);
        args.putBoolean("DriverListItemFragment", reassign);
        args.putInt("KEY_ASSIGNED_DRIVER_ID", assignedDriver);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void showExitDialog() {

        // The positive action clears the session, closes the dialog and finishes the host
        // activity.
        ConfirmDialogHelper.showExitDialog(getActivity(), view -> {
            SessionHelper.clearSession(getActivity(), true);
            ConfirmDialogHelper.dismiss();
            getActivity().finish();
        });
    }

    /**
     * Confirms an assignment. The positive action closes the dialog and calls reassignDriver or
     * assignDriver depending on mReAssign; the negative action only closes it. Nothing is shown
     * while detached.
     */
    public void assignDriver(DriverViewModel driverData) {
        if (isAdded() && getActivity() != null) {
            ConfirmDialogHelper.showAssignDialog(getActivity(), driverData, (view) -> {
                        ConfirmDialogHelper.dismiss();

                        //Depending on which Fragment the request came from will
                        //determine the API call we do for assigning the driver
                        if (mReAssign) {
                            mPresenter.reassignDriver(SessionHelper.getToken(getActivity()), mCaseId, driverData);
                        } else {
                            mPresenter.assignDriver(SessionHelper.getToken(getActivity()), mCaseId, driverData);
                        }

                    },
                    (view) -> ConfirmDialogHelper.dismiss());

        }
    }

    private void initMap(Bundle savedState) {
        // The saved state goes to the map view's onCreate before getMap, as the AMap MapView
        // lifecycle requires.
        mFragmentAmapBinding.caseDetailMap.onCreate(savedState);
        aMap = mFragmentAmapBinding.caseDetailMap.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMapLoadedListener(this);
        // onCameraChange does nothing; icons are only recoloured once a move finishes.
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {

            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                updateMarkerIcons();
            }
        });

        // Shows the button for the accepted, rejected-by-driver and driver-timeout statuses. Each
        // status is compared in two forms, the English one ignoring case and the other exactly,
        // and this check never hides the button.
        if (null != caseStatusStringBuilder &&
                (caseStatusStringBuilder.toString().toLowerCase().equals(DispatcherStatus.ACCEPTED.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DispatcherStatus.ACCEPTED_CN.toString())
                        || caseStatusStringBuilder.toString().toLowerCase()
                        .equals(DispatcherStatus.REJECTED_BY_DRIVER_STATUS.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DispatcherStatus.REJECTED_BY_DRIVER_STATUS_CN.toString())
                        || caseStatusStringBuilder.toString().toLowerCase().equals(DispatcherStatus.DRIVER_TIMEOUT_STATUS.toString().toLowerCase())
                        || caseStatusStringBuilder.toString().equals(DispatcherStatus.DRIVER_TIMEOUT_STATUS_CN.toString()))) {
            mFragmentAmapBinding.btnCaseAssign.setVisibility(View.VISIBLE);
        }

        mFragmentAmapBinding.btnCaseAssign.setOnClickListener(view -> {

            // The button does nothing until a driver has been selected.
            if (null != mDriverClicked) {
                // Because && binds tighter than ||, a plain assignment fails when there is no
                // stored status or when the lowercased status matches none of the listed texts;
                // both cases show the error. For example, with mReAssign false and a null status
                // the error dialog opens, while with mReAssign true the status is not checked.
                if (!mReAssign && (caseStatusStringBuilder == null || !caseStatusStringBuilder.toString().toLowerCase().equals(DispatcherStatus.ACCEPTED.toString().toLowerCase())
                        && !caseStatusStringBuilder.toString().toLowerCase().equals("Driver Timeout".toLowerCase())
                        && !caseStatusStringBuilder.toString().toLowerCase().equals(DispatcherStatus.REJECTED_BY_DRIVER.toString().toLowerCase())
                        && !caseStatusStringBuilder.toString().toLowerCase().equals("Rejected by driver".toLowerCase())
                        && !caseStatusStringBuilder.toString().toLowerCase().equals("\u63a5\u53d7\u4efb\u52a1")
                        && !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u8d85\u65f6")
                        && !caseStatusStringBuilder.toString().toLowerCase().equals("\u6280\u5e08\u62d2\u7edd"))) {


                    AlertDialogHelper.show(getActivity(), getString(R.string.case_details_unassigned_case_error), null);

                } else {
                    if (mReAssign) {
                        // A reassignment goes to the presenter, while a plain assignment opens the
                        // confirmation directly through assignDriver.
                        mPresenter.requestReassign(SessionHelper.getToken(getActivity()), mCaseId, mDriverClicked);
                    } else {
                        assignDriver(mDriverClicked);
                    }
                }
            }

        });
    }

    @Override
    public void showLoadingDialog() {
        if (mDialog == null) {
            // Same reuse rule as showProgress, here with the pending-assignment message.
            mDialog = ProgressDialog.show(getActivity(), "", getString(R.string.dialog_message_pending_assignment));
        } else {
            mDialog.dismiss();
        }
        mDialog.show();
    }

    /**
     * Redraws everything. Each located driver gets a marker with its model attached, the first
     * list entry becomes the selection, and the breakdown and towing repair-shop markers come from
     * the presenter's case response. The camera then fits all the points. An empty list keeps the
     * previous mDriverClicked.
     */
    public void showDriverMarkers(ArrayList<DriverViewModel> driverViewModelArrayList) {
        // clear also removes the breakdown and repair-shop markers, which is why they are added
        // again below.
        aMap.clear();
        boolean hasBreakdown = false, hasRepairShop = false;
        for (int i = 0; i < driverViewModelArrayList.size(); i++) {
            DriverViewModel driverViewModel = driverViewModelArrayList.get(i);
            Marker marker = createMarker(driverViewModel);
            // drivers without a location get no marker
            if (marker != null) {
                marker.setObject(driverViewModel);
            }

            if (i == 0) {
                // The first driver becomes the selection even without a location, but then no
                // marker is highlighted.
                mDriverClicked = driverViewModelArrayList.get(0);
                if (marker != null) {
                    selectMarker(marker);
                }
            }
        }

        // While this is null only driver markers are drawn, and both flags stay false.
        CaseResponse caseResponse = mPresenter.getCaseResponse();
        if (caseResponse != null) {
            addBreakdownMarker(caseResponse);
            LocationActual locationActual = caseResponse.breakdownLocationActual;
            if (locationActual != null && locationActual.getLocation() != null) {
                hasBreakdown = true;
            }

            // Zero coordinates count as missing, which matches addRepairShopMarker's own check.
            // For example, a latitude of 0 with a longitude of 31 gives neither a marker nor a
            // bounds point.
            if (caseResponse.getType().equalsIgnoreCase(AssistanceType.TOWING.getName())) {
                addRepairShopMarker(caseResponse);
                locationActual = caseResponse.repairShopActual;
                if (locationActual != null && locationActual.getLocation() != null
                        && Double.compare(locationActual.getLocation().getLatitude(), 0) != 0
                        && Double.compare(locationActual.getLocation().getLongitude(), 0) != 0) {
                    hasRepairShop = true;
                }
            }
        }

        LatLngBounds bounds = buildBounds(driverViewModelArrayList, hasBreakdown, hasRepairShop);
        // null means there is nothing to frame, and the camera stays where it is.
        if (bounds == null) {
            return;
        }
        // Fits the bounds into the map view's measured pixel size with the map_padding margin on
        // each side.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                bounds,
                mFragmentAmapBinding.caseDetailMap.getMeasuredWidth(),
                mFragmentAmapBinding.caseDetailMap.getMeasuredHeight(),
                getResources().getDimensionPixelOffset(R.dimen.map_padding));
        aMap.animateCamera(cameraUpdate);
    }

    /**
     * Adds a marker only when the repair shop has a location and both coordinates are non-zero.
     * The title joins the label, a space and externalCaseNumber2. The attached MapMarkerItem holds
     * the location id and coordinates, so marker taps and icon refreshes pass over this marker.
     */
    public void addRepairShopMarker(CaseResponse caseResponse) {
        if (caseResponse != null) {
            LocationActual locationActual = caseResponse.repairShopActual;
            if (locationActual != null) {
                Location location = locationActual.getLocation();

                if (location != null) {
                    if (Double.compare(location.getLatitude(), 0) != 0 && Double.compare(location.getLongitude(), 0) != 0) {
                        MapMarkerItem item = new MapMarkerItem(caseResponse.repairShopActual.getId() + "", location.getLatitude(),
                                location.getLongitude());

                        Object[] args = {HexaliteApplication.getInstance().getString(R.string.case_details_breakdown), " ", caseResponse.externalCaseNumber2};
                        Marker marker = aMap.addMarker(new MarkerOptions()
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                                .title(String.format("%s%s%s", args))
                                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                        R.drawable.repair_shop_ic)))
                                .draggable(false));
                        marker.setObject(item);
                    }
                }
            }
        }
    }

    /**
     * Sets the selected icon, redraws and opens the info window. getInfoWindow reads
     * mDriverClicked, so callers set that field first.
     */
    public void selectMarker(Marker marker) {
        marker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.selected_drivers_ic)));
        aMap.invalidate();
        marker.showInfoWindow();
    }

    /**
     * Gathers the positions of drivers that have a location, plus the breakdown and repair shop
     * when their flags are set, reading the case response again each time. With no drivers and
     * neither flag set, it uses the device's last location if both its coordinates are non-zero
     * and otherwise returns null.
     */
    private LatLngBounds buildBounds(ArrayList<DriverViewModel> driverList, final boolean hasBreakdown, final boolean hasRepairShop) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        if (driverList != null && !driverList.isEmpty()) {
            for (DriverViewModel driverViewModel : driverList) {
                if (driverViewModel != null && driverViewModel.getLocation() != null) {
                    builder.include(new LatLng(driverViewModel.getLocation().getLatitude(), driverViewModel.getLocation().getLongitude()));
                }
            }
        }

        CaseResponse caseResponse;
        LocationActual locationActual;

        if (hasBreakdown && mPresenter.getCaseResponse() != null) {
            caseResponse = mPresenter.getCaseResponse();
            locationActual = caseResponse.breakdownLocationActual;
            if (locationActual != null && locationActual.getLocation() != null) {
                builder.include(new LatLng(locationActual.getLocation().getLatitude(), locationActual.getLocation().getLongitude()));
            }
        }

        if (hasRepairShop && mPresenter.getCaseResponse() != null) {
            caseResponse = mPresenter.getCaseResponse();
            locationActual = caseResponse.repairShopActual;
            if (locationActual != null && locationActual.getLocation() != null) {
                builder.include(new LatLng(locationActual.getLocation().getLatitude(), locationActual.getLocation().getLongitude()));
            }
        }

        if ((driverList == null || (driverList != null && driverList.isEmpty())) && !hasBreakdown && !hasRepairShop) {
            AMapLocation aMapLocation = LocationProvider.getLastLocation();
            if (aMapLocation != null) {
                if (Double.compare(aMapLocation.getLatitude(), 0) != 0 && Double.compare(aMapLocation.getLongitude(), 0) != 0) {
                    //this is a just a precautionary check, this condition should not happen
                    builder.include(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()));
                    return builder.build();
                }
            }
            return null;
        }
        return builder.build();
    }

    @Override
    public void onMapLoaded() { //this refers to the eventual loading of all the tiles on the map
    }

    /**
     * The OK button sets RESULT_OK and finishes the host activity.
     */
    @Override
    public void onAssignSuccess(DriverViewModel driverViewModel) {
        if (isAdded()) {
            showAssignSuccessDialog(getActivity(), driverViewModel.getTitle(),
                    driverViewModel.getSnippet(),
                    (view) -> {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    });
        }
    }


    @Override
    public void dismissProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    /**
     * Unlike the repair shop, the breakdown marker has no zero-coordinate check, so any non-null
     * location gets a marker. It uses the same title form and MapMarkerItem.
     */
    public void addBreakdownMarker(CaseResponse caseResponse) {
        if (caseResponse != null) {
            LocationActual locationActual = caseResponse.breakdownLocationActual;
            if (locationActual != null) {
                Location location = locationActual.getLocation();

                if (location != null) {
                    MapMarkerItem item = new MapMarkerItem(caseResponse.breakdownLocationActual.getId() + "", location.getLatitude(),
                            location.getLongitude());

                    Object[] args = {HexaliteApplication.getInstance().getString(R.string.case_details_breakdown), " ", caseResponse.externalCaseNumber2};
                    Marker marker = aMap.addMarker(new MarkerOptions()
                            .position(new LatLng(location.getLatitude(), location.getLongitude()))
                            .title(String.format("%s%s%s", args))
                            .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(),
                                    R.drawable.breakdown_ic)))
                            .draggable(false));
                    marker.setObject(item);
                }
            }
        }
    }

    @Override
    public void showErrorMessage(int messageResId) {
        if (isAdded()) {
            // Looks up the text of the resource id and shows it as an error message, only while
            // attached.
            showErrorToast(getString(messageResId));
        }
    }

    @Override
    public void showErrorToast(String message) {
        if (isAdded()) {
            MessageHelper.show(getContext(), MessageHelper.MessageType.ERROR, message);
        }
    }

    /**
     * A reassignment gets its own confirmation, whose positive action calls reassignDriver.
     * Otherwise it takes the same path as assignDriver. The token is read when the button is
     * clicked, not when the dialog opens.
     */
    @Override
    public void confirmAssign(final DriverViewModel driverData, boolean reassign) {

        if (isAdded() && getActivity() != null) {
            if (reassign) {
                ConfirmDialogHelper.showReassignDialog(getActivity(), driverData, (view) -> {
                            ConfirmDialogHelper.dismiss();
                            mPresenter.reassignDriver(SessionHelper.getToken(getActivity()), mCaseId, driverData);
                        },
                        (view) -> ConfirmDialogHelper.dismiss());
            } else {
                assignDriver(driverData);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through the caller's listener or
     * dismissAssignedCaseDialog. Title, message and button come from the ids of the dialog_success
     * layout, and each is set only when that view is found.
     */
    public void showAssignSuccessDialog(Context context, final String title, final String message
            , final View.OnClickListener listener) {

        if (isAdded()) {
            View layout = getActivity().getLayoutInflater().inflate(R.layout.dialog_success, null, false);

            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setView(layout);

            TextView titleView = (TextView) layout.findViewById(R.id.siteContactName);
            TextView messageView = (TextView) layout.findViewById(R.id.siteContactPhone);
            Button okayButton = (Button) layout.findViewById(R.id.bCallButton);

            if (titleView != null) {
                titleView.setText(title);
            }

            if (messageView != null) {
                messageView.setText(message);
            }

            if (okayButton != null) {
                okayButton.setOnClickListener(listener);
            }

            // show returns the dialog, which is stored so that dismissAssignedCaseDialog can close
            // it.
            mDialogAssignedCaseSuccess = builder.show();
        }
    }

    @Override
    public void onCaseAccepted(DriverViewModel driverModel) {
        if (isAdded()) {
            // Its OK button creates the case service and asks the presenter to accept the case;
            // this listener does not close the dialog.
            showAssignSuccessDialog(getActivity(), driverModel.getTitle(), driverModel.getSnippet(),
                    (view) -> {
                        mCaseListService = ServiceFactory.get(CaseDetailService.class);
                        mPresenter.acceptCase(SessionHelper.getToken(getActivity()), mCaseListService);
                    });
        }
    }

    @Override
    public void openCaseDetail(String caseStatus, CaseDetailViewModel mViewModel) {
        // Passes the view model, plus the status mapped through CaseStatus.fromValue and
        // IncidentCaseVO. The intent is built from getActivity before the null check that guards
        // the transition and finish.
        Intent caseDetailsInt = new Intent(getActivity(), CaseInformationActivityNew.class);
        caseDetailsInt.putExtra("KEY_VIEW_MODEL", mViewModel);
        caseDetailsInt.putExtra("caseStatus", IncidentCaseVO.of(CaseStatus.fromValue(caseStatus)).getValue());
        startActivity(caseDetailsInt);
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.zoom_back_in, R.anim.zoom_back_out);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Replaces the list without redrawing; the markers update on the next
     * setUserVisibleHint(true).
     */
    public void setDriverList(ArrayList<DriverViewModel> driverList) {
        mDriverList = driverList;
    }

    /**
     * Has no methods; onAttach only checks that the host implements it.
     */
    public interface OnMapFragmentListener {
    }
}
