/*
 * Shows the device's position on a Baidu map and lets the user look up another phone number's
 * location through a server-side friend check. Location fixes arrive through onReceiveLocation and
 * go to handleLocation, which centres the map, draws a marker and saves the point. It also checks
 * the city once, uploads the fix at most every two minutes, and schedules a ten-minute heartbeat.
 * The client is stopped after each handled fix and restarted by orientation changes (at most once
 * a minute) or by the bound LocationService's callback. The lookup button runs validation, a
 * charge or feature check, and then a server request. Its results come back as EventBus events,
 * which reach this fragment only between onResume and onPause.
 */
package com.elnorex.phonelocation.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.NetworkUtil;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.elnorex.phonelocation.ILocationService;
import com.elnorex.phonelocation.ILocationServiceCallback;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PanoramaActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.activity.api.FriendRequestApi;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.bean.eventbus.HomeFriendListEvent;
import com.elnorex.phonelocation.help.ChargeHelper;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.orientation.OrientationSensor;
import com.elnorex.phonelocation.service.LocationService;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;
import com.elnorex.phonelocation.util.TrackRecorder;
import com.elnorex.phonelocation.wiget.XEditText;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

/**
 * 首页地图界面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BDLocationListener, BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener, OrientationSensor.OrientationListener {

    private ConstraintLayout constraintLayout;
    private XEditText phoneInput;

    private Button settingButton;
    private Button panoramaButton;
    private Button friendButton;
    private ImageView settingIcon;
    private ImageView addButton;
    private Button locationButton;
    private LinearLayout llRoot;

    // 百度地图控件
    private MapView mapView = null;
    private BaiduMap baiduMap;

    private LocationClient locationClient;
    private LocationClientOption locationOption;

    private LatLng currentLatLng;
    private Overlay locationMarker;
    private boolean firstLocation = true;    // 是否第一次定位
    /**
     * Set when a new fix is wanted after the first one, by orientation changes or by the service
     * callback. handleLocation ignores fixes unless this or firstLocation is true, and clears it
     * after a handled fix.
     */
    private boolean locationRequested = false;
    private int orientation = -1;
    /**
     * Phone number of the current lookup, set by locatePhone. The event handlers and dialogs below
     * read it, so it must be set before any of them run.
     */
    private String targetPhone;
    /**
     * Heartbeat loop: message 0 sends a location-time update and reposts itself ten minutes
     * (600000 ms) later. handleLocation starts or restarts it after each handled fix by removing
     * any pending message 0 first, so only one timer is queued at a time.
     */
    private Handler heartbeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                LocationApi.updateLocationTime2(new LastLocationDto());
                heartbeatHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
            }
        }
    };

    /**
     * Null until the asynchronous bind in onCreateView connects, and again after a disconnect, so
     * each use is null-checked.
     */
    private ILocationService locationService;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The stub is converted to the AIDL interface, and this fragment's callback is
            // registered so the service can ask for a fresh fix.
            locationService = ILocationService.Stub.asInterface(iBinder);
            try {
                locationService.registerCallback(locationCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if (locationService != null) {
                try {
                    locationService = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Lets the service trigger a location fix: it restarts the client and sets locationRequested
     * so the next fix is handled rather than discarded. It does nothing if startLocating has not
     * yet created the client.
     */
    private ILocationServiceCallback.Stub locationCallback = new ILocationServiceCallback.Stub() {
        @Override
        public void requestLocation() throws RemoteException {
            if (locationClient != null) {
                locationClient.start();
                locationRequested = true;
            }
        }
    };

    /**
     * Set true when the city check request succeeds and false otherwise; the Boolean the server
     * returns goes only to preferences. While false, every handled fix repeats the city check.
     */
    private boolean cityFree = false;
    /**
     * Time of the last handled fix or orientation-triggered restart, used to throttle restarts to
     * one per 60 seconds.
     */
    private long lastLocateTime = 0;
    private LocationProvider locationPrefs;
    private OrientationSensor orientationSensor;
    /**
     * Last point passed to the upload API, seeded from the saved preferences in initViews. It is
     * the start point that TrackRecorder receives with each new fix.
     */
    private double lastLongitude;
    private double lastLatitude;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initViews(view);
        // Binds here and unbinds in onDestroy, so the connection lives as long as the fragment's
        // view setup.
        Intent intent = new Intent(activity, LocationService.class);
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        return view;
    }

    public void initViews(View view) {
        panoramaButton = view.findViewById(R.id.btPanorama);
        friendButton = view.findViewById(R.id.btFriend);
        settingButton = view.findViewById(R.id.btSetting);
        constraintLayout = view.findViewById(R.id.constraint);
        phoneInput = view.findViewById(R.id.etPhone);
        locationButton = view.findViewById(R.id.btLocation);
        addButton = view.findViewById(R.id.ivAdd);
        settingIcon = view.findViewById(R.id.ivSetting);
        locationButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        panoramaButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        friendButton.setOnClickListener(this);
        view.findViewById(R.id.ivCurrentLocation).setOnClickListener(this);
        llRoot = view.findViewById(R.id.ll);

        mapView = view.findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        // Turns on the map's own-location layer, which startLocating then configures; onMapLoaded
        // is the entry point that leads to locating.
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        orientationSensor = new OrientationSensor(activity);
        orientationSensor.setOnOrientationListener(this);
        locationPrefs = new LocationProvider(activity);

        // Restores the last saved point so the first track segment after a restart begins where
        // the previous run left off.
        lastLatitude = locationPrefs.getLatitude();
        lastLongitude = locationPrefs.getLongitude();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The MapView is forwarded this call, as it is onResume, onPause and onDestroy below, so
        // its state follows the fragment's lifecycle.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 隐藏地图Logo
     */
    private void hideZoomControls() {
        // Only the map view's second child is hidden, and only if it is an ImageView or
        // ZoomControls; the built-in zoom buttons are then switched off. It runs on map load and
        // on every resume.
        View child = mapView.getChildAt(1);
        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {
            child.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }


    /**
     * 开启定位
     */
    public void startLocating() {

        // A new client is built on each call and this fragment is registered as its listener; the
        // application context keeps the client from holding the activity.
        locationClient = new LocationClient(activity.getApplicationContext());
        locationOption = new LocationClientOption();

        locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationOption.setCoorType("bd0911");
        locationOption.setOpenGps(true);
        // The client is set to scan every 1000 ms, but handleLocation stops it after each fix, so
        // in practice each start yields roughly one handled fix.
        locationOption.setScanSpan(1000);
        locationOption.setIsNeedAltitude(true);
        locationOption.setIsNeedAddress(true);
        locationClient.setLocOption(locationOption);
        locationClient.registerLocationListener(this);

        // NORMAL mode keeps the map from following the user; direction display is on and the null
        // icon means the default marker.
        MyLocationConfiguration configuration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        baiduMap.setMyLocationConfiguration(configuration);

        try {
            LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        locationClient.start();
    }


    @Override
    public void onMapLoaded() {
        hideZoomControls();
        // On M and later, startLocating is not called here; MainActivity.checkPermissionAndLocate()
        // runs instead. Below M, runtime permissions do not exist, so locating starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((MainActivity)getActivity()).checkPermissionAndLocate();
        } else {
            startLocating();
        }
    }

    @Override
    public void onReceiveLocation(final BDLocation bdLocation) {
        // Fixes arriving after the map view is gone are dropped.
        if (bdLocation == null || mapView == null) {
            return;
        }
        handleLocation(bdLocation);
    }


    /**
     * An empty city name skips the request. Otherwise the request runs on the network executor,
     * and the tip dialog is posted to the UI thread only if the fragment still has an activity.
     */
    private void checkCityFree(String cityName) {
        if (TextUtils.isEmpty(cityName)) {
            return;
        }
        final IsCityFreeDto data = new IsCityFreeDto(cityName);
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<Boolean> resp = HttpUtils.getInstance().getService(CommonApiService.class).isCityFree(data);

                if (resp != null && resp.success()) {
                    cityFree = true;
                    SharePreferenceUtils.put("cityFree", resp.getData());
                } else {
                    cityFree = false;
                }
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This is checked after every city check, so the tip may appear more than
                        // once if ChargeHelper keeps allowing it.
                        if (ChargeHelper.shouldShowAddFriendTip()) {
                            new MessageDialog(getActivity()).setMessage("提示\n" +
                                    "需要对方安装并添加为好友方可进行定位").show();
                        }
                    }
                });
            }
        });
    }

    private void handleLocation(BDLocation bdLocation) {
        // Only the first fix or a requested fix is processed; the client is stopped at the end
        // either way.
        if (firstLocation || locationRequested) {
            currentLatLng = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            lastLocateTime = System.currentTimeMillis();
            // A latitude or longitude of 0 or Double.MIN_VALUE counts as no fix, and the last
            // saved point is used instead. If the saved point is also zero, the method returns
            // early, which skips locationClient.stop(), so the client keeps scanning until a
            // usable fix arrives.
            if (currentLatLng == null || currentLatLng.latitude == 0 || currentLatLng.longitude == 0 ||
                    currentLatLng.latitude == Double.MIN_VALUE || currentLatLng.longitude == Double.MIN_VALUE) {
                if (locationPrefs.getLatitude() == 0 || locationPrefs.getLongitude() == 0) {
                    return;
                } else {
                    currentLatLng = new LatLng(locationPrefs.getLatitude(), locationPrefs.getLongitude());
                }
            }
            // The map is centred on the point at zoom 18, the same level recenterMap uses.
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(currentLatLng).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

            // 保存得到的经纬度
            locationPrefs.setLatitude(currentLatLng.latitude);
            locationPrefs.setLongitude(currentLatLng.longitude);

            // On Wi-Fi the SSID is sent as the network name, otherwise the mobile network name.
            String networkName;
            if (NetworkUtil.isWifiConnected(activity)) {
                networkName = getWifiName();
            } else {
                networkName = NetworkUtil2.getMobileNetworkName(activity);
            }
            Log.e("networkName", networkName);
            // Strips the double quotes that WifiInfo.getSSID puts around UTF-8 network names.
            networkName = networkName.replaceAll("\"", "");

            final String userName = CacheUtils.getUserPassword().getUserName();

            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
            MarkerOptions markerOptions = new MarkerOptions().position(currentLatLng)
                    .icon(bitmap);
            // Clearing the map first leaves only one marker, the newest one, on screen.
            baiduMap.clear();
            locationMarker = baiduMap.addOverlay(markerOptions);

            // Example: first fix, so firstLocation is true and the city is checked. On later fixes
            // it is checked again only while cityFree is false. Province and city are joined
            // without a separator, and the check is skipped if either is empty.
            if (firstLocation || !cityFree) {
                firstLocation = false;
                if (!TextUtils.isEmpty(bdLocation.getProvince()) && !TextUtils.isEmpty(bdLocation.getCity())) {
                    String cityName = bdLocation.getProvince() + bdLocation.getCity();
                    checkCityFree(cityName);
                }
            }

            // Upload is throttled inside uploadLocation. The flag is cleared and the heartbeat
            // rescheduled only after a processed fix.
            uploadLocation(currentLatLng.latitude, currentLatLng.longitude, networkName, userName, bdLocation.getAddrStr());
            locationRequested = false;
            heartbeatHandler.removeMessages(0);
            heartbeatHandler.sendEmptyMessageDelayed(0, 600000L);
        }
        locationClient.stop();
    }

    @Override
    public void onResume() {
        // If the service is already bound, its background requests are stopped while the fragment
        // is visible; onStop starts them again.
        mapView.onResume();
        if (locationService != null) {
            try {
                locationService.stopRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // EventBus registration is tied to the resume/pause window, so lookup results posted while
        // paused do not reach this fragment.
        EventBus.getDefault().register(this);
        orientationSensor.start();
        hideZoomControls();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unregistering here matches the register in onResume; calling register twice without this
        // would fail.
        EventBus.getDefault().unregister(this);
        mapView.onPause();
        orientationSensor.stop();
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (locationService != null) {
            try {
                locationService.startRequest();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOrientationChanged(float orientation) {
        this.orientation = (int) orientation;
        // The sensor doubles as a refresh timer. Example: lastLocateTime was 70 s ago, so 70000 >
        // 60000 and the client restarts; 30 s ago, nothing happens.
        if (locationClient != null) {
            long now = System.currentTimeMillis();
            if (now - lastLocateTime > 60 * 1000L) {
                lastLocateTime = now;
                locationClient.start();
                locationRequested = true;
            }
        }
    }

    /**
     * 获取wifi的名称
     *
     * @return wifi名称
     */
    private String getWifiName() {
        // Returns an empty string when either the Wi-Fi manager or the connection info is
        // unavailable.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
        }
        if (wifiInfo != null) {
            return wifiInfo.getSSID();
        }
        return "";
    }

    /**
     * 上传人物运动足迹
     */
    private void uploadLocation(double mLatitude, double mLongitude, String networkName, String userName, String addrStr) {
        // 每隔2分钟上传一次定位信息
        long lastSaveTime = (long) SharePreferenceUtils.get("save_time", 0L);
        // Every call records a segment from the last uploaded point to this fix, whether or not
        // this fix is uploaded.
        TrackRecorder.record(lastLongitude, lastLatitude, mLongitude, mLatitude);
        // The two-minute window is kept in preferences, so it also holds across restarts. Example:
        // save_time 90 s ago, so no upload and the last point stays; 130 s ago, so the fix is
        // uploaded and becomes the new last point.
        if (lastSaveTime < System.currentTimeMillis() - 120000L) {
            LocationApi.addLocation2(new AddLocationDto().setAddress(addrStr).setLatituide(mLatitude).setLogituide(mLongitude).setNetName(networkName));
            lastLatitude = mLatitude;
            lastLongitude = mLongitude;
            SharePreferenceUtils.put("save_time", System.currentTimeMillis());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Pending heartbeats are removed before the handler is nulled, so no queued message runs
        // after destruction.
        if (heartbeatHandler != null) {
            heartbeatHandler.removeCallbacksAndMessages(null);
        }
        heartbeatHandler = null;
        // Pairs with the bind in onCreateView; the service no longer calls back into this fragment.
        if (locationService != null) {
            try {
                locationService.registerCallback(null);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Matches the bindService in onCreateView.
        activity.unbindService(serviceConnection);
    }

    @Override
    public void onClick(final View v) {
        // The setting icon and button share a case, and so do the add icon and friend button.
        // Every action except settings and panorama needs location permission first.
        switch (v.getId()) {
            case R.id.ivSetting:
            case R.id.btSetting:
                startActivity(new Intent(activity, SettingActivity.class));
                break;
            case R.id.btPanorama:
                panoramaClick(v);
                break;
            case R.id.ivAdd:
            case R.id.btFriend: {
                checkPermissionThen(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        startActivity(new Intent(activity, FriendActivity.class));
                    }
                });
            }
            break;
            case R.id.btLocation:
                checkPermissionThen(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        locatePhone(phoneInput.getText().toString().trim(), v);
                    }
                });
                break;
            case R.id.ivCurrentLocation:
                checkPermissionThen(new PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        recenterMap();
                    }
                });
                break;
            default:
                break;
        }
    }


    public void panoramaClick(View v) {
        // Before the first fix currentLatLng is null, and that null is passed on unchanged.
        PanoramaActivity.launch(activity, currentLatLng);
    }

    /**
     * When permission is missing, the callback is dropped after MainActivity is asked to request
     * it, so the user has to tap again once it is granted.
     */
    public void checkPermissionThen(PermissionCallback permissionCallback) {
        if (hasLocationPermission()) {
            permissionCallback.onPermissionGranted();
        } else {
            ((MainActivity)Objects.requireNonNull(getActivity())).requestLocationPermission();
        }
    }

    public boolean hasLocationPermission() {
        // Both coarse and fine location must be granted; either one missing returns false.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                ||
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void recenterMap() {
        showLoading();
        // The loading view is shown for a fixed one second and the map is then moved to the last
        // fix. Before any fix, only the loading view is hidden.
        new Handler().postDelayed(() -> {
            hideLoading();
            if (currentLatLng != null && baiduMap != null) {
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(currentLatLng).zoom(18.0f);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
            }
        }, 1000);
    }

    private void locatePhone(String phone, View v) {
        // Stored before validation, so an invalid entry still replaces the previous target.
        targetPhone = phone;
        if (TextUtils.isEmpty(targetPhone)) {
            ToastUtils.showToast(activity, "请输入手机号码");
            return;
        } else if (!PhoneNumberUtils.isPhoneNumber(phone)) {
            ToastUtils.showToast(activity, "请输入正确的手机号码", Toast.LENGTH_SHORT);
            return;
        } else if (phone.equals(CacheUtils.getLoginData().getUserName())) {
            ToastUtils.showToast(activity, "请勿定位本用户号码");
            return;
        }
        checkAndLocate(v);
    }

    private void checkAndLocate(View v) {
        // 检查用户是否可以使用该功能, 可以的话, 就直接查询, 否则提示开通VIP
        checkFeatureAndLocate();
    }

    private void checkFeatureAndLocate() {
        // The server-side check runs directly if charging is off or the LOCATION feature is
        // usable. Otherwise the "firstFree" config decides between loading the friend list for the
        // free trial and opening the payment screen.
        if (!ChargeHelper.isChargeEnabled() || CacheUtils.canUse(FeatureEnum.LOCATION)) {
            FriendRequestApi.checkNotFriend(new RequestFriendDto().setOtherUserName(targetPhone));
        } else {
            boolean firstFree = CacheUtils.getLoginData().getConfigBoolean("firstFree", false);
            if (firstFree) {
                // 免费版用户
                showLoading();
                FriendRequestApi.getFriendListForHome(new FriendListDto().setPageIndex(0));
            } else {
                // Request code 2000 ties this launch to onActivityResult, which reruns this check
                // after a successful payment.
                startActivityForResult(new Intent(activity, PayActivity.class), 2000);
            }
        }
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(HomeFriendListEvent event) {
        hideLoading();
        // A null or failed event shows a retry toast. An empty friend list offers the free trial,
        // whose confirm sends the same friend check as the paid path.
        if (event != null && event.isSuccess()) {
            if (event.getUserlist() == null || event.getUserlist().isEmpty()) {
                showConfirmDialog("本软件提供免费首次体验服务，您可添加一位好友进行实时守护", "去体验", "取消");
            } else {
                // 获取到的好友列表
                boolean isFriend = false;
                // targetPhone must already be set by locatePhone, and the loop keeps scanning
                // after a match. A number not in the list means the trial is used up, so the
                // payment screen opens.
                for (UserVO user : event.getUserlist()) {
                    if (targetPhone.equals(user.getUserName())) {
                        isFriend = true;
                    }
                }
                if (isFriend) {
                    showFriendDialog("对方已在好友列表，可在好友列表查看定位", "查看", "取消");
                } else {
                    Toast toast = Toast.makeText(activity, "首次免费体验已使用，需要开通VIP才可继续使用", Toast.LENGTH_SHORT);
                    toast.show();
                    startActivityForResult(new Intent(activity, PayActivity.class), 2000);
                }
            }
        } else {
            Toast.makeText(activity, "网络请求失败，请重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void showConfirmDialog(String message, String confirmText, String cancelText) {
        // Confirming sends the friend check for targetPhone; cancel does nothing.
        new ConfirmDialog(activity).setMessage(message)
                .setPositiveButton(confirmText)
                .setNegativeButton(cancelText)
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        FriendRequestApi.checkNotFriend(new RequestFriendDto().setOtherUserName(targetPhone));
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    private void showFriendDialog(String message, String confirmText, String cancelText) {
        new ConfirmDialog(activity).setMessage(message)
                .setPositiveButton(confirmText)
                .setNegativeButton(cancelText)
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        startActivity(new Intent(activity, FriendActivity.class));
                    }

                    @Override
                    public void onCancel() {
                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        // Any ApiResponse posted on the default bus while this fragment is resumed arrives here
        // and is read as the result of the friend check for targetPhone.
        if (response.success()) {
            showAddFriendDialog();
        } else if (response.getCode() == 101) {
            new MessageDialog(activity).show();
        } else if (response.getCode() == 102) {
            if ("vivo".equals(AppUtils.getMetaData("APP_MARKET"))) {
                checkLocationShared(targetPhone, new ShareCallback() {
                    @Override
                    public void onShareAllowed() {
                        showRequestDialog(targetPhone);
                    }
                });
            } else {
                LocationActivity.launch(activity, targetPhone);
            }
        } else {
            // Any other failure shows the server's message.
            Toast.makeText(activity, response.getMessage(), Toast.LENGTH_LONG).show();
        }
    }


    private void checkLocationShared(String phoneNumber, ShareCallback shareCallback) {
        showLoading();
        // The request runs on a plain thread, and the result is shown on the UI thread only if the
        // fragment is still attached when the response arrives.
        new Thread(() -> {
            DataResponse<Boolean> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(phoneNumber));
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                hideLoading();
                if (response == null) {
                    Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                } else if (!response.success()) {
                    Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    // A true result passes on to the callback; false tells the user that the other
                    // side has sharing turned off.
                    if (response.getData()) {
                        shareCallback.onShareAllowed();
                    } else {
                        new ConfirmDialog(activity)
                                .setMessage("无法查询数据, 对方已关闭定位和运动轨迹分享")
                                .setPositiveButton("知道了")
                                .show();
                    }
                }
            });
        }).start();
    }

    private void showRequestDialog(String phoneNumber) {
        ConfirmDialog dialog = new ConfirmDialog(activity)
                .setPositiveButton("发送")
                .setNegativeButton("取消")
                .setMessage("查看好友位置需征求对方同意才能查看，是否发送请求信息")
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LocationApi.askForFriendLocation2(phoneNumber, 0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        // The dialog cannot be dismissed with back or an outside tap, so the user has to choose
        // send or cancel.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showAddFriendDialog() {
        new ConfirmDialog(activity).setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                // Confirming opens the add-friend screen prefilled with targetPhone; the dialog
                // keeps its default message and buttons.
                AddFriendActivity.start(activity, targetPhone);
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    /**
     * Run by checkPermissionThen only when both location permissions are already granted.
     */
    public interface PermissionCallback {
        void onPermissionGranted();
    }

    /**
     * Called by checkLocationShared on the UI thread only when the server reports that sharing is
     * on.
     */
    interface ShareCallback {
        void onShareAllowed();
    }

    /**
     * Required by OnMapStatusChangeListener; panning or zooming the map triggers no work in these
     * callbacks.
     */
    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the payment screen reruns the feature check for the same
        // targetPhone.
        if (requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            checkFeatureAndLocate();
        }
    }

}
