/*
 * Runs the friend-related requests in the background through AppExecutors and reports back only by
 * posting to the default EventBus. The requests are: processing a request, listing friends,
 * listing pending requests, sending a request and checking whether someone is not yet a friend.
 * Every method turns a failure with code 900 into a TokenEvent. Several methods post the raw
 * response or page object, so subscribers are matched by that object's type rather than by a
 * dedicated event.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.bean.eventbus.HomeFriendListEvent;
import com.elnorex.phonelocation.bean.eventbus.RequestListEvent;
import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import de.greenrobot.event.EventBus;

public class FriendRequestApi {

    public static void processFriendRequest(ProcessRequestFriendDto processRequestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).processRequest(processRequestFriendDto);
                // Fire-and-forget: the outcome is dropped unless the failure is code 900.
                if (!apiResponse.success() && 900 == apiResponse.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });

    }

    public static void getFriendList(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).friendList(friendListDto);
            if (dataResponse.success()) {
                // Posts the PagedList itself, and an empty PagedList on a failure other than 900.
                // Because EventBus matches on the runtime class, any PagedList subscriber receives
                // it whatever the element type.
                EventBus.getDefault().post(dataResponse.getData());
            } else if (900 == dataResponse.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                EventBus.getDefault().post(new PagedList<UserVO>());
            }
        });

    }

    public static void getFriendListForHome(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).friendList(friendListDto);
            HomeFriendListEvent homeFriendListEvent = new HomeFriendListEvent();
            if (dataResponse.success()) {
                homeFriendListEvent.setSuccess(true);
                // Unlike getFriendList, this wraps only the page content in a HomeFriendListEvent,
                // with a success flag and the server message on failure.
                homeFriendListEvent.setUserlist(dataResponse.getData().getContent());
                EventBus.getDefault().post(homeFriendListEvent);
            } else if (900 == dataResponse.getCode()) {
                EventBus.getDefault().post(new TokenEvent());
            } else {
                homeFriendListEvent.setSuccess(false);
                homeFriendListEvent.setMsg(dataResponse.getMessage());
                EventBus.getDefault().post(homeFriendListEvent);
            }
        });

    }

    public static void requestFriend2(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).requestFriend(requestFriendDto);
                // Both success and failures other than 900 post the same ApiResponse, so
                // subscribers must check success() themselves. checkNotFriend posts the same type,
                // so the event type alone does not show which call produced it.
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else {
                    if (900 == apiResponse.getCode()) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(apiResponse);
                    }
                }
            }
        });

    }

    public static void getRequestList(FriendListDto friendListDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                DataResponse<PagedList<JPushBean>> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).request_list(friendListDto);
                // Success posts the page and code 900 a TokenEvent; other failures post nothing.
                if (dataResponse.success()) {
                    EventBus.getDefault().post(new RequestListEvent(dataResponse.getData()));
                } else if (900 == dataResponse.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                }
            }
        });

    }

    public static void checkNotFriend(RequestFriendDto requestFriendDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).isNotFriend(requestFriendDto);
                // Same posting rules as requestFriend2: the ApiResponse is posted unless the code
                // is 900.
                if (apiResponse.success()) {
                    EventBus.getDefault().post(apiResponse);
                } else {
                    if (900 == apiResponse.getCode()) {
                        EventBus.getDefault().post(new TokenEvent());
                    } else {
                        EventBus.getDefault().post(apiResponse);
                    }
                }
            }
        });

    }

}
