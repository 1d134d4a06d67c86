package com.jalratia.wsing.http;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;

import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONObject;

/**
 * Sends the requests of the http-package APIs through {@link HttpRequestHelper}: the same client,
 * headers, tags and main-thread answers. Form posts unless the name says get, query or fetch.
 */
public class RequestSender {

  private RequestSender() {
  }

  public static void send(JsonResponseListener2 listener, String url, Map<String, String> params,
      int reqCode, String tag) {
    HttpRequestHelper.request(listener, url, params, reqCode, tag);
  }

  public static void get(JsonResponseListener2 listener, String url, Map<String, String> params,
      int reqCode, String tag) {
    HttpRequestHelper.get(listener, url, params, reqCode, tag);
  }

  public static void postWithTimeout(JsonResponseListener2 listener, String url,
      Map<String, String> params, int reqCode, String tag, int connectTimeoutMs,
      int readTimeoutMs) {
    HttpRequestHelper.postWithTimeout(listener, url, params, reqCode, tag, connectTimeoutMs,
        readTimeoutMs);
  }

  public static void sendJsonRequest(JsonResponseListener2 listener, String url, JSONObject body,
      int reqCode, String tag) {
    HttpRequestHelper.postJson(listener, url, body, reqCode, tag);
  }

  public static void sendMultipart(JsonResponseListener2 listener, String url,
      MultipartEntity entity, int reqCode, String tag) {
    HttpRequestHelper.postMultipart(listener, url, entity, reqCode, tag);
  }

  /** GET whose last good answer first goes to {@code cacheCallback}, then the fresh one. */
  public static void getCached(JsonResponseListener2 listener, JsonResultCallback cacheCallback,
      String url, Map<String, String> params, int reqCode, String tag) {
    HttpRequestHelper.getWithCache(listener, toListener(cacheCallback), url, params, reqCode, tag);
  }

  /** Form post whose last good answer first goes to {@code cacheCallback}, then the fresh one. */
  public static void sendWithResult(JsonResponseListener2 listener,
      JsonResultCallback cacheCallback, String url, Map<String, String> params, int reqCode,
      String tag) {
    HttpRequestHelper.requestWithCache(listener, toListener(cacheCallback), url, params, reqCode,
        tag);
  }

  private static com.jalratia.wsing.json.JsonResponseListener toListener(
      final JsonResultCallback callback) {
    if (callback == null) {
      return null;
    }
    return new com.jalratia.wsing.json.JsonResponseListener() {
      @Override
      public void onResponse(JSONObject json, int reqCode) {
        callback.onResult(json, reqCode);
      }
    };
  }
}
