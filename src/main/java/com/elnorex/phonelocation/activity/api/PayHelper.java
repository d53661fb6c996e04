/*
 * Runs the purchase flow: listing the products and paying for one, both on the network pool, with
 * results posted on EventBus. pay stores the activity in the PayDao singleton on the caller's
 * thread, then creates the order on the server and hands its pay info to the provider SDK.
 * Subscribers get a PayEvent whose order number is null when the order could not be created.
 */
package com.elnorex.phonelocation.activity.api;

import android.app.Activity;

import com.elnorex.phonelocation.bean.eventbus.PayEvent;
import com.elnorex.phonelocation.net.PayDao;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.constants.PayTypeEnum;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PayHelper {

    /**
     * Posts the server's products; an empty list when they can't be had.
     */
    public static void loadProducts() {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<List<ProductVO>> response = HttpUtils.getInstance().getService(CommonApiService.class).products(new BaseDto());
            // A failed request and an empty catalogue both arrive as an empty list, so subscribers
            // cannot tell them apart.
            EventBus.getDefault().post(response.success() && response.getData() != null ? response.getData() : new ArrayList<ProductVO>());
        });
    }

    /**
     * Orders the product from the server, then pays it through PayDao; posts the outcome as a
     * PayEvent that carries the order number to poll.
     */
    public static void pay(Activity activity, ProductVO product, PayTypeEnum payType, String contactPhone) {
        // Set before the worker starts, because PayDao.pay reads the activity from the worker and
        // answers with a cancel message when none is set.
        PayDao.getInstance().setActivity(activity);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<OrderVO> response = HttpUtils.getInstance().getService(CommonApiService.class)
                    .createOrder(new CreateOrderDto(product.getId(), payType.name(), contactPhone));
            if (!response.success()) {
                EventBus.getDefault().post(new PayEvent(false, null, response.getMessage()));
                return;
            }
            // Blocks the worker: for Alipay it waits until the payment screen closes, and for
            // WeChat it returns once the request is sent. A non-null result is the reason shown to
            // the user.
            String error = PayDao.getInstance().pay(payType, response.getData().getPayInfo());
            // The order number travels with both outcomes, so even after a provider failure the
            // order created on the server can still be checked with orderStatus.
            EventBus.getDefault().post(new PayEvent(error == null, response.getData().getOrderNo(), error));
        });
    }
}
