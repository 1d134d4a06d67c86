/*
 * Sends private-letter and notice requests through one lazily created shared instance: notice
 * pages, letter pages and deletion of a conversation with one user. Each method builds a path
 * under ApiUrls.apiBaseUrl, puts string parameters into an insertion-ordered map and passes them
 * to HttpRequestHelper.request with the listener. The url argument is forwarded as the request
 * tag.
 */
package com.dalvotix.client.myhome.message.request;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.net.URLDecoder;
import java.util.LinkedHashMap;

/**
 * Description: 私信页面涉及接口请求管理类，包装
 */

public class LetterApi {

    private LetterApi(){

    }
    //静态内部类的单例模式
    private static class LetterApiHolder{
        /**
         * The JVM initializes this holder once, on the first getInstance call, so every caller
         * shares the same instance.
         */
        static final LetterApi instance = new LetterApi();
    }
    public static LetterApi getInstance(){
        return LetterApiHolder.instance;
    }


    /**
     * 获取提醒消息数据
     */
    public void getNotices(int page, final int requestId, String url, JsonResponseListener2 listener) {
        String mUrl = ApiUrls.apiBaseUrl + "message/listnotices";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page", page + "");
        map.put("fields", "ID,NN,I");
        // Notice pages send apiVersion 1, while getLetters sends no apiVersion.
        map.put("apiVersion", "1");
        HttpRequestHelper.request(listener, mUrl,
                map, requestId, url);
    }


    /**
     * 获取私信消息数据
     */
    public void getLetters(int page, final int requestId, String url, JsonResponseListener2 listener) {
        String mUrl = ApiUrls.apiBaseUrl + "message/listletter1";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("page", page + "");
        // The page is sent as a decimal string, so 2 becomes "2".
        map.put("fields", "ID,NN,I");
        HttpRequestHelper.request(listener, mUrl, map, requestId, url);
    }

    /**
     * 删除某个私信内容
     */
    public void deleteLetter(String sign, String relationuserid, int requestId, String url, JsonResponseListener2 listener) {
        String mUrl = ApiUrls.apiBaseUrl + "message/deleteLetter";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        // The sign is URL-decoded before sending, so "%2B" becomes "+" and a bare '+' becomes a
        // space.
        map.put("sign", URLDecoder.decode(sign));
        // relationuserid is passed as given, without decoding.
        map.put("relationuserid", relationuserid);
        HttpRequestHelper.request(listener, mUrl, map, requestId, url);
    }


}
