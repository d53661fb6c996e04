/*
 * Holds the two startup network calls used by the launch screen: device-user setup and credential
 * login. Both run on AppExecutors' network I/O runner, and only login reports back, through an
 * AutoLoginEvent.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.DatabaseUtils;

import de.greenrobot.event.EventBus;

public class LoginApi2 {

    public static void initDeviceUser() {
        AppExecutors.runNetworkIO(() -> {
            // The local database is opened on the background runner before the device-user
            // request, whose response is ignored.
            DatabaseUtils.initDatabase(MyApplication.instance, "phone.db");
            HttpUtils.getInstance().getService(CommonApiService.class).newDeviceUser(new ApplicationDto());
        });
    }

    public static void login2(String account, String pwd) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> resp = HttpUtils.getInstance().getService(CommonApiService.class).login(new RegisterUserDto(account, pwd));
            // On success the login data and credentials are cached before the event is posted, so
            // a subscriber can read them right away. On failure the login data is reset to an
            // empty LoginVO and the stored credentials are left alone.
            if (resp.success()) {
                CacheUtils.setLoginData(resp.getData());
                CacheUtils.setUserNamePassword(account, pwd);
                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(true));
            } else {
                CacheUtils.setLoginData(new LoginVO());
                EventBus.getDefault().post(new AutoLoginEvent().setSuccess(false));
            }
        });
    }
}
