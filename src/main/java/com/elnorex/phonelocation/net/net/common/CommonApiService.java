/*
 * Describes every server call as a method: HttpUtils turns the method name into the URL path and
 * the single parameter into the JSON body. Renaming a method therefore changes the endpoint it
 * hits; request_list keeps its underscore because that is the path. ApiResponse methods carry only
 * code and message, while DataResponse<T> adds a payload whose generic type tells Gson what to
 * build. BaseDto is the body where a call needs only the token header.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.bean.JPushBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.BaseDto;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AddLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.ApplicationDto;
import com.elnorex.phonelocation.net.net.common.dto.AskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.CreateOrderDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsCityFreeDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.LastLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.OrderStatusDto;
import com.elnorex.phonelocation.net.net.common.dto.ProcessRequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.QueryLocationHistoryDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterBySmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.RegisterUserDto;
import com.elnorex.phonelocation.net.net.common.dto.ReplyAskForFriendLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.RequestFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.SendSmsCodeDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationHistory;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.OrderVO;
import com.elnorex.phonelocation.net.net.common.vo.ProductVO;
import com.elnorex.phonelocation.net.net.common.vo.UserFeatureVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.List;
import java.util.Map;

/**
 * The app's server; HttpUtils makes a synchronous client of it (call it off the main thread).
 */
public interface CommonApiService {
    ApiResponse register(RegisterUserDto dto);

    ApiResponse registerBySmsCode(RegisterBySmsCodeDto dto);

    ApiResponse deleteUserBySelf(DeleteUserBySelfDto dto);

    /**
     * The payload is a flat map of string keys to string values, whatever the settings mean.
     */
    DataResponse<Map<String, String>> configs(BaseDto dto);

    ApiResponse sendSmsCode(SendSmsCodeDto dto);

    ApiResponse processRequest(ProcessRequestFriendDto dto);

    DataResponse<PagedList<UserVO>> friendList(FriendListDto dto);

    ApiResponse requestFriend(RequestFriendDto dto);

    /**
     * Takes the same request body as friendList, but the page holds JPushBean friend requests
     * instead of users.
     */
    DataResponse<PagedList<JPushBean>> request_list(FriendListDto dto);

    ApiResponse isNotFriend(RequestFriendDto dto);

    ApiResponse addLocation(AddLocationDto dto);

    DataResponse<LocationHistory> lastLocation(LastLocationDto dto);

    ApiResponse updateLocationTime(LastLocationDto dto);

    ApiResponse askForFriendLocation(AskForFriendLocationDto dto);

    ApiResponse replyAskForFriendLocation(ReplyAskForFriendLocationDto dto);

    DataResponse<PagedList<LocationHistory>> history(QueryLocationHistoryDto dto);

    ApiResponse newDeviceUser(ApplicationDto dto);

    /**
     * Reuses RegisterUserDto for the account and password; LoginApi caches the returned LoginVO,
     * whose token then goes in the header of every later call.
     */
    DataResponse<LoginVO> login(RegisterUserDto dto);

    /**
     * Takes the order number that PayEvent carries after a payment attempt.
     */
    DataResponse<OrderVO> orderStatus(OrderStatusDto dto);

    /**
     * Returns the same UserFeatureVO type that CacheUtils.canUse checks in the cached login data.
     */
    DataResponse<List<UserFeatureVO>> userFeatures(BaseDto dto);

    /**
     * The payload is a boxed Boolean and is null on any failure, so unboxing it without checking
     * success() throws.
     */
    DataResponse<Boolean> isUserLocationShared(IsUserLocationSharedDto dto);

    DataResponse<Boolean> isCityFree(IsCityFreeDto dto);

    ApiResponse setShareMyLocation(SetSharingLocationDto dto);

    /**
     * Sent with an empty BaseDto body; PayHelper turns a failed answer into an empty list.
     */
    DataResponse<List<ProductVO>> products(BaseDto dto);

    /**
     * The body holds the product id, the pay type's enum name and a contact phone; the OrderVO
     * returns the pay info for PayDao and the order number.
     */
    DataResponse<OrderVO> createOrder(CreateOrderDto dto);
}
