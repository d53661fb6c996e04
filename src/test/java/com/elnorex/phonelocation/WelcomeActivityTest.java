/*
 * Tests what WelcomeActivity does at start. On a first run a FirstRunDialog appears. Agreeing
 * stores IS_FIRST_FREE as true, opens LoginActivity after a delay between 1400 and 1500 simulated
 * ms, copies phone.db and registers one device user. Declining finishes the screen without storing
 * consent. With the flag already set, no dialog appears and the saved credentials decide the next
 * screen: MainActivity if they log in, LoginActivity if they don't.
 */
package com.elnorex.phonelocation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.WelcomeActivity;
import com.elnorex.phonelocation.dialog.FirstRunDialog;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void firstStartAgreeCopiesDatabaseAndOpensLogin() throws Exception {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals("手机定位", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("版本：V1.0.0", ((TextView) activity.findViewById(R.id.tvVersionName)).getText().toString());
        Dialog dialog = AppHost.latestDialog();
        assertTrue(dialog instanceof FirstRunDialog && dialog.isShowing());

        dialog.findViewById(R.id.btConfirm).performClick();
        // The consent flag is written during the click itself, before any looper time passes.
        assertTrue((Boolean) SharePreferenceUtils.get("IS_FIRST_FREE", false));
        // The wait reads the real clock, the looper runs simulated time: a margin for the ticks between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        // At 1400 ms nothing has been started yet. After 100 ms more, at 1500 ms, the login intent
        // is there, which pins the delay between the two.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The database copy and the device registration are polled separately from the looper
        // ticks. deviceUsers, read through reflection, must equal exactly 1, so agreeing registers
        // the device once.
        AppHost.await(() -> new File(activity.getFilesDir(), "phone.db").length() > 0
                && (Integer) ReflectionHelpers.getField(AppHost.server, "deviceUsers") == 1);
    }

    @Test
    public void savedCredentialsLogInAtStart() throws Exception {
        // Setting the flag skips the dialog, so start goes straight to the automatic login.
        AppHost.loginAs("13812345678", "abc123");
        SharePreferenceUtils.put("IS_FIRST_FREE", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // peek leaves the intent queued, so the get below still returns it.
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedAutoLoginOpensLogin() throws Exception {
        AppHost.loginAs("13812345678", "abc123");
        // The account still exists, but the cached password no longer matches it, so the automatic
        // login fails.
        CacheUtils.setUserNamePassword("13812345678", "changed1");
        SharePreferenceUtils.put("IS_FIRST_FREE", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectClosesWithoutConsent() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppHost.latestDialog().findViewById(R.id.btCancel).performClick();
        assertTrue(activity.isFinishing());
        // The read defaults to false, so false here means consent was never stored.
        assertFalse((Boolean) SharePreferenceUtils.get("IS_FIRST_FREE", false));
    }

    @Test
    public void laterStartShowsNoDialog() {
        SharePreferenceUtils.put("IS_FIRST_FREE", true);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Null means this start showed no dialog at all.
        assertNull(AppHost.latestDialog());
    }
}
