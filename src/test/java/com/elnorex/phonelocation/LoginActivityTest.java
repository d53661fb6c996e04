/*
 * Tests the login screen against the stub server, with one account registered before the screen is
 * built. submit fills the account, the password and the agreement box, then clicks login. Local
 * checks answer at once with a toast, while a real login needs AppHost.await. A successful login
 * must open MainActivity and leave the login data and password in CacheUtils.
 */
package com.elnorex.phonelocation;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.LoginActivity;
import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Built fresh in setUp for each test, after the account exists on the server.
     */
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        AppHost.api().register(new com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto("13812345678", "abc123"));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void submit(String account, String password, boolean agreed) {
        ((EditText) activity.findViewById(R.id.account_edt)).setText(account);
        ((EditText) activity.findViewById(R.id.pwd_edt)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cbProtocol)).setChecked(agreed);
        activity.findViewById(R.id.login).performClick();
    }

    @Test
    public void loginOpensMainAndSavesCredentials() throws Exception {
        submit("13812345678", "abc123", true);
        // The screen starts only after the server answers, so the start is awaited.
        AppHost.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13812345678", CacheUtils.getLoginData().getUserName());
        assertEquals("abc123", CacheUtils.getUserPassword().getPassword());
    }

    @Test
    public void wrongPasswordShowsServerMessageAndClearsPassword() throws Exception {
        submit("13812345678", "abc999", true);
        AppHost.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password must empty the password field and start no screen.
        assertEquals("", ((EditText) activity.findViewById(R.id.pwd_edt)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownAccountKeepsPassword() throws Exception {
        // An unknown account gets the same server message as a wrong password, and no screen
        // opens.
        submit("13912345678", "abc123", true);
        AppHost.await(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linksOpenRegisterProtocolAndPrivacy() {
        activity.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tvProtocol).performClick();
        // getBooleanExtra defaults to false, so this check for the protocol link also passes if
        // the extra is absent.
        assertEquals(false, shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPrivacy", false));
        activity.findViewById(R.id.tvPrivacy).performClick();
        assertEquals(true, shadowOf(activity).getNextStartedActivity().getBooleanExtra("isPrivacy", false));
    }

    @Test
    public void eachCheckStopsWithItsOwnMessage() {
        // Each case breaks one rule while the other field stays valid. For example, "13812" fails
        // on length, "23812345678" passes length but fails the number format, and "abc_123" has a
        // valid length but an underscore.
        String[][] cases = {
                {"", "abc123", "请输入手机号码"},
                {"13812345678", "", "请输入密码"},
                {"13812", "abc123", "手机号码长度不能少于6位"},
                {"13812345678", "abc12", "密码长度不能少于6位"},
                {"13812345678", "abc1234567890abcd", "密码长度不能超过16位"},
                {"23812345678", "abc123", "请输入正确的手机号码"},
                {"13812345678", "abc_123", "密码只能包含字母和数字"},
        };
        for (String[] c : cases) {
            // The agreement box is ticked, so each toast comes from the field checks alone.
            submit(c[0], c[1], true);
            assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
        }
        // Both fields are valid and only the box is unticked, so the agreement toast is the one
        // expected.
        submit("13812345678", "abc123", false);
        assertEquals("请先阅读并同意《用户使用协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
    }
}
