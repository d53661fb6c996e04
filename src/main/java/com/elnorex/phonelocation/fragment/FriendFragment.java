/*
 * Shows the user's friends as a paged list with pull-to-refresh and load-more, and handles taps
 * and the add menu. loadFriends asks for the page in pageIndex, and mode records whether that page
 * should replace the list or extend it. Pages come back on the main thread as PagedList events,
 * and friendEventBus applies them and ends the matching animation. The fragment is on the event
 * bus from onCreateView until onDestroyView, and a RequestFriendEvent reloads from the first page.
 */
package com.elnorex.phonelocation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.activity.api.FriendRequestApi;
import com.elnorex.phonelocation.activity.api.LocationApi;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.help.ChargeHelper;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.AppUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FriendFragment extends BaseFragment implements View.OnClickListener, OnLoadMoreListener, OnRefreshListener {

    private FriendAdapter friendAdapter;

    private RecyclerView recyclerView;
    private LinearLayout addContainer;


    private SmartRefreshLayout refreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friend, container, false);

        // Paired with unregister in onDestroyView, so events arrive only while the view and its
        // fields exist.
        EventBus.getDefault().register(this);

        setHasOptionsMenu(true);

        initViews(view);

        // The first page is requested at once with pageIndex 0 and mode still refreshMode, so its
        // result replaces the adapter contents.
        loadFriends();

        return view;
    }

    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        addContainer = view.findViewById(R.id.addContainer);
        refreshLayout = view.findViewById(R.id.swipeToLoadLayout);


        friendAdapter = new FriendAdapter(activity);
        friendAdapter.setOnFriendClickListener(new FriendAdapter.OnFriendClickListener() {
            @Override
            public void onFriendClick(int position) {
                // On vivo builds the friend's sharing state is checked before asking for the location
                if ("vivo".equals(AppUtils.getMetaData("APP_MARKET"))) {
                    // The item is looked up again by the captured position when the check
                    // succeeds, and its user name goes to the request dialog.
                    checkLocationShared(friendAdapter.getItems().get(position).getUserName(), () -> showRequestDialog(friendAdapter.getItems().get(position).getUserName()));
                } else {
                    LocationActivity.launch(activity, friendAdapter.getItems().get(position).getUserName());
                }
            }
        });
        recyclerView.setAdapter(friendAdapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // The fragment handles both gestures itself, through onRefresh and onLoadMore.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadMoreListener(this);
    }

    /**
     * Zero-based index of the page last requested; mode tells friendEventBus whether the next
     * result replaces the list (refreshMode) or is appended to it (loadMoreMode).
     */
    private int pageIndex = 0;
    private int refreshMode = 0;
    private int loadMoreMode = 1;
    private int mode = refreshMode;

    private void loadFriends() {
        showLoading();
        FriendRequestApi.getFriendList(new FriendListDto().setPageIndex(pageIndex));
    }

    public void refresh() {
        mode = refreshMode;
        // Going back to page 0 in refresh mode makes the next result replace the list rather than
        // extend it.
        pageIndex = 0;
        loadFriends();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        mode = loadMoreMode;
        // Advanced before the request; friendEventBus compares it with the total page count to
        // decide whether more can be loaded.
        pageIndex++;
        loadFriends();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    /**
     * Asks the server on a new thread whether userName shares location, then handles the outcome
     * on the UI thread. A null or failed response only shows a toast, true runs callback, and
     * false shows a one-button information dialog.
     */
    private void checkLocationShared(String userName, ConfirmCallback callback) {
        showLoading();
        new Thread(() -> {
            // A blocking call, which is why it runs off the main thread.
            DataResponse<Boolean> checkResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(userName));
            // The user may have left the screen meanwhile; the fragment is then detached.
            if (getActivity() == null) {
                return;
            }
            // hideLoading, the toasts and the dialogs touch views, so they must run on the UI
            // thread.
            getActivity().runOnUiThread(() -> {
                hideLoading();
                if (checkResponse == null) {
                    Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!checkResponse.success()) {
                    Toast.makeText(activity, checkResponse.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (checkResponse.getData()) {
                    callback.onConfirm();
                } else {
                    new ConfirmDialog(activity)
                            .setMessage("无法查询数据, 对方已关闭定位和运动轨迹分享")
                            .setPositiveButton("知道了")
                            .show();
                }
            });
        }).start();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; only confirming sends the location
     * request for userName through askForFriendLocation2 with 0 as its second argument, and cancel
     * does nothing.
     */
    private void showRequestDialog(String userName) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity)
                .setPositiveButton("发送")
                .setNegativeButton("取消")
                .setMessage("查看好友位置需征求对方同意才能查看，是否发送请求信息")
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        LocationApi.askForFriendLocation2(userName, 0);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        confirmDialog.setCancelable(false);
        confirmDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_add, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_add) {
            // With charging on and the LOCATION feature not usable, one free friend is offered
            // only if the login config has firstFree set and the list is empty; otherwise the pay
            // screen opens. For example, firstFree true with zero friends shows the trial dialog,
            // while firstFree true with one friend opens PayActivity. With charging off or the
            // feature usable, the add-friend screen opens directly.
            if (ChargeHelper.isChargeEnabled() && !CacheUtils.canUse(FeatureEnum.LOCATION)) {
                if (CacheUtils.getLoginData().getConfigBoolean("firstFree", false) && (friendAdapter == null || friendAdapter.getItemCount() == 0)) {
                    showConfirmDialog("本软件提供免费首次体验服务，您可添加一位好友进行实时守护", "去体验", "取消");
                } else {
                    startActivity(new Intent(activity, PayActivity.class));
                }
            } else {
                AddFriendActivity.start(activity, "");
            }
        }
        // The superclass result is returned even when the add item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Confirming always opens the add-friend screen, whatever texts are passed in.
     */
    private void showConfirmDialog(String message, String positiveText, String negativeText) {
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog
                .setMessage(message)
                .setPositiveButton(positiveText)
                .setNegativeButton(negativeText)
                .setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        AddFriendActivity.start(activity, "");
                    }

                    @Override
                    public void onCancel() {

                    }
                })
                .show();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshFriend(RequestFriendEvent event) {
        // Any RequestFriendEvent reloads from page 0 in refresh mode.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void friendEventBus(PagedList<UserVO> data) {
        hideLoading();
        // A null page returns after hiding the loading dialog, without touching the list or the
        // refresh layout.
        if (data == null) {
            return;
        }

        // Load-more stays on only while pages remain after the current one: with 3 total pages,
        // pageIndex 0 or 1 enables it and 2 disables it; with 0 pages the test 0 < -1 fails.
        refreshLayout.setEnableLoadMore(pageIndex < data.getTotalPages() - 1);

        if (mode == refreshMode) {
            friendAdapter.setItems(data.getContent());
            refreshLayout.finishRefresh();
        } else {
            // Appending to the adapter's own list and reporting only the inserted range keeps
            // existing rows in place; with 20 items and a page of 10, rows 20 to 29 are reported
            // as inserted.
            int oldCount = friendAdapter.getItems().size();
            friendAdapter.getItems().addAll(data.getContent());
            int newCount = friendAdapter.getItems().size();
            friendAdapter.notifyItemRangeInserted(oldCount, newCount - oldCount);
            refreshLayout.finishLoadMore();
        }

        // The add prompt shows only when the list is empty after either mode.
        addContainer.setVisibility(friendAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Run by checkLocationShared only when the friend shares location.
     */
    interface ConfirmCallback {
        void onConfirm();
    }

}
