/*
 * Shared base for the app's screens: onCreate inflates the subclass's layout, wires an optional
 * toolbar with a custom title and back area, then lets the subclass build its content. Each
 * instance registers with MyApplication and MessageListenerManager on create and removes itself on
 * destroy. While registered it turns incoming messages into dialogs for friend-request results,
 * location requests and location replies. Pending friend requests are walked one at a time: each
 * answer is sent through FriendRequestApi, the user name is recorded, and processNextRequest shows
 * the next dialog or fetches the next page. One progress dialog per activity backs showLoading and
 * dismissLoading.
 */
package com.elnorex.phonelocation.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.api.FriendRequestApi;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.bean.FriendRequestStatusEnum;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.RequestAskForFriendLocationMsg;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.util.AppUtils;
import com.elnorex.phonelocation.util.message.MessageListenerManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        MessageListenerManager.MessageListener {
    /**
     * Static, so it is set once, when the class is first loaded, and shared by every activity
     * rather than reset per screen.
     */
    public static long startTime = System.currentTimeMillis();
    protected Activity activity;
    private TextView titleView;
    private LinearLayout backLayout;
    /**
     * One dialog per activity, built with its context the first time it shows loading and nulled
     * by releaseProgressDialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Position inside pendingRequests of the request to show next; each answered or skipped
     * request moves it forward by one.
     */
    protected int requestIndex = 0;
    /**
     * Number of request pages; processNextRequest only fetches another page while pageIndex is
     * below totalPages - 1.
     */
    protected int totalPages = 0;
    /**
     * User names already answered in the current round. A later request from the same name is
     * skipped without a dialog, and the list is emptied once the last page is done.
     */
    protected List<String> processedUserNames = new ArrayList();
    /**
     * Zero-based page being walked; it is pre-incremented just before the next page is requested.
     */
    protected int pageIndex = 0;

    /**
     * Current page of requests; while it is null, processNextRequest does nothing.
     */
    protected List<JPushBean> pendingRequests;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, because findViewById returns null until it is
        // inflated. initToolbar in turn runs before initContent, so subclasses calling setTitle or
        // showBackButton find the views.
        setContentView(getLayoutResId());
        MyApplication.addActivity(this);
        MessageListenerManager.getInstance().addListener(this);
        activity = this;
        initToolbar();
        initContent();
    }

    protected abstract void initContent();

    protected abstract int getLayoutResId();

    /**
     * No-op default; subclasses that need click handling override it.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Every view here is optional: a layout lacking the toolbar, back area or title id simply
     * skips that part.
     */
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The toolbar's own title is blanked so only the custom title view shows text, and
            // that view starts out holding the app name.
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }

        backLayout = findViewById(R.id.backlayout);
        titleView = findViewById(R.id.toolbar_title);
        if (titleView != null) {
            titleView.setText(AppUtils.getAppName());
        }

        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    /**
     * The click handler is already attached in initToolbar, so this only makes the back area
     * visible; it is a no-op when the layout has none.
     */
    public void showBackButton() {
        if (backLayout != null) {
            backLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示加载中对话框
     */
    protected void showLoading() {
        showProgressDialog("", "加载中...", true);
    }

    /**
     * 显示对话框
     *
     * @param title 标题
     * @param msg   信息
     */
    protected void showProgressDialog(String title, String msg, boolean cancelable) {
        // Reuses this activity's dialog. Title, message and cancelable are updated on every call,
        // and show is skipped if it is already visible, so repeated calls never stack.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setTitle(title);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(cancelable);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏加载中对话框
     */
    protected void dismissLoading() {
        // The instance is kept, so the next showLoading reuses it.
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    /**
     * After this, the next showProgressDialog builds a new dialog.
     */
    protected void releaseProgressDialog() {
        dismissLoading();
        progressDialog = null;
    }

    /**
     * Writes to the custom title view instead of calling super, so the window's own title is left
     * untouched; it is ignored when the layout has no title view.
     */
    @Override
    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }

    @Override
    public void handleRequestResult(JPushBean requestBean) {
        if (requestBean != null) {
            if (requestBean.getRequestStatus() == FriendRequestStatusEnum.ACCEPT) {
                EventBus.getDefault().post(new RequestFriendEvent());
                new MessageDialog(this).setMessage(requestBean.getOtherUserName() + "\t通过了您的好友请求！")
                        .show();
            } else if (requestBean.getRequestStatus() == FriendRequestStatusEnum.DENIED) {
                new MessageDialog(this).setMessage(requestBean.getOtherUserName() +
                        "\t拒绝您的好友请求\n或拒绝您获取好友的位置信息！").show();
            }
        }
    }

    @Override
    public void onFriendRequest(JPushBean requestBean) {
        if (requestBean != null) {
            showAddFriendDialog(requestBean);
        }
    }

    @Override
    public void showLocationRequestDialog(final RequestAskForFriendLocationMsg locationMsg) {
        // Not cancelable, so the user must pick a button. Either choice sends a reply carrying the
        // original request code: true for allow, false for deny.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setPositiveButton("允许").setNegativeButton("拒绝")
                .setMessage("(" + locationMsg.getFriendUserName() + ")请求获取您的位置，是否允许")
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LocationApi.replyAskForFriendLocation2(locationMsg.getFriendUserName(),
                                locationMsg.getRequestCode(), true);
                    }

                    @Override
                    public void onCancel() {
                        LocationApi.replyAskForFriendLocation2(locationMsg.getFriendUserName(),
                                locationMsg.getRequestCode(), false);
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void showLocationReplyDialog(final ReplyAskForFriendLocationMsg locationMsg) {
        // Agreement opens a dialog whose positive button launches LocationActivity for that
        // friend. Refusal shows a notice whose two buttons only close it.
        if(locationMsg.getAgreement()) {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setPositiveButton("立即查看").setNegativeButton("取消")
                    .setMessage("(" + locationMsg.getFriendUserName() + ")同意了您的查看位置请求，您可以立即查看他的位置")
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            LocationActivity.launch(BaseActivity.this, locationMsg.getFriendUserName());
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }else {
            ConfirmDialog confirmDialog = new ConfirmDialog(this);
            confirmDialog.setPositiveButton("我知道了").setNegativeButton("取消")
                    .setMessage("(" + locationMsg.getFriendUserName() + ")拒绝了您的查看位置请求，您不能查看他的位置信息，您也可以再次请求查看位置")
                    .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
            confirmDialog.setCancelable(false);
            confirmDialog.show();
        }
    }

    /**
     * 添加好友对话框，同意或拒绝
     */
    public void showAddFriendDialog(final JPushBean requestBean) {
        // Accepting here sends nothing yet: it opens showLocationAccessDialog, and only that
        // second answer sends the result. Declining sends accept=false at once. Each path records
        // the user name and advances requestIndex before calling processNextRequest, so the
        // dialogs appear one after another rather than all at once.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setPositiveButton("同意").setNegativeButton("拒绝")
                .setMessage(requestBean.getUserName() + "\t请求添加您为好友")
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        showLocationAccessDialog(requestBean);
                    }

                    @Override
                    public void onCancel() {
                        FriendRequestApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(requestBean.getId())
                                .setAccept(false));
                        //添加到已处理的列表中
                        processedUserNames.add(requestBean.getUserName());
                        requestIndex++;
                        processNextRequest();
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * 获取好友地理位置权限对话框
     */
    public void showLocationAccessDialog(final JPushBean requestBean) {
        // Both buttons send the result, accept=true or accept=false. A user who accepted the
        // friend but refuses location access therefore ends with the request declined.
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setPositiveButton("同意").setNegativeButton("拒绝")
                .setMessage(requestBean.getUserName() + "\t请求获取您的位置信息")
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm() {
                        FriendRequestApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(requestBean.getId())
                                .setAccept(true));
                        processedUserNames.add(requestBean.getUserName());
                        requestIndex++;
                        processNextRequest();
                    }

                    @Override
                    public void onCancel() {
                        FriendRequestApi.processFriendRequest(new ProcessRequestFriendDto().setRequestId(requestBean.getId())
                                .setAccept(false));
                        processedUserNames.add(requestBean.getUserName());
                        requestIndex++;
                        processNextRequest();
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    /**
     * Example with pendingRequests [a, b, a]: after a is answered, index 1 shows b; after b, index
     * 2 holds a, which is already recorded, so it is skipped and index 3 passes the end. At the
     * end of a page with totalPages 3, pageIndex 0 requests page 1. At pageIndex 2, the check 2 <
     * 2 fails and the names are cleared; totalPages 0 also clears them.
     */
    public void processNextRequest() {
        if (pendingRequests != null) {
            if (pendingRequests.size() > requestIndex) {
                JPushBean jPushBean = pendingRequests.get(requestIndex);
                // Duplicates are detected by user name only, not by request id.
                if (processedUserNames.contains(jPushBean.getUserName())) {
                    requestIndex++;
                    processNextRequest();
                } else {
                    showAddFriendDialog(pendingRequests.get(requestIndex));
                }
            } else {
                if (pageIndex < totalPages - 1) {
                    // The increment happens first, so the field already holds the page being asked
                    // for; this method shows no dialog after the request.
                    FriendRequestApi.getRequestList(new FriendListDto().setPageIndex(++pageIndex));
                } else {
                    processedUserNames.clear();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases this activity's dialog and unregisters this activity from both the activity list
        // and the message listeners.
        releaseProgressDialog();
        MyApplication.removeActivity(this);
        MessageListenerManager.getInstance().removeListener(this);
    }
}
