/*
 * Builds the two report requests and hands them to RequestSender with the caller's listener,
 * request type and tag. A single shared instance serves all callers.
 */
package com.dalvotix.client.newlive.report;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

import java.util.LinkedHashMap;

public class ReportApi {

    public static ReportApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        static final ReportApi INSTANCE = new ReportApi();
    }

    /**
     * Parameter names differ from the keys sent: id goes out as userId, userId as starUserId and
     * reportNode as reportNote.
     */
    public void reportSinger(JsonResponseListener listener, String id, String userId, String reportType
                                ,String reportNode, int requestType, String tag){
        String mPath = AppConfig.PHP_API_BASE_URL + "api.php?action=Report&fun=singer";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("userId", id);
        map.put("starUserId" ,userId);
        map.put("reportType", reportType);
        map.put("reportNote", reportNode);
        RequestSender.send(listener, mPath, map, requestType, tag);
    }

    public void reportRecent(JsonResponseListener listener, String sign, String id, int type,
                             String reason, String songType, int songId, String rplId, int requestType, String tag){
        String mPath = AppConfig.API_BASE_URL  + "recent/Report";
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        map.put("sign", sign);
        map.put("id", id);
        map.put("type", String.valueOf(type));
        map.put("reason" , reason);
        map.put("rplId" ,rplId);
        // songType and songId are sent only for type 3. For any other type, the request carries
        // just sign, id, type, reason and rplId.
        if (type == 3) {
            map.put("songType", songType);
            map.put("songId", String.valueOf(songId));
        }
        RequestSender.send(listener, mPath, map, requestType, tag);
    }
}
