/*
 * Fills an about screen from the BaseActivity hooks: getLayoutResId supplies the layout, and
 * initContent reads this app's version name from the package manager and shows it with a "V"
 * prefix, then shows the logged-in user's id taken from CacheUtils.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.net.net.CacheUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView userIdView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_about;
    }

    @Override
    protected void initContent() {
        showBackButton();
        setTitle("关于我们");

        TextView versionView = findViewById(R.id.tvVersionName);
        userIdView = findViewById(R.id.tvUserId);

        // The empty default is never displayed: if the lookup throws, the catch only logs and the
        // version view keeps its layout text.
        String versionName = "";
        try {
            versionName = getVersionName(this, getPackageName());
            versionView.setText("V" + versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so a failed version lookup does not stop the user id from
        // showing.
        userIdView.setText("用户ID：" + CacheUtils.getLoginData().getUserId());


    }

    /**
     * 获取versionName
     *
     * @param context     上下文
     * @param packageName 应用包名
     * @return 版本名称
     * @throws Exception 找不到该包时抛出
     */
    private String getVersionName(Context context, String packageName) throws Exception {

        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

        return packageInfo.versionName;
    }

}
