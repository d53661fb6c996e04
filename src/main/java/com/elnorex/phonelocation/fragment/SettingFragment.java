/*
 * Runs the settings screen: it shows the account name, app version and a support contact, and it
 * links to the protocol, privacy and about pages. The location-sharing switch is loaded from the
 * server when the view is created. Each tap sends a new value, and turning sharing off first asks
 * for confirmation. Network calls run through AppExecutors.runNetworkIO, and their results are
 * posted back to the UI thread before the views are touched. The shared shareEnabled field changes
 * only after the server reports success. Account deletion goes from a confirmation dialog to a
 * password dialog and then to AccountApi. Its outcome comes back as a DeleteUserEvent on EventBus,
 * which is why the fragment registers in onCreateView and unregisters in onDestroyView.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.dialog.PasswordDialog;
import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.api.AccountApi;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.ToastUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class SettingFragment extends BaseFragment {
    /**
     * Mirrors the server's sharing flag and decides what a tap on the switch does. It starts as
     * false until loadShareStatus succeeds, so a tap before then sends an enable request.
     */
    private boolean shareEnabled;
    private Button logoutButton;
    private RelativeLayout protocolLayout, privacyLayout, aboutLayout;
    private ImageView switchImage;


    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // Registered here and unregistered in onDestroyView. deleteUserEvent only receives events
        // while the fragment is registered.
        EventBus.getDefault().register(this);
        // initViews must run before loadShareStatus, because the load's callback calls
        // updateSwitchState, which writes to switchImage.
        initViews(view);
        loadShareStatus();
        return view;
    }


    /**
     * Every clickable view is routed to this fragment's onClick. Both llLogout and btLogout are
     * wired, but llLogout leads to account deletion, not logout. The phone text comes from the
     * cached credentials' user name.
     */
    public void initViews(View view) {
        switchImage = view.findViewById(R.id.radioButton);
        protocolLayout = view.findViewById(R.id.protocolRelative);
        privacyLayout = view.findViewById(R.id.privacyRelative);
        aboutLayout = view.findViewById(R.id.aboutRelative);
        logoutButton = view.findViewById(R.id.btLogout);
        privacyLayout.setOnClickListener(this);
        protocolLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        switchImage.setOnClickListener(this);
        view.findViewById(R.id.llLogout).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tvPhone)).setText(CacheUtils.getUserPassword().getUserName());
        ((TextView) view.findViewById(R.id.tvVersion)).setText(AppUtils.getVersionName());
        ((TextView) view.findViewById(R.id.tvQQ)).setText(AppUtils.getConfigValue("KEFU_QQ"));
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must choose. Only the
     * positive button sends false; cancelling leaves the switch unchanged.
     */
    private void showCloseShareDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("关闭")
                .setMessage("关闭轨迹分享后，您的好友将不能查看您的位置信息。")
                .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendShareStatus(false);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Shows loading, then asks the server on a network thread whether this user shares location. A
     * null result shows a generic retry toast. An unsuccessful result shows the server's message.
     * Only a successful result updates the switch from getData().
     */
    private void loadShareStatus() {
        showLoading();
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
                // The request is keyed by the user name in the cached login data, not by the name
                // shown in tvPhone.
                DataResponse<Boolean> result = commonApiService.isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));
                // The user may have left the screen meanwhile; the fragment is then detached.
                if (getActivity() == null) {
                    return;
                }
                // Views and toasts must be touched on the main thread, so the result is handed
                // over with runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (result == null) {
                            Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                        } else if (!result.success()) {
                            // Concatenating with an empty string turns a null message into the
                            // text null instead of passing null to makeText.
                            Toast.makeText(activity, result.getMessage() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            updateSwitchState(result.getData());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the requested value and updates the switch only after the server confirms it. On a
     * null or failed response the previous state stays as it was. share is final so both nested
     * runnables can capture it.
     */
    private void sendShareStatus(final boolean share) {
        showLoading();
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                CommonApiService commonApiService = HttpUtils.getInstance().getService(CommonApiService.class);
                ApiResponse result = commonApiService.setShareMyLocation(new SetSharingLocationDto(share));
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        if (result == null) {
                            Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                        } else if (!result.success()) {
                            Toast.makeText(activity, result.getMessage() + "", Toast.LENGTH_SHORT).show();
                        } else {
                            // The requested value is applied, not anything read from the response,
                            // because an ApiResponse carries no data here.
                            updateSwitchState(share);
                        }
                    }
                });

            }
        });
    }

    /**
     * Keeps the field and the switch image in step. Every change of sharing state on screen passes
     * through here.
     */
    private void updateSwitchState(boolean open) {
        shareEnabled = open;
        switchImage.setImageResource(open ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Views are told apart by id. Ids with no case, if any reach here, fall through with
        // nothing beyond super.onClick.
        switch (v.getId()) {
            case R.id.protocolRelative:
                Intent intent = new Intent(getActivity(), ProtocolActivity.class);
                // Both entries open ProtocolActivity with the check box hidden. The privacy entry
                // differs only by its isPrivacy extra.
                intent.putExtra("isShowCheckBox", false);
                startActivity(intent);
                break;
            case R.id.privacyRelative:
                intent = new Intent(getActivity(), ProtocolActivity.class);
                intent.putExtra("isPrivacy", true);
                intent.putExtra("isShowCheckBox", false);
                startActivity(intent);
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.llLogout:
                showDeleteAccountDialog();
                break;
            // Enabling needs no confirmation, but disabling does. For example, with shareEnabled
            // true a tap opens the dialog; confirming calls sendShareStatus(false), and on success
            // shareEnabled becomes false.
            case R.id.radioButton:
                if (shareEnabled) {
                    showCloseShareDialog();
                } else {
                    sendShareStatus(true);
                }
                break;
            case R.id.btLogout:
                showExitDialog();
                break;
        }
    }

    /**
     * The password is asked for only after the first confirmation. The deletion outcome is not
     * handled here; this fragment reacts to it only in deleteUserEvent.
     */
    private void showDeleteAccountDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("注销")
                .setMessage("注销账号将会清空所有数据，并且无法找回，是否确定注销？？")
                .setPositiveButton("注销", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new PasswordDialog(activity).setOnConfirmListener(new PasswordDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm(String password) {
                                // The password entered in the dialog goes straight into the
                                // request body.
                                AccountApi.deleteUserBySelf2(new DeleteUserBySelfDto(password));
                            }
                        }).show();
                        // The first dialog is dismissed right after the password dialog is shown,
                        // so only the password dialog stays visible.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Logout happens only through the positive button; cancelling does nothing.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("退出")
                .setMessage("确定退出登陆？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create()
                .show();
    }


    /**
     * Delivered on the main thread and only while the fragment is registered. On success it shows
     * a toast and logs out. Otherwise it shows the event's message.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void deleteUserEvent(DeleteUserEvent event) {
        if (event.isSuccess()) {
            ToastUtils.showToast(activity, "注销成功");
            logout();
        } else {
            ToastUtils.showToast(activity, event.getMsg());
        }
    }

    /**
     * Cached credentials are overwritten with empty strings and save_time is reset to 0L before
     * LoginActivity starts, so it starts with them already cleared. save_time is stored as a long,
     * so 0L keeps that type.
     */
    private void logout() {
        MyApplication.finishAllActivities();
        CacheUtils.setUserNamePassword("", "");
        SharePreferenceUtils.put("save_time", 0L);
        startActivity(new Intent(activity, LoginActivity.class));
    }

    /**
     * Pairs with the register call in onCreateView. Without it, the next onCreateView would
     * register the same fragment again, which greenrobot EventBus rejects with an exception, and
     * events would still reach a fragment whose views are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }
}
