/*
 * Fetches a page of location history in the background and posts the page's content list to the
 * default EventBus.
 */
package com.elnorex.phonelocation.activity.api;

import com.elnorex.phonelocation.bean.eventbus.TokenEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class LocationHistoryApi {

    public static void queryLocationHistory(QueryLocationHistoryDto queryLocationHistoryDto) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // On success the page data is assumed non-null before getContent is called; code
                // 900 posts a TokenEvent instead of a list.
                DataResponse<PagedList<LocationHistory>> dataResponse = HttpUtils.getInstance().getService(CommonApiService.class).history(queryLocationHistoryDto);
                if (dataResponse.success()) {
                    // Success posts the content list and failure an empty list, so a subscriber
                    // for the list type always gets an answer.
                    EventBus.getDefault().post(dataResponse.getData().getContent());
                } else if (900 == dataResponse.getCode()) {
                    EventBus.getDefault().post(new TokenEvent());
                } else {
                    EventBus.getDefault().post(new ArrayList<LocationHistory>());
                }
            }
        });

    }

}
