/*
 * Robolectric tests of the registration screen against AppHost's server. NEED_VERIFICATION_CODE
 * decides whether the SMS code row is shown and required. open() starts the server and waits until
 * no dialog is showing. fill() sets the phone and both password fields, and agreeAndRegister()
 * handles the agreement dialog raised by the first submit. Results are checked by exact toast text
 * and whether the screen is finishing.
 */
package com.elnorex.phonelocation;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.RegisterActivity;
import com.elnorex.phonelocation.dialog.AgreementDialog;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    private RegisterActivity activity;

    private RegisterActivity open(boolean needCode) throws Exception {
        AppHost.start(Collections.singletonMap("NEED_VERIFICATION_CODE", String.valueOf(needCode)));
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Waits until no startup dialog is showing, so later dialog checks see only dialogs raised
        // by the test's own clicks.
        AppHost.await(() -> AppHost.latestDialog() == null || !AppHost.latestDialog().isShowing());
        return activity;
    }

    private void fill(String phone, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd_edt)).setText(password);
        ((EditText) activity.findViewById(R.id.con_edt)).setText(confirm);
    }

    /** Submits, agrees to the agreement dialog, ticks the box and submits again. */
    private void agreeAndRegister() {
        activity.findViewById(R.id.register).performClick();
        // The first submit with the box unticked raises the agreement dialog, not a toast.
        assertTrue(AppHost.latestDialog() instanceof AgreementDialog);
        AppHost.latestDialog().findViewById(R.id.btConfirm).performClick();
        ((CheckBox) activity.findViewById(R.id.cbProtocol)).setChecked(true);
        activity.findViewById(R.id.register).performClick();
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llVerificationCode).getVisibility());
        fill("13812345678", "abc123", "abc123");
        TextView send = activity.findViewById(R.id.tvSend);
        send.performClick();
        // The send button is disabled at once; the countdown text appears only later.
        assertFalse(send.isEnabled());
        AppHost.await(() -> send.getText().toString().endsWith("秒后重发"));
        ((EditText) activity.findViewById(R.id.etVerification)).setText(AppHost.server.smsCode("13812345678"));
        agreeAndRegister();
        AppHost.await(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast()));
        // A successful registration finishes the screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerWithoutCodeThenTakenNumberShowsServerMessage() throws Exception {
        open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.llVerificationCode).getVisibility());
        fill("13912345678", "abc123", "abc123");
        agreeAndRegister();
        AppHost.await(() -> "注册成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Logging in with the new credentials proves the account exists even though no code was
        // sent.
        assertTrue(AppHost.api().login(new RegisterUserDto("13912345678", "abc123")).success());

        // A second screen with the same number is rejected by the server; its message is shown as
        // a toast and the screen stays open.
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fill("13912345678", "abc123", "abc123");
        agreeAndRegister();
        AppHost.await(() -> "该手机号码已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void wrongSmsCodeShowsServerMessage() throws Exception {
        open(true);
        fill("13812345678", "abc123", "abc123");
        activity.findViewById(R.id.tvSend).performClick();
        AppHost.await(() -> AppHost.server.smsCode("13812345678") != null);
        // Picks a four-digit value that is sure to differ from the real code.
        String wrong = AppHost.server.smsCode("13812345678").equals("0000") ? "1111" : "0000";
        ((EditText) activity.findViewById(R.id.etVerification)).setText(wrong);
        agreeAndRegister();
        AppHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachCheckStopsWithItsOwnMessage() throws Exception {
        open(true);
        // Each row passes every check listed before it and fails one. For example, a 3-digit code
        // fails as wrong before the server is called, "abc12" has 5 characters and is too short,
        // 17 characters is too long, and a 10-digit phone fails only after all the length checks.
        // A too-long confirmation gives the same message as a too-long password.
        String[][] cases = {
                {"", "", "abc123", "abc123", "请输入手机号码"},
                {"13812345678", "", "abc123", "abc123", "请输入验证码"},
                {"13812345678", "123", "abc123", "abc123", "验证码错误"},
                {"13812345678", "1234", "", "abc123", "请输入密码"},
                {"13812345678", "1234", "abc123", "", "请输入确认密码"},
                {"13812345678", "1234", "abc12", "abc123", "密码长度不能少于6位"},
                {"13812345678", "1234", "abc1234567890abcd", "abc123", "密码长度不能超过16位"},
                {"13812345678", "1234", "abc123", "abc12", "确认密码长度不能少于6位"},
                {"13812345678", "1234", "abc123", "abc1234567890abcd", "密码长度不能超过16位"},
                {"1381234567", "1234", "abc123", "abc123", "请输入正确的手机号码"},
                {"13812345678", "1234", "abc_123", "abc123", "密码只能包含字母和数字"},
                {"13812345678", "1234", "abc123", "abc_123", "确认密码只能包含字母和数字"},
                {"13812345678", "1234", "abc123", "abc124", "两次输入的密码不一致"},
        };
        for (String[] c : cases) {
            ((EditText) activity.findViewById(R.id.etVerification)).setText(c[1]);
            fill(c[0], c[2], c[3]);
            activity.findViewById(R.id.register).performClick();
            assertEquals(String.join("/", c), c[4], ShadowToast.getTextOfLatestToast());
        }
        fill("13812345678", "abc123", "abc123");
        agreeAndRegister();
        ((CheckBox) activity.findViewById(R.id.cbProtocol)).setChecked(false);
        activity.findViewById(R.id.register).performClick();
        assertEquals("请先阅读并同意《用户使用协议》和《隐私政策》", ShadowToast.getTextOfLatestToast());
    }
}
