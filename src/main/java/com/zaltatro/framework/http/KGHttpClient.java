package com.zaltatro.framework.http;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;

import org.apache.commons.httpclient.methods.RequestEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends a {@link RequestPackage} and hands the answer to a {@link ResponsePackage}: the status
 * code, then the body of a successful answer ({@code setContext}) or of a failed one
 * ({@code setResponseError}, after which an {@link AppException} carrying the status is thrown).
 * A GET or DELETE carries the package's query string; a POST or PUT its request entity. Blocks.
 */
public class KGHttpClient {

  private static final String TAG = "KGHttpClient";
  private static final int DEFAULT_TIMEOUT = 30 * 1000;

  /** Told how much of an upload has been sent, in percent. */
  public interface IUploadListener {
    void onProgressChanged(int progress);
  }

  private KGHttpClient() {
  }

  /**
   * @param secret the request carries private data: its address is not logged
   */
  public static void request(RequestPackage request, ResponsePackage response, boolean secret)
      throws AppException {
    int type = request.getRequestType();
    String url = request.getUrl();
    if (type == RequestPackage.TYPE_GET || type == RequestPackage.TYPE_DELETE) {
      String query = request.getGetRequestParams();
      if (query != null) {
        url += query;
      }
    }
    if (!secret) {
      KGLog.d(TAG, "request " + url);
    }
    HttpURLConnection connection = null;
    try {
      connection = (HttpURLConnection) new URL(url).openConnection();
      connection.setRequestMethod(methodOf(type));
      Hashtable<String, Object> settings = request.getSettings();
      connection.setConnectTimeout(setting(settings, "conn-timeout"));
      connection.setReadTimeout(setting(settings, "socket-timeout"));
      Hashtable<String, String> headers = request.getRequestHeaders();
      if (headers != null) {
        for (Map.Entry<String, String> header : headers.entrySet()) {
          connection.setRequestProperty(header.getKey(), header.getValue());
        }
      }
      if (type == RequestPackage.TYPE_POST || type == RequestPackage.TYPE_PUT) {
        RequestEntity entity = request.getPostRequestEntity();
        connection.setDoOutput(true);
        if (entity != null) {
          if (entity.getContentType() != null) {
            connection.setRequestProperty("Content-Type", entity.getContentType());
          }
          OutputStream out = connection.getOutputStream();
          try {
            entity.writeRequest(out);
          } finally {
            out.close();
          }
        } else if (request.getGetRequestParams() != null
            && request.getGetRequestParams().startsWith("?")) {
          // no entity (as each request package gives): the parameters go as a form body, written as a GET writes them
          connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
          OutputStream out = connection.getOutputStream();
          out.write(request.getGetRequestParams().substring(1).getBytes("UTF-8"));
          out.close();
        }
      }
      int status = connection.getResponseCode();
      response.setStatusCode(status);
      if (status >= 200 && status < 300) {
        response.setContext(read(connection.getInputStream()));
      } else {
        response.setResponseError(read(connection.getErrorStream()));
        throw new AppException("HTTP " + status, status);
      }
    } catch (IOException e) {
      throw AppException.http(e);
    } finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private static String methodOf(int type) {
    switch (type) {
      case RequestPackage.TYPE_POST:
        return "POST";
      case RequestPackage.TYPE_PUT:
        return "PUT";
      case RequestPackage.TYPE_DELETE:
        return "DELETE";
      default:
        return "GET";
    }
  }

  private static int setting(Hashtable<String, Object> settings, String key) {
    Object value = settings == null ? null : settings.get(key);
    return value instanceof Integer ? (Integer) value : DEFAULT_TIMEOUT;
  }

  private static byte[] read(InputStream in) throws IOException {
    if (in == null) {
      return new byte[0];
    }
    try {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    } finally {
      in.close();
    }
  }
}
