/*
 * Login screen that fills its fields from cached credentials and tries to log in right away when
 * both are present. attemptLogin checks the network and the input in a fixed order and sends
 * LoginApi.login; the answer arrives on the main thread as a LoginResponseBean event. Result code
 * "0" opens MainActivity and closes this screen. Any other answer shows the server message, and
 * clears the password when the message is the wrong-credentials one. At start it also checks that
 * a WXPayEntryActivity class exists under the app package, and shows a dialog if it does not.
 */
package com.elnorex.phonelocation.activity;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.MainActivity;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.LoginApi;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {

    private EditText accountEdit, passwordEdit;

    private TextView loginView, registerView, protocolView, appDesView;

    private AppCompatCheckBox protocolCheckBox;

    /**
     * These start as the cached values and are replaced by the trimmed field text in attemptLogin.
     */
    private String userName, password;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initContent() {
        // Registered before autoLogin, which may send the request at once.
        EventBus.getDefault().register(this);
        setTitle(AppUtils.getAppName());
        findViews();
        loadSavedCredentials();
        try {
            // The class is looked up by name under the package name. If it is missing, a dialog is
            // shown that a touch outside cannot dismiss, and login still goes on.
            Class.forName(getPackageName() + ".wxapi.WXPayEntryActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage("还未添加微信支付 WXPayEntryActivity").create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        // Must follow loadSavedCredentials, which loads userName and password from the cache.
        autoLogin();
    }

    /**
     * Fills the fields as well as the fields of this class, because attemptLogin reads the text
     * back from the fields.
     */
    private void loadSavedCredentials() {
        userName = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        accountEdit.setText(userName);
        passwordEdit.setText(password);
    }

    /**
     * Runs only when both cached values are non-empty. attemptLogin repeats every check, so an
     * unticked agreement box stops auto login with a toast.
     */
    private void autoLogin() {
        if (TextUtils.isEmpty(userName)|| TextUtils.isEmpty(password)){
            return;
        }
        attemptLogin();
    }

    private void findViews() {
        accountEdit = findViewById(R.id.account_edt);
        appDesView = findViewById(R.id.tvAppDes);
        passwordEdit = findViewById(R.id.pwd_edt);
        loginView = findViewById(R.id.login);
        protocolView = findViewById(R.id.tvProtocol);
        registerView = findViewById(R.id.register);
        protocolCheckBox = findViewById(R.id.cbProtocol);
        findViewById(R.id.tvPrivacy).setOnClickListener(this);
        appDesView.setText("欢迎使用" + AppUtils.getAppName() + "，查找、定位、安全触手可及");
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
        protocolView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login:
                attemptLogin();
                break;
            case R.id.tvProtocol:
                startActivity(new Intent(this, ProtocolActivity.class));
                break;
            case R.id.tvPrivacy:
                // Opens the same screen as the protocol link, with the flag set to true for the
                // privacy text.
                ProtocolActivity.start(this, true);
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
        }
    }

    /**
     * The checks run in order: network, empty name, empty password, name at least 6 characters,
     * password 6 to 16 characters, name is a phone number, password characters, agreement ticked.
     * The first that fails shows its toast and returns; for example, a name of "12345" gets the
     * too-short toast before the phone-number check runs.
     */
    private void attemptLogin() {
        if (!NetworkUtil2.isNetworkAvailable(LoginActivity.this)) {
            ToastUtils.showToast(LoginActivity.this, "请链接网络");
            return;
        }
        userName = accountEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.username_not_null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.password_not_null));
            return;
        }
        if (userName.length() < 6) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.username_length_not_short_six));
            return;
        }
        if (password.length() < 6) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }
        if (!PhoneNumberUtils.isPhoneNumber(userName)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.username_only_input_phone_number));
            return;
        }
        if (PhoneNumberUtils.containsInvalidChars(password)) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        if (!protocolCheckBox.isChecked()) {
            ToastUtils.showToast(LoginActivity.this, getString(R.string.read_privacy_tips));
            return;
        }
        doLogin();
    }

    private void doLogin() {
        // Loading shown here is hidden in loginEventBus for every answer.
        showLoading();
        LoginApi.login(userName, password);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean response) {
        // Success needs a head with result code "0". A null head shows no message and only hides
        // loading.
        if (response.getHead() != null && "0".equals(response.getHead().getResultCode())) {
            // 如果登录成功
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        } else if (response.getHead() != null) {
            ToastUtils.showToast(LoginActivity.this, response.getHead().getResultMsg());
            // Only this exact message clears the password field.
            if ("用户名或密码错误".equals(response.getHead().getResultMsg())) {
                passwordEdit.setText(null);
            }
        }
        dismissLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
