/*
 * Shows the launch screen with the app's name, version and icon, then decides where the user goes
 * next. The first-run check gates everything else: SDK setup, analytics setup and the auto-login
 * attempt all start only after consent is given, or right away if it was given earlier. Auto-login
 * sends stored credentials through LoginApi2.login2, whose AutoLoginEvent reaches loginEventBus.
 * Both the no-credentials path and the event path post a delayed message to the handler. The
 * handler opens the login screen or the main screen and then finishes this activity.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.LoginApi2;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.dialog.FirstRunDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Objects;

/**
 * 这是欢迎界面的实现
 */

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Set when the auto-login check begins, so each path can wait only for the part of the 1500 ms
     * minimum display time that is left.
     */
    private long startTime = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 0 means no stored credentials. what 1 carries the AutoLoginEvent from a login
            // attempt in msg.obj.
            switch (msg.what) {
                case 0:
                    // not login，跳转到登陆界面进行登录操作
                    LoginApi2.initDeviceUser();
                    startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    finish();
                    break;

                case 1:
                    // auto login
                    LoginApi2.initDeviceUser();
                    // A null event is handled like a failed login and leads to the login screen.
                    AutoLoginEvent autoLoginEvent = (AutoLoginEvent) msg.obj;
                    if (autoLoginEvent != null && autoLoginEvent.isSuccess()) {
                        // 自动登录成功，跳转到 MainActivity
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    } else {
                        // auto login failed，跳转到登陆界面进行登录操作
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    }
                    // Finishing after either navigation takes the launch screen off the back
                    // stack, so going back from the next screen does not return here.
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
    }

    protected void initView() {
        EventBus.getDefault().register(this);
        TextView tvName = findViewById(R.id.tvName);
        tvName.setText(AppUtils.getAppName());

        TextView tvVersionName = findViewById(R.id.tvVersionName);
        tvVersionName.setText("版本：V" + AppUtils.getVersionName());

        ImageView ivImage = findViewById(R.id.ivImage);
        // requireNonNull throws if the package info cannot be read, so the icon is never set from
        // a null object.
        ivImage.setImageResource(Objects.requireNonNull(AppUtils.getPackageInfo()).applicationInfo.icon);

        // 检查用户是否第一次使用APP
        checkFirstRun();
    }

    private void checkFirstRun() {
        // The stored flag defaults to false, so a missing key counts as a first run.
        boolean isFirstRun = (boolean) SharePreferenceUtils.get("IS_FIRST_FREE", false);
        
        if (!isFirstRun) {
            // 第一次使用，显示确认对话框
            FirstRunDialog firstRunDialog = new FirstRunDialog(this);
            firstRunDialog.setOnFirstRunListener(new FirstRunDialog.OnFirstRunListener() {
                @Override
                public void onConfirm() {
                    // 用户确认，标记为已经使用过，然后继续APP启动流程
                    SharePreferenceUtils.put("IS_FIRST_FREE", true);
                    // SDK and analytics setup happen only inside this callback, after the user
                    // confirms; rejecting finishes the activity without initializing them.
                    initAppAndNavigate();
                }

                @Override
                public void onReject() {
                    // 用户拒绝，退出应用
                    finish();
                }
            });
            firstRunDialog.show();
        } else {
            // 不是第一次使用，直接启动应用
            initAppAndNavigate();
        }
    }

    private void initAppAndNavigate() {
        // 初始化，在用户确认后才会调用
        MyApplication.initSdks(getApplicationContext());
        initUmeng(this);
        
        checkAutoLogin();
    }

    private void initUmeng(Context context) {
        String channel = AppUtils.getMetaData("APP_MARKET");
        // The channel value "360" is rewritten to "q360" before it is passed to Umeng; every other
        // value is passed unchanged.
        if ("360".equals(channel)) {
            channel = "q360";
        }
        UMConfigure.init(context, AppUtils.getMetaData("UMENG_APPKEY"), channel, UMConfigure.DEVICE_TYPE_PHONE, null);

        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        UMConfigure.setLogEnabled(false);
    }

    private void checkAutoLogin() {
        startTime = System.currentTimeMillis();
        String account = CacheUtils.getUserPassword().getUserName();
        String password = CacheUtils.getUserPassword().getPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            // 账号或密码为空，无法自动登录
            long diffTime = 1500 - (System.currentTimeMillis() - startTime);
            // Dropping any queued what-0 message first means at most one navigation of this kind
            // is pending.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, diffTime < 0 ? 0 : diffTime);
        } else {
            LoginApi2.login2(account, password);
        }
    }

    /**
     * 监听自动登录事件
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent event) {
        // Example: a login answer after 400 ms gives 1500 - 400 = 1100 ms more wait; an answer
        // after 2000 ms gives -500, sent with 0 delay.
        long diffTime = 1500 - (System.currentTimeMillis() - startTime);
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.obj = event;
        handler.removeMessages(message.what);
        handler.sendMessageDelayed(message, diffTime < 0 ? 0 : diffTime);
    }

    @Override
    protected void onDestroy() {
        // This pairs with the register call in initView, so the destroyed activity no longer
        // receives events, and a pending navigation message no longer fires.
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // do nothing，不允许返回键返回
    }
}
