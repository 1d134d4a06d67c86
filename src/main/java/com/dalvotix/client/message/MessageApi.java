/*
 * Builds the request parameters for the private-letter and song-list endpoints and sends each
 * through ApiClient.request, returning the JsonResponse unchanged. Each method joins a fixed path
 * to ApiUrls.apiBaseUrl and fills a LinkedHashMap, so parameters keep their insertion order. Most
 * methods then log the response message, success flag and data through KGLog. Every method except
 * listSongLists sends the caller's sign.
 */
package com.dalvotix.client.message;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.net.URLEncoder;
import java.util.LinkedHashMap;

import org.json.JSONException;

public class MessageApi {
    /**
     * Unlike the other methods, this one does not log the response, and the fields value is sent
     * exactly as written.
     */
    public JsonResponse listLetters(int pageSize, long maxId, String sign) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "message/ListLetter";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("maxid", Long.valueOf(maxId));
        params.put("pagesize", Integer.valueOf(pageSize));
        params.put("fields", "ID,NN,I");
        return ApiClient.request(url, params);
    }

    /**
     * userId goes out under relationuserid, the same key that sendLetter and the delete calls use.
     * pageSize and page are sent as boxed integers.
     */
    public JsonResponse listLetterPage(String userId, String sign, int pageSize, int page) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "message/showletterbypage";
        LinkedHashMap<String, Object> params = new LinkedHashMap<>();
        params.put("sign", sign);
        params.put("relationuserid", userId);
        params.put("pagesize", Integer.valueOf(pageSize));
        params.put("page", Integer.valueOf(page));
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        return resp;
    }

    public JsonResponse sendLetter(String sign, String userId, String content) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "message/sendLetter";
        LinkedHashMap params = new LinkedHashMap();
        params.put("sign", sign);
        params.put("relationuserid", userId);
        KGLog.d("msg1", "content:" + content + "urlEncoder:encode:" + URLEncoder.encode(content));

        // The single-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into plus signs. For example, "a b" is already "a+b" when ApiClient receives it.
        params.put("content", URLEncoder.encode(content));
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        // Only the parameter names are logged here, not their values.
        KGLog.d("msg", "urlx:" + url + params.keySet());
        return resp;
    }

    /**
     * Posts to the same deleteLetter endpoint as deleteLetterById, just without an id parameter.
     */
    public JsonResponse deleteLetter(String sign, String userId) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "message/deleteLetter";
        LinkedHashMap params = new LinkedHashMap();
        params.put("sign", sign);
        params.put("relationuserid", userId);
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        KGLog.d("msg", "urlx:" + url + params.keySet());
        return resp;
    }

    public JsonResponse deleteLetterById(String sign, String relationuserid, int id) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "message/deleteLetter";
        LinkedHashMap params = new LinkedHashMap();
        params.put("sign", sign);
        params.put("relationuserid", relationuserid);
        // The id entry is the only difference from deleteLetter; the path and the other two keys
        // are the same.
        params.put("id", Integer.valueOf(id));

        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        KGLog.d("msg", "urlx:" + url + params.keySet());
        return resp;
    }
    /**
     * Takes no sign. The list is requested by numeric user id with pageindex and pagesize only.
     */
    public JsonResponse listSongLists(int userId, int pageIndex, int pageSize) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "song/listsonglist";
        LinkedHashMap params = new LinkedHashMap();
        params.put("userid", Integer.valueOf(userId));
        KGLog.d("hzd", "userid:" + userId);
        params.put("pageindex", Integer.valueOf(pageIndex));
        params.put("pagesize", Integer.valueOf(pageSize));
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        // This log prints the whole map with its values, where the other methods print only the
        // keys.
        KGLog.d("msg", "urlx:" + url + params);
        return resp;
    }

    /**
     * listId is sent under the key id, after sign.
     */
    public JsonResponse deleteSongList(String listId, String sign) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "song/deletesonglist";
        LinkedHashMap params = new LinkedHashMap();
        params.put("sign", sign);
        params.put("id", listId);
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        KGLog.d("msg", "urlx:" + url + params.keySet());
        return resp;
    }

    public JsonResponse createSongList(String sign, String title) throws AppException, JSONException, TaggedException {
        String url = ApiUrls.apiBaseUrl + "song/createsonglist";
        LinkedHashMap params = new LinkedHashMap();
        params.put("sign", sign);
        // The title gets the same default-charset encoding as the letter content in sendLetter
        // before it is sent.
        params.put("title", URLEncoder.encode(title));
        JsonResponse resp = ApiClient.request(url, params);
        KGLog.d("info", resp.getMessage() + "," + resp.isSuccess() + "," + resp.getData());
        KGLog.d("msg", "urlx:" + url + params.keySet());
        return resp;
    }

}
