/*
 * Sends a friend request for a phone number. start() passes an optional number as the "phone"
 * extra; initContent prefills it and, when present, moves focus to the remark field. The btAdd
 * button and the menu_commit item run the same checks (non-empty, then
 * PhoneNumberUtils.isPhoneNumber) before calling FriendRequestApi.requestFriend2. The reply
 * arrives later as an ApiResponse on EventBus and is handled in requestFriend; registering in
 * initContent and unregistering in onDestroy bound when replies are received.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.FriendRequestApi;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.util.PhoneNumberUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class AddFriendActivity extends BaseActivity {

    private AppCompatEditText phoneInput;
    private TextView notInstallView;
    private AppCompatEditText nameInput;


    /**
     * The extra key must match the one read in initContent; a null phoneStr leaves the field empty
     * and keeps the default focus.
     */
    public static void start(Context context, String phoneStr) {
        Intent intent = new Intent(context, AddFriendActivity.class);
        intent.putExtra("phone",phoneStr);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_friend;
    }

    @Override
    protected void initContent() {
        EventBus.getDefault().register(this);
        showBackButton();
        setTitle("添加朋友");
        String phone = getIntent().getStringExtra("phone");
        findViewById(R.id.btAdd).setOnClickListener(this);
        notInstallView = findViewById(R.id.tvNotInstall);
        phoneInput = findViewById(R.id.etPhone);
        nameInput = findViewById(R.id.etName);
        phoneInput.setText(phone);
        if(!TextUtils.isEmpty(phone)){
            nameInput.requestFocus();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_commit) {
            String otherUserName = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(otherUserName)) {
                ToastUtils.showToast(this, "请输入朋友手机号码");
                // Invalid input still falls through to the superclass handler instead of returning
                // true, so the item keeps its default handling.
                return super.onOptionsItemSelected(item);
            }
            // 检测用户是否合法
            if (!PhoneNumberUtils.isPhoneNumber(otherUserName)) {
                ToastUtils.showToast(this, getString(R.string.username_only_input_phone_number));
                return super.onOptionsItemSelected(item);
            }
            // The remark is sent trimmed and may be empty; nothing is returned here, and the
            // server reply comes back through requestFriend.
            FriendRequestApi.requestFriend2(new RequestFriendDto().setOtherUserName(
                    otherUserName).setFriendRemark(nameInput.getText().toString().trim()));
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btAdd) {
            String otherUserName = phoneInput.getText().toString().trim();
            if (TextUtils.isEmpty(otherUserName)) {
                ToastUtils.showToast(this, "请输入朋友手机号码");
                return;
            }
            // 检测用户是否合法
            if (!PhoneNumberUtils.isPhoneNumber(otherUserName)) {
                ToastUtils.showToast(this, getString(R.string.username_only_input_phone_number));
                return;
            }
            FriendRequestApi.requestFriend2(new RequestFriendDto().setOtherUserName(
                    otherUserName).setFriendRemark(nameInput.getText().toString().trim()));
        }
    }

    /**
     * Runs on the main thread because it changes views. Code 101 only reveals notInstallView; any
     * other code hides it and toasts either the success text or the server message, closing the
     * screen only on success.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void requestFriend(ApiResponse response) {
        if (response.getCode() == 101) {
            notInstallView.setVisibility(View.VISIBLE);
        } else {
            notInstallView.setVisibility(View.INVISIBLE);
            Toast.makeText(activity, response.success() ? "发送请求成功，请稍后刷新好友列表" : response
                    .getMessage(), Toast.LENGTH_LONG).show();
            if (response.success()) {
                finish();
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Unregistering stops EventBus from delivering replies to this destroyed activity.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
