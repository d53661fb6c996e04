/*
 * Shows one user's location track for today, yesterday or the day before on a Baidu map. start
 * passes a phone number and an optional target point as extras; initContent centers the map,
 * builds three day tabs and requests today's history. Each query shows the loading dialog and
 * sends a request through LocationHistoryApi. The result comes back as a list on the default
 * EventBus, where historyEvent dismisses the dialog and drawTrack replaces the map overlays with
 * the new polyline and its start and end markers. The map view follows the activity's resume,
 * pause, save and destroy calls.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.LocationHistoryApi;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.util.DateUtil;
import com.elnorex.phonelocation.util.DensityUtil;
import com.elnorex.phonelocation.util.NetworkUtil2;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapStatusChangeListener {
    private MapView mapView = null;
    private BaiduMap baiduMap;
    private LatLng targetLatLng;
    /**
     * Label of the selected day, used only in the toast shown when a day has no records;
     * onTabSelected keeps it in step with the tab.
     */
    private String dayLabel = "今天";
    /**
     * Sent as the other user's name in each history query.
     */
    private String phoneNumber;
    private List<LocationHistory> historyList = new ArrayList<LocationHistory>();

    private TabLayout tabLayout;

    /**
     * 跳转到本界面的公共方法
     */
    public static void start(Context context, String phoneNumber, LatLng targetLatLng) {
        // These extra keys must match the ones read in initContent.
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.putExtra("phoneNumber", phoneNumber);
        intent.putExtra("latLng", targetLatLng);
        context.startActivity(intent);
    }

    @Override
    public void initContent() {
        // Registered before the first query is sent, so its result can reach historyEvent.
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("历史足迹");
        if (getIntent() != null) {
            phoneNumber = getIntent().getStringExtra("phoneNumber");
            // May be null when the extra is absent; centerMap falls back to the stored location in
            // that case.
            targetLatLng = getIntent().getParcelableExtra("latLng");
        }

        mapView = findViewById(R.id.bmapView);
        tabLayout = findViewById(R.id.tabLayout);

        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(false);
        baiduMap.setIndoorEnable(false);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapStatusChangeListener(this);

        // Tab position maps to a day offset: 0 is today, 1 is yesterday (-1) and 2 is the day
        // before (-2). onTabSelected uses the same mapping.
        for (int i = 0; i < 3; i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            TextView tabTextView = new TextView(this);
            if (i == 0) {
                tabTextView.setText("今天\n" + DateUtil.formatDate(0));
            } else if (1 == i) {
                tabTextView.setText("昨天\n" + DateUtil.formatDate(-1));
            } else if (2 == i) {
                tabTextView.setText("前天\n" + DateUtil.formatDate(-2));
            }
            tabTextView.setGravity(Gravity.CENTER);
            tabTextView.setTextSize(DensityUtil.dpToPx(5));
            tab.setCustomView(tabTextView);
            tabLayout.addTab(tab);
        }

        // Attached after the tabs are added, so TabLayout's automatic selection of the first added
        // tab does not trigger a query; the explicit day-0 query below covers it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                int day = 0;
                dayLabel = "今天";
                if (index == 1) {
                    day = -1;
                    dayLabel = "昨天";
                } else if (index == 2) {
                    day = -2;
                    dayLabel = "前天";
                }
                queryHistory(DateUtil.getQueryDate(day));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        centerMap();
        queryHistory(DateUtil.getQueryDate(0));
    }

    private void queryHistory(String date) {
        // Without a network, the screen closes right after the toast instead of showing an empty
        // map.
        if (!NetworkUtil2.isNetworkAvailable(this)) {
            Toast.makeText(activity, "请连接网络", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The loading dialog is dismissed in historyEvent when the results arrive.
            showLoading();
            LocationHistoryApi.queryLocationHistory(new QueryLocationHistoryDto().setDay(date)
                    .setOtherUserName(phoneNumber));
        }
    }

    private void centerMap() {
        LocationProvider locationProvider = new LocationProvider(this);
        // A missing target, or one with either coordinate exactly 0, falls back to the location
        // stored by LocationProvider. Zoom 18 gives a close first view, and drawTrack later
        // re-centers the map on the track.
        if (targetLatLng == null || targetLatLng.latitude == 0 || targetLatLng.longitude == 0) {
            targetLatLng = new LatLng(locationProvider.getLatitude(), locationProvider.getLongitude());
        }
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(targetLatLng).zoom(18.0f);
        baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }

    /**
     * Runs on the main thread, as the map and dialog calls need. A null list only dismisses the
     * loading dialog; an empty list reaches drawTrack and shows the no-record toast.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void historyEvent(List<LocationHistory> historyList) {
        dismissLoading();
        if (historyList != null) {
            handleHistory(historyList);
        }
    }

    private void handleHistory(List<LocationHistory> historyList) {
        if (historyList != null) {
            List<LatLng> points = new ArrayList<>();
            // Keeps the server's order, so the first record becomes the start marker and the last
            // becomes the end marker.
            for (LocationHistory item : historyList) {
                points.add(new LatLng(item.getLatituide(), item.getLogituide()));
            }
            drawTrack(points);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Forwarded so the map view saves its own state along with the activity's.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 隐藏缩放控件
     */
    private void hideZoomControls() {
        // Hides the map view's second child when it is an ImageView or ZoomControls, then turns
        // the built-in zoom controls off; this runs once the map has loaded.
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
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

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
    protected void onResume() {
        //在activity执行onResume时执行mapView.onResume()，实现地图生命周期管理
        mapView.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        //在activity执行onPause时执行mapView.onPause()，实现地图生命周期管理
        mapView.onPause();
        super.onPause();
    }

    /**
     * 绘制历史轨迹
     */
    private void drawTrack(List<LatLng> points) {
        //清除上一次的轨迹
        baiduMap.clear();
        // On an empty list the map stays cleared, so the previous day's track is not left on
        // screen.
        if (points == null || points.size() == 0) {
            Toast.makeText(activity, "没有找到" + dayLabel + "历史轨迹记录", Toast.LENGTH_LONG).show();
            return;
        }

        //添加路线（轨迹）
        try {
            // Any exception while building or adding the polyline is printed, and drawing goes on
            // with the markers. The line's z-index of 3 keeps it below the markers' 8.
            OverlayOptions overlayOptions = new PolylineOptions()
                    .width(13)
                    .color(getResources().getColor(R.color.colorPrimaryDark))
                    .points(points);
            Polyline polyline = (Polyline) baiduMap.addOverlay(overlayOptions);
            polyline.setZIndex(3);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //起点图标
        LatLng startPoint = points.get(0);
        // The markers use z-index 8 so they sit above the polyline; with a single point, the start
        // and end markers share the same spot.
        BitmapDescriptor startBD = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_start);
        MarkerOptions startMK = new MarkerOptions()
                .position(startPoint)
                .icon(startBD)
                .zIndex(8)
                .draggable(true);

        //终点图标
        LatLng endPoint = points.get(points.size() - 1);
        BitmapDescriptor endBD = BitmapDescriptorFactory
                .fromResource(R.mipmap.ic_end);
        MarkerOptions endMK = new MarkerOptions()
                .position(endPoint)
                .icon(endBD)
                .zIndex(8)
                .draggable(true);

        baiduMap.addOverlay(startMK);
        baiduMap.addOverlay(endMK);

        //定位在起点和终点的中间位置
        double startLatitude = startPoint.latitude;
        double endLatitude = endPoint.latitude;
        double startLongitude = startPoint.longitude;
        double endLongitude = endPoint.longitude;
        // The center is the midpoint of the first and last points only, not of the whole track:
        // start (30.0, 120.0) and end (30.2, 120.4) give (30.1, 120.2).
        double centerLatitude = (startLatitude + endLatitude) / 2;
        double centerLongitude = (startLongitude + endLongitude) / 2;
        LatLng centerLatLng = new LatLng(centerLatitude, centerLongitude);

        //按起点和终点的距离选取比例尺下标：第一个小于该距离的比例尺
        int[] MAP_SCALE_ARR = {2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000,
                10000, 5000, 2000, 1000, 500, 100, 50, 20, 0};
        // The loop body is empty; the condition alone advances index. A 1500 m gap passes every
        // entry from 2000000 down to 2000 (indices 0 to 10) and stops at 1000, so index is 11 and
        // zoom is 14. A 0 m gap passes all 17 entries, including 0, so index is 17 and zoom is 20.
        int index = 0;
        // The cast truncates the distance to whole metres.
        int distance = (int) DistanceUtil.getDistance(startPoint, endPoint);
        for (; index < MAP_SCALE_ARR.length && MAP_SCALE_ARR[index] >= distance; index++) {
        }

        //比例尺下标加 3 作为缩放级别
        int zoomLevel = index + 3;
        MapStatusUpdate mapStatus = MapStatusUpdateFactory.newLatLngZoom(centerLatLng, zoomLevel);

        baiduMap.animateMapStatus(mapStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After unregistering, no further history events reach this screen.
        EventBus.getDefault().unregister(this);

        // 在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
        mapView.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_history;
    }
}
