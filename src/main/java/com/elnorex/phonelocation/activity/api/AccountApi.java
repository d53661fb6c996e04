/*
 * Wraps the account endpoints: registration, registration with an SMS code, self-deletion, config
 * fetch and SMS-code sending. Each method does its request on AppExecutors' network I/O runner and
 * returns at once. Results reach the caller only as events posted on the default EventBus.
 * Register, SMS-code register and config fetch turn server code 900 into a TokenEvent instead of
 * their normal event; deletion and SMS sending have no such branch.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.bean.eventbus.DeleteUserEvent;
import com.elnorex.phonelocation.bean.eventbus.SendSMSEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.ResponseHeadBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.util.ConfigKeys;

import de.greenrobot.event.EventBus;

import java.util.Map;

public class AccountApi {

    /**
     * Success posts a RegisterResponseBean whose result code is "0". A failure other than 900
     * posts one carrying only the server message, with no result code set, so subscribers can tell
     * the two apart by the code.
     */
    public static void register2(String userPhone, String password) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .register(new RegisterUserDto(userPhone, password));
            if (response.success()) {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean().setResultCode("0")));
            } else {
                if (900 == response.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean().setResultMsg(response.getMessage())));
                }
            }
        });

    }

    public static void registerBySmsCode2(String userPhone, String password, String smsCode) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .registerBySmsCode(new RegisterBySmsCodeDto(userPhone, password, userPhone, smsCode));
            if (response.success()) {
                EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean().setResultCode("0")));
            } else {
                if (900 == response.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new RegisterResponseBean().setHead(new ResponseHeadBean().setResultMsg(response.getMessage())));
                }
            }
        });
    }

    public static void deleteUserBySelf2(DeleteUserBySelfDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(dto);
            // A null response becomes a failed DeleteUserEvent with a fixed retry message.
            // Otherwise the event carries the server's success flag and message, even for code
            // 900.
            if (response != null) {
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(response.success()).setMsg(response.getMessage()));
            } else {
                EventBus.getDefault().post(new DeleteUserEvent().setSuccess(false).setMsg("网络请求失败，请重试！"));
            }
        });
    }

    public static void fetchConfigs() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<Map<String, String>> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).configs(new BaseDto());
            if (dataResponse.success() && dataResponse.getData() != null) {
                // Only the exact string "true" enables verification; a missing key or any other
                // value yields false.
                String status = dataResponse.getData().get(ConfigKeys.NEED_VERIFICATION_CODE);
                EventBus.getDefault().post(new ConfigEvent().setNeedVerificationCode("true".equals(status)));
            } else {
                if (900 == dataResponse.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    // A failure other than 900 posts a default ConfigEvent, so listeners still get
                    // an answer.
                    EventBus.getDefault().post(new ConfigEvent());
                }
            }
        });
    }

    public static void sendSmsCode2(SendSmsCodeDto dto) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).sendSmsCode(dto);
            // Same pattern as deletion: a null response gives a failed SendSMSEvent with a fixed
            // message, otherwise the server's flag and message are passed on.
            if (apiResponse != null) {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(apiResponse.success()).setMsg(apiResponse.getMessage()));
            } else {
                EventBus.getDefault().post(new SendSMSEvent().setSuccess(false).setMsg("连接失败，请重试！"));
            }
        });
    }
}
