/*
 * Robolectric tests of push-driven flows between registered users on one in-process server;
 * switching the logged-in user plays each user's phone. The server records the pushes sent to each
 * alias, and deliverLatestTo hands the newest one to JPushHelper as if it had just arrived. The
 * open screen reacts with a dialog, which awaitDialog matches by its message text. useMarket
 * writes the APP_MARKET meta-data that selects the ask-before-locating path exercised in the last
 * two tests.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.gta.utils.thirdParty.jPush.JPushHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages, and the "vivo" ask-for-location path from Home and from the friend list. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    static final String A = "13812345678", B = "13912345678";
    /**
     * The home screen opened most recently; openAs replaces it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Each test restarts the host and registers both users before any push is sent.
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        AppHost.api().register(new RegisterUserDto(A, "abc123"));
        AppHost.api().register(new RegisterUserDto(B, "abc123"));
    }

    /** Opens the app as the user, as if on that user's phone. */
    private void openAs(String phone) {
        AppHost.loginAs(phone, "abc123");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Hands the newest push the server sent to the user to the push service of the open app. */
    private static void deliverLatestTo(String alias) {
        List<String> pushes = AppHost.server.pushesTo(alias);
        // Only the newest push is delivered; earlier ones are ignored, and an empty list makes the
        // get fail.
        JPushHelper.getInstance().receiveMessage(alias, pushes.get(pushes.size() - 1));
    }

    private static String dialogText() throws Exception {
        TextView message = AppHost.latestDialog() == null ? null : AppHost.latestDialog().findViewById(R.id.tvMessage);
        // Returns an empty string when there is no dialog or no message view, so await can compare
        // safely.
        return message == null ? "" : message.getText().toString();
    }

    private static void awaitDialog(String text) throws Exception {
        // Also requires isShowing, so a dismissed dialog with the same text does not match.
        AppHost.await(() -> AppHost.latestDialog() != null && AppHost.latestDialog().isShowing() && dialogText().equals(text));
    }

    private static void useMarket(String market) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Changes the installed package's meta-data in place, so the app reads the new market
        // value.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                .applicationInfo.metaData.putString("APP_MARKET", market);
    }

    @Test
    public void friendRequestAndItsResults() throws Exception {
        AppHost.loginAs(A, "abc123");
        // The request is sent while logged in as A; its push waits on the server until it is
        // delivered to B.
        AppHost.api().requestFriend(new RequestFriendDto().setOtherUserName(B));
        openAs(B);
        deliverLatestTo(B);
        awaitDialog(A + "\t请求添加您为好友");
        // Confirm is clicked twice, each time on the dialog that is latest at that moment. The
        // await that follows expects exactly one push to A, the acceptance.
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();

        AppHost.await(() -> AppHost.server.pushesTo(A).size() == 1);

        String c = "13712345678";
        AppHost.api().register(new RegisterUserDto(c, "abc123"));
        AppHost.loginAs(A, "abc123");
        AppHost.api().requestFriend(new RequestFriendDto().setOtherUserName(c));
        openAs(A);
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView recycler = friends.findViewById(R.id.recycler);
        // One friend, B, is listed before the new request is answered.
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 1);
        AppHost.loginAs(c, "abc123");
        AppHost.api().processRequest(new ProcessRequestFriendDto().setRequestId(2).setAccept(true));
        AppHost.loginAs(A, "abc123");
        deliverLatestTo(A);
        awaitDialog(c + "\t通过了您的好友请求！");
        // The acceptance push also refreshes the open friend list to two entries.
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 2);
    }

    @Test
    public void deniedResultAndPushOffWithoutUser() throws Exception {
        AppHost.loginAs(A, "abc123");
        AppHost.api().requestFriend(new RequestFriendDto().setOtherUserName(B));
        openAs(B);
        deliverLatestTo(B);
        awaitDialog(A + "\t请求添加您为好友");
        // Cancelling declines the request, so A receives a denial push.
        AppHost.latestDialog().findViewById(R.id.btCancel).performClick();
        openAs(A);
        deliverLatestTo(A);
        awaitDialog(B + "\t拒绝您的好友请求\n或拒绝您获取好友的位置信息！");

        // With the stored user name and password cleared, init leaves push disabled and sets no
        // alias.
        CacheUtils.setUserNamePassword("", "");
        PushManager.init(RuntimeEnvironment.getApplication());
        assertFalse((Boolean) ReflectionHelpers.getField(JPushHelper.getInstance(), "pushEnabled"));
        assertNull(ReflectionHelpers.getField(JPushHelper.getInstance(), "alias"));
    }

    @Test
    public void askForLocationRoundTrip() throws Exception {
        useMarket("vivo");
        AppHost.befriend(A, B);
        openAs(A);
        ((EditText) main.findViewById(R.id.etPhone)).setText(B);
        main.findViewById(R.id.btLocation).performClick();
        // Under this market value, locating a friend first asks for confirmation to send a
        // request.
        awaitDialog("查看好友位置需征求对方同意才能查看，是否发送请求信息");
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        // Waits for the newest push to B to carry the request.
        AppHost.await(() -> !AppHost.server.pushesTo(B).isEmpty() && AppHost.server.pushesTo(B).get(AppHost.server.pushesTo(B).size() - 1).contains("requestCode"));

        openAs(B);
        deliverLatestTo(B);
        awaitDialog("(" + A + ")请求获取您的位置，是否允许");
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        // B's approval sends A a push carrying the agreement.
        AppHost.await(() -> AppHost.server.pushesTo(A).get(AppHost.server.pushesTo(A).size() - 1).contains("agreement"));

        openAs(A);
        deliverLatestTo(A);
        awaitDialog("(" + B + ")同意了您的查看位置请求，您可以立即查看他的位置");
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        // Confirming the approval dialog opens LocationActivity.
        assertEquals(LocationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingOffStopsTheAskFromTheFriendList() throws Exception {
        useMarket("vivo");
        AppHost.befriend(A, B);
        // Sharing is turned off before A opens the friend list, so tapping B is refused.
        AppHost.api().setShareMyLocation(new SetSharingLocationDto(false));
        AppHost.loginAs(A, "abc123");
        FriendActivity friends = Robolectric.buildActivity(FriendActivity.class).setup().get();
        RecyclerView recycler = friends.findViewById(R.id.recycler);
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 1);
        // The list is laid out so the row's view holder exists to be clicked.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        recycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        awaitDialog("无法查询数据, 对方已关闭定位和运动轨迹分享");
    }
}
