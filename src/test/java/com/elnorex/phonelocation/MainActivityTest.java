package com.elnorex.phonelocation;

import android.Manifest;
import android.widget.EditText;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @Test
    public void staleTokenToastsLoginExpired() throws Exception {
        AppHost.loginAs("13812345678", "abc123");
        LoginVO loginVO = CacheUtils.getLoginData();
        ReflectionHelpers.setField(loginVO, "token", "forged");
        CacheUtils.setLoginData(loginVO);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.etPhone)).setText("13912345678");
        activity.findViewById(R.id.btLocation).performClick();
        AppHost.await(() -> "登录失效，请退出重新登录！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
