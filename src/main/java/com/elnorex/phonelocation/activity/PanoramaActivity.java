/*
 * Shows a street-level panorama for a coordinate passed in the intent. onCreate creates and
 * initializes a BMapManager before calling super.onCreate. initContent reads the LatLng extra,
 * sets the view's image definition and listener, and calls loadPanorama. loadPanorama falls back
 * to the stored location, converts the coordinate and loads the panorama. The load callbacks
 * switch the view's visibility on the main thread.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.storage.LocationProvider;
import com.elnorex.phonelocation.util.NetworkUtil2;

public class PanoramaActivity extends BaseActivity implements PanoramaViewListener {

    private PanoramaView panoramaView;
    private LatLng latLng;

    /**
     * The LatLng goes in as a parcelable extra under "latLng", the key initContent reads.
     */
    public static void launch(Context context, LatLng latLng) {
        Intent intent = new Intent(context, PanoramaActivity.class);
        intent.putExtra("latLng", latLng);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BMapManager mBMapManager = new BMapManager(getApplicationContext());
        // Initialization runs ahead of super.onCreate. If init fails, only a toast is shown and
        // the screen still opens.
        if (!mBMapManager.init(new MKGeneralListener() {
            @Override
            public void onGetPermissionState(int iError) {
            }
        })) {
            Toast.makeText(activity, "BMapManager 初始化错误", Toast.LENGTH_SHORT).show();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initContent() {
        showBackButton();
        setTitle("街道全景");
        if (getIntent() != null) {
            latLng = getIntent().getParcelableExtra("latLng");
        }
        panoramaView = findViewById(R.id.panorama);
        panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
        panoramaView.setPanoramaViewListener(this);
        loadPanorama();
    }

    private void loadPanorama() {
        // A null coordinate, or one with either value 0, is replaced by the location stored in
        // LocationProvider.
        if (latLng == null || latLng.latitude == 0 || latLng.longitude == 0) {
            LocationProvider locationProvider = new LocationProvider(activity);
            latLng = new LatLng(locationProvider.getLatitude(), locationProvider.getLongitude());
        }

        CoordinateConverter converter = new CoordinateConverter();
        // Converts the coordinate from the COMMON type before it is handed to the panorama view.
        converter.from(CoordinateConverter.CoordType.COMMON);
        converter.coord(latLng);
        LatLng convertLatLng = converter.convert();
        double latitude = convertLatLng.latitude;
        double longitude = convertLatLng.longitude;
        if (NetworkUtil2.isNetworkAvailable(this)) {
            // 设置根据经纬度，设置街景内容
            panoramaView.setPanorama(longitude, latitude);
            panoramaView.setVisibility(View.VISIBLE);
        } else {
            // Without network the view is removed from the layout and a toast is shown; the screen
            // stays open.
            panoramaView.setVisibility(View.GONE);
            Toast.makeText(activity, "网络未连接", Toast.LENGTH_SHORT).show();
        }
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
                // Shows the view once loading ends; the view is touched only on the main thread.
                panoramaView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoadPanoramaError(String error) {

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // INVISIBLE hides the view but keeps its space in the layout.
                panoramaView.setVisibility(View.INVISIBLE);
                Toast.makeText(activity, "加载错误，该位置没有街景图", Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view may still be null if the screen closes before initContent has run.
        if (panoramaView != null) {
            panoramaView.destroy();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_panorama;
    }
}
