/*
 * Shows a phone number's location on a Baidu map. initContent reads the number from the intent,
 * sets up the map and calls queryAddress, which looks up province, city, area and type through
 * PhoneNumberQuery and hands the city to queryLocation. queryLocation geocodes that city on a
 * background thread with Baidu's geocoder web API, stores the coordinates in latLng and
 * locationHistory, and posts message codes to ActivityHandler. On the main thread, ActivityHandler
 * shows or hides loading, renders the marker and info card, or shows a toast or dialog. onDestroy
 * clears the handler so late background results are dropped.
 */
package com.elnorex.phonelocation.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.CardView;
import android.view.Menu;
import android.view.MenuItem;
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
import com.elnorex.phonelocation.bean.NumberAddressBean;
import com.elnorex.phonelocation.bean.PhoneAddressBean;
import com.elnorex.phonelocation.help.PhoneNumberQuery;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.util.DateUtil;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.ToastUtils;

import java.lang.ref.WeakReference;
import java.sql.Timestamp;

public class AddressActivity extends BaseActivity implements PanoramaViewListener,
        BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener {

    private MapView mapView = null;
    private BaiduMap baiduMap;

    /**
     * Bridge from the geocoding thread to the UI. It is set to null in onDestroy, and
     * queryLocation, its worker thread and renderAddress check for null before using it.
     */
    private ActivityHandler handler;
    /**
     * These codes share one switch in ActivityHandler with the literal codes 3, 4 and 6, so any
     * new code must not reuse those values.
     */
    private static final int MSG_LOCATION_BELONG = 8;
    private static final int MSG_INIT_LOCATION = 7;
    /**
     * Written by the geocoding thread and read on the main thread by renderAddress and by the
     * panorama and history clicks; it stays null until the first successful lookup.
     */
    private LatLng latLng;
    /**
     * Holds the number, address and coordinates of the last successful geocode; renderAddress
     * skips the marker and card while it is null.
     */
    private LocationHistory locationHistory;
    private String phoneNumber;
    private TextView phoneView;
    private TextView addressView;
    private TextView simTypeView;
    private LinearLayout rootLayout;
    private boolean showAddress = true;
    /**
     * Result of the last PhoneNumberQuery lookup; renderAddress reads province, city, area and
     * type from it for the info card.
     */
    private NumberAddressBean numberAddress;
    private TextView areaView;
    private CardView cardContainer;


    @Override
    protected int getLayoutResId() {
        return R.layout.activity_address;
    }

    @Override
    public void initContent() {
        // Must exist before queryAddress, which posts message 3 at once.
        handler = new ActivityHandler(this);

        showBackButton();
        rootLayout = findViewById(R.id.ll);

        phoneView = findViewById(R.id.tvPhone);
        addressView = findViewById(R.id.tvAddressText);
        areaView = findViewById(R.id.tvAreaText);
        simTypeView = findViewById(R.id.tvSIMTypeText);

        cardContainer = findViewById(R.id.cvContainer);
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("extra_bean");
            showAddress = getIntent().getBooleanExtra("IS_SHOW_ADDRESS", true);
        }

        mapView = findViewById(R.id.bmapView);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        queryAddress();
    }


    /**
     * Without a network the screen closes at once. Otherwise the number's city becomes the
     * geocoder address, so the map centers on that city. Loading is requested here and again in
     * queryLocation.
     */
    private void queryAddress() {

        if (!NetworkUtil2.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        handler.sendEmptyMessage(3);
        numberAddress = PhoneNumberQuery.queryNumberAddress(phoneNumber, activity.getPackageName());
        queryLocation(numberAddress.getCity(), phoneNumber);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_refresh, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Refresh reruns the whole lookup, from the number query through geocoding.
        if (item.getItemId() == R.id.menu_refresh) {
            queryAddress();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. The positive button repeats the
     * number lookup and geocodes its city; the negative one closes the activity. It is reached
     * through the MSG_INIT_LOCATION message.
     */
    private void showNotBelongDialog() {
        // 询问是否定位到号码归属地
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("该号码未使用过本软件，无法精确定位，是否定位到该号码归属地？")
                .setPositiveButton("定位归属地", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        NumberAddressBean numberAddressBean = PhoneNumberQuery.queryNumberAddress
                                (phoneNumber, activity.getPackageName());
                        queryLocation(numberAddressBean.getCity(), phoneNumber);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).setCancelable(false)
                .create();
        dialog.show();
    }

    /**
     * Message 4 is posted as soon as the reply is parsed, before the status check, so loading
     * closes whether or not the result is usable. Only a non-null result with status "OK" (any
     * case) stores the coordinates and posts 6 with the address as obj. If the HTTP call or
     * parsing throws, 4 is posted and then MSG_LOCATION_BELONG, so the toast follows the
     * dismissal.
     */
    private void queryLocation(final String address, final String phone) {
        if (!NetworkUtil2.isNetworkAvailable(this)) {
            Toast.makeText(this, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // handler is null after onDestroy; returning here keeps a destroyed screen from getting
        // messages or a new thread.
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessage(3);
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Checked again on the worker thread because the activity may be destroyed
                    // before the thread starts.
                    if (handler == null) {
                        return;
                    }
                    String url = "http://api.map.baidu.com/geocoder?address=" + address +
                            "&output=json&key=YOUR_BAIDU_MAP_KEY&city=%E5%8C%97%E4%BA%AC%E5%B8%82";
                    String jsonStr = HttpUtil.get(url);
                    PhoneAddressBean phoneAddressBean = new Gson().fromJson(jsonStr, PhoneAddressBean.class);
                    handler.sendEmptyMessage(4);
                    if (phoneAddressBean != null && phoneAddressBean.getResult() != null && "OK".equalsIgnoreCase(phoneAddressBean.getStatus())) {
                        phoneAddressBean.getResult().setPhoneNumber(phone);
                        PhoneAddressBean.ResultBean.LocationBean locationBean = phoneAddressBean.getResult().getLocation();
                        locationHistory = new LocationHistory().setLatituide(locationBean.getLat()).setLogituide(locationBean.getLng()).
                                setUserName(phone).setAddress(address);
                        // latLng is built from the stored values, so the marker, the panorama and
                        // the history screen all use the same point.
                        latLng = new LatLng(locationHistory.getLatituide(), locationHistory.getLogituide());
                        handler.sendMessage(handler.obtainMessage(6, address));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (handler != null) {
                        handler.sendEmptyMessage(4);
                        handler.sendEmptyMessage(MSG_LOCATION_BELONG);
                    }
                }
            }
        }).start();
    }

    private void showAddressInfo() {
        renderAddress();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        mapView.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Child index 1 is taken to be the zoom button, and the type check leaves other views
     * untouched; the built-in zoom controls are turned off as well.
     */
    private void hideZoomControls() {
        View zoom = mapView.getChildAt(1); //获取放大缩小按钮
        if (zoom != null && (zoom instanceof ImageView || zoom instanceof ZoomControls)) {
            zoom.setVisibility(View.INVISIBLE);
        }
        mapView.showZoomControls(false);
    }

    @Override
    public void onMapLoaded() {
        hideZoomControls();
    }

    @Override
    protected void onResume() {
        // MapView lifecycle calls are forwarded so the map resumes, pauses and is destroyed along
        // with the activity.
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Falls back to LocationProvider's stored coordinates when latLng is null or either coordinate
     * is exactly 0; for example, a geocode of (0, 39.9) counts as missing. The camera moves to
     * zoom 18 even without a result, but the marker and info card appear only once locationHistory
     * exists.
     */
    private void renderAddress() {
        if (handler == null) {
            return;
        }
        LocationProvider locationProvider = new LocationProvider(this);

        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            latLng = new LatLng(locationProvider.getLatitude(), locationProvider.getLongitude());
        }
        MapStatus.Builder mapStatusBuilder = new MapStatus.Builder();
        mapStatusBuilder.target(latLng).zoom(18);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusBuilder.build()));
        if (locationHistory == null) {
            return;
        }
        String userName = locationHistory.getUserName();

        Timestamp timestamp = locationHistory.getLocationTime();
        if (timestamp != null && timestamp.getTime() != 0) {
            DateUtil.formatDate(timestamp.getTime(), "MM-dd HH:mm");
        }

        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_icon);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latLng).icon(bitmapDescriptor);
        baiduMap.addOverlay(markerOptions);
        phoneView.setText(userName);
        // numberAddress is read here, so queryAddress must have run first; the text is the
        // province, a space, then the city.
        addressView.setText(numberAddress.getProvince() + " " + numberAddress.getCity());
        areaView.setText(numberAddress.getArea());
        simTypeView.setText("中国" + numberAddress.getType());
        cardContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep a finished activity
     * reachable, and messages that arrive after it is collected are dropped. It is built with the
     * no-argument constructor in initContent, so it handles messages on the main thread's looper.
     */
    private static class ActivityHandler extends Handler {

        WeakReference<AddressActivity> activityRef;

        private ActivityHandler(AddressActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddressActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 3:
                    // 开始请求，显示加载框
                    activity.showLoading();
                    break;
                case 4:
                    // 请求结束，关闭加载框
                    activity.dismissLoading();
                    break;
                case 6:
                    // 定位成功
                    activity.showAddressInfo();
                    break;
                case MSG_LOCATION_BELONG:
                    ToastUtils.showToast(activity, "无法找到该号码归属地！");
                    break;
                case MSG_INIT_LOCATION:
                    activity.showNotBelongDialog();
                    break;
            }
        }
    }

    /**
     * latLng may still be null here if no lookup has finished yet.
     */
    public void panoramaClick(View v) {
        PanoramaActivity.launch(this, latLng);
    }

    public void historyClick(View v) {
        HistoryActivity.start(this, phoneNumber, latLng);
    }

    /**
     * Removing all callbacks and setting handler to null stops pending and later messages from
     * touching views after destruction; the null checks elsewhere rely on this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onLoadPanoramaEnd(String s) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String s) {
        // The toast is posted with runOnUiThread so it shows on the main thread whatever thread
        // calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AddressActivity.this, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLoadPanoramaBegin() {

    }

    @Override
    public void onCustomMarkerClick(String s) {

    }

    @Override
    public void onDescriptionLoadEnd(String s) {

    }

    @Override
    public void onMessage(String s, int i) {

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

    @Override
    public void onMoveStart() {

    }

    @Override
    public void onMoveEnd() {

    }
}
