/*
 * Sends location-related requests on AppExecutors' network I/O runner: uploading a position,
 * reading a friend's latest position, refreshing a location time, asking a friend for their
 * location and answering such a request. Results that matter to the UI come back as EventBus
 * posts. Code 900 becomes a TokenEvent everywhere except updateLocationTime2, which ignores its
 * result.
 */
package com.elnorex.phonelocation.activity.api;

import android.util.Log;

import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

public class LocationApi {

    public static void addLocation2(AddLocationDto addLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).addLocation(addLocationDto);
                // An upload's outcome is only logged; no event is posted unless the code is 900.
                if (apiResponse.success()) {
                    Log.d("addLocation", "addLocation = " + apiResponse.success());
                } else if (apiResponse.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    Log.d("addLocation", "addLocation = " + apiResponse.success());
                }
            }
        });

    }

    public static void queryLastLocation(LastLocationDto lastLocationDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // 请求接口，获取最新位置信息
                DataResponse<LocationHistory> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).lastLocation(lastLocationDto);
                if (dataResponse.success()) {
                    // Subscribers receive a LocationHistory either way: the server's object on
                    // success, or a blank one on a failure other than 900.
                    EventBus.getDefault().post(dataResponse.getData());
                } else if (dataResponse.getCode() == 900) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new LocationHistory());
                }
            }
        });

    }

    public static void updateLocationTime2(LastLocationDto dto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // The response is read and discarded, so no event is posted in any case.
                HttpUtils.getInstance().getService(CommonApiService.class).updateLocationTime(dto).success();
            }
        });

    }

    public static void askForFriendLocation2(String targetAccount, int appId) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).askForFriendLocation(new AskForFriendLocationDto(targetAccount, appId));
            RequestLocationEvent requestLocationEvent = new RequestLocationEvent();
            // Every result other than 900, including success, is posted as a RequestLocationEvent
            // with the raw code and message, and the subscriber decides from the code.
            requestLocationEvent.setCode(apiResponse.getCode());
            requestLocationEvent.setMessage(apiResponse.getMessage());
            if (apiResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(requestLocationEvent);
            }
        });
    }

    public static void replyAskForFriendLocation2(String targetAccount, int appId, boolean result) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class)
                    .replyAskForFriendLocation(new ReplyAskForFriendLocationDto(targetAccount, appId, result));
            // Only code 900 produces an event; any other reply is dropped.
            if (apiResponse.getCode() == 900) {
                EventBus.getDefault().post(new TokenEvent());
            }
        });
    }
}
