/*
 * Robolectric tests for the settings screen, account exit and account deletion, and the about,
 * privacy and user-agreement pages that settings opens. Before each test, setUp starts AppHost,
 * logs in as ME with password abc123 and builds a SettingActivity. The helpers cover three jobs.
 * shared() asks the server through AppHost.api() whether ME shares its location. switchOn() reads
 * the settings fragment's own flag. confirmAlert() presses the positive button of the newest alert
 * and drains the main looper. Conditions that settle later are polled with AppHost.await, while
 * server state is checked directly through the API.
 */
package com.elnorex.phonelocation;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.AboutActivity;
import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.SettingActivity;
import com.elnorex.phonelocation.dialog.PasswordDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The protocol and privacy pages, settings and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The phone number setUp logs in with. Assertions compare both the displayed phone and the
     * server queries against it.
     */
    static final String ME = "13812345678";
    private SettingActivity activity;

    /**
     * The order matters. The host must be started before loginAs, and the login must exist before
     * the activity is built, because the account shown in tvPhone is checked against ME.
     */
    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.loginAs(ME, "abc123");
        activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Reports the server's view of sharing, not the switch. The toggle test compares the two to
     * see when the server change lands.
     */
    private static boolean shared() {
        return AppHost.api().isUserLocationShared(new IsUserLocationSharedDto(ME)).getData();
    }

    /**
     * Reads the private field shareEnabled of whatever fragment sits in R.id.fragment_container
     * through reflection. Renaming that field or changing that container breaks this at run time,
     * not at compile time.
     */
    private boolean switchOn() {
        return org.robolectric.util.ReflectionHelpers.getField(
                activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "shareEnabled");
    }

    /**
     * Throws a NullPointerException if no alert has been shown. Idling the looper afterwards lets
     * the work posted by the click run before the next assertion.
     */
    private static void confirmAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * EditText is a TextView, so this also reads the login fields. A view of another type gives a
     * ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAccountAndSwitchesSharing() throws Exception {
        assertEquals(ME, text(activity, R.id.tvPhone));
        assertEquals("1.0.0", text(activity, R.id.tvVersion));
        assertEquals("800000000", text(activity, R.id.tvQQ));
        // Sharing must read on before the first click, so that click goes down the turn-off path,
        // which asks for confirmation.
        AppHost.await(this::switchOn);

        // Turning sharing off only asks for confirmation. The server still reports it shared until
        // the alert is accepted.
        activity.findViewById(R.id.radioButton).performClick();
        assertTrue(shared());
        confirmAlert();
        AppHost.await(() -> !switchOn() && !shared());
        // Turning sharing back on shows no alert: the click alone must bring both the switch and
        // the server to on.
        activity.findViewById(R.id.radioButton).performClick();
        AppHost.await(() -> switchOn() && shared());

        // The same settings fragment gets a new view (detached, then attached again) and reloads.
        AppHost.api().setShareMyLocation(new SetSharingLocationDto(false));
        // The same fragment instance is detached and then attached again. commitNow runs each
        // transaction at once, so the attach rebuilds the view before the await and the switch
        // must pick up the value set straight through the API.
        android.support.v4.app.Fragment settings = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        activity.getSupportFragmentManager().beginTransaction().detach(settings).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(settings).commitNow();
        AppHost.await(() -> !switchOn());
    }

    @Test
    public void exitClosesScreensAndBlanksCredentials() throws Exception {
        // MainActivity is built first so the test can check that logging out finishes it as well
        // as settings.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Seeds save_time with a nonzero value. The later read defaults to -1, so reading 0 proves
        // logout wrote 0 rather than leaving the key alone.
        SharePreferenceUtils.put("save_time", 123L);
        activity.findViewById(R.id.btLogout).performClick();
        confirmAlert();
        assertTrue(main.isFinishing() && activity.isFinishing());
        // getNextStartedActivity removes the intent from the queue. The same intent is then used
        // to build the login screen.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(0L, SharePreferenceUtils.get("save_time", -1L));
        LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        // The joined text is empty only if both the account field and the password field are
        // empty.
        assertEquals("", text(loginScreen, R.id.account_edt) + text(loginScreen, R.id.pwd_edt));
    }

    @Test
    public void deleteAccountNeedsTheRightPassword() throws Exception {
        // Deletion goes through two steps: an alert and then a PasswordDialog. The first round
        // uses a wrong password, and the account must survive it.
        activity.findViewById(R.id.llLogout).performClick();
        confirmAlert();
        // The cast fails if the newest dialog is not a PasswordDialog.
        PasswordDialog dialog = (PasswordDialog) AppHost.latestDialog();
        ((EditText) dialog.findViewById(R.id.etPassword)).setText("wrong1");
        dialog.findViewById(R.id.btConfirm).performClick();
        AppHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // A second full round opens a new dialog, which is why the dialog is fetched again through
        // latestDialog.
        activity.findViewById(R.id.llLogout).performClick();
        confirmAlert();
        ((EditText) AppHost.latestDialog().findViewById(R.id.etPassword)).setText("abc123");
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        AppHost.await(() -> "注销成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(activity.isFinishing());
        // After deletion the cached user name is blank.
        assertEquals("", CacheUtils.getUserPassword().getUserName());
        // After deletion the server itself refuses the old credentials.
        assertFalse(AppHost.api().login(new RegisterUserDto(ME, "abc123")).success());
    }

    @Test
    public void aboutAndPrivacyPages() {
        // Each click queues one intent, and each getNextStartedActivity takes the oldest one. Each
        // page is built right after its click so the intents line up.
        activity.findViewById(R.id.aboutRelative).performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("V1.0.0", text(about, R.id.tvVersionName));
        // The user id shown must match the id in the cached login data.
        assertEquals("用户ID：" + CacheUtils.getLoginData().getUserId(), text(about, R.id.tvUserId));

        activity.findViewById(R.id.privacyRelative).performClick();
        ProtocolActivity privacy = Robolectric.buildActivity(ProtocolActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("隐私政策", text(privacy, R.id.toolbar_title));
        WebView webView = privacy.findViewById(R.id.webView);
        // The privacy URL carries the app name, company and customer QQ as query parameters. The
        // JavaScript bridge registered as DuanZiObject must return the same company and QQ.
        assertEquals("https://docs.example/privacy.html?n=手机定位&gs=手机定位科技有限公司&qq=800000000", shadowOf(webView).getLastLoadedUrl());
        ProtocolActivity.JsInterface bridge = (ProtocolActivity.JsInterface) shadowOf(webView).getJavascriptInterface("DuanZiObject");
        assertEquals("手机定位科技有限公司", bridge.getCompanyName());
        assertEquals("800000000", bridge.getKefuQQ());

        activity.findViewById(R.id.protocolRelative).performClick();
        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("用户协议", text(protocol, R.id.toolbar_title));
        // The user-agreement page loads its URL without query parameters.
        assertEquals("https://docs.example/protocol.html", shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
