/*
 * Sends three kinds of accompaniment requests and turns their answers into results. A search goes
 * through the ListLogic list flow with the presenter as its own listener, so parseResponse judges
 * the answer and parseDataList builds the page. The download address and the duration report use
 * their own one-off listeners instead. Address results are posted to the main handler by deliver
 * and reach presenterCallback, which only the BasePresenter.Callback constructor sets; with the
 * other constructor those results are dropped.
 */
package com.dalvotix.client.live_audio.presenter;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BasePresenter;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.ResultMessage;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.live_audio.entity.AccompanimentEntity;
import com.dalvotix.client.util.GsonUtil;
import com.zaltatro.download.DownloadFile;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Accompaniment requests: the search (a list page of AccompanimentEntity), a file's download
 * address and reporting a downloaded file's duration. The address goes to the presenter callback
 * as 5, with the answer (status, url, extName, fileSize, timeLength) as return object and
 * {"fileName", "key"} of the file as message; a failed address request goes as 4 with the
 * DownloadFile.
 */
public class AccompanimentPresenter extends ListLogic<AccompanimentEntity> {
    public static final int URL_FAILED = 4;
    public static final int URL_LOADED = 5;
    private BasePresenter.Callback presenterCallback;

    public AccompanimentPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    public AccompanimentPresenter(String tag, BasePresenter.Callback callback) {
        // ListLogic gets null as its callback here; address results still reach the caller through
        // presenterCallback.
        super(tag, null);
        this.presenterCallback = callback;
    }

    public void search(String keyword, int page, int pageSize) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("keyword", keyword);
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.get(this, ApiUrls.apiBaseUrl + "live/accompaniment/search", params, 325100, tag);
    }

    @Override
    public LogicResult parseResponse(JSONObject json) {
        LogicResult result = new LogicResult();
        // A missing errcode reads as -1, so only an explicit 0 counts as success.
        result.setSuccess(json.optInt("errcode", -1) == 0);
        result.setMessage(json.optString("msg"));
        return result;
    }

    @Override
    protected ArrayList<AccompanimentEntity> parseDataList(String json, LogicResult result) throws JSONException {
        ArrayList<AccompanimentEntity> list = new ArrayList<>();
        // The list text must be a JSON array or JSONException is thrown; each element is turned
        // back into text and read by Gson, so "[{…},{…}]" yields two entities and "[]" an empty
        // page.
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            list.add(GsonUtil.getInstall().fromJson(array.getJSONObject(i).toString(), AccompanimentEntity.class));
        }
        return list;
    }

    public void requestDownloadUrl(final DownloadFile downloadFile, String requestTag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("key", downloadFile.getKey());
        HttpRequestHelper.get(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
                ResultMessage msg = new ResultMessage();
                // Any answer that arrives counts as success here; its own status field stays
                // inside the return object for the receiver to read.
                msg.setSuccess(true);
                msg.setReturnObject(json);
                // The file's name and key travel with the answer, so the receiver can tell which
                // download the address belongs to.
                JSONObject file = new JSONObject();
                try {
                    file.put("fileName", downloadFile.getFileName());
                    file.put("key", downloadFile.getKey());
                } catch (JSONException e) {
                    // put only fails for non-finite numbers, never for these strings.
                }
                msg.setMessage(file.toString());
                deliver(msg, URL_LOADED);
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                ResultMessage msg = new ResultMessage(false, getCommonErrString(error));
                // On failure the DownloadFile itself is returned, so the receiver knows which
                // download got no address.
                msg.setReturnObject(downloadFile);
                deliver(msg, URL_FAILED);
            }
        }, ApiUrls.apiBaseUrl + "live/accompaniment/url", params, URL_LOADED, requestTag);
    }

    /** Tells the server how long (in ms) the downloaded file under this key plays. */
    public void updateDuration(String fileName, String key, int timeLength, String requestTag) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("fileName", fileName);
        params.put("key", key);
        // The length is sent as decimal text, e.g. "183000" for a file playing three minutes and
        // three seconds.
        params.put("timeLength", String.valueOf(timeLength));
        // Both handlers are empty: the report's answer and any failure are ignored, and nothing
        // reaches the callbacks.
        HttpRequestHelper.request(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int reqCode) {
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
            }
        }, ApiUrls.apiBaseUrl + "live/accompaniment/duration", params, 6, requestTag);
    }

    private void deliver(final ResultMessage msg, final int what) {
        // Results are posted to the main handler, so the callback runs on that handler's thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // presenterCallback is null when the LogicCallback constructor was used; the
                // result is then dropped.
                if (presenterCallback != null) {
                    presenterCallback.onResult(msg, what);
                }
            }
        });
    }
}
