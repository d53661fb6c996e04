/*
 * Robolectric tests of the VIP pay screen against AppHost's server, with charging on and the
 * visible pay methods set by WECHAT_PAY and HIDE_ALIPAY. open() starts the server, registers the
 * second user, logs in and builds PayActivity. product() waits for the two products to load and
 * lays out the list so its rows exist. PayTask.nextResultStatus sets what the next pay call
 * returns, and the server's notifyPayment sets the order outcome that the screen's polling picks
 * up. After each test the status is reset and every live pay screen's polling flag is cleared.
 */
package com.elnorex.phonelocation;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elnorex.phonelocation.activity.PayActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP pay. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * B is registered in open() so it can serve as the target of a locate request.
     */
    static final String ME = "13812345678", B = "13912345678";
    /**
     * The screen that product() and submit() act on; open() and the tests replace it.
     */
    private PayActivity pay;

    @After
    public void unpaidAndProcessEnded() {
        // The field is static and shared by all tests, so it is put back here. Tests that never
        // set it, such as the unpaid one, get this status.
        PayTask.nextResultStatus = "6001";
        // Ends every pay screen's order polling, as the app's process would end on a device.
        for (Activity screen : ReflectionHelpers.<java.util.List<Activity>>getStaticField(MyApplication.class, "activityStack")) {
            if (screen instanceof PayActivity) {
                ((java.util.concurrent.atomic.AtomicBoolean) ReflectionHelpers.getField(screen, "polling")).set(false);
            }
        }
    }

    /**
     * Each call restarts the server with fresh settings, so every row of the pay-method table gets
     * a newly configured screen.
     */
    private PayActivity open(String wechat, String hideAlipay) throws Exception {
        Map<String, String> settings = new HashMap<>();
        settings.put("ischarge", "true");
        settings.put("WECHAT_PAY", wechat);
        settings.put("HIDE_ALIPAY", hideAlipay);
        AppHost.start(settings);
        AppHost.api().register(new RegisterUserDto(B, "abc123"));
        AppHost.loginAs(ME, "abc123");
        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        return pay;
    }

    private CheckedTextView product(int position) throws Exception {
        RecyclerView recycler = pay.findViewById(R.id.recycler);
        // Products load asynchronously. The list is then measured and laid out at 480 by 800,
        // because a RecyclerView creates view holders only during layout; without this
        // findViewHolderForAdapterPosition returns null.
        AppHost.await(() -> recycler.getAdapter().getItemCount() == 2);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
        return (CheckedTextView) recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private void submit(String phone) {
        ((EditText) pay.findViewById(R.id.etPhone)).setText(phone);
        pay.findViewById(R.id.pay_btn).performClick();
    }

    private static String alertMessage() {
        // Returns an empty string when no alert exists yet, so await predicates can compare
        // without a null check.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? ""
                : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void unpaidWithEitherMethodSaysSo() throws Exception {
        open("wx", "false");
        // The first product starts selected, and selecting the second clears the first: one choice
        // at a time.
        assertTrue(product(0).isChecked());
        product(1).performClick();
        assertTrue(product(1).isChecked() && !product(0).isChecked());
        // Under this config the default method is used and the pay call reports unpaid, giving the
        // not-completed toast.
        submit(ME);
        AppHost.await(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        // Switching to the other method ends in a toast asking to install its app, so no order is
        // paid.
        pay.findViewById(R.id.cbWechat).performClick();
        submit(ME);
        AppHost.await(() -> "请先安装微信".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void paidOrderUnlocksLocating() throws Exception {
        open("", "false");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        // Marking the city as not free makes locating require the paid feature.
        SharePreferenceUtils.put("cityFree", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etPhone)).setText(B);
        main.findViewById(R.id.btLocation).performClick();
        // With no feature, the locate click opens the pay screen for a result.
        Intent payIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());

        pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        product(0);
        // Set so the pay call succeeds and the order reaches the server.
        PayTask.nextResultStatus = "9000";
        submit(ME);
        AppHost.await(() -> AppHost.server.lastOrderNo() != null);
        // The server marks the order PAID; the screen's polling sees it and shows the success
        // alert.
        AppHost.server.notifyPayment(AppHost.server.lastOrderNo(), "PAID");
        AppHost.await(() -> alertMessage().startsWith("开通成功！"));
        assertTrue(CacheUtils.canUse(FeatureEnum.LOCATION));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the success alert finishes the pay screen with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());

        // With the feature now held, locating gets past payment and reaches the friend check.
        main.findViewById(R.id.btLocation).performClick();
        AppHost.await(() -> AppHost.latestDialog() != null && ((TextView) AppHost.latestDialog().findViewById(R.id.tvMessage)) != null
                && ((TextView) AppHost.latestDialog().findViewById(R.id.tvMessage)).getText().toString().equals("对方还不是您的好友，是否添加对方为好友？"));
    }

    @Test
    public void closedAndRefundedOrdersShowTheirDialogs() throws Exception {
        open("", "false");
        product(0);
        PayTask.nextResultStatus = "9000";
        String[][] outcomes = {{"CLOSED", "交易已关闭"}, {"REFUNDED", "已退款"}};
        for (String[] outcome : outcomes) {
            // The previous order number is kept so the await waits for this loop's new order
            // rather than the last one.
            String before = AppHost.server.lastOrderNo();
            submit(ME);
            AppHost.await(() -> AppHost.server.lastOrderNo() != null && !AppHost.server.lastOrderNo().equals(before));
            AppHost.server.notifyPayment(AppHost.server.lastOrderNo(), outcome[0]);
            AppHost.await(() -> alertMessage().equals(outcome[1]));
        }
        // Neither a closed nor a refunded order grants the feature.
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }

    @Test
    public void payMethodsFollowTheConfig() throws Exception {
        // Worked rows. An empty WECHAT_PAY hides that method and leaves alipay checked. Setting
        // HIDE_ALIPAY to true hides alipay and checks wechat instead.
        String[][] cases = {
                // WECHAT_PAY, HIDE_ALIPAY, wechat shown, alipay shown, alipay checked
                {"", "false", "false", "true", "true"},
                {"wx", "false", "true", "true", "true"},
                {"wx", "true", "true", "false", "false"},
        };
        for (String[] c : cases) {
            open(c[0], c[1]);
            String label = c[0] + "/" + c[1];
            assertEquals(label, Boolean.parseBoolean(c[2]), pay.findViewById(R.id.wechatPayContainer).getVisibility() == View.VISIBLE);
            assertEquals(label, Boolean.parseBoolean(c[3]), pay.findViewById(R.id.aliyPayContainer).getVisibility() == View.VISIBLE);
            assertEquals(label, Boolean.parseBoolean(c[4]), ((CheckBox) pay.findViewById(R.id.cbAliy)).isChecked());
            // Exactly one of the two boxes is checked in every row.
            assertEquals(label, !Boolean.parseBoolean(c[4]), ((CheckBox) pay.findViewById(R.id.cbWechat)).isChecked());
        }
    }

    @Test
    public void checksInOrderAndLoadFailureRetries() throws Exception {
        open("", "false");
        product(0);
        // A three-digit phone fails the phone check before any other check, and the field's
        // background turns red.
        submit("123");
        assertEquals("请输入联系手机", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.red_bg, shadowOf(pay.findViewById(R.id.etPhone).getBackground()).getCreatedFromResId());
        ((CheckBox) pay.findViewById(R.id.cbAliy)).setChecked(false);
        submit(ME);
        // With a valid phone but no method, the method check stops the submit and the field's
        // background is restored.
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.edittext_bg, shadowOf(pay.findViewById(R.id.etPhone).getBackground()).getCreatedFromResId());

        LoginVO loginVO = CacheUtils.getLoginData();
        String token = loginVO.getToken();
        // A forged token makes the product load fail, which shows the retry alert.
        ReflectionHelpers.setField(loginVO, "token", "forged");
        CacheUtils.setLoginData(loginVO);
        pay = Robolectric.buildActivity(PayActivity.class).setup().get();
        AppHost.await(() -> alertMessage().equals("初始化数据失败，请重试！"));
        submit(ME);
        // With no products loaded, the phone and the default method pass, so the product check is
        // what stops the submit.
        assertEquals("请选择商品", ShadowToast.getTextOfLatestToast());
        // The token is restored before retrying, so the retry can load.
        ReflectionHelpers.setField(loginVO, "token", token);
        CacheUtils.setLoginData(loginVO);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both products appearing proves the retry reloaded them.
        product(0);
    }

    @Test
    public void featureCountsOnlyUntilItExpires() {
        long now = System.currentTimeMillis();
        // An expiry one minute ahead counts as usable; one millisecond in the past does not.
        String[][] cases = {{String.valueOf(now + 60000), "true"}, {String.valueOf(now - 1), "false"}};
        for (String[] c : cases) {
            CacheUtils.setLoginData(HttpUtils.GSON.fromJson("{\"userFeatures\":[{\"feature\":\"LOCATION\",\"expireTime\":" + c[0] + "}]}", LoginVO.class));
            assertEquals(Boolean.parseBoolean(c[1]), CacheUtils.canUse(FeatureEnum.LOCATION));
        }
        // A LoginVO with no features never grants one.
        CacheUtils.setLoginData(new LoginVO());
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
    }
}
