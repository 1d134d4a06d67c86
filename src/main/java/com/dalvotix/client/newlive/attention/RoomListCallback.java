/*
 * Parses replies for live room data and reports them to the caller through logicCallback. The
 * request type picks both the parser and the result codes. Type 16 parses user live info, giving
 * 17 or 18. Type 1 builds a banner list, giving 1, or 2 when the list is empty. Type 2 builds a
 * room list, giving 5, or 13 when the list is empty. Errors map type 1 to 2, type 2 to 6, type 16
 * to 18 with a message, and type 3 to 20. Lists are returned as the return object of a
 * LogicResult.
 */
package com.dalvotix.client.newlive.attention;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.entity.LiveRoomInfo;
import com.dalvotix.client.live_audio.entity.LiveInfoEntity;
import com.dalvotix.client.live_audio.net.LiveInfoParser;
import com.dalvotix.client.newlive.entity.LiveRoomBanner;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomListCallback extends BaseLogic implements JsonResponseListener {

    public RoomListCallback(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    @Override
    public void onResponseJson(JSONObject result, int requestType) {
        switch (requestType) {
            case 16:
                parseUserInfo(result);
                break;
            case 1:
                JSONArray bannerArr = result.optJSONArray("list");
                // A missing or empty list reports code 2 with an empty string. A failed banner
                // request uses the same code, so the caller sees no difference between the two.
                if (bannerArr == null || bannerArr.length() <= 0) {
                    logicCallback("", 2);
                } else {
                    ArrayList<LiveRoomBanner> arrList = new ArrayList<>();
                    JSONObject tempJson = null;
                    for (int i = 0; i < bannerArr.length(); i++) {
                        tempJson = bannerArr.optJSONObject(i);
                        LiveRoomBanner banner = new LiveRoomBanner();
                        // optInt and optString fall back to 0 and an empty string, so a banner
                        // missing a key is still added. For example, an entry without title gets
                        // an empty title.
                        banner.setId(tempJson.optInt("roomId"));
                        banner.setAdUrl(tempJson.optString("adurl"));
                        banner.setImage(tempJson.optString("imgurl"));
                        banner.setLinkUrl(tempJson.optString("linkurl"));
                        banner.setShareUrl(tempJson.optString("shareurl"));
                        banner.setTitle(tempJson.optString("title"));
                        banner.setType(tempJson.optInt("type"));
                        arrList.add(banner);
                    }
                    LogicResult lResult = new LogicResult();
                    lResult.setReturnObject(arrList);
                    logicCallback(lResult, 1);
                }
                break;
            case 2:
                JSONArray listArr = result.optJSONArray("list");
                // An empty room list reports 13, which keeps it apart from code 6 for a failed
                // request.
                if (listArr == null || listArr.length() <= 0) {
                    logicCallback("", 13);
                } else {
                    ArrayList<LiveRoomInfo> arrList = new ArrayList<>();
                    JSONObject tempJson = null;
                    for (int i = 0; i < listArr.length(); i++) {
                        tempJson = listArr.optJSONObject(i);
                        LiveRoomInfo liveRoomInfo = new LiveRoomInfo();
                        liveRoomInfo.setRoomId(tempJson.optInt("roomId"));
                        liveRoomInfo.setUserId(tempJson.optString("userId"));
                        liveRoomInfo.setNickName(tempJson.optString("nickName"));
                        liveRoomInfo.setAudience(tempJson.optInt("audience"));
                        liveRoomInfo.setFans(tempJson.optInt("fans"));
                        liveRoomInfo.setTalkRoom(tempJson.optInt("talkRoom"));
                        liveRoomInfo.setTitle(tempJson.optString("title"));
                        liveRoomInfo.setShowType(tempJson.optString("showType"));
                        liveRoomInfo.setImgPath(tempJson.optString("imgPath"));
                        liveRoomInfo.setMemo(tempJson.optString("memo"));
                        liveRoomInfo.setStatus(tempJson.optInt("status"));
                        liveRoomInfo.setType(tempJson.optInt("type"));
                        // recommend states its default of 0 explicitly; the other int fields get
                        // the same 0 from optInt.
                        liveRoomInfo.setRecommend(tempJson.optInt("recommend", 0));
                        arrList.add(liveRoomInfo);
                    }
                    LogicResult lResult = new LogicResult();
                    lResult.setReturnObject(arrList);
                    logicCallback(lResult, 5);
                }
                break;
        }
    }

    /**
     * A null from LiveInfoParser counts as failure and sends a fixed message with code 18. Success
     * sets return code 0 and sends the entity with code 17.
     */
    private void parseUserInfo(JSONObject jsonStr) {
        LogicResult result = new LogicResult();
        LiveInfoEntity liveInfoEntity = LiveInfoParser.parseLiveInfo(jsonStr);
        if (liveInfoEntity != null) {
            result.setSuccess(true);
            result.setReturnCode(0);
            result.setReturnObject(liveInfoEntity);
            logicCallback(result, 17);
        } else {
            result.setSuccess(false);
            result.setMessage("获取用户信息失败!");
            logicCallback(result, 18);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestType) {
        switch (requestType) {
            case 1:
                logicCallback("",2);
                break;
            case 2:
                logicCallback("",6);
                break;
            case 16:
                // Only SERVER and NETWORK errors reach the caller for type 16. For NETWORK, the
                // text tells a device with a connection apart from one without.
                switch (error.getType()){
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err),18);
                        break;
                    case NETWORK:
                        if(ToolUtils.checkNetwork(MyApplication.getContext()))
                            logicCallback(getContextString(R.string.other_net_err), 18);
                        else
                            logicCallback(getContextString(R.string.http_net_unavailable),18);
                        break;
                }
                break;
            // Type 3 appears only here, reporting code 20 with an empty string.
            case 3:
                logicCallback("",20);
                break;

        }
    }
}
