/*
 * Registers a new account that uses a phone number as the account name and a password entered
 * twice, optionally confirmed by an SMS code. On start it fetches server config through
 * AccountApi, and the ConfigEvent reply decides whether the code field is shown and which register
 * call is used. Fetching config, sending a code and registering are all asynchronous AccountApi
 * calls whose results come back as EventBus events on the main thread. For that reason the
 * activity registers with EventBus before anything else and unregisters in onDestroy.
 */
package com.elnorex.phonelocation.activity;

import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.AccountApi;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.dialog.AgreementDialog;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.NetworkUtil2;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.ThreadMode;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

public class RegisterActivity extends BaseActivity {

  private EditText accountEdit, pwdEdit, confirmEdit, verificationEdit;
  private TextView loginText, protocolText, sendSmsText, registerBtn;
  private AppCompatCheckBox protocolCheck;
  private String account, password, confirmPassword, verificationCode;
  /**
   * False until a ConfigEvent says otherwise, so without that reply the code field stays hidden
   * and plain registration is used.
   */
  private boolean needVerification;

  @Override
  protected void initContent() {
    EventBus.getDefault().register(this);
    setTitle("注册");
    showBackButton();
    initViews();
    fetchConfig();
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_register;
  }

  private void fetchConfig() {
    // Without a network the config is never requested, so the code field stays hidden.
    if (!NetworkUtil2.isNetworkAvailable(this)) {
      ToastUtils.showToast(this, "无法连接网络，请退出重新进入。");
      return;
    }
    showLoading();
    AccountApi.fetchConfigs();
  }

  private void initViews() {
    accountEdit = findViewById(R.id.account_edt);
    pwdEdit = findViewById(R.id.pwd_edt);
    confirmEdit = findViewById(R.id.con_edt);
    registerBtn = findViewById(R.id.register);
    loginText = findViewById(R.id.tvNowLogin);
    protocolText = findViewById(R.id.tvProtocol);
    protocolCheck = findViewById(R.id.cbProtocol);

    registerBtn.setOnClickListener(this);
    protocolText.setOnClickListener(this);
    loginText.setOnClickListener(this);
    findViewById(R.id.tvPrivacy).setOnClickListener(this);

    // Hidden until the config reply decides.
    findViewById(R.id.llVerificationCode).setVisibility(View.GONE);
    verificationEdit = findViewById(R.id.etVerification);
    sendSmsText = findViewById(R.id.tvSend);
    sendSmsText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Validates the phone number before sending, with separate messages for empty and
        // malformed numbers. The button stays disabled until the SMS reply arrives; then the
        // countdown, or a failure, re-enables it.
        if (TextUtils.isEmpty(accountEdit.getText().toString().trim())) {
          Toast.makeText(activity, "请输入手机号码", Toast.LENGTH_SHORT).show();
          return;
        }
        if (!PhoneNumberUtils.isPhoneNumber(accountEdit.getText().toString().trim())) {
          ToastUtils.showToast(activity, getString(R.string.username_only_input_phone_number));
          return;
        }
        sendSmsText.setEnabled(false);
        AccountApi.sendSmsCode2(new SendSmsCodeDto(accountEdit.getText().toString().trim()));
      }
    });
    verificationEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Updated on every edit, and submit reads this field rather than the EditText. It stays
        // null until the user types.
        verificationCode = s.toString().trim();
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void loadConfigsEvent(ConfigEvent event) {
    dismissLoading();
    // A null event keeps the previous value, which is false by default.
    if (event != null) {
      needVerification = event.isNeedVerificationCode();
    }
    findViewById(R.id.llVerificationCode).setVisibility(needVerification ? View.VISIBLE : View.GONE);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void sendSMSEvent(SendSMSEvent event) {
    if (event != null) {
      if (event.isSuccess()) {
        smsTimer.start();
      } else {
        sendSmsText.setEnabled(true);
        Toast.makeText(activity, "" + event.getMsg(), Toast.LENGTH_SHORT).show();
      }
    } else {
      sendSmsText.setEnabled(true);
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tvProtocol:
        ProtocolActivity.start(this, false);
        break;
      case R.id.tvPrivacy:
        ProtocolActivity.start(this, true);
        break;
      case R.id.register:
        submit();
        break;

      case R.id.tvNowLogin:
        finish();
        break;
    }
  }

  /**
   * Set only by the agreement dialog's callbacks and kept across taps, so the dialog appears only
   * until the user agrees.
   */
  private boolean agreed = false;

  /**
   * Validation runs in a fixed order and stops at the first failure: network, non-empty account,
   * SMS code when required, both passwords present, each 6 to 16 characters, a valid phone number,
   * allowed characters, then matching passwords. For example, a 5-character password stops at the
   * length check even if the phone number is also invalid.
   */
  private void submit() {
    if (!NetworkUtil2.isNetworkAvailable(this)) {
      ToastUtils.showToast(this, "请链接网络");
      return;
    }

    // validate
    account = accountEdit.getText().toString().trim();
    password = pwdEdit.getText().toString().trim();
    confirmPassword = confirmEdit.getText().toString().trim();

    if (TextUtils.isEmpty(account)) {
      ToastUtils.showToast(this, getString(R.string.username_not_null));
      return;
    }
    if (needVerification) {
      if (TextUtils.isEmpty(verificationCode)) {
        ToastUtils.showToast(this, "请输入验证码");
        return;
      } else if (!TextUtils.isEmpty(verificationCode) && verificationCode.length() != 4) {
        ToastUtils.showToast(this, "验证码错误");
        return;
      }
    }

    if (TextUtils.isEmpty(password)) {
      ToastUtils.showToast(this, getString(R.string.password_not_null));
      return;
    }
    if (TextUtils.isEmpty(confirmPassword)) {
      ToastUtils.showToast(this, getString(R.string.confirm_password_not_null));
      return;
    }

    if (password.length() < 6) {
      ToastUtils.showToast(this, getString(R.string.password_length_not_short_six));
      return;
    }
    if (password.length() > 16) {
      ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
      return;
    }
    if (confirmPassword.length() < 6) {
      ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_short_six));
      return;
    }
    if (confirmPassword.length() > 16) {
      ToastUtils.showToast(this, getString(R.string.confirm_password_length_not_long_32));
      return;
    }

    if (!PhoneNumberUtils.isPhoneNumber(account)) {
      ToastUtils.showToast(this, getString(R.string.username_only_input_phone_number));
      return;
    }

    if (PhoneNumberUtils.containsInvalidChars(password)) {
      ToastUtils.showToast(this, getString(R.string.password_only_input_char_and_number));
      return;
    }
    if (PhoneNumberUtils.containsInvalidChars(confirmPassword)) {
      ToastUtils.showToast(this, getString(R.string.confirm_password_only_input_char_and_number));
      return;
    }

    if (!confirmPassword.equals(password)) {
      ToastUtils.showToast(this, getString(R.string.password_compare_fail));
      return;
    }

    // The first valid tap only shows the agreement dialog. Agreeing sets the flag but does not
    // register, so the user must tap register again, and the protocol checkbox must then also be
    // checked.
    if (!agreed) {
      new AgreementDialog(this).setCallback(new AgreementDialog.Callback() {
        @Override
        public void onAgree() {
          agreed = true;
        }

        @Override
        public void onDisagree() {
          agreed = false;
        }
      }).show();
    } else {
      if (!protocolCheck.isChecked()) {
        ToastUtils.showToast(this, getString(R.string.read_privacy_tips));
        return;
      }
      doRegister();
    }
  }

  /**
   * Uses the SMS-code register call when the config asked for verification, otherwise the plain
   * one; the outcome arrives as a RegisterResponseBean event.
   */
  private void doRegister() {
    showLoading();
    if (needVerification) {
      AccountApi.registerBySmsCode2(account, password, verificationCode);
    } else {
      AccountApi.register2(account, password);
    }
  }

  /**
   * Counts down 90 seconds in one-second ticks and shows whole seconds left, so 45300 ms remaining
   * shows 45. When it finishes, the send button is re-enabled with its original label.
   */
  CountDownTimer smsTimer = new CountDownTimer(90 * 1000, 1000) {
    @Override
    public void onTick(long millisUntilFinished) {
      sendSmsText.setText((millisUntilFinished / 1000) + "秒后重发");
    }

    @Override
    public void onFinish() {
      sendSmsText.setEnabled(true);
      sendSmsText.setText("发送验证码");
    }
  };

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancelled so pending ticks stop updating the view once the activity is gone.
    smsTimer.cancel();
    EventBus.getDefault().unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MainThread)
  public void registerEventBus(RegisterResponseBean registerResponseBean) {
    dismissLoading();
    if ("0".equals(registerResponseBean.getHead().getResultCode())) {
      ToastUtils.showToast(this, "注册成功!");
      finish();
    } else {
      ToastUtils.showToast(this, registerResponseBean.getHead().getResultMsg());
    }
  }
}
