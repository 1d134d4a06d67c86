/*
 * Every request is built through builder, which sets the url, the optional tag and the current
 * common headers. The request methods differ only in the body they attach: form fields, query
 * parameters, JSON text, raw bytes or a serialized multipart entity. Most of them hand the request
 * to enqueue, which runs it asynchronously, retries network failures as asked and posts the parsed
 * JSON or a mapped error to the main handler. Each answer that is HTTP-successful and parses as a
 * JSON object is stored in the LRU cache under a key built from its url and form fields. The
 * cached-first methods read that store before enqueueing. Downloads and the synchronous post use
 * neither enqueue nor the cache.
 */
package com.jalratia.wsing.json;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.listener.AsyncBodyInterface;
import com.android.volley.listener.FileDownloadCallback;
import com.android.volley.listener.ProgressRequestListener;
import com.android.volley.listener.ProgressResponseListener;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the app's HTTP requests through the shared OkHttp client of {@link OkHttpClientUtil}, with
 * the common headers of {@link RequestHeaders}, and answers on the main thread: the JSON body goes
 * to {@link JsonResponseListener2#onResponseJson}, a failure to
 * {@link JsonResponseListener2#onErrorResponse} as a volley error (no connection, timeout, server
 * error, unreadable answer or other network error), each with the request code given. Requests
 * carry their tag, so {@code OkHttpClientUtil.getInstall().cancelTag(tag)} cancels them; a
 * cancelled request answers nothing.
 */
public class HttpRequestHelper {

  /**
   * The charset parameter makes OkHttp encode the body text as UTF-8.
   */
  private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
  /**
   * Bound to the main looper, so every answer and error posted here runs on the UI thread, in the
   * order posted.
   */
  private static final Handler MAIN = new Handler(Looper.getMainLooper());
  /** Last good answer of the requests that ask for a cached answer first, by url and params. */
  private static final LruCache<String, String> CACHE = new LruCache<>(64);

  private HttpRequestHelper() {
  }

  // ------------------------------------------------------------------ form posts

  public static void request(JsonResponseListener2 listener, String url, Map<String, String> params,
      int reqCode, String tag) {
    // No retries: a failed call is reported at once.
    enqueue(listener, postForm(url, params, tag), reqCode, 0);
  }

  /** Posts the JSON object as the body; a map is posted as a form. */
  public static void post(JsonResponseListener2 listener, String url, Object body, int reqCode,
      String tag) {
    // Any body that is not a JSONObject is cast to a map and posted as form fields, so a null body
    // posts an empty form.
    if (body instanceof JSONObject) {
      postJson(listener, url, (JSONObject) body, reqCode, tag);
    } else {
      request(listener, url, (Map<String, String>) body, reqCode, tag);
    }
  }

  /** Tries the request up to {@code tries} times while the network fails. */
  public static void requestWithMode(JsonResponseListener2 listener, String url,
      Map<String, String> params, int reqCode, String tag, int tries) {
    // The tries value counts calls, not retries. For example, tries 3 gives retriesLeft 2, so up
    // to three calls, and tries 1 or less gives only the first call. Only network failures are
    // retried, not HTTP errors or unreadable JSON.
    enqueue(listener, postForm(url, params, tag), reqCode, tries - 1);
  }

  public static void postWithTimeout(JsonResponseListener2 listener, String url,
      Map<String, String> params, int reqCode, String tag, int connectTimeoutMs,
      int readTimeoutMs) {
    // The copy made by newBuilder shares the shared client's connection pool and dispatcher, but
    // only calls made with this copy get these timeouts.
    OkHttpClient client = client().newBuilder()
        .connectTimeout(connectTimeoutMs, TimeUnit.MILLISECONDS)
        .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
        .build();
    // Passing this copy to enqueue means any retry would run with the same timeouts.
    enqueue(client, listener, postForm(url, params, tag), reqCode, 0);
  }

  // ------------------------------------------------------------------ gets

  /** GET with the params in the query. */
  public static void get(JsonResponseListener2 listener, String url, Map<String, String> params,
      int reqCode, String tag) {
    // Resolves to the Request-building get(url, params, tag) below by its argument list.
    enqueue(listener, get(url, params, tag), reqCode, 0);
  }

  /** GET tried up to {@code tries} times while the network fails. */
  public static void get(JsonResponseListener2 listener, String url, Map<String, String> params,
      int reqCode, String tag, int tries) {
    // Uses the same tries rule as requestWithMode.
    enqueue(listener, get(url, params, tag), reqCode, tries - 1);
  }

  // ------------------------------------------------------------------ cached answer first

  /**
   * GET whose last good answer, when there is one, first goes to {@code cacheListener}; the fresh
   * answer then goes to {@code listener}.
   */
  public static void getWithCache(JsonResponseListener2 listener,
      JsonResponseListener cacheListener, String url, Map<String, String> params, int reqCode,
      String tag) {
    // One Request serves both steps, so the cache lookup and the later store use the same key.
    Request request = get(url, params, tag);
    // Runs before enqueue, so the cached runnable is posted to the main handler before the call
    // even starts and is always seen ahead of the fresh answer.
    deliverCached(cacheListener, request, reqCode);
    enqueue(listener, request, reqCode, 0);
  }

  /** Same as {@link #getWithCache} with the params posted. */
  public static void requestWithCache(JsonResponseListener2 listener,
      JsonResponseListener cacheListener, String url, Map<String, String> params, int reqCode,
      String tag) {
    // The key includes the encoded form fields, so different params to one url are cached apart.
    Request request = postForm(url, params, tag);
    deliverCached(cacheListener, request, reqCode);
    enqueue(listener, request, reqCode, 0);
  }

  /** Same as {@link #requestWithCache}, the cached answer going to a {@link CacheResponseListener}. */
  public static void requestWithCache(JsonResponseListener2 listener,
      final CacheResponseListener cacheListener, String url, Map<String, String> params,
      int reqCode, String tag) {
    // A null cache listener stays null, so deliverCached skips the lookup; otherwise it is wrapped
    // to forward to onCacheResponseJson.
    requestWithCache(listener, cacheListener == null ? null : new JsonResponseListener() {
      @Override
      public void onResponse(JSONObject json, int code) {
        cacheListener.onCacheResponseJson(json, code);
      }
    }, url, params, reqCode, tag);
  }

  // ------------------------------------------------------------------ JSON bodies

  public static void postJson(JsonResponseListener2 listener, String url, JSONObject body,
      int reqCode, String tag) {
    // Answers to JSON posts are stored in the cache too, keyed by the url alone because the body
    // is not a form.
    enqueue(listener, jsonRequest(url, body, tag), reqCode, 0);
  }

  // ------------------------------------------------------------------ other bodies

  /** Posts the bytes the body gives; progress of the upload is not reported by this client. */
  public static void postBody(JsonResponseListener2 listener, String url,
      AsyncBodyInterface body, ProgressRequestListener progress, int reqCode, String tag) {
    byte[] bytes;
    try {
      // A null body posts zero bytes; an exception from getBody is reported as an error and
      // nothing is sent.
      bytes = body == null ? new byte[0] : body.getBody();
    } catch (Exception e) {
      deliverError(listener, new VolleyError(e), reqCode);
      return;
    }
    Request request = builder(url, tag)
        .post(RequestBody.create(MediaType.parse("application/octet-stream"), bytes)).build();
    enqueue(listener, request, reqCode, 0);
    // Reported once, right after enqueueing and before the upload has run, with both counts set to
    // the full length and done true; for example, 500 bytes gives (500, 500, true).
    if (progress != null) {
      progress.onRequestProgress(bytes.length, bytes.length, true);
    }
  }

  /** Posts the multipart entity as it would be written on the wire. */
  public static void postMultipart(JsonResponseListener2 listener, String url,
      MultipartEntity entity, int reqCode, String tag) {
    // The whole entity is serialized into memory before anything is sent.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try {
      entity.writeTo(out);
    } catch (IOException e) {
      deliverError(listener, new VolleyError(e), reqCode);
      return;
    }
    // Takes the content type from the entity itself, so the header matches the bytes just written.
    MediaType type = MediaType.parse(entity.getContentType().getValue());
    Request request = builder(url, tag).post(RequestBody.create(type, out.toByteArray())).build();
    enqueue(listener, request, reqCode, 0);
  }

  // ------------------------------------------------------------------ downloads

  /**
   * Downloads the url into the file at {@code path}, reporting progress as it reads, and hands
   * the file to the callback.
   */
  public static void download(final FileDownloadCallback callback, String url,
      final ProgressResponseListener progress, final String path, final int reqCode, String tag) {
    // Goes straight to the client, not through enqueue: no retries, no JSON parsing and no cache.
    client().newCall(builder(url, tag).get().build()).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A cancelled download reports nothing.
        if (!call.isCanceled()) {
          postFileError(callback, toVolleyError(e), reqCode);
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        ResponseBody body = response.body();
        // A non-2xx status or a missing body is reported as a ServerError, and no file is written.
        if (!response.isSuccessful() || body == null) {
          response.close();
          postFileError(callback, new ServerError(), reqCode);
          return;
        }
        final File file = new File(path);
        File dir = file.getParentFile();
        // Creates missing parent folders; if they cannot be made, the FileOutputStream below fails
        // with an IOException that is reported as an error.
        if (dir != null && !dir.exists()) {
          dir.mkdirs();
        }
        // This is -1 when the server sends no length, so the reported total can be -1 while the
        // read count grows.
        long total = body.contentLength();
        long read = 0;
        InputStream in = body.byteStream();
        OutputStream out = null;
        try {
          out = new FileOutputStream(file);
          byte[] buffer = new byte[8192];
          int n;
          while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
            read += n;
            // Called on the network thread after each chunk of up to 8192 bytes, with done false.
            // For example, a 20000-byte body gives at least three such reports and then one final
            // (20000, 20000, true).
            if (progress != null) {
              progress.onResponseProgress(total, read, false);
            }
          }
          if (progress != null) {
            progress.onResponseProgress(total, read, true);
          }
        } catch (IOException e) {
          // An I/O error during the copy is reported unless the call was cancelled, and the
          // callback never gets the file.
          if (!call.isCanceled()) {
            postFileError(callback, toVolleyError(e), reqCode);
          }
          return;
        } finally {
          closeQuietly(out);
          // Closing the response also closes the input stream taken from its body.
          response.close();
        }
        // Reached only after a full copy; the file is handed over on the main thread.
        MAIN.post(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onResponseFile(file, reqCode);
            }
          }
        });
      }
    });
  }

  // ------------------------------------------------------------------ synchronous posts

  /** Posts the JSON object and returns the body of the answer; call it off the main thread. */
  public static String postSync(String url, JSONObject body, String tag) throws IOException {
    // Runs on the caller's thread, skips the cache and the main handler, and retries nothing.
    return execute(jsonRequest(url, body, tag));
  }

  // ------------------------------------------------------------------ engine

  private static OkHttpClient client() {
    return OkHttpClientUtil.getInstall().getOkHttpClient();
  }

  private static Request.Builder builder(String url, String tag) {
    Request.Builder builder = new Request.Builder().url(url);
    if (tag != null) {
      builder.tag(tag);
    }
    // Headers are read on every request, so a change applies to the next request built. Each
    // header replaces any earlier value with the same name, and null names or values are skipped.
    Map<String, String> headers = RequestHeaders.getHeaders();
    if (headers != null) {
      for (Map.Entry<String, String> header : headers.entrySet()) {
        if (header.getKey() != null && header.getValue() != null) {
          builder.header(header.getKey(), header.getValue());
        }
      }
    }
    return builder;
  }

  static Request postForm(String url, Map<String, String> params, String tag) {
    FormBody.Builder form = new FormBody.Builder();
    if (params != null) {
      // Read as objects: callers also hand raw maps with non-text values.
      for (Map.Entry<?, ?> param : ((Map<?, ?>) params).entrySet()) {
        if (param.getKey() != null) {
          // A null value posts an empty field, so {a=null} gives a=; null keys are dropped.
          form.add(String.valueOf(param.getKey()),
              param.getValue() == null ? "" : String.valueOf(param.getValue()));
        }
      }
    }
    return builder(url, tag).post(form.build()).build();
  }

  static Request get(String url, Map<String, String> params, String tag) {
    // When the url does not parse, HttpUrl.parse gives null and the params are not added.
    HttpUrl httpUrl = HttpUrl.parse(url);
    if (httpUrl != null && params != null && !params.isEmpty()) {
      HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
      for (Map.Entry<?, ?> param : ((Map<?, ?>) params).entrySet()) {
        if (param.getKey() != null) {
          // A null value adds the name with no value, so {a=null, b=1} appends ?a&b=1.
          urlBuilder.addQueryParameter(String.valueOf(param.getKey()),
              param.getValue() == null ? null : String.valueOf(param.getValue()));
        }
      }
      url = urlBuilder.build().toString();
    }
    return builder(url, tag).get().build();
  }

  private static Request jsonRequest(String url, JSONObject body, String tag) {
    // A null object posts the empty object {}.
    String text = body == null ? "{}" : body.toString();
    return builder(url, tag).post(RequestBody.create(JSON_TYPE, text)).build();
  }

  private static String execute(Request request) throws IOException {
    Response response = client().newCall(request).execute();
    try {
      ResponseBody body = response.body();
      if (!response.isSuccessful()) {
        // A non-2xx status throws, for example "HTTP 404 for" followed by the url, so callers only
        // get the bodies of successful answers.
        throw new IOException("HTTP " + response.code() + " for " + request.url());
      }
      // A missing body yields the empty string.
      return body == null ? "" : body.string();
    } finally {
      response.close();
    }
  }

  /**
   * The retries value is the number of extra attempts after the first.
   */
  static void enqueue(JsonResponseListener2 listener, Request request, int reqCode,
      int retries) {
    enqueue(client(), listener, request, reqCode, retries);
  }

  private static void enqueue(final OkHttpClient client, final JsonResponseListener2 listener,
      final Request request, final int reqCode, final int retriesLeft) {
    client.newCall(request).enqueue(new Callback() {
      @Override
      public void onFailure(Call call, IOException e) {
        // A cancelled call neither retries nor reports.
        if (call.isCanceled()) {
          return;
        }
        if (retriesLeft > 0) {
          // Re-sends the same Request on the same client, one attempt fewer each time; once
          // retriesLeft reaches zero, the last failure is reported.
          enqueue(client, listener, request, reqCode, retriesLeft - 1);
          return;
        }
        deliverError(listener, toVolleyError(e), reqCode);
      }

      @Override
      public void onResponse(Call call, Response response) {
        String text;
        try {
          ResponseBody body = response.body();
          // The whole body is read as text before the status is checked.
          text = body == null ? "" : body.string();
        } catch (IOException e) {
          if (!call.isCanceled()) {
            deliverError(listener, toVolleyError(e), reqCode);
          }
          return;
        } finally {
          // The body has already been read, so the status can still be checked below after
          // closing.
          response.close();
        }
        if (!response.isSuccessful()) {
          // HTTP errors are reported as a plain ServerError; the body text is not passed on, even
          // when it is JSON.
          deliverError(listener, new ServerError(), reqCode);
          return;
        }
        JSONObject json;
        try {
          // Only a JSON object parses; an array or an empty body becomes a ParseError.
          json = new JSONObject(text);
        } catch (JSONException e) {
          deliverError(listener, new ParseError(e), reqCode);
          return;
        }
        // Every answer that passes both checks is stored, for any request type and even when no
        // cached copy was asked for. It replaces the previous entry under that key, and the cache
        // keeps at most 64 entries, dropping the least recently used.
        CACHE.put(cacheKey(request), text);
        deliver(listener, json, reqCode);
      }
    });
  }

  static void deliverCached(final JsonResponseListener listener, Request request,
      final int reqCode) {
    // With no cache listener, or no stored text, only the fresh answer arrives.
    if (listener == null) {
      return;
    }
    String text = CACHE.get(cacheKey(request));
    if (TextUtils.isEmpty(text)) {
      return;
    }
    final JSONObject json;
    try {
      // Parsed on the calling thread, before the request is enqueued.
      json = new JSONObject(text);
    } catch (JSONException e) {
      CACHE.remove(cacheKey(request));
      return;
    }
    MAIN.post(new Runnable() {
      @Override
      public void run() {
        listener.onResponse(json, reqCode);
      }
    });
  }

  private static String cacheKey(Request request) {
    RequestBody body = request.body();
    // Form fields are appended in order, in their encoded form. For example, url U with a=1 and
    // b=2 gives U&a=1&b=2, and the same fields in another order give another key. For GETs and
    // other bodies the key is the url alone, query included.
    if (body instanceof FormBody) {
      FormBody form = (FormBody) body;
      StringBuilder key = new StringBuilder(request.url().toString());
      for (int i = 0; i < form.size(); i++) {
        key.append('&').append(form.encodedName(i)).append('=').append(form.encodedValue(i));
      }
      return key.toString();
    }
    return request.url().toString();
  }

  private static void deliver(final JsonResponseListener2 listener, final JSONObject json,
      final int reqCode) {
    // With a null listener the request still runs and still fills the cache; only the delivery is
    // skipped.
    if (listener == null) {
      return;
    }
    MAIN.post(new Runnable() {
      @Override
      public void run() {
        listener.onResponseJson(json, reqCode);
      }
    });
  }

  private static void deliverError(final JsonResponseListener2 listener,
      final VolleyError error, final int reqCode) {
    if (listener == null) {
      return;
    }
    MAIN.post(new Runnable() {
      @Override
      public void run() {
        listener.onErrorResponse(error, reqCode);
      }
    });
  }

  private static void postFileError(final FileDownloadCallback callback, final VolleyError error,
      final int reqCode) {
    // Here the callback is checked on the main thread, while deliverError checks its listener
    // before posting.
    MAIN.post(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onErrorResponse(error, reqCode);
        }
      }
    });
  }

  private static VolleyError toVolleyError(IOException e) {
    // Only network failures pass through here; HTTP and JSON failures arrive as ServerError and
    // ParseError instead.
    if (e instanceof SocketTimeoutException) {
      return new TimeoutError();
    }
    if (e instanceof UnknownHostException || e instanceof ConnectException) {
      return new NoConnectionError(e);
    }
    return new NetworkError(e);
  }

  private static void closeQuietly(OutputStream out) {
    // Close errors are ignored because the outcome of the copy has already been decided.
    if (out != null) {
      try {
        out.close();
      } catch (IOException ignored) {
        // nothing to do
      }
    }
  }
}
