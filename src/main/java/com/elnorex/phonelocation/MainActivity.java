/*
 * Hosts the home screen. onCreate registers with EventBus, starts Bugly and push setup, places a
 * HomeFragment in the container, and two seconds later asks for pending friend requests. The reply
 * arrives as a RequestListEvent on the main thread and restarts processNextRequest from index 0.
 * Location starts only once both coarse and fine permission are granted. Each route ends in
 * homeFragment.startLocating(): a direct check in checkPermissionAndLocate, the system prompt with
 * request code 100, or a return from the app settings page with code 2001. The static resumed flag
 * shows whether this activity is in the foreground.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.tencent.bugly.crashreport.CrashReport;
import com.elnorex.phonelocation.activity.BaseActivity;
import com.elnorex.phonelocation.activity.api.FriendRequestApi;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.RequestListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.fragment.HomeFragment;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.util.PermissionUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MainActivity extends BaseActivity {
    /**
     * True from onResume until onPause; being static, other code can read it without holding a
     * reference to this activity.
     */
    public static boolean resumed;
    //主页
    private HomeFragment homeFragment;

    @Override
    protected void initContent() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("定位");
        // Registered before the delayed request below is posted, so the RequestListEvent reply
        // already has a subscriber; onDestroy balances this with unregister.
        EventBus.getDefault().register(this);
        initContent();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);//开始集成Bugly
        PushManager.init(getApplicationContext());
        FragmentManager fm = getSupportFragmentManager();
        homeFragment = new HomeFragment();
        // The fragment is kept in a field because every permission path calls startLocating on it.
        // commitAllowingStateLoss lets the transaction run even after state was saved, at the cost
        // that this change may not be restored.
        fm.beginTransaction().replace(R.id.fragment_container, homeFragment).commitAllowingStateLoss();

        //简单检查下微信支付配置是否正确
        try {
            // Class.forName throws when no WXPayEntryActivity class exists in this package's wxapi
            // subpackage; the catch then shows a dialog that a touch outside cannot dismiss.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (Exception e) {
            AlertDialog dialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付" + "WXPayEntryActivity").create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // The Handler binds to the main looper here, so the request for page pageIndex (0 at this
        // point) runs on the main thread 2000 ms after creation.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                FriendRequestApi.getRequestList(new FriendListDto().setPageIndex(pageIndex));
            }
        }, 2000);
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(this, "后台运行", Toast.LENGTH_SHORT).show();
        // The whole task goes to the background instead of this activity finishing, so it and its
        // EventBus registration stay alive.
        moveTaskToBack(true);
    }


    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void tokenEvent(TokenEvent event) {
        Toast.makeText(this, "登录失效，请退出重新登录！", Toast.LENGTH_SHORT).show();
    }

    /**
     * 后台返回请求数据
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestListEvent(RequestListEvent event) {
        PagedList<JPushBean> list = event.getList();
        // A null list, null content or empty content is ignored. Otherwise the list becomes the
        // pending queue and the dialogs restart at index 0.
        if (list == null || list.getContent() == null || list.getContent().size() <= 0) {
        } else {
            // The new page replaces any earlier queue, so requests left over from a previous reply
            // are no longer in pendingRequests.
            pendingRequests = list.getContent();
            requestIndex = 0;
            totalPages = list.getTotalPages();
            processNextRequest();
        }
    }


    /**
     * 检查定位权限，已授权则开始定位
     */
    public void checkPermissionAndLocate() {
        // Both coarse and fine location must be granted; if either one is missing, both are
        // requested again.
        if (
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Location permission has been granted
            homeFragment.startLocating();
        } else {
            requestLocationPermission();
        }
    }


    /**
     * 申请位置权限
     */
    public void requestLocationPermission() {
        // The rationale dialog appears only when the system says a rationale should be shown for
        // either permission; otherwise the system prompt opens directly. Both paths use request
        // code 100, which onRequestPermissionsResult matches, and the negative button only closes
        // the dialog.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {

            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle("温馨提示");
            builder.setMessage("感谢使用，为了您更好的使用体验，请授予应用获取位置的权限，否则您可能无法正常使用，谢谢您的支持。");
            builder.setPositiveButton("去申请", (dialog, which) -> {
                ActivityCompat.requestPermissions(MainActivity.this, LOCATION_PERMISSIONS, 100);
            });
            builder.setNegativeButton("暂时不", (dialog, which) -> {
            });
            builder.create().show();

        } else {
            // 尚未授权，直接请求授权
            ActivityCompat.requestPermissions(MainActivity.this, LOCATION_PERMISSIONS, 100);
        }
    }

    /**
     * Static, so it is set when the class loads and is ready even though it is declared below the
     * methods that use it.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 100 is handled; when PermissionUtils.isAllGranted rejects grantResults, a
        // dialog offers a jump to the settings page.
        if (requestCode == 100) {
            // 判断回调结果是否成功
            if (PermissionUtils.isAllGranted(grantResults)) {
                homeFragment.startLocating();
            } else {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("权限提示");
                builder.setMessage("授权失败，请手动到设置中开启定位权限，否则功能无法使用！");
                builder.setPositiveButton("去设置", (dialog, which) -> openAppSettings());
                builder.setNegativeButton("取消", (dialog, which) -> {
                });
                builder.create().show();
            }
        }
    }

    /**
     * 跳转到应用详情页，让用户手动开启权限
     */
    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        try {
            // Request code 2001 is matched in onActivityResult. If no activity can handle the
            // settings intent, the exception is printed and nothing else happens.
            startActivityForResult(intent, 2001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 处理从设置页面返回
        if (requestCode == 2001) {
            // 检查权限是否已开启
            if (homeFragment.hasLocationPermission()) {
                // The settings page returns no permission result, so the fragment re-checks the
                // grant itself; if it is still missing, nothing happens.
                homeFragment.startLocating();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so EventBus stops holding and calling this
        // destroyed activity.
        EventBus.getDefault().unregister(this);
    }
}
