/*
 * Logs in on a network thread and reports back through EventBus instead of a return value, so a
 * caller subscribes to LoginResponseBean before calling login. On success the server's login data
 * is cached before the credentials, and the head carries code "0". On failure it carries the
 * server's numeric code as a string, with its message.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Login from LoginActivity: caches the login data and credentials as LoginApi2.login2 does, and
 * answers with a LoginResponseBean (head "0" on success, else the server's message).
 */
public class LoginApi {

    public static void login(String account, String pwd) {
        AppExecutors.runNetworkIO(() -> {
            // A blocking call that runs here on the network pool; a network failure comes back as
            // code -1 instead of an exception.
            DataResponse<LoginVO> resp = HttpUtils.getInstance().getService(CommonApiService.class).login(new RegisterUserDto(account, pwd));
            ResponseHeadBean head = new ResponseHeadBean();
            if (resp.success()) {
                // Cached before the event is posted, so a subscriber that reads
                // CacheUtils.getLoginData() on the event already sees the new token and features.
                CacheUtils.setLoginData(resp.getData());
                CacheUtils.setUserNamePassword(account, pwd);
                head.setResultCode("0");
            } else {
                // For example, a network failure gives result code "-1" with HttpUtils' retry
                // message.
                head.setResultCode(String.valueOf(resp.getCode())).setResultMsg(resp.getMessage());
            }
            EventBus.getDefault().post(new LoginResponseBean().setHead(head));
        });
    }
}
