/*
 * Uploads a file in 256 KiB chunks on its own thread and reports progress, success with a hash, or
 * failure to a weakly held listener on the main thread. startUpload stores the file, sets the
 * shared volatile uploading flag and starts the thread. run then calls uploadFile, which hashes
 * the file, asks the server for an upload path and sends each chunk through uploadChunks. The flag
 * is checked before every chunk and every notification, so stopUpload, which clears it and cancels
 * the client's calls, ends the loop and silences callbacks. run calls stopUpload on exit, so one
 * instance serves one upload.
 */
package com.dalvotix.client.community.upload;

import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.upload.provider.FileAccessI;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.localmusic.util.Md5Hasher;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.videorecord.upload.UploadApi;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThread extends Thread {

    private File pendingFile;
    /**
     * Held weakly so a running upload does not keep the listener alive. A null listener leaves
     * this null and makes every notify call a no-op.
     */
    private WeakReference<UploadListener> listenerRef;
    /**
     * 256 × 1024 = 262,144 bytes per chunk.
     */
    private int chunkSize = 256 * 1024;
    /**
     * Set by uploadFile or uploadFileOptionalHash and then read by uploadChunks, so those must run
     * first.
     */
    private int chunkCount;
    /**
     * volatile because stopUpload may run on another thread while the upload thread reads the
     * flag.
     */
    private volatile boolean uploading;

    private OkHttpClient httpClient;
    private UploadApi uploadHelper = new UploadApi();


    public UploadFileThread(UploadListener listener) {
        if (listener != null) {
            this.listenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Built once and reused, so stopUpload can cancel every request this upload made through the
     * same dispatcher.
     */
    private void initHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall().getHttpBuilder(60000, "").build();
        }
    }

    @Override
    public void run() {
        // The thread was created without a Runnable, so Thread.run does nothing here.
        super.run();
        try {
            //上传文件
            String fileHash = uploadFile(pendingFile, new VideoUploadThread.PartProgressAdapter(1) {

                @Override
                public void onPartProgress(int partNo, int totalPart, int progress) {
                    KGLog.d("UploadFileThread", "progress:" + progress);

                    if (uploading) {
                        notifyProgress(progress);
                    }
                }
            });

            // Notifications are skipped once the flag is cleared, so a stopped upload reports
            // nothing.
            if (uploading) {
                notifySuccess(fileHash);
            }

        } catch (IOException e) {
            e.printStackTrace();
            if (uploading) {
                notifyFail("网络堵车了");
            }
        } catch (TaggedException e) {
            e.printStackTrace();
            if (uploading) {
                notifyFail(e.getMessage());
            }
        } finally {
            // Clearing the flag here means this object reports as not uploading after any outcome.
            stopUpload();
        }
    }

    // 不直接启动线程，请使用 startUpload
    @Deprecated
    @Override
    public synchronized void start() {
    }

    /**
     * Ignored while an upload is running. A Thread can be started only once, so a second call
     * after the upload ends makes super.start() throw IllegalThreadStateException.
     */
    public void startUpload(File filePath) {
        if (!uploading) {
            pendingFile = filePath;
            uploading = true;
            super.start();
        }
    }

    /**
     * Cancelling all calls aborts the request in flight. The chunk loop then stops at its next
     * flag check with an IOException that run does not report.
     */
    public void stopUpload() {
        if (uploading) {
            uploading = false;
            if (httpClient != null && httpClient.dispatcher() != null) {
                httpClient.dispatcher().cancelAll();
            }
        }
    }

    public boolean isUploading() {
        return uploading;
    }

    /**
     * 上传文件
     *
     * @return 文件hash
     */
    public String uploadFile(File file, VideoUploadThread.ProgressListener listener) throws IOException, TaggedException {
        // Sets the flag itself, so this can be called directly without startUpload and still pass
        // the chunk loop's stop check.
        initHttpClient();

        //开始循环上传
        uploading = true;

        //计算文件长度
        long fileLength = file.length();

        //计算需要上传多少块
        chunkCount = (int) Math.ceil((double) fileLength / chunkSize);
        String fileHash = Md5Hasher.md5OfMappedFile(file);

        try {
            LogicResult<JSONObject> initResult = uploadHelper.getUploadPath(httpClient, getUserNickname(), buildUploadName(file), file.length(), fileHash, "UploadFileThread");

            if (!initResult.isSuccess()) {
                throw new TaggedException(initResult.getMessage());
            }

            JSONObject tokenObjet = (JSONObject) initResult.getReturnObject();
            int result = initResult.getArg1();

            // Arg 1 ends early: the local MD5 is returned and no chunks are sent.
            if (result == 1) {
                KGLog.d("UploadFileThread", fileHash + "：已被上传到云存储");
                return fileHash;
            }

            //开始上传
            String uploadToken = tokenObjet.optString("token");
            String serverIp = tokenObjet.optString("serverIp");
            String processKey = tokenObjet.optString("code");
            // Missing upload details raise an IOException, which run reports with its generic
            // network message.
            if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(processKey)) {
                throw new IOException("获取上传地址失败");
            }

            int chunkIndex = 0;//从0 开始上传
            return uploadChunks(getUserNickname(), uploadToken, serverIp, processKey, chunkIndex, fileHash, fileLength, file.getAbsolutePath(), buildUploadName(file), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaggedException(MyApplication.getContext().getString(R.string.server_err));
        }
    }

    /**
     * Differs from uploadFile in three ways: it sends the bare file name in the path request,
     * sends the hash only when result is true, and tags the failure exception with its message.
     */
    public String uploadFileOptionalHash(File file, VideoUploadThread.ProgressListener listener, boolean result) throws IOException, TaggedException {
        initHttpClient();

        //开始循环上传
        uploading = true;

        //计算文件长度
        long fileLength = file.length();

        //计算需要上传多少块
        chunkCount = (int) Math.ceil((double) fileLength / chunkSize);
        String fileHash = Md5Hasher.md5OfMappedFile(file);


        try {
            LogicResult<JSONObject> initResult = uploadHelper.getUploadPath(httpClient, getUserNickname(), file.getName(), file.length(), result ? fileHash : null, "UploadFileThread");

            if (!initResult.isSuccess()) {
                throw new TaggedException(initResult.getMessage()).setTag(initResult.getMessage());
            }

            JSONObject tokenObjet = (JSONObject) initResult.getReturnObject();
            int startResult = initResult.getArg1();

            if (startResult == 1) {
                KGLog.d("UploadFileThread", fileHash + "：已被上传到云存储");
                return fileHash;
            }

            //开始上传
            String uploadToken = tokenObjet.optString("token");
            String serverIp = tokenObjet.optString("serverIp");
            String processKey = tokenObjet.optString("code");
            if (TextUtils.isEmpty(uploadToken) || TextUtils.isEmpty(serverIp) || TextUtils.isEmpty(processKey)) {
                throw new IOException("获取上传地址失败");
            }

            int chunkIndex = 0;//从0 开始上传

            return uploadChunks(getUserNickname(), uploadToken, serverIp, processKey, chunkIndex, fileHash, fileLength, file.getAbsolutePath(), buildUploadName(file), listener);
        } catch (JSONException e) {
            e.printStackTrace();
            throw new TaggedException(MyApplication.getContext().getString(R.string.server_err));
        }
    }

    /**
     * Returns the "md5" from the last chunk's response. A failure that carries a message throws at
     * once. A failure without a message, or a success without a body, moves on to the next chunk.
     * Ending with no MD5 throws IOException.
     */
    private String uploadChunks(String sign, String uploadToken, String serverIp, String processKey, int currentChunkIndex, String fileHash, long fileLength, String localFileName, String upFileName, VideoUploadThread.ProgressListener listener) throws IOException, JSONException, TaggedException {
        if (chunkCount == 0) {
            throw new TaggedException("本地文件未找到");
        }

        FileAccessI fileAccess;
        LogicResult<JSONObject> fileUploadResult;
        JSONObject responseObj;

        String url = "https://" + serverIp + "/song";
        if (serverIp.indexOf("5supload.kugou") >= 0) {
            url = "https://" + serverIp + "/song";
        }

        // The same parameter map is sent with every chunk.
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", sign);
        params.put("action", "upload");
        params.put("uploadToken", uploadToken);
        params.put("code", processKey);
        params.put("type", String.valueOf(1));
        params.put("fileHash", fileHash);

        while (currentChunkIndex < chunkCount) {

            if (!uploading) {
                throw new IOException("停止上传");
            }

            // A fresh file handle per chunk, always closed in finally even when the request
            // throws.
            fileAccess = new FileAccessI(localFileName, 0L);

            try {
                fileUploadResult = uploadHelper.requestPost(httpClient, fileAccess, url, currentChunkIndex, chunkSize,
                    fileLength, chunkCount,
                    new KGHttpClient.IUploadListener() {
                        @Override
                        public void onProgressChanged(int progress) {
                        }
                    }

                    , upFileName, "UploadFileThread", params);
            } finally {
                fileAccess.close();
            }

            //通知 渲染层
            if (listener != null) {
                // Computed before the result is checked. With 4 chunks this reports 0, 25, 50 and
                // 75, never 100.
                listener.onProgress(currentChunkIndex, (currentChunkIndex * 100 / chunkCount));
            }
            if (fileUploadResult.isSuccess() && fileUploadResult.getReturnObject() != null) {
                //上传完成 -> 成功
                if (currentChunkIndex == chunkCount - 1) {
                    responseObj = (JSONObject) fileUploadResult.getReturnObject();
                    String md5 = responseObj.optString("md5");
                    String path = responseObj.optString("path");
                    String process = responseObj.optString("process");
                    String remoteUrl = responseObj.optString("url");
                    if (!TextUtils.isEmpty(md5)) {
                        return md5;
                    }
                }
            } else {
                //上传失败且有错误信息时抛出异常，否则继续上传，全部结束仍无MD5时抛出异常
                if (!fileUploadResult.isSuccess() && !TextUtils.isEmpty(fileUploadResult.getMessage())) {
                    throw new TaggedException(fileUploadResult.getMessage());
                }
            }

            currentChunkIndex++;
        }
        throw new IOException("未找到MD5");
    }

    private String buildUploadName(File localFile) {
        // Adds ".mp3" to whatever the local name is, so "a.wav" becomes "a.wav.mp3".
        return localFile.getName() + ".mp3";
    }

    //获取登录签名
    private String getUserNickname() {
        // Returns the URL-decoded login sign, or "" when none is stored. uploadChunks sends it as
        // "sign".
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        if (!TextUtils.isEmpty(sign)) {
            return URLDecoder.decode(sign);
        } else {
            return "";
        }
    }

    public void notifyProgress(final int progress) {
        if (listenerRef != null) {
            final UploadListener listener = listenerRef.get();
            if (listener != null) {
                // Posts to the main handler so listener callbacks run on the UI thread. The
                // listener is captured strongly only until that post runs.
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadProgress(progress);
                    }
                });
            }
        }
    }

    public void notifySuccess(final String fileHash) {
        if (listenerRef != null) {
            final UploadListener listener = listenerRef.get();
            if (listener != null) {
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadSuccess(fileHash);
                    }
                });
            }
        }
    }

    public void notifyFail(final String message) {
        if (listenerRef != null) {
            final UploadListener listener = listenerRef.get();
            if (listener != null) {
                MyApplication.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUploadFail(message);
                    }
                });
            }
        }
    }

    public interface UploadListener {
        void onUploadProgress(int progress);

        void onUploadSuccess(String fileHash);

        void onUploadFail(String failMessage);
    }
}
