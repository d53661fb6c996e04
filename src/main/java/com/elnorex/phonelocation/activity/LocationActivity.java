/*
 * Shows another account's last known position on a map, with a fallback that places the map at a
 * phone number's home city. initContent wires the views and map, registers on EventBus and asks
 * LocationApi for the last location; the answer arrives as a LocationHistory event on the main
 * thread and goes through showLocation into refreshMap, which moves the camera and draws a marker.
 * LocationHandler turns numeric codes into UI work: 3 shows loading, 4 hides it, 6 shows the
 * home-city toast, 7 opens the home-city dialog, 8 reports failure. The geocoding worker thread
 * writes latLng and locationHistory and then posts 6, so refreshMap draws them on the main thread.
 * onDestroy nulls the handler, and the worker thread and refreshMap check for that null to stop
 * after teardown.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.elnorex.ad.http.HttpUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DateUtil;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

/**
 * The panorama listener callbacks here do no more than show an error toast; the map callbacks are
 * used only to hide the zoom controls once the map has loaded.
 */
public class LocationActivity extends BaseActivity implements PanoramaViewListener, BaiduMap.OnMapLoadedCallback, BaiduMap.OnMapStatusChangeListener {
    private LinearLayout infoLayout;
    private TextView nameView, refreshView, addressView, timeView;
    /**
     * The other user's account, read from the "extra_bean" extra. The home-city lookup and the
     * history screen also use it as the phone number.
     */
    private String accountNumber;
    private BaiduMap baiduMap;
    /**
     * Current map target. It is written by showLocation, by the geocoding thread and by the
     * fallback in refreshMap, and is handed to the panorama and history screens.
     */
    private LatLng latLng;
    /**
     * Set to null in onDestroy; a null handler is what tells later code that the screen is gone.
     */
    private LocationHandler handler;
    /**
     * Record drawn by refreshMap. While it is null, only the camera moves.
     */
    private LocationHistory locationHistory;
    private MapView mapView = null;

    /**
     * The extra key must match the one initContent reads.
     */
    public static void launch(Context context, String accountNumber) {
        Intent intent = new Intent(context, LocationActivity.class);
        intent.putExtra("extra_bean", accountNumber);
        context.startActivity(intent);
    }

    @Override
    public void initContent() {
        // Created before queryLastLocation, which posts message 3 through it.
        handler = new LocationHandler(this);
        // Registered before the request is sent, so the LocationHistory answer has a subscriber
        // when it is posted.
        EventBus.getDefault().register(this);
        showBackButton();

        infoLayout = findViewById(R.id.ll);
        nameView = findViewById(R.id.tvName);
        refreshView = findViewById(R.id.tvRefresh);
        addressView = findViewById(R.id.tvAddress);
        timeView = findViewById(R.id.tvLocationTime);

        refreshView.setOnClickListener(this);

        if (getIntent() != null) {
            accountNumber = getIntent().getStringExtra("extra_bean");
        }
        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();

        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);
        // Runs last, after baiduMap is assigned, because the answer path draws on the map.
        queryLastLocation();
    }

    /**
     * Without network it shows a toast and finishes the activity, so tapping refresh while offline
     * closes the screen. Message 3 shows loading, and lastLocation hides it with message 4.
     */
    private void queryLastLocation() {
        if (!NetworkUtil2.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        // The result is not returned here; it comes back later as the event handled by
        // lastLocation.
        LocationApi.queryLastLocation(new LastLocationDto().setOtherUserName(accountNumber));
    }


    private void showLocation(LocationHistory locationHistory) {
        // Both coordinates must be strictly positive. A latitude of 0 or of -33.9 takes the
        // not-found branch, and the earlier latLng and record stay on screen.
        if (locationHistory != null && locationHistory.getLatituide() > 0 && locationHistory.getLogituide() > 0) {
            this.locationHistory = locationHistory;
            latLng = new LatLng(this.locationHistory.getLatituide(), this.locationHistory.getLogituide());
            refreshMap();
        } else {
            Toast.makeText(activity, "抱歉，没有找到该好友位置！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRefresh:
                queryLastLocation();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread. Loading is hidden with message 4 whether or not a position was
     * found.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void lastLocation(LocationHistory lastLocationResponse) {
        showLocation(lastLocationResponse);
        handler.sendEmptyMessage(4);
    }

    /**
     * The dialog cannot be cancelled. The positive button looks up the number's home city and
     * geocodes it; the negative button closes the activity.
     */
    private void showAttributionDialog() {
        new AlertDialog.Builder(this).setTitle("提示").setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？").setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The city from the local number lookup becomes the address passed to geocoding.
                NumberAddressBean attribution = PhoneNumberQuery.queryNumberAddress(accountNumber, activity.getPackageName());
                geocodeAddress(attribution.getCity(), accountNumber);
                dialog.dismiss();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * The network and handler checks run on the calling thread. The worker thread then does the
     * HTTP request and JSON parsing, and talks back only through the handler.
     */
    private void geocodeAddress(final String address, final String phoneNumber) {
        if (!NetworkUtil2.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if (handler == null) {
                        return;
                    }
                    // Asks the geocoder for JSON, with the home city as the address.
                    String url = "http://api.map.baidu.com/geocoder?address=" + address + "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String json = HttpUtil.get(url);

                    Gson mGson = new Gson();
                    PhoneAddressBean bean = mGson.fromJson(json, PhoneAddressBean.class);
                    // Loading is hidden as soon as parsing finishes. A status other than "OK" then
                    // ends quietly, with no toast and no map change.
                    handler.sendEmptyMessage(4);
                    if (bean != null && bean.getResult() != null && "OK".equalsIgnoreCase(bean.getStatus())) {
                        bean.getResult().setPhoneNumber(phoneNumber);
                        PhoneAddressBean.ResultBean.LocationBean locationBean = bean.getResult().getLocation();
                        // The record carries no friend remark or time, so refreshMap shows "还未命名"
                        // and an empty time for it.
                        locationHistory = new LocationHistory().setLatituide(locationBean.getLat()).setLogituide(locationBean.getLng()).setUserName(phoneNumber).setAddress(address);
                        latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        // The message carries the address string that showAttributionToast
                        // displays.
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from the request, the parsing or a missing location,
                    // hides loading and posts 8 for the not-found toast.
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(8);
                    }
                }
            }
        }).start();
    }


    /**
     * Carrier names are removed from the text shown; for example, "北京联通" is shown as "北京".
     */
    private void showAttributionToast(String attribution) {
        refreshMap();
        Toast.makeText(this, "定位到该号码归属地："
                + attribution.replace("联通", "")
                .replace("移动", "")
                .replace("电信", ""), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map view's state is saved along with the activity's.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Hides the map's child at index 1 if it is an image or zoom control, then turns off the
     * built-in zoom controls. It runs from onMapLoaded, when the map's children exist.
     */
    private void hideZoomControls() {

        View child = mapView.getChildAt(1);

        if (child != null && (child instanceof ImageView || child instanceof ZoomControls)) {

            child.setVisibility(View.INVISIBLE);

        }

        mapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {

        hideZoomControls();
    }

    @Override
    protected void onResume() {
        // The MapView is told about resume and pause along with the activity.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus status, int reason) {
    }

    @Override
    public void onMapStatusChange(MapStatus status) {
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus status) {
    }

    /**
     * Moves the camera to latLng at zoom 18. If latLng is null or either coordinate is 0, it first
     * falls back to the coordinates stored in LocationProvider. It then redraws the marker, time,
     * title and address from locationHistory.
     */
    private void refreshMap() {
        if (handler == null) {
            return;
        }
        LocationProvider locationProvider = new LocationProvider(this);
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationProvider.getLatitude(), locationProvider.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(latLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        if (locationHistory == null) {
            return;
        }
        String userName = locationHistory.getUserName();
        Timestamp locationTime = locationHistory.getLocationTime();
        String time = "";
        if (locationTime != null) {
            // A null time and a time of 0 both show as empty. Other times are formatted like
            // "03-07 14:05".
            if (locationTime.getTime() == 0) {
                time = "";
            } else {
                time = DateUtil.formatDate(locationTime.getTime(), "MM-dd HH:mm");
            }
        }
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
        MarkerOptions option = new MarkerOptions()
                .position(latLng)
                .icon(bitmap);

        // Only the latest position is marked.
        baiduMap.clear();
        baiduMap.addOverlay(option);
        timeView.setText("定位时间:" + time);
        // An empty remark falls back to "还未命名"; both branches append "\t-\t" and the number.
        setTitle(TextUtils.isEmpty(locationHistory.getFriendRemark()) ? "还未命名" + "\t-\t" + userName : locationHistory.getFriendRemark() + "\t-\t" + userName);
        addressView.setText(locationHistory.getAddress());
    }

    /**
     * latLng may still be null here; PanoramaActivity then falls back to the stored location.
     */
    public void panoramaClick(View view) {
        PanoramaActivity.launch(this, latLng);
    }

    /**
     * Passes the account and the current map target to the history screen.
     */
    public void historyClick(View view) {
        HistoryActivity.start(this, accountNumber,latLng);
    }

    @Override
    public void onMessage(String s, int i) {

    }

    // 移动开始
    @Override
    public void onMoveStart() {

    }

    // 移动结束
    @Override
    public void onMoveEnd() {

    }

    /**
     * Unregistering stops further lastLocation calls, and removing callbacks drops queued
     * messages. Nulling the handler makes the geocoding thread and refreshMap return early.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mapView.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onLoadPanoramaBegin() {
        // 加载全景数据开始
    }

    @Override
    public void onLoadPanoramaEnd(String json) {
        // 加载全景数据完毕
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String error) {

        // The toast is posted with runOnUiThread so it shows on the main thread, whichever thread
        // reports the error.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                Toast.makeText(LocationActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDescriptionLoadEnd(String json) {
    }

    @Override
    public void onCustomMarkerClick(String key) {
        // 自定义图标被点击回调
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_location;
    }

    /**
     * Holds the activity through a weak reference so queued messages do not keep a destroyed
     * screen alive. Messages are ignored once the activity has been collected.
     */
    private static class LocationHandler extends Handler {
        WeakReference<LocationActivity> activityRef;

        private LocationHandler(LocationActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LocationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Codes: 3 shows loading and 4 hides it, 6 shows the home-city toast using msg.obj, 7
            // opens the home-city dialog, 8 reports that no home city was found.
            switch (msg.what) {
                case 7: {
                    activity.showAttributionDialog();
                    break;
                }
                case 8:
                    ToastUtils.showToast(activity, "无法找到该号码归属地！");
                    break;
                case 6:
                    String attribution = (String) msg.obj;
                    activity.showAttributionToast(attribution);
                    break;
                case 3:
                    activity.showLoading();
                    break;
                case 4:
                    activity.dismissLoading();
                    break;

            }
        }
    }
}
