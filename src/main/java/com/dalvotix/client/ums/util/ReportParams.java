/*
 * Builds ordered string maps of parameters for log reporting. buildContentParams puts five content
 * fields first and then passes the map to addCommonParams. addCommonParams appends user, device,
 * network and channel fields, then fills p0 to p4 with empty strings where they are absent.
 * LinkedHashMap keeps the keys in insertion order. sanitizeContentId and stripLastSegment are
 * standalone string helpers, and codeToString maps codes 101 to 106 onto "0" to "5".
 */
package com.dalvotix.client.ums.util;

import android.content.Context;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 日志上报工具类
 */
public class ReportParams {
    
    /**
     * 判断字符串中是否存在占位符, 若存在就替换掉占位符
     *
     * @param contentId contentid
     * @return String
     */
    public static String sanitizeContentId(final String contentId) {
        // Removes every '&' and turns every '|' into '$', so "a&b|c" becomes "ab$c". Null or empty
        // input yields an empty string, never null.
        if(!TextUtils.isEmpty(contentId)) {
            return contentId.replace("&", "").replace("|", "$");
        }
        
        return "";
    }
    
    /**
     * 截掉最后一个 | 后面的内容
     */
    public static String stripLastSegment(final String input) {
        // The last '|' must sit above index 0. A string with no '|', or whose only '|' is at index
        // 0, gives an empty string. For example, "a|b|c" gives "a|b".
        if(!TextUtils.isEmpty(input) && input.lastIndexOf("|") > 0) {
            return input.substring(0, input.lastIndexOf("|"));
        }
        return "";
    }
    
    /**
     * The content fields are put first so they lead the iteration order. The common fields are
     * appended after them, and none of their keys overlap.
     */
    public static Map<String, String> buildContentParams(String contentid, String content_owerid, String content_type, String content_abstract, String operation) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("contentid", contentid);
        params.put("content_owerid", content_owerid);
        params.put("content_type", content_type);
        params.put("content_abstract", content_abstract);
        params.put("operation", operation);
        addCommonParams(params);
        return params;
    }
    
    /**
     * 这里可以添加每次上报都必须携带的参数
     */
    public static Map<String, String> addCommonParams(Map<String, String> params) {
        // A null argument is replaced by a new map, so callers must use the returned map rather
        // than their argument.
        if(params == null) {
            params = new LinkedHashMap<>();
        }
        // The user id is read once and used twice: for ws_userid, and for state, which is "1" only
        // when the id is positive.
        int uid = UserApi.getUserId();
        int nt = NetworkUtils.getNetworkType(MyApplication.getContext());
        String tmr = com.zaltatro.android.qmethod.pandoraex.c.e.c();
        
        // ws_userid
        params.put("ws_userid", String.valueOf(uid));
        // model
        params.put("model", TextUtils.isEmpty(tmr) ? "" : ReportParams.sanitizeContentId(tmr));
        // ua
        params.put("ua", "5singAndroid/Client");
        // net_type
        String netType;
        // Network type codes map as 1 to wifi, 4 to 4G, 3 to 3G and 2 to 2G. Any other code,
        // including failures, gives an empty string.
        if(nt == 1)
            netType = "wifi";
        else if(nt == 4)
            netType = "4G";
        else if(nt == 3)
            netType = "3G";
        else if(nt == 2)
            netType = "2G";
        else
            netType = "";
        params.put("net_type", netType);
        // mnc
        params.put("mnc", getNetworkCode(MyApplication.getContext()));
        // ip
        String realIpAddress = "";
        params.put("ip", realIpAddress);
        // cookid_id
        params.put("cookid_id", "");
        // chl
        params.put("chl", ToolUtils.getChannelName());
        // state
        params.put("state", uid > 0 ? "1" : "0");
        
        // 添加默认字段
        addDefaultParams(params);
        
        return params;
    }
    
    /**
     * Each key is added only when missing, so a p0 to p4 value the caller put beforehand survives.
     * It runs last so it sees every key already set.
     */
    private static void addDefaultParams(Map<String, String> params) {
        if(!params.containsKey("p0")) {
            params.put("p0", "");
        }
        if(!params.containsKey("p1")) {
            params.put("p1", "");
        }
        if(!params.containsKey("p2")) {
            params.put("p2", "");
        }
        if(!params.containsKey("p3")) {
            params.put("p3", "");
        }
        if(!params.containsKey("p4")) {
            params.put("p4", "");
        }
    }
    
    
    /**
     * Codes 101 through 106 become "0" through "5", that is the code minus 101. For example, 103
     * gives "2". Any other code gives an empty string.
     */
    public static String codeToString(int code) {
        switch(code) {
            case 101:
                return "0";
            case 102:
                return "1";
            case 103:
                return "2";
            case 104:
                return "3";
            case 105:
                return "4";
            case 106:
                return "5";
            default:
                return "";
        }
    }
    
    private static String getNetworkCode(Context context) {
        return "";
    }
}
