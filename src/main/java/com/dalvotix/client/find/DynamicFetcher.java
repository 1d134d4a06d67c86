package com.dalvotix.client.find;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.myhome.DynamicUtil;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests of the older dynamics feed, made on the caller's (worker) thread: a page of a feed and
 * deleting one of the user's posts. A request the server answers with an error code comes back as
 * a failed ApiResult; one that fails on the way throws ApiException (request refused) or
 * ServiceException (no answer).
 */
public class DynamicFetcher {

    private static DynamicFetcher instance;

    public static synchronized DynamicFetcher getInstance() {
        if (instance == null) {
            instance = new DynamicFetcher();
        }
        return instance;
    }

    public ApiResult delete(int id, String sign) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("sign", sign);
        params.put("id", String.valueOf(id));
        return toResult(request(ApiUrls.apiBaseUrl + "recent/delete", params));
    }

    /**
     * One page of a feed into out: the square feed ("com.dalvotix.client.dynamic.gc") by newest
     * (tab 0) or hottest (tab 2), a user's own posts ("com.dalvotix.client.dynamic.user", paged by
     * the id of the last post shown, "0" first), else the posts of the people the user follows.
     */
    public ApiResult loadPage(String dynamicType, int tab, int page, int pageSize, int ownerId, String sign, String maxId,
                              ArrayList<DynamicData> out) {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        String url;
        if ("com.dalvotix.client.dynamic.gc".equals(dynamicType)) {
            url = ApiUrls.apiBaseUrl + "api/business?action=message/" + (tab == 2 ? "get_square_hot" : "get_square_new");
            params.put("pi", String.valueOf(page));
            params.put("ps", String.valueOf(pageSize));
        } else if ("com.dalvotix.client.dynamic.user".equals(dynamicType)) {
            url = ApiUrls.apiBaseUrl + "message/selfdynamic";
            params.put("sign", sign);
            params.put("userid", String.valueOf(ownerId));
            params.put("maxid", maxId);
        } else {
            url = ApiUrls.apiBaseUrl + "message/dynamic";
            params.put("sign", sign);
            params.put("pageindex", String.valueOf(page));
        }
        JsonResponse res = request(url, params);
        if (res.isSuccess() && res.getData() != null && res.getData().length() > 0) {
            try {
                JSONArray array = new JSONArray(res.getData());
                for (int i = 0; i < array.length(); i++) {
                    out.add(DynamicData.fromJson(array.getJSONObject(i), dynamicType));
                }
            } catch (JSONException e) {
                throw new ApiException(e.getMessage());
            }
        }
        return toResult(res);
    }

    /**
     * Reloads one post for its detail page; on success the post takes over what the server now
     * says about it (text, counts, like state).
     */
    public ApiResult getDynamicDetail(DynamicData dynamic) throws JSONException {
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("id", String.valueOf(dynamic.getId()));
        params.put("dynamicType", String.valueOf(dynamic.getType()));
        params.put("apiVersion", "1");
        JsonResponse res = request(ApiUrls.apiBaseUrl + "message/dynamicdetail", params);
        if (res.isSuccess() && res.getData() != null && res.getData().length() > 0) {
            dynamic.updateFrom(DynamicData.fromJson(new JSONObject(res.getData()), dynamic.getFrom()));
        }
        return toResult(res);
    }

    /**
     * Publishes a post of the user in one form post: the text and, when there is one, the photo.
     * The answer is read like the other requests here; an HTTP failure throws ApiException.
     */
    public static ApiResult publish(String url, String userId, File photo, String content) throws IOException, JSONException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userid", userId)
                .addFormDataPart("sign", DynamicUtil.getSign(MyApplication.getContext()))
                .addFormDataPart("content", content);
        if (photo != null) {
            body.addFormDataPart("photo", photo.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), photo));
        }
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            request.header(key, headers.get(key));
        }
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(30000, url).build().newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            response.body().close();
            throw new ApiException("http code:" + response.code());
        }
        JsonResponse res = new JsonResponse(url);
        res.setContext(response.body().bytes());
        return getInstance().toResult(res);
    }

    private JsonResponse request(String url, LinkedHashMap<String, Object> params) {
        try {
            return ApiClient.request(url, params);
        } catch (TaggedException e) {
            throw new ApiException(e.getMessage());
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        }
    }

    private ApiResult toResult(JsonResponse res) {
        return new ApiResult(res.isSuccess() ? 200 : res.getCode(), res.getMessage(), res.getData(), res.getCount(), null);
    }
}
