package com.dalvotix.client.myhome;

import android.content.Context;
import android.text.TextUtils;

import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.UserInfo;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * Login identity and blocking user requests for the older home and dynamic screens. The id and
 * sign are UserApi's.
 */
public class DynamicUtil {

    public static int getUserId() {
        return UserApi.getUserId();
    }

    /**
     * The logged-in user's id as text.
     */
    public static String getUserId(Context context) {
        return String.valueOf(UserApi.getUserId());
    }

    public static String getSign(Context context) {
        return UserApi.getLoginSign(context);
    }

    public static String uploadPhoto(String sign, File photo) throws IOException, TaggedException {
        return UserApi.uploadPhoto(sign, photo);
    }

    /**
     * Asks user/get for a user and returns it as a UserInfo, or null when the answer is not a
     * success. Blocks: call it off the main thread.
     */
    public UserInfo getUserInfo(int userId) {
        String url = ApiUrls.apiBaseUrl + "user/get";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userid", String.valueOf(userId));
        params.put("fields", "ID,NN,I,VT,TYC,TFC,TBZ,M,TFD,TFS,YCRQ,FCRQ,SC,BG,CC,DJ,SX,P,C,VG,AU,SR,SG,RC,MC,ISC,F,UBG");
        params.put("from", "androidPhone");
        params.put("apiVersion", String.valueOf(1));
        try {
            String text = HttpUtil.requestPostString(url, params);
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            JSONObject json = new JSONObject(text);
            if (!ResponseParser.getInstance().parseStandard(json).isSuccess()) {
                return null;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return null;
            }
            UserInfo info = SongParser.parseUser(data, new UserInfo());
            // user/get names the province P and the city C.
            if (data.has("P")) {
                info.setProvince(data.optString("P"));
            }
            if (data.has("C")) {
                info.setCity(data.optString("C"));
            }
            return info;
        } catch (IOException | TaggedException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * One page of a user's fans ("listfanss") or followed users ("listfriends"). Blocks: call it
     * off the main thread. A failed connection throws ServiceException.
     */
    public ApiResult getFollowList(String type, int pageIndex, int pageSize, int userId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("fields", "ID,NN,I");
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        params.put("from", "androidPhone");
        return request(ApiUrls.apiBaseUrl + ("listfanss".equals(type) ? "fans/list" : "follow/list"), params);
    }

    /**
     * One page of a user's tags. Blocks: call it off the main thread.
     */
    public ApiResult getTagList(int pageIndex, int pageSize, int userId) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("userid", String.valueOf(userId));
        params.put("pageindex", String.valueOf(pageIndex));
        params.put("pagesize", String.valueOf(pageSize));
        return request(ApiUrls.apiBaseUrl + "tag/list", params);
    }

    private static ApiResult request(String url, LinkedHashMap<String, Object> params) {
        try {
            ApiResponse response = ApiClient.requestApi(url, params);
            return new ApiResult(response.isOk() ? 200 : response.getCode(), response.getMessage(),
                    response.getData(), response.getCount(), null);
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        }
    }
}
