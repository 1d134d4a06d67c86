/*
 * Builds the activity-list requests under SUBJECT_BASE_URL and hands them to RequestSender,
 * passing the caller's listener, request code and tag through unchanged. One shared instance is
 * created lazily by a static holder class and reached through getInstance. All three request
 * methods call the same "subject/api/activity/getList" path. They differ only in their query:
 * plain paging, paging limited to status 2, or paging with a cache flag sent through
 * RequestSender.getCached together with a separate cache callback.
 */
package com.dalvotix.client.active.api;

import com.dalvotix.client.AppConfig;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.RequestSender;

import java.util.LinkedHashMap;

/**
 * 活动相关接口
 *
 */
public class ActiveApi {
    /**
     * Private so that getInstance is the only way to obtain the object.
     */
    private ActiveApi(){}

    public static ActiveApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder only on the first getInstance call, so INSTANCE is built
     * once and lazily, without explicit locking.
     */
    private static class InstanceHolder{
        static final ActiveApi INSTANCE = new ActiveApi();
    }

    /**
     * 获取活动列表API
     * @param listener    请求监听
     * @param page        分页页码
     * @param pageSize    每页数目
     * @param tag         请求标识
     */
    public void requestActives(JsonResponseListener listener,
                               int requestCode,
                               int page,
                               int pageSize,
                               String tag){
        String url = AppConfig.SUBJECT_BASE_URL + "subject/api/activity/getList";
        // LinkedHashMap keeps the parameters in insertion order, page before pageSize.
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        map.put("pageSize",String.valueOf(pageSize));
        RequestSender.get(listener, url,map, requestCode, tag);
    }

    /**
     * 获取status为2的活动列表
     */
    public void requestOpenActives(JsonResponseListener listener,
                               int requestCode,
                               int page,
                               int pageSize,
                               String tag){
        String url = AppConfig.SUBJECT_BASE_URL + "subject/api/activity/getList";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        map.put("pageSize",String.valueOf(pageSize));
        // The status filter is sent as the string "2", so only activities with that status are
        // requested.
        map.put("status",String.valueOf(2));
        RequestSender.get(listener, url,map, requestCode, tag);

    }

    /**
     * 获取活动列表（带缓存）
     */
    public void requestCachedActives(JsonResponseListener listener,
                                     JsonResultCallback cacheMgrCallback,
                                     int requestCode,
                                     int page,
                                     int pageSize,
                                     String tag){
        String url = AppConfig.SUBJECT_BASE_URL + "subject/api/activity/getList";
        LinkedHashMap<String,String> map = new LinkedHashMap<>();
        map.put("page",String.valueOf(page));
        map.put("pageSize",String.valueOf(pageSize));
        // The flag is sent as the string "true"; getCached also receives cacheMgrCallback, which
        // the plain get call in the other methods does not take.
        map.put("cache",String.valueOf(true));
        RequestSender.getCached(listener,cacheMgrCallback, url,map, requestCode, tag);
    }
}
