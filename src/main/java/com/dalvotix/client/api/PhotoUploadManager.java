/*
 * Uploads one photo file through CommPublisher.UploadPhotoFile and reports the outcome to an
 * UploadCallback. The reply is parsed with ResponseParser.parseStandard. Success, server failure
 * and Volley errors are each posted to mainHandler, so the callback is never invoked from inside
 * the response listener.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.util.CommPublisher;

import java.io.File;

import org.json.JSONObject;

/**
 * 照片上传管理器
 */
public class PhotoUploadManager extends BaseLogic {


    private PhotoUploadManager() {

    }

    /**
     * The holder is initialised by the JVM on the first getInstance call, so exactly one manager
     * is built, lazily.
     */
    private static class SingletonHolder {
        private static PhotoUploadManager INSTANCE = new PhotoUploadManager();
    }

    public static PhotoUploadManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * source and targetType are forwarded unchanged, and the literal 0 fills UploadPhotoFile's
     * second parameter.
     */
    public void uploadPhoto(File source, String targetType, final UploadCallback callback) {
        CommPublisher.getInstance().UploadPhotoFile(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject jo, int requestAction) {
                final LogicResult result = ResponseParser.getInstance().parseStandard(jo);
                if (result.isSuccess())
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The raw reply's top-level "data" field is handed over as the URL.
                            // optString gives an empty string, not null, when the field is
                            // missing.
                            callback.success(jo.optString("data"));
                        }
                    });
                else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.fail(result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestAction) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network-level failure: the message comes from getCommonErrString, since
                        // there is no JSON to read.
                        callback.fail(getCommonErrString(volleyError));
                    }
                });
            }
        }, 0, source, targetType);
    }

    public interface UploadCallback {
        void success(String url);
        void fail(String msg);
    }
}
