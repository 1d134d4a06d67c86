/*
 * Lets an H5 page pick images, a video or a song and upload them. Each pick method stores the
 * page's callback for that media type and opens a picker activity with its own request code. The
 * host sends the result back to onActivityResult, which reads the chosen paths and starts a plain
 * thread for the upload. Images are compressed and posted one by one. Videos and songs go through
 * uploadFileOptionalHash. Every progress, success, failure and loading-overlay change is posted to
 * the main thread through mainHandler, and the id given at pick time comes back as the tag.
 */
package com.dalvotix.client.h5;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.ToastUtils;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.zaltatro.framework.luban.Luban;
import com.dalvotix.client.community.upload.UploadFileThread;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.find.release.album.ImageGridChoiceActivity;
import com.dalvotix.client.uploads.v663.GetFileActivity;
import com.dalvotix.client.util.CommPublisher;
import com.dalvotix.client.videorecord.upload.VideoUploadThread;
import com.dalvotix.client.vlog.localvideo.LocalVideoListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5UploadBridge implements H5UploadCallback, H5Host.ActivityResultListener {

    /**
     * Supplies context, launches pickers, shows the loading overlay and gives the tag used when
     * posting images; every pick method does nothing while it is null or finishing.
     */
    private H5Host host;
    /**
     * Bound to the main looper; uploads run on bare threads, so every callback call and overlay
     * change is posted here instead of being run directly.
     */
    private Handler mainHandler;
    /**
     * Written by the matching pick method and read only when a posted runnable runs. A second pick
     * of the same type replaces it, so an upload still in flight reports to the newer callback.
     */
    private UploadResultCallback imageCallback;
    private UploadResultCallback videoCallback;
    /**
     * Null until ensureHttpClient first runs, then reused by all later uploads.
     */
    private OkHttpClient httpClient;

    /**
     * Registering as the host's result listener is what routes picker results into
     * onActivityResult; without it no upload ever starts.
     */
    public H5UploadBridge(H5Host host) {
        this.host = host;
        host.setOnActivityResultListener(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * MULTI_SELECT is true only when maxNum > 1: maxNum 1 opens single selection, while 9 opens
     * multi-select with 9 passed as UPLOAD_IMG_SIZE. The mid goes out as UPLOAD_IMG_ID and is read
     * back from the result as the upload tag. Request code 325 selects the image case.
     */
    @Override
    public void onPickImages(UploadResultCallback callback, int maxNum, String mid) {
        if (host == null || host.isFinishing()) {
            return;
        }
        imageCallback = callback;
        Intent it = new Intent(host.getContext(), ImageGridChoiceActivity.class);
        it.putExtra("MULTI_SELECT", maxNum > 1);
        it.putExtra("UPLOAD_IMG_SIZE", maxNum);
        it.putExtra("UPLOAD_IMG_ID", mid);
        host.startActivityForResult(it, 325);
    }

    /**
     * Request code 326 selects the video case; mid goes out under "id" and the result's "id" extra
     * becomes the tag.
     */
    @Override
    public void onPickVideo(UploadResultCallback callback, String mid) {
        if (host == null || host.isFinishing()) {
            return;
        }
        videoCallback = callback;
        Intent it = new Intent(host.getContext(), LocalVideoListActivity.class);
        it.putExtra("id", mid);
        host.startActivityForResult(it, 326);
    }

    /**
     * Same lifecycle as imageCallback and videoCallback, but set only by onPickSong.
     */
    private UploadResultCallback songCallback;

    /**
     * Request code 327 selects the song case; mid is sent under key_get_id and read back from the
     * result under the same key.
     */
    @Override
    public void onPickSong(UploadResultCallback callback, String mid) {
        if (host == null || host.isFinishing()) {
            return;
        }
        songCallback = callback;
        Intent it = new Intent(host.getContext(), GetFileActivity.class);
        it.putExtra("key_get_id", mid);
        it.putExtra("key_get_file", true);
        host.startActivityForResult(it, 327);
    }


    /**
     * Only results with code -1 (Activity.RESULT_OK) are handled, and unknown request codes fall
     * through doing nothing. Each case reads its extras here on the calling thread, then starts a
     * new thread so the upload runs off the main thread.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        KGLog.d("h5Upload", "onActivityResult  UploadActivityImplHelper:"+requestCode);
        if (resultCode != -1) {
            return;
        }
        switch (requestCode) {
            case 327: {
                if (data == null) {
                    return;
                }
                final String path = data.getStringExtra("key_get_path");
                final String mID = data.getStringExtra("key_get_id");
                // A song needs both a path and an id; if either is empty, a failure toast is shown
                // and songCallback is never told.
                if (TextUtils.isEmpty(path) || TextUtils.isEmpty(mID)) {
                    ToastUtils.show(host.getContext(), "选择歌曲失败");
                    return;
                }
                if (KGLog.isDebug()) {
                    KGLog.d("选择歌曲  " + path);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadSong(path, mID);
                    }
                }).start();
                break;
            }
            case 326: {
                if (data == null) {
                    return;
                }
                final String path = data.getStringExtra("_path");
                final String Id = data.getStringExtra("id");
                // Only the path is checked here, so a null id is passed through as the tag.
                if (TextUtils.isEmpty(path)) {
                    ToastUtils.show(host.getContext(), "选择视频失败");
                    return;
                }
                if (KGLog.isDebug()) {
                    KGLog.d("选择视频  " + path);
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadVideo(path, Id);
                    }
                }).start();
                break;
            }
            case 325: {
                if (data == null) {
                    return;
                }
                ArrayList<String> filePath = data.getStringArrayListExtra("RESULT_IMG_PATH");
                final String id = data.getStringExtra("UPLOAD_IMG_ID");
                // A null or empty selection shows a failure toast and notifies nobody.
                if (filePath == null || filePath.size() == 0) {
                    ToastUtils.show(host.getContext(), "选择图片失败");
                    return;
                }
                if (KGLog.isDebug()) {
                    KGLog.d("多选图集  " + Arrays.toString(filePath.toArray()));
                }
                // Keeps only paths that are existing regular files and drops the rest silently. If
                // every path is dropped, uploadImages gets an empty list and reports nothing.
                final ArrayList<File> files = new ArrayList<>();
                for (int i = 0; i < filePath.size(); i++) {
                    File file = new File(filePath.get(i));
                    if (file.isFile()) {
                        files.add(file);
                    }
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        uploadImages(files, id);
                    }
                }).start();
                break;
            }
        }
    }

    /**
     * Runs on a worker thread and returns true only after success has been posted. A missing file
     * reports failure before the overlay is shown. Each progress report becomes {progress,
     * fileName}, and success becomes {fileName, md5}, where md5 is the string returned by the
     * upload call.
     */
    private boolean uploadVideo(String path, final String id) {
        final File file = new File(path);
        if (!file.isFile()) {
            notifyVideoError("视频文件不存在", id);
            return false;
        }
        showLoading();
        try {
            ensureHttpClient();
            // The last argument is true here and false in uploadSong; that is the only difference
            // between how the two uploads call it.
            String md5 = new UploadFileThread(null).uploadFileOptionalHash(file, new VideoUploadThread.PartProgressAdapter(1) {
                @Override
                public void onPartProgress(int done, int total, final int progress) {
                    KGLog.d("上传视频", "进度:" + progress);
                    final JSONObject jo = new JSONObject();
                    try {
                        jo.put("progress", progress);
                        jo.put("fileName", file.getName());
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The callback is read when the runnable runs, not when it is
                                // posted, so a callback replaced in between receives the report.
                                if (videoCallback != null) {
                                    videoCallback.onProgress(jo.toString(), id);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, true);
            final JSONObject jo = new JSONObject();
            jo.put("fileName", file.getName());
            jo.put("md5", md5);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoCallback != null) {
                        videoCallback.onSuccess(jo.toString(), id);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // While the host is finishing, the error is dropped without notifying anyone; the
            // finally block still queues hideLoading.
            if (host.isFinishing()) {
                return false;
            }
            String msg;
            // The message is the tag of a TaggedException when it is not empty, and a fixed
            // network message otherwise. msg is assigned only when e is a TaggedException.
            if ((e instanceof TaggedException) && !TextUtils.isEmpty(msg = ((TaggedException) e).getTag())) {
                notifyVideoError(msg, id);
            } else {
                notifyVideoError("¯\\\\_(ツ)_/¯网络不给力，请稍后再试", id);
            }
            return false;
        } finally {
            // Runs after success and failure alike. Show and hide both go through the same
            // handler, so the hide always runs after the show.
            hideLoading();
        }

        return true;
    }

    private void notifyVideoError(final String msg, final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (videoCallback != null) {
                    videoCallback.onFailure(msg, id);
                }
            }
        });
    }

    /**
     * Posted so it can be called from upload threads; the host method then runs on the main
     * thread.
     */
    void showLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.showLockScreenLoading();
            }
        });
    }

    void hideLoading() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                host.hideLockScrrenLoading();
            }
        });
    }

    /**
     * Compresses each file and posts it with postCover, using the shared client and the host tag,
     * and collects {url, size} per file. It stops at the first unsuccessful result or empty url
     * and reports only that failure, so already uploaded URLs are dropped: with three files and
     * the second failing, one failure is sent and no success. An empty list shows and hides the
     * overlay without any callback.
     */
    private void uploadImages(final ArrayList<File> files, final String id) {
        KGLog.d("h5Upload", "postPics:" + files.toString()+"  id ="+id);
        showLoading();
        try {
            if (files == null) {
                return;
            }
            if (files.size() > 0) {
                ensureHttpClient();
                final JSONArray imgs = new JSONArray();
                for (int i = 0; i < files.size(); i++) {
                    // The size is measured on the compressed file, so the reported dimensions
                    // match what was actually posted.
                    File file = Luban.with(host.getContext()).ignoreBy(800).get(files.get(i).getAbsolutePath());
                    final LogicResult result = CommPublisher.getInstance().postCover(httpClient, file, host.getTag());
                    if (result.isSuccess()) {
                        String url = (String) result.getReturnObject();
                        if (TextUtils.isEmpty(url)) {
                            // A finishing host gets no failure report; the early return still
                            // passes through finally.
                            if (host.isFinishing()) {
                                return;
                            }
                            notifyImageError("获取图片地址失败", id);
                            return;
                        } else {
                            JSONObject jo = new JSONObject();
                            jo.put("url", url);
                            jo.put("size", getImageSize(file));
                            imgs.put(jo);
                        }
                    } else {
                        if (host.isFinishing()) {
                            return;
                        }
                        notifyImageError(result.getMessage(), id);
                        return;
                    }
                }
                KGLog.d("h5Upload", "imgSuccess:"+"  id ="+id+"imgUploadCallback == null:"+(imageCallback == null));
                // Success is posted only after every file has uploaded, as a JSON array string
                // with one entry per file in selection order.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (imageCallback != null) {
                            imageCallback.onSuccess(imgs.toString(),id);
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including one from compression or JSON building, maps to a generic
            // send-failure message unless the host is finishing.
            if (host.isFinishing()) {
                return;
            }
            notifyImageError("发送失败，请稍候再试", id);
        } finally {
            hideLoading();
        }

    }

    private void notifyImageError(final String msg, final String id) {
        KGLog.d("h5Upload", "imgFail:"+msg+"  id ="+id);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (imageCallback != null) {
                    imageCallback.onFailure(msg, id);
                }
            }
        });
    }

    /**
     * Mirrors uploadVideo with songCallback and song messages; the progress and success JSON use
     * the same keys.
     */
    private boolean uploadSong(String path, final String id) {
        final File file = new File(path);
        if (!file.isFile()) {
            notifySongError("歌曲不存在", id);
            return false;
        }
        showLoading();
        try {
            ensureHttpClient();
            String md5 = new UploadFileThread(null).uploadFileOptionalHash(file, new VideoUploadThread.PartProgressAdapter(1) {
                @Override
                public void onPartProgress(int done, int total, final int progress) {
                    KGLog.d("上传歌曲", "进度:" + progress);
                    final JSONObject jo = new JSONObject();
                    try {
                        jo.put("fileName", file.getName());
                        jo.put("progress", progress);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (songCallback != null) {
                                    songCallback.onProgress(jo.toString(), id);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, false);
            final JSONObject jo = new JSONObject();
            jo.put("fileName", file.getName());
            jo.put("md5", md5);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (songCallback != null) {
                        songCallback.onSuccess(jo.toString(), id);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (host.isFinishing()) {
                return false;
            }
            String msg;
            if ((e instanceof TaggedException) && !TextUtils.isEmpty(msg = ((TaggedException) e).getTag())) {
                notifySongError(msg, id);
            } else {
                notifySongError("¯\\\\_(ツ)_/¯网络不给力，请稍后再试", id);
            }
            return false;
        } finally {
            hideLoading();
        }

        return true;
    }

    private void notifySongError(final String msg, final String id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (songCallback != null) {
                    songCallback.onFailure(msg, id);
                }
            }
        });
    }


    /**
     * Builds the client on the first call, passing 60 * 1000 = 60000 to getHttpBuilder; later
     * calls reuse it.
     */
    private void ensureHttpClient() {
        if (httpClient == null) {
            httpClient = OkHttpClientUtil.getInstall()
                    .getHttpBuilder(60 * 1000, "")
                    .build();
        }
    }

    /**
     * inJustDecodeBounds reads only the image header, so no pixels are allocated. The result is
     * "WIDTHxHEIGHT", for example "1080x1920". A file that cannot be decoded yields "-1x-1",
     * because Android sets both bounds to -1 on failure.
     */
    public static String getImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        return String.format("%sx%s", options.outWidth, options.outHeight);
    }

}
