/*
 * Shows a map that plans and draws a driving route from the device's current position to one
 * destination taken from the launching intent. onCreate shows a searching dialog, wires the map
 * and a RouteSearch, picks the destination from the marker list, starts continuous location and
 * moves the camera to the destination. Each good location fix is passed to the map's location
 * layer and, once a destination exists, starts an asynchronous route search. onDriveRouteSearched
 * then dismisses the dialog, clears the map and draws the first returned path. The map view gets
 * the activity's lifecycle callbacks, and location is torn down on back and on destroy.
 */
package com.peldetra.hexalitepa.ui.routeMap;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.peldetra.hexalitepa.R;
import com.peldetra.hexalitepa.baseui.BaseActivity;
import com.peldetra.hexalitepa.databinding.IncidentCaseDetailBinding;
import com.peldetra.hexalitepa.ui.caseDetail.map.MapMarkerItem;
import com.peldetra.hexalitepa.ui.caseDetail.map.MarkerType;

import java.util.ArrayList;

public class DriveRouteActivity extends BaseActivity implements AMap.OnMapClickListener,
        AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter,
        RouteSearch.OnRouteSearchListener, LocationSource, AMapLocationListener {

    /**
     * Created lazily by showSearchingDialog and set back to null on dismissal, so a later show
     * builds a fresh dialog.
     */
    private  ProgressDialog progDialog = null;

    /**
     * Intent extra holding the ArrayList of MapMarkerItem parcelables; when it is absent, onCreate
     * only inflates the layout.
     */
    public static final String KEY_MARKER_ITEMS = "KEY_MARKER_ITEMS";
    /**
     * Intent extra choosing the destination: true, which is also the default when the extra is
     * missing, targets the BREAKDOWN marker, and false targets the REPAIR marker.
     */
    public static String KEY_SRC_BREAKDOWN = "KEY_SRC_BREAKDOWN";
    /**
     * Application context, used when building the route overlay.
     */
    private Context mContext;
    private AMap aMap;
    private MapView mapView;

    private RouteSearch mRouteSearch;
    /**
     * Set only from a search result that had at least one path.
     */
    private DriveRouteResult mDriveRouteResult;
    private IncidentCaseDetailBinding mBinding;

    /**
     * Destination marker and its coordinates; both stay null when no marker of the chosen type is
     * passed, and then no camera move or route search happens.
     */
    private MapMarkerItem mMapDest;
    private LatLng mLatLonDest;
    private boolean isSrcBreakDown;



    /**
     * Given by the map through activate and cleared in deactivate; location fixes reach the map
     * only while it is non-null.
     */
    private OnLocationChangedListener mListener;
    /**
     * Non-null from startLocating until deactivate; startLocating creates a client only while this
     * is null.
     */
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;

    /**
     * 初始化AMap对象
     */
    private void setupMap() {
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        UiSettings settings = aMap.getUiSettings();
        // With this activity as location source, enabling the location layer makes the map call
        // activate, which only stores the listener; the fixes themselves come from the client
        // started in startLocating.
        aMap.setLocationSource(this);// 设置定位监听
        settings.setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位

        registerMapListeners();
        // Created here so that searchDriveRoute, which is reached from location fixes, has a
        // search object and a result listener.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * Scans every marker and keeps the last one whose type matches the direction flag; other types
     * are ignored. Example: items [BREAKDOWN at A, REPAIR at B] with the flag false give
     * destination B and fill the repair shop name and address views. With the flag true they give
     * A and fill the breakdown address view.
     */
    private void loadMarkerItems() {
        ArrayList<MapMarkerItem>  markerItems  = getIntent().getParcelableArrayListExtra(KEY_MARKER_ITEMS);
        isSrcBreakDown = getIntent().getBooleanExtra(KEY_SRC_BREAKDOWN,true);
        for(MapMarkerItem mapMarkerItem:markerItems){
            if(mapMarkerItem.getType() == MarkerType.REPAIR){
                if (!isSrcBreakDown) {
                    mMapDest = mapMarkerItem;
                    mLatLonDest = toLatLng(mMapDest.getLatitude(), mMapDest.getLongitude());
                    mBinding.tvServiceIncidentCaseDetailRepairShopName.setText(mMapDest.getName());
                    mBinding.tvServiceIncidentCaseDetailRepairShop.setText(mMapDest.getAddress());
                }
            }
            if(mapMarkerItem.getType() == MarkerType.BREAKDOWN){
                if (isSrcBreakDown) {
                     mMapDest = mapMarkerItem;
                    mLatLonDest = toLatLng(mMapDest.getLatitude(), mMapDest.getLongitude());
                    mBinding.tvServiceIncidentCaseDetailBreakdown.setText(mMapDest.getAddress());
                }
            }
        }
    }

    private void registerMapListeners() {
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
    }

    /**
     * Starts continuous high-accuracy location once; calls while a client exists do nothing, and
     * after deactivate has nulled the client a new one would be created.
     */
    private void startLocating() {
        // 初始化定位
        if(mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            // 初始化定位参数
            mLocationOption = createLocationOption();
            // 设置定位回调监听
            mlocationClient.setLocationListener(this);
            // 设置定位模式为高精度
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mlocationClient.startLocation();
        }
    }

    /**
     * Sets the title text and a back arrow whose click runs onBackPressed, so it gets the same
     * teardown as the system back action.
     */
    private void setupToolbar(String toolbarTitle) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null){
            final TextView toolbarText = toolbar.findViewById(R.id.toolbar_title);
            toolbarText.setText(toolbarTitle);
        }
        toolbar.setNavigationIcon(R.drawable.activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * 显示进度条对话框
     */
    private void showSearchingDialog() {
        // Reuses an existing dialog but applies its settings again before showing it; it is
        // cancelable, so the user can hide it while the search is still running.
        if (progDialog == null)
            progDialog = new ProgressDialog(this);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setIndeterminate(false);
        progDialog.setCancelable(true);
        progDialog.setMessage("正在搜索");
        progDialog.show();
    }

    private LatLonPoint toLatLonPoint(LatLng latLng){
        return new LatLonPoint(latLng.latitude,latLng.longitude);
    }



    /**
     * 隐藏进度条对话框
     */
    private void dismissSearchingDialog() {
        if (progDialog != null) {
            progDialog.dismiss();
            progDialog = null;
        }
    }




    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption createLocationOption() {
        // Continuous location every 2 seconds with address lookup and a 30 second network timeout.
        // setLocationProtocol is a static setter called on the class, so it is not stored in this
        // option object.
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式为高精度模式
        option.setGpsFirst(false);//可选，设置不优先使用gps
        option.setHttpTimeOut(30000);//可选，设置网络请求超时时间为30秒
        option.setInterval(2000);//可选，设置定位间隔为2秒
        option.setNeedAddress(true);//可选，设置返回逆地理地址信息
        option.setOnceLocation(false);//可选，设置为持续定位
        option.setOnceLocationLatest(false);//可选，设置不等待wifi刷新
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选，设置网络请求的协议为HTTP
        option.setSensorEnable(false);//可选，设置不使用传感器
        option.setWifiScan(true); //可选，设置开启wifi扫描
        option.setMockEnable(true);
        return option;
    }

    /**
     * 把经纬度转换成 LatLng 类
     */
    private LatLng toLatLng(float latitude, float longitude) {
        // Takes floats, so callers holding doubles must narrow them first, as onLocationChanged
        // does.
        return  new LatLng(latitude,longitude);
    }



    /**
     * Returning null from both adapter methods leaves the map's default info window in place.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Returning false does not consume the click, so the map's default marker handling still runs.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    /**
     * Zoom level 10 centred on the destination; it does nothing until loadMarkerItems has found
     * one, which is why onCreate calls it after loadMarkerItems.
     */
    public void moveCameraToDest() {
        if (mLatLonDest!= null) {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(mLatLonDest,10);
            aMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchDriveRoute(LatLng latLonSrc,LatLng latLonDest) {
        // Converts both map coordinates to service points; the result arrives later in
        // onDriveRouteSearched, the listener set in setupMap.
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                toLatLonPoint(latLonSrc), toLatLonPoint(latLonDest));
        RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo,
                0,null,
                null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
        mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // The dialog is dismissed and the map cleared on every callback, so a failed search leaves
        // an empty map with no message.
        dismissSearchingDialog();
        aMap.clear();
        // Only code 1000 with a non-null, non-empty path list draws anything; any other code, a
        // null result or zero paths fall through.
        if(errorCode == 1000) {
            if (result != null && result.getPaths() != null){
                if (result.getPaths().size() > 0){
                    mDriveRouteResult = result;
                    // Only the first path is drawn, even when several are returned.
                    final DrivePath drivePath = mDriveRouteResult.getPaths().get(0);
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            mContext, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    // The overlay is drawn with node icons, and the camera is then fitted to the
                    // span of the route.
                    drivingRouteOverlay.setNodeIconVisibility(true);
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();
                }
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // Only stores the listener; location updates are started separately in startLocating.
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        // Stops, destroys and nulls the client; the null check lets it run again when no client
        // exists, as when onBackPressed and then onDestroy both call it.
        mListener = null;
        if(mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A fix is dropped when the map has not activated the location source or when the fix is
        // null.
        if (mListener != null && aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
                // Coordinates are narrowed from double to float to match toLatLng. With location
                // running every 2 seconds, each good fix starts a new route search and redraw
                // while a destination is set.
                LatLng latLonSrc = toLatLng((float)aMapLocation.getLatitude(),(float)aMapLocation.getLongitude());
                if (mLatLonDest != null) {
                    searchDriveRoute(latLonSrc,mLatLonDest);
                }
            } else {
                // A failed fix is only logged with its code and info; no search is made.
                String errText = "定位失败," + aMapLocation.getErrorCode()+ ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr",errText);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Location stops and the map view is destroyed before the default back handling finishes
        // the activity.
        deactivate();
        mapView.onDestroy();
        super.onBackPressed();
        applyBackTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated through data binding so loadMarkerItems can write to the name and address
        // views.
        mBinding = DataBindingUtil.inflate(getLayoutInflater(), R.layout.route_activity,null,false);
        setContentView(mBinding.getRoot());

        Intent intent = getIntent();
        // Without the marker extra the screen gets no map setup, location or search.
        if(intent.hasExtra(KEY_MARKER_ITEMS)) {
            showSearchingDialog();
            // Order matters: the map and RouteSearch must exist before location starts, and the
            // destination must be loaded before the camera move and before fixes can start a
            // search. The dialog shown first is dismissed in onDriveRouteSearched.
            mContext = this.getApplicationContext();
            mapView = mBinding.routeMap;
            mapView.onCreate(savedInstanceState);
            setupToolbar(intent.getStringExtra("KEY_TITLE"));
            setupMap();
            loadMarkerItems();
            startLocating();
            moveCameraToDest();
        }
    }



    @Override
    protected void onDestroy() {
        // The map view is given the host's lifecycle callbacks here and in onPause, onResume and
        // onSaveInstanceState, and gets the saved state in onCreate.
        mapView.onDestroy();
        deactivate();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
}
