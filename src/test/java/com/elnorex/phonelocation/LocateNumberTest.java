/*
 * Tests locating a number from the home screen under the server's charge settings. openHome starts
 * the stub server with "ischarge" and "firstFree", registers three accounts and grants location
 * permissions. startAs logs in, sets "cityFree" to false and builds a new MainActivity. locate
 * types a number and clicks the locate button. The test then checks a toast, waits for a dialog
 * read through dialogText, or waits for a started activity.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.FriendActivity;
import com.elnorex.phonelocation.activity.LocationActivity;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.dialog.ConfirmDialog;
import com.elnorex.phonelocation.dialog.MessageDialog;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Locating a number from Home. */
@RunWith(RobolectricTestRunner.class)
public class LocateNumberTest {
    static final String A = "13812345678", B = "13912345678", C = "13712345678";
    /**
     * Replaced by every startAs call with a freshly built home screen.
     */
    private MainActivity activity;

    private void openHome(String ischarge, String firstFree) throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("ischarge", ischarge);
        settings.put("firstFree", firstFree);
        AppHost.start(settings);
        for (String phone : new String[]{A, B, C}) {
            AppHost.api().register(new RegisterUserDto(phone, "abc123"));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void startAs(String phone) {
        AppHost.loginAs(phone, "abc123");
        // Set before the screen is built, so it is already in place when the screen starts.
        SharePreferenceUtils.put("cityFree", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void locate(String phone) {
        ((EditText) activity.findViewById(R.id.etPhone)).setText(phone);
        activity.findViewById(R.id.btLocation).performClick();
    }

    private static String dialogText() {
        // Returns an empty string when there is no dialog yet or the dialog has no tvMessage view.
        TextView message = AppHost.latestDialog() == null ? null : AppHost.latestDialog().findViewById(R.id.tvMessage);
        return message == null ? "" : message.getText().toString();
    }

    private Intent awaitStarted() throws Exception {
        // peek leaves the intent queued, and get then removes it, so the next wait sees only later
        // starts.
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void locateChecksThenServerAnswers() throws Exception {
        openHome("false", "false");
        startAs(A);
        // Empty input, too short a number and the user's own number are each rejected at once with
        // a toast.
        String[][] checks = {{"", "请输入手机号码"}, {"12345", "请输入正确的手机号码"}, {A, "请勿定位本用户号码"}};
        for (String[] check : checks) {
            locate(check[0]);
            assertEquals(check[1], ShadowToast.getTextOfLatestToast());
        }
        locate("13612345678");
        AppHost.await(() -> AppHost.latestDialog() instanceof MessageDialog);
        assertEquals("对方还未注册本软件，请邀请对方安装并注册后再添加", dialogText());

        locate(B);
        // Waits for a ConfirmDialog that is not a MessageDialog, so the earlier dialog cannot
        // satisfy the wait.
        AppHost.await(() -> AppHost.latestDialog() instanceof ConfirmDialog && !(AppHost.latestDialog() instanceof MessageDialog));
        assertEquals("对方还不是您的好友，是否添加对方为好友？", dialogText());
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        Intent add = awaitStarted();
        assertEquals(AddFriendActivity.class.getName(), add.getComponent().getClassName());
        assertEquals(B, add.getStringExtra("phone"));

        // befriend leaves B logged in, so startAs(A) logs A back in on a new home screen.
        AppHost.befriend(A, B);
        startAs(A);
        locate(B);
        Intent location = awaitStarted();
        assertEquals(LocationActivity.class.getName(), location.getComponent().getClassName());
        assertEquals(B, location.getStringExtra("extra_bean"));
    }

    @Test
    public void chargeGateWithoutTrialOpensPay() throws Exception {
        openHome("true", "false");
        startAs(A);
        locate(B);
        // With charging on and no free trial, the pay screen opens at once, so nothing is awaited.
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // Only the low 16 bits are compared, where the support library keeps the caller's own
        // request code. 2000 is expected there.
        assertEquals(2000, pay.requestCode & 0xffff);
    }

    @Test
    public void chargeGateTrialBranches() throws Exception {
        openHome("true", "true");
        startAs(A);
        locate(B);
        // The trial offer comes first. Confirming it continues to the normal check, which for a
        // non-friend is the add-friend question.
        AppHost.await(() -> dialogText().startsWith("本软件提供免费首次体验服务"));
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        AppHost.await(() -> dialogText().equals("对方还不是您的好友，是否添加对方为好友？"));

        AppHost.befriend(A, B);
        startAs(A);
        locate(B);
        // For someone already a friend, the trial points the user to the friend list. Confirming
        // must open FriendActivity.
        AppHost.await(() -> dialogText().equals("对方已在好友列表，可在好友列表查看定位"));
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        assertEquals(FriendActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Locating a third number after the trial is used must give a toast and open the pay
        // screen.
        locate(C);
        AppHost.await(() -> "首次免费体验已使用，需要开通VIP才可继续使用".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName().equals(PayActivity.class.getName()));
    }
}
