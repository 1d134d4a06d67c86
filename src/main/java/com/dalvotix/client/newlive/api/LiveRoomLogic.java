/*
 * Turns live-room JSON responses into model objects and passes them to the callback with result
 * codes. Request 1 yields banners (code 1) or failure 2, request 2 yields rooms (code 5) or an
 * empty-list code 13, and request 16 yields parsed live info (code 17) or failure 18.
 * onErrorResponse maps transport failures onto the same failure codes, except request 2, which
 * reports 6, and request 3, which reports 20.
 */
package com.dalvotix.client.newlive.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.model.LiveRoomInfo;
import com.dalvotix.client.live_audio.entity.LiveInfoEntity;
import com.dalvotix.client.live_audio.net.LiveInfoParser;
import com.dalvotix.client.newlive.entity.LiveRoomBanner;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomLogic extends BaseLogic implements JsonResponseListener2 {
    public LiveRoomLogic(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        switch (requestCode) {
            case 1:
                // A missing or empty "list" counts as failure with code 2, the same code a
                // transport error on this request produces.
                JSONArray array = response.optJSONArray("list");
                if(array != null && array.length() > 0){
                    ArrayList<LiveRoomBanner> banners = new ArrayList<>();
                    for(int i = 0;i < array.length();i++){
                        JSONObject item = array.optJSONObject(i);
                        LiveRoomBanner banner = new LiveRoomBanner();
                        // JSON keys map to banner fields: roomId becomes id, adurl becomes adUrl,
                        // imgurl becomes image, and linkurl and shareurl become link and share
                        // urls.
                        banner.setId(item.optInt("roomId"));
                        banner.setAdUrl(item.optString("adurl"));
                        banner.setImage(item.optString("imgurl"));
                        banner.setLinkUrl(item.optString("linkurl"));
                        banner.setShareUrl(item.optString("shareurl"));
                        banner.setTitle(item.optString("title"));
                        banner.setType(item.optInt("type"));
                        banners.add(banner);
                    }
                    LogicResult res = new LogicResult();
                    res.setReturnObject(banners);
                    logicCallback(res, 1);
                }else {
                    logicCallback("", 2);
                }
                break;
            case 2:
                // Room fields are not mapped name for name: "talkRoom" fills viewers, "title"
                // fills liveTime, "showType" fills type, "memo" fills subtitle, "type" fills
                // roomType, and "recommend" (default 0) fills visibility.
                JSONArray list = response.optJSONArray("list");
                if (list != null && list.length() > 0) {
                    ArrayList<LiveRoomInfo> roomLists = new ArrayList<>();
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject json = list.optJSONObject(i);
                        LiveRoomInfo roomInfo = new LiveRoomInfo();
                        roomInfo.setRoomId(json.optInt("roomId"));
                        roomInfo.setUserId(json.optString("userId"));
                        roomInfo.setNickName(json.optString("nickName"));
                        roomInfo.setAudience(json.optInt("audience"));
                        roomInfo.setFans(json.optInt("fans"));
                        roomInfo.setViewers(json.optInt("talkRoom"));
                        roomInfo.setLiveTime(json.optString("title"));
                        roomInfo.setType(json.optString("showType"));
                        roomInfo.setImgPath(json.optString("imgPath"));
                        roomInfo.setSubtitle(json.optString("memo"));
                        roomInfo.setStatus(json.optInt("status"));
                        roomInfo.setRoomType(json.optInt("type"));
                        roomInfo.setVisibility(json.optInt("recommend",0));
                        roomLists.add(roomInfo);
                    }
                    LogicResult r = new LogicResult();
                    r.setReturnObject(roomLists);
                    logicCallback(r, 5);
                } else {
                    // An empty list gives 13, distinct from the 6 of a failed request, so the
                    // receiver can tell "no rooms" apart from an error.
                    logicCallback("", 13);
                }
                break;
            case 16:
                handleUserInfo(response);
                break;
        }
    }

    /**
     * LiveInfoParser returns null on failure, which becomes code 18 with a fixed message;
     * otherwise code 17 carries the entity with return code 0.
     */
    private void handleUserInfo(JSONObject json) {
        LogicResult result = new LogicResult();
        LiveInfoEntity info = LiveInfoParser.parseLiveInfo(json);
        if (info != null) {
            result.setSuccess(true);
            result.setReturnCode(0);
            result.setReturnObject(info);
            logicCallback(result, 17);
        } else {
            result.setSuccess(false);
            result.setMessage("获取用户信息失败!");
            logicCallback(result, 18);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        switch (requestCode) {
            case 1:
                logicCallback("", 2);
                break;
            case 2:
                logicCallback("", 6);
                break;
            case 3:
                logicCallback("", 20);
                break;
            case 16:
                // Only SERVER and NETWORK error types are turned into a code-18 message here.
                switch (volleyError.getType()) {

                    case SERVER:

                        logicCallback(getContextString(R.string.server_err),
                                18);
                        break;
                    case NETWORK:
                        // A NETWORK error is reported as "unavailable" when the device has no
                        // connection, and as a generic network error otherwise.
                        if (!ToolUtils.checkNetwork(MyApplication.getContext())) {
                            logicCallback(
                                    getContextString(R.string.http_net_unavailable),
                                    18);
                        } else {
                            logicCallback(getContextString(R.string.other_net_err),
                                    18);
                        }
                        break;
                }
                break;
        }
    }

}
