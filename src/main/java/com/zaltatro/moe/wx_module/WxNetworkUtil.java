/*
 * Runs one blocking HTTP GET per call on a new thread and reports to a Handler with a Message
 * whose what is the caller's request type. Type 5 puts the raw body under "imgdata"; every other
 * type decodes it into a string under "result". Any exception sends what 6 with no data instead.
 * Replies go through the Handler, so its own thread processes them, which lets BaseWXEntryActivity
 * parse on the thread that created its handler.
 */
package com.zaltatro.moe.wx_module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WxNetworkUtil {
    private static String TAG = "MicroMsg.NetworkUtil";

    /**
     * One thread per request with no pooling or cancellation, so a reply can arrive after the
     * receiver is gone.
     */
    static class RequestThread extends Thread {
        private String url;
        private Handler replyHandler;
        private int requestType;

        public RequestThread(Handler handlerIn, String urlIn, int requestTypeIn) {
            replyHandler = handlerIn;
            url = urlIn;
            requestType = requestTypeIn;
        }

        public void run() {
            if (requestType == 5) {
                try {
                    byte[] resp = fetchBytes(url);
                    Message msg = Message.obtain();
                    msg.what = requestType;
                    Bundle data = new Bundle();
                    data.putByteArray("imgdata", resp);
                    msg.setData(data);
                    replyHandler.sendMessage(msg);
                } catch (Exception e) {
                    // 6 must equal HANDLER_REQUEST_FAILED in BaseWXEntryActivity.
                    replyHandler.sendEmptyMessage(6);
                }
            } else {
                try {
                    byte[] resp = fetchBytes(url);
                    // new String(byte[]) decodes with the platform default charset.
                    String jsonString = new String(resp);
                    Message msg = Message.obtain();
                    msg.what = requestType;
                    Bundle data = new Bundle();
                    data.putString("result", jsonString);
                    msg.setData(data);
                    replyHandler.sendMessage(msg);
                } catch (Exception e) {
                    replyHandler.sendEmptyMessage(6);
                }
            }
        }
    }

    public static void sendRequest(Handler handlerIn, String urlIn, int requestTypeIn) {
        RequestThread mRequestThread = new RequestThread(handlerIn, urlIn, requestTypeIn);
        mRequestThread.start();
    }

    private static byte[] fetchBytes(String urlStr) throws Exception {
        // Derives a new client from the shared one's settings on every call. execute blocks, which
        // is why this runs on RequestThread.
        OkHttpClient.Builder okb = OkHttpClientUtil.getInstall().getOkHttpClient().newBuilder();
        Request request = new Request.Builder().url(urlStr).get().build();
        Response response = okb.build().newCall(request).execute();
        // The body is read whatever the HTTP status, so an error response still reaches the parser
        // as result text.
        byte[] data = response.body().bytes();
        return data;
    }
}
