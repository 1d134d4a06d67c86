package com.dalvotix.client.myhome;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;

import java.util.LinkedHashMap;

/**
 * The system-message requests of the signed-in user: one page of system notices, and marking a
 * message type as read. Both answer with the server's ApiResponse (isOk, getCode, getData).
 */
class MsgRequest {

    ApiResponse getMessages(int pageSize, int page, RequestParams params) throws AppException {
        LinkedHashMap<String, Object> map = params.toMap();
        map.put("pageindex", page);
        map.put("pagesize", pageSize);
        return ApiClient.requestApi(ApiUrls.BASE_URL + "message/sysnotice", map);
    }

    ApiResponse markAsRead(int msgType, RequestParams params, Context context) throws AppException {
        LinkedHashMap<String, Object> map = params.toMap();
        map.put("type", msgType);
        return ApiClient.requestApi(ApiUrls.BASE_URL + "message/readnotice", map);
    }
}
