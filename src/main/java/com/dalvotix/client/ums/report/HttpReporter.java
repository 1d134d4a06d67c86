/*
 * Builds one form from four layers in order: a copy of commonParams, the caller's values, "key"
 * and "value", and then whatever CommonParams.addCommonParams puts in. Each layer replaces earlier
 * entries of the same name. It then posts the form to UmsConfig.logUrl and maps the HTTP outcome
 * to a Result. The same Result goes to the listener on the calling thread and is then returned.
 */
package com.dalvotix.client.ums.report;

import android.content.Context;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.ums.UmsConfig;
import com.dalvotix.client.ums.params.CommonParams;
import com.dalvotix.client.ums.util.ReportCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends one UMS event to the log server (UmsConfig.logUrl) as a form post, with the common
 * parameters (the device id "mid" that BackgroundSerivce puts in, and CommonParams'). Blocking:
 * ReportSender calls it on UmsDispatcher's worker thread.
 */
public class HttpReporter {

    private static final String TAG = "HttpReporter";

    /** Parameters sent with every report. */
    public static final Map<String, String> commonParams = new ConcurrentHashMap<>();

    /**
     * Returns (HTTP 2xx, code) when a response arrives and (false, -1) on any exception; -1 can
     * never be an HTTP code.
     */
    public static ReportCallback.Result report(Context context, String key, String value,
                                               Map<String, String> values, ReportCallback.Listener listener) {
        // The copy is a LinkedHashMap, so the form fields go out in the order they were put in.
        Map<String, String> params = new LinkedHashMap<>(commonParams);
        if (values != null) {
            params.putAll(values);
        }
        params.put("key", key);
        // A null value is sent as "" so the "value" field is always posted.
        params.put("value", value == null ? "" : value);
        CommonParams.addCommonParams(params);

        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Entries with a null name or value are left out instead of reaching the builder; a
            // null key means no "key" field is posted.
            if (e.getKey() != null && e.getValue() != null) {
                body.add(e.getKey(), e.getValue());
            }
        }
        ReportCallback.Result result;
        try {
            OkHttpClient client = OkHttpClientUtil.getInstall().getOkHttpClient((int) UmsConfig.timeoutMillis);
            Request request = new Request.Builder().url(UmsConfig.logUrl).post(body.build()).build();
            Response response = client.newCall(request).execute();
            // The body is never read; closing it in finally releases the connection even if
            // building the Result throws.
            try {
                result = new ReportCallback.Result(response.isSuccessful(), response.code());
            } finally {
                response.close();
            }
        } catch (Exception e) {
            if (KGLog.isDebug()) {
                KGLog.d(TAG, "report " + key + " failed: " + e.getMessage());
            }
            result = new ReportCallback.Result(false, -1);
        }
        // The listener runs before report returns, on the same worker thread.
        if (listener != null) {
            listener.onReportResult(result);
        }
        return result;
    }
}
