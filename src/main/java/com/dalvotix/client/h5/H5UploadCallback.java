/*
 * Pick requests from an H5 page, each carrying a result callback; the id passed in returns as the
 * tag on progress, success and failure calls.
 */
package com.dalvotix.client.h5;

public interface H5UploadCallback {
    void onPickImages(UploadResultCallback callback, int maxNum, String mid);

    void onPickVideo(UploadResultCallback callback, String mid);

    void onPickSong(UploadResultCallback callback, String mid);

    interface UploadResultCallback {
        /**
         * @param result 这里会包含 fileName/url 等等公共上传信息
         */
        void onSuccess(String result, String tag);
        void onProgress(String progress, String tag);
        void onFailure(String localErrorMessage, String tag);
    }
}
