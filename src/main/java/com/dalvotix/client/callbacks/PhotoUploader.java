/*
 * Uploads a photo file through CommPublisher and reports the outcome to an UploadCallback on the
 * main thread via the inherited mainHandler. One shared instance is created lazily by a holder
 * class. When ResponseParser marks a response successful, its "data" string goes to success;
 * otherwise the parsed message, or the common error text for a Volley error, goes to fail.
 */
package com.dalvotix.client.callbacks;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.dalvotix.client.util.CommPublisher;

import java.io.File;

import org.json.JSONObject;

public class PhotoUploader extends BaseLogic {

    /**
     * The holder is initialized only when getInstance is first called, and class initialization
     * ensures a single instance.
     */
    private static class InstanceHolder{
        private static PhotoUploader instance = new PhotoUploader();
    }

    public static PhotoUploader getInstance(){
        return InstanceHolder.instance;
    }
    private PhotoUploader() {
    }

    public interface UploadCallback {
        abstract void success(String photoUrl);

        abstract void fail(String msg);
    }

    /**
     * callback is invoked without a null check, so it must be non-null; the request is sent with
     * id 0.
     */
    public void uploadFile(File file,String filename,final UploadCallback callback) {
        CommPublisher.getInstance().UploadPhotoFile(new JsonResponseListener() {
            @Override
            public void onResponseJson(final JSONObject response, final int reuestId) {

                final LogicResult result;

                // result is kept so the failure branch can report its message.
                if ((result = ResponseParser.getInstance().parse(response)).isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Reads the URL straight from the raw response, not from result.
                            callback.success(response.optString("data"));
                        }
                    });
                } else {
                    //直接取获取服务端返回的错误信息
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(final VolleyError error, int reuestId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(getCommonErrString(error));
                    }
                });
            }
        }, 0,file,filename);
    }
}
