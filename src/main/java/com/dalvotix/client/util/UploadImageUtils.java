/*
 * Uploads an image file through CommPublisher.postCover using a shared OkHttp client held by a
 * lazily built singleton, and reports the outcome to an UploadPhotoCallback. The async path runs
 * the sync path on a new thread and reposts each result to the main thread through mainHandler.
 * TAG is passed to postCover, and onDestory matches the same tag when it cancels running calls.
 */
package com.dalvotix.client.util;

import android.os.Handler;
import android.os.Looper;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;

import java.io.File;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class UploadImageUtils{
    protected static Handler mainHandler = new Handler(Looper.getMainLooper());  //主线程的handler
	public static final String TAG = "MoeUploadImageUtils";
    private OkHttpClient okHttpClient;

    /**
     * The holder class is loaded on the first getInstance call, so the instance and its client are
     * built once, on demand, without explicit locking.
     */
    private static class SingletonHolder {
        static final UploadImageUtils INSTANCE = new UploadImageUtils();
    }
    public static UploadImageUtils getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private UploadImageUtils() {
        initOkHttp();
    }

    private void initOkHttp() {
        if (okHttpClient == null) {
            okHttpClient = OkHttpClientUtil.getInstall().getOkHttpClient();
        }
    }


    /**
     * 上传文件为异步方法,回调方法会显示在主线程中
     * @参数 file 上传的File
     */
    public void uploadFileAsync(final File file, final UploadPhotoCallback uploadPhotoCallback){
        // Each call starts its own thread, and nothing limits how many uploads run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadFileSync(file, new UploadPhotoCallback() {
                    @Override
                    public void success(final String url) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both success and fail are delivered on the main looper, so the
                                // caller's callback may touch views.
                                uploadPhotoCallback.success(url);
                            }
                        });
                    }
                    @Override
                    public void fail(final String errMsg) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadPhotoCallback.fail(errMsg);
                            }
                        });
                    }
                });
            }
        }).start();
    }
    /**
     * 上传文件为同步方法，回调在调用线程中执行
     */
    public void uploadFileSync(File file, UploadPhotoCallback uploadPhotoCallback){
        // Any exception during the upload becomes a failed result with a fixed message, so the
        // callback receives fail instead of the exception. On success the return object is cast to
        // String and passed on as the URL.
        LogicResult logicResult = uploadFile(file);
        if(logicResult.isSuccess()){
            uploadPhotoCallback.success((String)logicResult.getReturnObject());
        }else{
            uploadPhotoCallback.fail(logicResult.getMessage());
        }
    }

    /**
     * 返回上传文件地址
     */
    private LogicResult uploadFile(File file) {
        LogicResult logicResult = null;
        try{
            logicResult = CommPublisher.getInstance().postCover(okHttpClient,file,TAG);
        }catch (Exception e){
            e.printStackTrace();
            logicResult =new LogicResult();
            logicResult.setSuccess(false);
            logicResult.setMessage("上传失败，请稍后再试");
        }
        return logicResult;
    }

    public void onDestory(){
        if (okHttpClient!=null){
            // Only calls already in the dispatcher's running list are checked; queued calls are
            // left alone.
            for (Call call : okHttpClient.dispatcher().runningCalls()) {
                if (TAG.equals(call.request().tag())) {
                    call.cancel();
                }
            }
        }
    }
    public interface UploadPhotoCallback{
        void success(String cover);
        void fail(String msg);
    }
}
