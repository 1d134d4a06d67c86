/*
 * Builds form parameters for the live server's api.php and posts them with
 * HttpUtil.getHttpResponse, returning the raw reply text. Each request names its server call with
 * an "action" and a "fun" pair, plus room or user ids where the call needs them. Error handling
 * differs by group: getTrailer passes TaggedException and IOException through, the barrage calls
 * turn an IOException into a TaggedException, and the room calls go through post or postChecked,
 * which also reject a null or empty reply. Callers reach the single lazily made instance through
 * getInstance.
 */
package com.dalvotix.client.live;

import com.dalvotix.client.ApiUrls;
import com.zaltatro.framework.component.base.BaseException;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.exception.ServerException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.HttpUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LiveApi {
    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LiveApi getInstance() {
        if (instance == null) {
            instance = new LiveApi();
        }

        return instance;
    }

    /**
     * Built once when the class loads, so every request in this class goes to the same endpoint.
     */
    private static final String apiUrl = ApiUrls.liveTestUrl + "api.php";
    private static LiveApi instance;

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private LiveApi() {
    }

    /** 获取直播预告. */
    public String getTrailer() throws TaggedException, IOException {
        String result;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Mobile"));
        params.add(new BasicNameValuePair("fun", "getTrailer"));
        // The login sign and the app's version name both come from the application context, not
        // from the caller.
        params.add(new BasicNameValuePair("sign", UserApi.getLoginSign(MyApplication.getContext())));
        params.add(new BasicNameValuePair("version", ToolUtils.getVersionName(MyApplication.getContext())));
        // Nothing here checks the reply, so an empty reply reaches the caller as it is.
        result = HttpUtil.getHttpResponse(apiUrl, params, 0);
        return result;
    }

    /**
     * 发送直播间弹幕信息
     * @throws TaggedException
     */
    public String sendBarrage(int mRoomId, String sign) throws TaggedException {
        String result;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Barrage"));
        params.add(new BasicNameValuePair("fun", "add"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(mRoomId)));
        // The one-argument URLEncoder.encode uses the platform default charset and turns a space
        // into "+", so "hi there" is sent as "hi+there".
        params.add(new BasicNameValuePair("data", URLEncoder.encode(sign)));
        try {
            result = HttpUtil.getHttpResponse(apiUrl, params, 0);
        } catch (IOException e) {
            // Only an IOException is converted, to a TaggedException with the message
            // "IOException"; a TaggedException from HttpUtil propagates unchanged, and an empty
            // reply is returned as it is.
            e.printStackTrace();
            throw new TaggedException("IOException");
        }

        return result;
    }

    /**
     * Fetches the room's barrage list with fun "lst". Failures are handled the same way as in
     * sendBarrage.
     */
    public String fetchBarrages(int mRoomId) throws TaggedException {
        String result;
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Barrage"));
        params.add(new BasicNameValuePair("fun", "lst"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(mRoomId)));
        try {
            result = HttpUtil.getHttpResponse(apiUrl, params, 0);
        } catch (IOException e) {
            e.printStackTrace();
            throw new TaggedException("IOException");
        }

        return result;
    }
    /**
     * Lists a room's audience with fun "audienceList". An IOException or an empty answer becomes a
     * ServerException.
     */
    public String getAudienceList(int roomId, String userId) throws ServerException {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Room"));
        params.add(new BasicNameValuePair("fun", "audienceList"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        params.add(new BasicNameValuePair("userId", userId));
        // A TaggedException from HttpUtil also becomes a ServerException, and it keeps its
        // message.
        return post(params);
    }

    /** Lists a room's fans rank (users by what they gave) with fun "fansRank". */
    public String getFansRank(int roomId) throws ServerException {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Room"));
        params.add(new BasicNameValuePair("fun", "fansRank"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        // Failures and empty replies are mapped by post, as in getAudienceList.
        return post(params);
    }

    /**
     * Reads a live room's info with fun "roomInfo". An IOException or an empty answer becomes a
     * BaseException.
     */
    public String getRoomInfo(int roomId) throws BaseException {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Room"));
        params.add(new BasicNameValuePair("fun", "roomInfo"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        // The current user's id comes from UserApi.getUserId, not from the caller; enterRoom and
        // exitRoom fill it the same way.
        params.add(new BasicNameValuePair("userId", String.valueOf(UserApi.getUserId())));
        return postChecked(params);
    }

    /** Tells the live server the user entered the room, with fun "enterRoom". */
    public String enterRoom(int roomId) throws BaseException {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Room"));
        params.add(new BasicNameValuePair("fun", "enterRoom"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(UserApi.getUserId())));
        return postChecked(params);
    }

    /** Tells the live server the user left the room, with fun "exitRoom". */
    public String exitRoom(int roomId) throws BaseException {
        final List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("action", "Room"));
        params.add(new BasicNameValuePair("fun", "exitRoom"));
        params.add(new BasicNameValuePair("roomId", String.valueOf(roomId)));
        params.add(new BasicNameValuePair("userId", String.valueOf(UserApi.getUserId())));
        return postChecked(params);
    }

    /**
     * Used by getRoomInfo, enterRoom and exitRoom. An IOException becomes a BaseException with the
     * message "IOException", and a TaggedException becomes a BaseException carrying the same
     * message. A null or zero-length reply is rejected, so callers never receive an empty string.
     */
    private String postChecked(List<NameValuePair> params) throws BaseException {
        String result;
        try {
            result = HttpUtil.getHttpResponse(apiUrl, params, 0);
        } catch (IOException e) {
            throw new BaseException("IOException");
        } catch (TaggedException e) {
            throw new BaseException(e.getMessage());
        }
        if (result == null || result.length() == 0) {
            throw new BaseException("empty answer");
        }
        return result;
    }

    /**
     * Same steps as postChecked, but it raises a ServerException instead; getAudienceList and
     * getFansRank use it.
     */
    private String post(List<NameValuePair> params) throws ServerException {
        String result;
        try {
            result = HttpUtil.getHttpResponse(apiUrl, params, 0);
        } catch (IOException e) {
            throw new ServerException("IOException");
        } catch (TaggedException e) {
            throw new ServerException(e.getMessage());
        }
        if (result == null || result.length() == 0) {
            throw new ServerException("empty answer");
        }
        return result;
    }
}
