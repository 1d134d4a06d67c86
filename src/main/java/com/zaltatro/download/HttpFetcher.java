/*
 * Downloads over HTTP with HttpURLConnection. Each fetch variant opens a connection through
 * openConnection, which applies the optional proxy, network-dependent timeouts and the shared
 * headers from HttpConfig. It may then add a Range header before readResponse wraps the stream of
 * a 200 or 206 reply in an HttpResponse. Every call overwrites the public connection field, so
 * close only disconnects the latest one, and one instance should not serve concurrent requests.
 * fetchText reads a whole body as a UTF-8 string instead.
 */
package com.zaltatro.download;

import android.text.TextUtils;

import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.exception.TaggedException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基于HTTP/1.1协议的单线程下载实现类
 */
public class HttpFetcher implements Fetcher {
    /**
     * When true, openConnection routes every request through a fixed HTTP proxy on port 80.
     */
    private boolean useProxy;
    public HttpURLConnection connection;
    private DownloadErrorCode listener;

    public HttpFetcher() {
        this(false);
    }

    public HttpFetcher(boolean useProxy) {
        this.useProxy = useProxy;
    }

    @Override
    public HttpResponse fetch(String resUrl,
                              DownloadErrorCode listener) throws IOException {
        connection = openConnection(resUrl);
        this.listener = listener;
        return readResponse(connection);
    }

    @Override
    public HttpResponse fetchFrom(String resUrl,
                                  long start, DownloadErrorCode listener) throws IOException {
        connection = openConnection(resUrl);
        this.listener = listener;
        // The range is open-ended: start 1000 sends "bytes=1000-", which asks for everything from
        // byte 1000 to the end, as needed to resume a partial download.
        connection.setRequestProperty("RANGE", "bytes=" + start + "-");
        return readResponse(connection);
    }

    @Override
    public HttpResponse fetchRange(String resUrl,
                                   long start, long end, DownloadErrorCode listener)
            throws IOException {
        connection = openConnection(resUrl);
        this.listener = listener;
        // Both ends of an HTTP range are inclusive, so start 0 and end 99 request 100 bytes.
        connection.setRequestProperty("RANGE", "bytes=" + start + "-" + end);
        return readResponse(connection);
    }

    @Override
    public long getContentLength(String resUrl) throws IOException {

        connection = openConnection(resUrl);
        // getResponseCode sends the request. Only a 200 or 206 reply yields a length; any other
        // status returns -1.
        int responseCode = connection.getResponseCode();
        DebugLog.log("responseCode", "responseCode-->" + responseCode);
        long contentLength = -1;
        if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {

            // HttpURLConnection gives -1 when the length is unknown or exceeds Integer.MAX_VALUE,
            // so very large files also report -1.
            contentLength = connection.getContentLength();
            connection.disconnect();
        }

        return contentLength;
    }

    /**
     * Joins the lines of the body without line breaks. A non-200 reply throws TaggedException
     * carrying the status code, and I/O failures are rethrown as AppException.http after cleanup.
     */
    public String fetchText(String url)
            throws AppException, TaggedException {
        BufferedReader reader = null;
        StringBuffer sb = new StringBuffer();
        try {

            connection = openConnection(url);

            if (connection != null) {
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    throw new TaggedException("服务器答应码错误：" + responseCode, responseCode);
                }

                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));

                String data = null;
                while ((data = reader.readLine()) != null) {
                    sb.append(new String(data.getBytes(), "utf-8"));
                }
                reader.close();
                connection.disconnect();

            }

        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            throw AppException.http(e);

        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return sb.toString();
    }

    @Override
    public void close() throws Exception {
        // Disconnects only the connection from the most recent call, and throws
        // NullPointerException if no request was ever opened.
        connection.disconnect();
    }

    private HttpURLConnection openConnection(String resUrl) throws IOException {
        DebugLog.log("create", "resUrl:" + resUrl);
        URL url = new URL(resUrl);
        // 打开网络连接
        HttpURLConnection conn;
        if (useProxy) {
            conn = (HttpURLConnection) url.openConnection(new Proxy(
                    Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80)));
        } else {
            conn = (HttpURLConnection) url.openConnection();
        }
        // Wi-Fi gets 15-second connect and read timeouts. Any other network type, including an
        // unset null type, gets 20 seconds.
        if (HttpConfig.getInstance().getNetworkType() == NetworkType.WIFI){
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
        }else{
            conn.setConnectTimeout(20 * 1000);
            conn.setReadTimeout(20 * 1000);
        }

        conn.setRequestProperty("Connection", "Keep-Alive");
        // Shared headers are applied after Keep-Alive, so a configured Connection header replaces
        // it.
        Hashtable<String, String> hashtable = HttpConfig.getInstance().getHeaders();
        if (hashtable != null) {
            Set<String> keys = hashtable.keySet();
            for (String key : keys) {
                conn.setRequestProperty(key, hashtable.get(key));
            }
        }
        return conn;
    }

    /**
     * Returns null only for a null connection. A status other than 200 or 206 yields a response
     * with a null stream, so callers must check the code before reading.
     */
    private HttpResponse readResponse(HttpURLConnection connection)
            throws IOException {
        if (connection != null) {
            int responseCode = connection.getResponseCode();
            DebugLog.log("responseCode", "responseCode-->" + responseCode);

            // In debug builds, every response header is logged; the null key, which holds the
            // status line, is skipped.
            if (KGLog.isDebug() && connection != null) {
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                Set<String> keys = headerFields.keySet();
                for (String key : keys) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }
                    List<String> strings = headerFields.get(key);
                    for (String string : strings) {
                        KGLog.e(NetPlayController.logTag, "key=" + key + " value= " + string);
                    }
                }
            }

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_PARTIAL) {

                InputStream input = connection.getInputStream();

                // The int length is widened to long, so an unknown length is stored as -1 under
                // content_length.
                long contentLength = connection.getContentLength();
                String contentType = connection.getContentType();
                HttpResponse response = new HttpResponse(responseCode, input);

                response.addHeader("content_length", contentLength);
                if (contentType != null) {
                    response.addHeader("content_type", contentType);
                }

                return response;
            }

            return new HttpResponse(responseCode, null);


        } else {

            return null;
        }
    }

}
