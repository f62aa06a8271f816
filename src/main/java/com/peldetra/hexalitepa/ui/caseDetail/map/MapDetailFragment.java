/*
 * Shows a 2D AMap of case locations with buttons for external navigation and for calling a
 * contact. onCreateView reads the arguments and, only when arguments exist, runs initMap. initMap
 * creates the map, registers this fragment as its listeners and adapter, and starts a
 * MapDetailActionImpl built with this fragment and the marker list. The MapDetailView methods
 * addMarker and fitCameraToMarkers draw onto the shared aMap and frame the camera around
 * mMarkerItems. Map clicks, when enabled, open DriveRouteActivity with the same markers. The
 * navigation button launches a geo intent, and the contact button offers phone numbers to dial.
 */
package com.peldetra.hexalitepa.ui.caseDetail.map;

import android.app.AlertDialog;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.databinding.MapLayoutBinding;
import com.peldetra.hexalitepa.location.LocationProvider;
import com.peldetra.hexalitepa.location.LocationReporter;
import com.peldetra.hexalitepa.ui.routeMap.DriveRouteActivity;
import com.peldetra.hexalitepa.util.AlertDialogHelper;
import com.peldetra.hexalitepa.util.ErrorReporter;
import com.peldetra.hexalitepa.vo.CaseStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapDetailFragment extends Fragment implements MapDetailView, AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        AMap.OnMapLoadedListener {
    /**
     * Keys for the fragment arguments. KEY_MARKER_ITEMS and KEY_TITLE are also reused as extras
     * when opening DriveRouteActivity.
     */
    public static final String KEY_MARKER_ITEMS = "KEY_MARKER_ITEMS";
    public static final String KEY_SRC_BREAKDOWN = "KEY_SRC_BREAKDOWN";
    public static final String KEY_CLICKABLE = "KEY_CLICKABLE";
    public static final String KEY_CASE_STATUS = "KEY_CASE_STATUS";
    public static final String EXTRA_SHOW_CURRENT_LOCATION = "KEY_IS_SHOW_CURRENT_LOCATION";
    public static final String KEY_CUSTOMER_PHONE_NUMBER = "KEY_CUSTOMER_PHONE_NUMBER";
    public static final String KEY_TITLE = "KEY_TITLE";


    /**
     * Both flags start true and stay true when no arguments are given or their keys are absent.
     */
    private boolean isSrcBreakdown = true, mIsShowCurrentLocation = true;
    /**
     * Stays null when the arguments lack the marker key. onMapClick and fitCameraToMarkers check
     * for that.
     */
    private ArrayList<MapMarkerItem> mMarkerItems;
    private View mView;
    private MapDetailAction mMapDetailAction;
    private MapLayoutBinding mFragmentAmapBinding;
    private boolean mMapClickable;
    /**
     * caseStatus is compared with CaseStatus enum names. customerNumber defaults to an empty
     * string, which keeps the customer entry out of the contact dialog.
     */
    private String caseStatus,customerNumber;
    private AMap aMap;
    private String mTitle = "";


    /**
     * Builds the dialog from the mechanic_phones array, plus a customer entry when a number is
     * known. Every entry has the form "label,number": an entry "Office,12345" shows "Office" and
     * dials "12345". Any exception is logged, and no dialog appears.
     */
    private void showContactDialog() {
        try{
            List<String> phonelabelList = new ArrayList<>();
            List<String> numberlabelList = new ArrayList<>();
            List<String> items = new ArrayList<>();

            Collections.addAll(items, getResources().getStringArray(R.array.mechanic_phones));
            if(null != customerNumber && !customerNumber.isEmpty())
                Collections.addAll(items, new String[]{getResources().getString(R.string.customer) + "," + customerNumber});

            // Each entry is "label,number"
            for (String item : items) {
                // Only the text before the first comma is shown. The full entry is kept so its
                // number can be split out when the user taps it.
                phonelabelList.add(item.split(",")[0]);
                numberlabelList.add(item);
            }

            String[] item = phonelabelList.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_contact_dialog_titile);
            builder.setCancelable(true);
            builder.setIcon(android.R.drawable.ic_menu_call);

            // itemIndex is the position in items. Rows 0 and 1 dial the number parsed from their
            // entry, and row 2 dials customerNumber directly.
            builder.setItems(item, (dialog, itemIndex) -> {
                switch (itemIndex) {
                    case 0:
                        dialPhoneNumber(numberlabelList.get(0).split(",")[1]);
                        break;
                    case 1:
                        dialPhoneNumber(numberlabelList.get(1).split(",")[1]);
                        break;
                    case 2:
                        dialPhoneNumber(customerNumber);
                        break;
                    default:
                        break;
                }
            });

            builder.setNegativeButton(R.string.cancel, (f, p) -> f.dismiss());
            builder.show();
        }catch(Exception e){

            ErrorReporter.logException(e);
            e.printStackTrace();

        }


    }


    /**
     * Includes every marker and, when enabled and a valid fix exists, the current location, so the
     * user's position is framed together with the case points.
     */
    private LatLngBounds computeBounds() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (MapMarkerItem markerItem : mMarkerItems) {
            builder.include(new LatLng(markerItem.getLatitude(), markerItem.getLongitude()));
        }
        if(mIsShowCurrentLocation){
            AMapLocation aMapLocation = LocationProvider.getCurrentLocation();
            if (LocationReporter.isLocationValid(aMapLocation)) {
                double lat = aMapLocation.getLatitude();
                double lon = aMapLocation.getLongitude();
                builder.include(new LatLng(lat, lon));
            }
        }
        return builder.build();
    }

    @Override
    public void fitCameraToMarkers() {
        // newLatLngBounds with an explicit width and height needs real view sizes, so the camera
        // move waits for a layout pass that has measured the map.
        if (mMarkerItems != null) {
            mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int mapWidth = mFragmentAmapBinding.caseDetailMap.getMeasuredWidth();
                    int mapHeight = mFragmentAmapBinding.caseDetailMap.getMeasuredHeight();
                    int padding = getResources().getDimensionPixelOffset(R.dimen.map_padding_hw);
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(computeBounds(), mapWidth, mapHeight, padding);
                    aMap.moveCamera(cameraUpdate);
                    // The listener removes itself after the first pass, so the camera is fitted
                    // once. Without this it would refit, and undo user panning, on every later
                    // layout.
                    mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Draws the device position with the location_marker drawable. It is skipped when
     * LocationReporter judges the fix invalid.
     */
    public void addCurrentLocationMarker() {
        AMapLocation aMapLocation = LocationProvider.getCurrentLocation();
        if (LocationReporter.isLocationValid(aMapLocation)) {
            Log.v("MonitorCase", aMapLocation.getLatitude() + ":" + aMapLocation.getLongitude());
            aMap.addMarker(new MarkerOptions().position(new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude()))
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.location_marker)))
                    .draggable(false));
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentAmapBinding = DataBindingUtil.inflate(inflater, R.layout.map_fragment, container, false);
        mView = mFragmentAmapBinding.getRoot();

        // Without arguments, initMap never runs and aMap stays null. onDestroy guards against
        // that.
        if (getArguments() != null) {
            mMarkerItems = getArguments().getParcelableArrayList(KEY_MARKER_ITEMS);
            mMapClickable = getArguments().getBoolean(KEY_CLICKABLE);
            isSrcBreakdown = getArguments().getBoolean(KEY_SRC_BREAKDOWN, true);
            mIsShowCurrentLocation = getArguments().getBoolean(EXTRA_SHOW_CURRENT_LOCATION, true);
            customerNumber = getArguments().getString(KEY_CUSTOMER_PHONE_NUMBER,"");
            mTitle = getArguments().getString(KEY_TITLE);
            // Any status that is missing or unmatched falls through to navigating to the first
            // marker.
            caseStatus = getArguments().getString(KEY_CASE_STATUS, "Unknown Case Status");
            initMap(savedInstanceState);
        }
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the map's cache and overlays, then forwards destroy to the MapView, whose
        // onCreate ran in initMap.
        if (aMap != null) {
            aMap.removecache();
            aMap.clear();
        }
        if (mFragmentAmapBinding.caseDetailMap != null) {
            mFragmentAmapBinding.caseDetailMap.removeAllViews();
            mFragmentAmapBinding.caseDetailMap.onDestroy();
        }
        System.gc();
        Runtime.getRuntime().gc();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        ErrorReporter.log("method_called :: Opening Map view from case detail to show the larger map with route.");
        if (mMarkerItems != null) {
            Intent intent = new Intent(getActivity(), DriveRouteActivity.class);
            intent.putExtra(DriveRouteActivity.KEY_SRC_BREAKDOWN, isSrcBreakdown);
            intent.putExtra(KEY_MARKER_ITEMS, mMarkerItems);
            intent.putExtra(KEY_TITLE, mTitle);
            startActivity(intent);
            if (getActivity() != null)
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
        }
    }

    /**
     * Returning null here and from getInfoContents leaves the map's default info window for marker
     * titles.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }


    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Returning false keeps the map's default handling of marker clicks.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapLoaded() {

    }

    private void initMap(Bundle savedInstanceState) {
        // The MapView's onCreate must run before getMap, and it receives the saved state so the
        // map view can restore itself.
        mFragmentAmapBinding.caseDetailMap.onCreate(savedInstanceState);
        aMap = mFragmentAmapBinding.caseDetailMap.getMap();
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        if (mMapClickable)
            aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);

        aMap.setOnMapLoadedListener(this);
        // Started after the listeners are set, so marker and info window events from its work
        // reach this fragment.
        mMapDetailAction = new MapDetailActionImpl(this, mMarkerItems);
        mMapDetailAction.start();

        if(mIsShowCurrentLocation)
            addCurrentLocationMarker();

        mFragmentAmapBinding.mapViewStartNavigation.setOnClickListener(v -> {
            try{
                ErrorReporter.log("button_clicked :: Opening map navigation.");
                Uri gmmIntentUri;

                // Towing statuses navigate to the second marker when there is one, all others to the first.
                if((caseStatus.equals(CaseStatus.TowingLoad.name()) || caseStatus.equals(CaseStatus.ArriveDeliveryPoint.name()) || caseStatus.equals(CaseStatus.TowingDeliver.name())) && mMarkerItems.size() > 1
                )
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + mMarkerItems.get(1).getLatitude() + "," + mMarkerItems.get(1).getLongitude() + "(" + getResources().getString(R.string.info_rescue_station) + ")");
                else
                    gmmIntentUri = Uri.parse("geo:0,0?q=" + mMarkerItems.get(0).getLatitude() + "," + mMarkerItems.get(0).getLongitude() + "(" + getResources().getString(R.string.info_breakdown) + ")");


                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                if (getActivity() != null) {
                    // If no installed app handles the geo URI, the tap does nothing.
                    if (mapIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                        startActivity(mapIntent);
                    }
                }
            }catch(Exception e){
                ErrorReporter.logException(e);
                e.printStackTrace();
            }
        });

        mFragmentAmapBinding.mapViewStartContact.setOnClickListener(v -> {
            ErrorReporter.log("button_clicked :: Contact button in Case Detail screen clicked.");
            showContactDialog();
        });
    }


    /**
     * ACTION_DIAL only fills in the dialer without placing the call. The chooser lets the user
     * pick a dialer app, and devices without one get an alert instead.
     */
    private void dialPhoneNumber(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        if (getActivity() != null) {
            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(Intent.createChooser(intent, "Call?"));
            } else {
                AlertDialogHelper.showAlert(getActivity(), R.string.phone_call_not_supported, null);
            }
        }
    }

    @Override
    public void addMarker(MapMarkerItem markerItem) {
        // Uses the item's title and icon resource, and opens the new marker's info window at once
        // so its title shows without a tap.
        aMap.addMarker(new MarkerOptions().position(new LatLng(markerItem.getLatitude(), markerItem.getLongitude()))
                .title(markerItem.getTitle())
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), markerItem.getIconResId())))
                .draggable(false)).showInfoWindow();
    }
}
