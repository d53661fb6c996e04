/*
 * Tests adding a friend, the paged friend list and the dialogs for incoming friend requests, all
 * against the stub server. Accounts come from loginAs or befriend, which register as they go,
 * using numbers built by friend(i). drag sends a down, move and up touch sequence to the
 * SmartRefreshLayout to trigger refresh or load more. friendCount sums the server's friend list
 * over pages 0 to 2. Dialog checks read the latest dialog's tvMessage text through message().
 */
package com.elnorex.phonelocation;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding a friend, the friend list and incoming friend requests. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    static final String A = "13812345678", B = "13912345678";

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    /**
     * Pads i to four digits after a seven-digit prefix, giving eleven digits. For example, 7 gives
     * "15000000007".
     */
    private static String friend(int i) {
        return String.format("1500000%04d", i);
    }

    private static int friendCount() {
        // Sums pages 0, 1 and 2 only, so friends past the third page are not counted.
        int count = 0;
        for (int page = 0; page < 3; page++) {
            count += AppHost.api().friendList(new FriendListDto().setPageIndex(page)).getData().getContent().size();
        }
        return count;
    }

    @Test
    public void addFriendChecksThenSendsRequest() throws Exception {
        AppHost.api().register(new RegisterUserDto(B, "abc123"));
        AppHost.loginAs(A, "abc123");
        AddFriendActivity activity = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.etPhone);
        // The checks run in order: empty field first, then a too-short number. These toasts appear
        // without any server call, so nothing is awaited.
        activity.findViewById(R.id.btAdd).performClick();
        assertEquals("请输入朋友手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("1391234");
        activity.findViewById(R.id.btAdd).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // A well-formed number with no account must reveal tvNotInstall instead of sending a
        // request.
        phone.setText("13612345678");
        activity.findViewById(R.id.btAdd).performClick();
        AppHost.await(() -> activity.findViewById(R.id.tvNotInstall).getVisibility() == View.VISIBLE);

        phone.setText(B);
        ((EditText) activity.findViewById(R.id.etName)).setText("老王");
        activity.findViewById(R.id.btAdd).performClick();
        AppHost.await(() -> "发送请求成功，请稍后刷新好友列表".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful request, the screen finishes itself.
        assertTrue(activity.isFinishing());
        AppHost.loginAs(B, "abc123");
        // Read as B: A's request must head B's pending list.
        List<JPushBean> requests = AppHost.api().request_list(new FriendListDto().setPageIndex(0)).getData().getContent();
        assertEquals(A, requests.get(0).getUserName());
    }

    private static void drag(SmartRefreshLayout layout, float dy) {
        long now = SystemClock.uptimeMillis();
        // Down at y=300, then a move to 300+dy after 50 ms and up after 100 ms. A positive dy
        // pulls down to refresh, and a negative dy pushes up to load more.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300 + dy, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
    }

    @Test
    public void friendListPagesRefreshesAndOpensLocation() throws Exception {
        AppHost.loginAs(A, "abc123");
        FriendActivity empty = Robolectric.buildActivity(FriendActivity.class).setup().get();
        // With no friends, the add prompt shows. The twelve friends are made only afterwards, so
        // the refresh must fetch them.
        AppHost.await(() -> empty.findViewById(R.id.addContainer).getVisibility() == View.VISIBLE);
        for (int i = 0; i < 12; i++) {
            // friend(i) asks and A accepts, which leaves A logged in.
            AppHost.befriend(friend(i), A);
        }
        AppHost.loginAs(A, "abc123");
        SmartRefreshLayout layout = empty.findViewById(R.id.swipeToLoadLayout);
        RecyclerView recycler = empty.findViewById(R.id.recycler);
        drag(layout, 400);
        // The first page holds 10 of the 12 friends.
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, empty.findViewById(R.id.addContainer).getVisibility());

        // At the bottom of the list, the upward drag is expected to load the next page, which
        // brings the count to 12.
        recycler.scrollToPosition(9);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(layout, -400);
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 12);

        recycler.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = recycler.findViewHolderForAdapterPosition(0).itemView;
        // Each item view is a TextView holding the friend's number.
        assertEquals(friend(0), ((TextView) first).getText().toString());
        first.performClick();
        assertEquals(LocationActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());

        shadowOf(empty).clickMenuItem(R.id.menu_add);
        assertEquals(AddFriendActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyPendingRequestIsAnsweredAcrossPages() throws Exception {
        AppHost.api().register(new RegisterUserDto(A, "abc123"));
        // Twenty-one requests, from friend(0) to friend(20), are all expected to be offered in
        // turn once the home screen opens.
        for (int i = 0; i < 21; i++) {
            AppHost.loginAs(friend(i), "abc123");
            AppHost.api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        }
        AppHost.loginAs(A, "abc123");
        Robolectric.buildActivity(MainActivity.class).setup();
        for (int i = 0; i < 21; i++) {
            String asker = friend(i);
            AppHost.await(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing()
                    && message().equals(asker + "\t请求添加您为好友"));
            // friend(0) is declined at the first dialog, so it adds no friend.
            if (i == 0) {
                AppHost.latestDialog().findViewById(R.id.btCancel).performClick();
                continue;
            }
            // Accepting leads to a second dialog about location. friend(1) declines it and all
            // others confirm.
            AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
            assertEquals(asker + "\t请求获取您的位置信息", message());
            AppHost.latestDialog().findViewById(i == 1 ? R.id.btCancel : R.id.btConfirm).performClick();
        }
        // Twenty requests are accepted, yet only 19 friends are expected, so declining the
        // location dialog for friend(1) must leave it out.
        AppHost.await(() -> friendCount() == 19);
    }

    @Test
    public void friendListAndRequestQueueKeepTheirOwnPages() throws Exception {
        AppHost.api().register(new RegisterUserDto(A, "abc123"));
        // B is already a friend, while friend(0) only has a pending request. The list must show B
        // alone while friend(0)'s dialog is up.
        AppHost.befriend(B, A);
        AppHost.loginAs(friend(0), "abc123");
        AppHost.api().requestFriend(new RequestFriendDto().setOtherUserName(A));
        AppHost.loginAs(A, "abc123");
        Robolectric.buildActivity(MainActivity.class).setup();
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView recycler = friends.findViewById(R.id.recycler);
        AppHost.await(() -> AppHost.latestDialog() != null && message().equals(friend(0) + "\t请求添加您为好友")
                && recycler.getAdapter().getItemCount() == 1);
        com.elnorex.phonelocation.adapter.FriendAdapter adapter = (com.elnorex.phonelocation.adapter.FriendAdapter) recycler.getAdapter();
        assertEquals(B, adapter.getItems().get(0).getUserName());
    }

    private static String message() {
        TextView view = AppHost.latestDialog().findViewById(R.id.tvMessage);
        // Returns an empty string when the dialog has no tvMessage, so the equality checks fail
        // instead of throwing.
        return view == null ? "" : view.getText().toString();
    }
}
