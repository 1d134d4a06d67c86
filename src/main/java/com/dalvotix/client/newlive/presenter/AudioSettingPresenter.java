package com.dalvotix.client.newlive.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.newlive.entity.RoomSettingInfo;
import com.dalvotix.client.util.GsonUtil;

import java.io.File;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONObject;

/**
 * The requests of the audio live room's start settings. Reports 1 with the RoomSettingInfo,
 * 2 with a message when a request was refused or failed, 3 with the uploaded cover's path,
 * 4 when the cover upload failed, 5 once the room was created, 7 with a message once a trailer
 * was published, 9 with the deleted TrailerBean.
 */
public class AudioSettingPresenter extends BasePresenter implements JsonResponseListener2 {
    public static final int SETTING_LOADED = 1;
    public static final int FAILED = 2;
    public static final int COVER_UPLOADED = 3;
    public static final int COVER_FAILED = 4;
    public static final int ROOM_CREATED = 5;
    public static final int TRAILER_PUBLISHED = 7;
    public static final int TRAILER_DELETED = 9;

    private RoomSettingInfo.TrailerBean deletingTrailer;
    private final ArrayDeque<RoomSettingInfo.TrailerBean> pendingDeletes = new ArrayDeque<>();

    public AudioSettingPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public void loadSetting(String token, long uid) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", token == null ? "" : token);
        params.put("uid", String.valueOf(uid));
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/room/setting", params, SETTING_LOADED, tag);
    }

    public void createRoom(String token, long uid, String topic, String imgPath, int talkStatus, String talkFee) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", token == null ? "" : token);
        params.put("uid", String.valueOf(uid));
        params.put("topic", topic);
        params.put("imgPath", imgPath);
        params.put("talkStatus", String.valueOf(talkStatus));
        params.put("talkFee", talkFee);
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/room/create", params, ROOM_CREATED, tag);
    }

    /**
     * Publishes a trailer of the room (times in seconds). unchanged tells the server that the
     * cover and topic are the ones it already holds.
     */
    public void publishTrailer(String token, long uid, long startTime, long endTime, String topic, String imgPath,
                               int talkStatus, String talkFee, boolean unchanged, String trailerId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", token == null ? "" : token);
        params.put("uid", String.valueOf(uid));
        params.put("startTime", String.valueOf(startTime));
        params.put("endTime", String.valueOf(endTime));
        params.put("topic", topic);
        params.put("imgPath", imgPath);
        params.put("talkStatus", String.valueOf(talkStatus));
        params.put("talkFee", talkFee);
        params.put("unchanged", unchanged ? "1" : "0");
        params.put("trailerId", trailerId);
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/trailer/publish", params, TRAILER_PUBLISHED, tag);
    }

    public void deleteTrailer(String token, long uid, RoomSettingInfo.TrailerBean trailer) {
        deletingTrailer = trailer;
        pendingDeletes.add(trailer);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("token", token == null ? "" : token);
        params.put("uid", String.valueOf(uid));
        params.put("trailerId", trailer.getId());
        HttpRequestHelper.request(this, ApiUrls.apiBaseUrl + "live/trailer/delete", params, TRAILER_DELETED, tag);
    }

    public void uploadCover(File file) {
        MultipartEntity entity = new MultipartEntity();
        entity.addPart("file", new FileBody(file));
        HttpRequestHelper.postMultipart(this, ApiUrls.apiBaseUrl + "live/room/uploadCover", entity, COVER_UPLOADED, tag);
    }

    @Override
    public void onResponseJson(JSONObject json, int reqCode) {
        boolean ok = json.optInt("errcode", -1) == 0;
        switch (reqCode) {
            case SETTING_LOADED:
                if (!ok) {
                    callback(json.optString("msg"), FAILED);
                    return;
                }
                JSONObject data = json.optJSONObject("data");
                deliver(GsonUtil.getInstall().fromJson((data != null ? data : json).toString(), RoomSettingInfo.class),
                        json.optString("msg"), SETTING_LOADED);
                break;
            case COVER_UPLOADED:
                if (!ok) {
                    callback(json.optString("msg"), COVER_FAILED);
                    return;
                }
                JSONObject cover = json.optJSONObject("data");
                deliver(cover != null ? cover.optString("imgPath") : json.optString("imgPath"), json.optString("msg"), COVER_UPLOADED);
                break;
            case ROOM_CREATED:
            case TRAILER_PUBLISHED:
                if (!ok) {
                    callback(json.optString("msg"), FAILED);
                    return;
                }
                deliver(null, json.optString("msg"), reqCode);
                break;
            case TRAILER_DELETED:
                deletingTrailer = pendingDeletes.poll();
                if (!ok) {
                    callback(json.optString("msg"), FAILED);
                    return;
                }
                deliver(deletingTrailer, json.optString("msg"), TRAILER_DELETED);
                break;
        }
    }

    private void deliver(Object value, String message, int what) {
        ResultMessage msg = new ResultMessage(true, message);
        msg.setReturnObject(value);
        callback(msg, what);
    }

    @Override
    public void onErrorResponse(VolleyError error, int reqCode) {
        if (reqCode == TRAILER_DELETED) {
            pendingDeletes.poll();
        }
        callback(getCommonErrString(error), reqCode == COVER_UPLOADED ? COVER_FAILED : FAILED);
    }
}
