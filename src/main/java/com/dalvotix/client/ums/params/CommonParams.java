/*
 * Builds the flat string maps sent as data-collection events: buildContentParams fills the content
 * keys and then hands the map to addCommonParams, which adds user, device, network and channel
 * fields and pads the p0 to p4 slots via fillDefaultParams. Both use LinkedHashMap, so keys keep
 * the order they were put in. escapeParam, stripLastSegment and mapCodeToString are standalone
 * string helpers for callers that prepare values.
 */
package com.dalvotix.client.ums.params;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.ToolUtils;
import com.zaltatro.common.filemanager.downloadengine.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 构建数据采集公共参数
 */
public class CommonParams {

    /**
     * 去除非法字符
     */
    public static String escapeParam(String str) {
        // Null and empty input both give "". Otherwise every "&" is dropped and every "|" becomes
        // "$", so "a&b|c" becomes "ab$c".
        if (!TextUtils.isEmpty(str)) {
            return str.replace("&", "").replace("|", "$");
        } else {
            return "";
        }
    }

    /**
     * 截取最后一个 "|" 之前的内容，没有时返回空串
     */
    public static String stripLastSegment(String str) {
        // The test is "> 0", not ">= 0", so a "|" at index 0 counts as absent: "a|b|c" gives
        // "a|b", but "|x" gives "".
        if (!TextUtils.isEmpty(str) && (str.lastIndexOf("|") > 0)) {
            return str.substring(0, str.lastIndexOf("|"));
        } else {
            return "";
        }
    }
    /**
     * 将状态码映射成上报时的内容
     */
    public static String mapCodeToString(int code) {
        // Only codes 101 to 106 are mapped, to "0" to "5" in the same order, so 103 gives "2". Any
        // other code gives "".
        switch (code) {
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

    /**
     * 构造 content 参数
     * @param contentId 内容ID
     * @param contentOwnerId 内容作者ID
     * @param contentType 资源类型
     * @param contentAbstract 内容摘要
     * @param operation 操作类型
     */
    public static Map<String, String> buildContentParams(String contentId,
                                                         String contentOwnerId,
                                                         String contentType,
                                                         String contentAbstract,
                                                         String operation) {
        Map<String, String> contents = new LinkedHashMap<>();
        contents.put("contentid", contentId);
        contents.put("content_owerid", contentOwnerId);
        contents.put("content_type", contentType);
        contents.put("content_abstract", contentAbstract);
        contents.put("operation", operation);
        // Common keys are added after the content keys, so a clashing common key such as "state"
        // would overwrite what the caller passed.
        addCommonParams(contents);
        return contents;
    }


    /**
     * 传递的公参：
     Ws_userid:用户的用户id
     Model:机型
     UA:客户端名称
     Net_type:网络类型
     Mnc:网络MNC
     Ip:当前机器的ip
     Chl:渠道
     State: 用户登录状态，0代表未登录，1代表已登录
     */
    public static Map<String, String> addCommonParams(Map<String,String> params) {
        // A null map is replaced by a new one, which is returned. Callers that pass null must use
        // the return value.
        if (params == null) {
            params = new LinkedHashMap<>();
        }
        Context appContext = MyApplication.getContext();
        int userId = UserApi.getUserId();// 用户ID
        int networkStatus = NetworkUtils.getNetworkType(MyApplication.getContext());//网络类型
        int netType = networkStatus;
        // Type 1 gives "wifi", 4 gives "4G", 3 gives "3G", 2 gives "2G", and any other value gives
        // "", so an unknown or absent network is sent as an empty string.
        String network = (netType == 1) ? "wifi"
                : (netType == 4) ? "4G"
                : (netType == 3) ? "3G"
                : (netType == 2) ? "2G"
                : "";
        String model = Build.MODEL;//机型
        // The model name is sent with its illegal characters removed by escapeParam.
        model = TextUtils.isEmpty(model) ? "" : escapeParam(model);
        String cd = getMnc(appContext); //网络MNC
        String ip = ToolUtils.getIp(appContext); //当前手机IP
        String chl = ToolUtils.getChannelName();
        // Login state comes only from the id: 0 or a negative id gives "0", and any positive id
        // gives "1".
        String state = (userId > 0) ? "1" : "0";

        // These keys are always overwritten, whatever the caller already put. "mnc" and
        // "cookid_id" are always sent as empty strings.
        params.put("ws_userid", String.valueOf(userId));
        params.put("model", model);
        params.put("ua", "5singAndroid/Client");
        params.put("net_type", network);
        params.put("mnc", cd);
        params.put("ip", ip);
        params.put("cookid_id", "");
        params.put("chl", chl);
        params.put("state", state);

        fillDefaultParams(params);
        return params;
    }

    /**
     * Each p slot is only added when absent, so values the caller set for p0 to p4 survive, and
     * every event carries all five keys.
     */
    private static void fillDefaultParams(Map<String, String> params) {
        if (!params.containsKey("p0")) {
            params.put("p0", "");
        }
        if (!params.containsKey("p1")) {
            params.put("p1", "");
        }
        if (!params.containsKey("p2")) {
            params.put("p2", "");
        }
        if (!params.containsKey("p3")) {
            params.put("p3", "");
        }
        if (!params.containsKey("p4")) {
            params.put("p4", "");
        }
    }

    /**
     * 网络MNC，当前不采集，始终返回空串
     */
    @SuppressLint("MissingPermission")
    private static String getMnc(Context context) {
        return "";
    }
}
