/*
 * Sends the HTTP requests of a video upload synchronously through a caller-supplied OkHttpClient.
 * The requests cover four steps: asking which server to upload to, posting one chunk of a file as
 * multipart form data, uploading a cover bitmap, and submitting the final video metadata with a
 * hash token. Each request copies the headers from ApiHeaders.buildHeaders, carries the caller's
 * tag, and runs on the calling thread. Each response body becomes a LogicResult: an empty body
 * gives a failed result with a fixed message, otherwise ResponseParser fills it and the method
 * adds its own fields. Two static helpers build and split a key of the form
 * recordId_UploadVideo_mixKey.
 */
package com.dalvotix.client.videorecord.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ApiHeaders;
import com.jalratia.wsing.http.ResponseParser;
import com.coolshot.common.player.coolshotplayer.BitmapManager;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.upload.provider.FileAccessI;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.videorecord.upload.a.BitmapRequestBody;
import com.dalvotix.client.videorecord.upload.a.FileRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传请求
 */

public class UploadRequester {

    /**
     * 在没上传之前，获取要上传的服务器
     */
    public LogicResult getUploadServer(OkHttpClient client, String userId, String videoName, long videoSize, String videoHash, String tag) throws IOException, JSONException {
        // The form sends userId under the field name "sign", with the size written as decimal
        // text.
        FormBody formBody = new FormBody.Builder().add("sign", userId).add("fileName", videoName).add("fileSize", String.valueOf(videoSize)).add("videoHash", videoHash).build();
        Request.Builder builder = new Request.Builder();
        Map<String, String> headers = ApiHeaders.buildHeaders();
        Set<String> keys = headers.keySet();
        // header() replaces any earlier value with the same name, so each name from ApiHeaders is
        // sent once.
        for (String key : keys) {
            builder.header(key, headers.get(key));
        }
        Request request_ = builder.url("http://upload.musicapp.example/upload/getserver").tag(tag).post(formBody).build();
        // execute() blocks until the response arrives, so callers must run this off the Android
        // main thread; network failures surface as IOException.
        Response response = client.newCall(request_).execute();
        // string() reads the whole body into memory before parsing.
        String json_ret = response.body().string();
        LogicResult ret;
        if (TextUtils.isEmpty(json_ret)) {
            ret = new LogicResult();
            ret.setSuccess(false);
            ret.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(json_ret);
            ret = ResponseParser.getInstance().parse(jsonObject);
            // The default text is applied whenever the message is empty, even if parse marked the
            // result as failed.
            if (TextUtils.isEmpty(ret.getMessage())) {
                ret.setMessage("成功");
            }
            // optInt yields 0 when "isExist" is missing or not numeric, and optJSONObject yields
            // null when "data" is absent.
            ret.setArg1(jsonObject.optInt("isExist"));
            ret.setReturnObject(jsonObject.optJSONObject("data"));
        }
        return ret;
    }

    /**
     * 上传视频分片数据
     */
    public LogicResult uploadChunk(OkHttpClient client, FileAccessI fileIO, String url,
                                   int chunkNum, int chunkSize, long allFileSize, int chunkAllNum,
                                   final KGHttpClient.IUploadListener listener, String fileName, String tag, Map<String, String> params) throws IOException, JSONException {
        long length;
        // This picks the chunk length, with longs so chunkNum * chunkSize cannot overflow int.
        // With chunkSize 1000, a 2500-byte file and chunkNum 2: 2000 + 1000 > 2500, so length is
        // 500.
        if ((long) chunkNum * chunkSize + chunkSize > allFileSize) {
            length = allFileSize - (long) chunkNum * chunkSize;
        } else {
            length = chunkSize;
        }
        // The chunk is read from byte offset chunkNum * chunkSize; the int cast holds because
        // length never exceeds chunkSize.
        FileAccessI.Detail fileContent = fileIO.getContent((long) chunkNum * chunkSize, (int) length);

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("name", fileName);
        // "chunk" is the zero-based index of this piece and "chunks" is the total count.
        builder.addFormDataPart("chunk", String.valueOf(chunkNum));
        builder.addFormDataPart("chunks", String.valueOf(chunkAllNum));

        Set<String> keys = params.keySet();
        // Extra params are added after the fixed fields; a name that repeats one of them adds a
        // second part rather than replacing it.
        for (String key : keys) {
            builder.addFormDataPart(key, params.get(key));
        }
        // The progress callback is wrapped so a null listener is tolerated; FileRequestBody is
        // given the computed length, not chunkSize.
        builder.addFormDataPart("file", fileName, new FileRequestBody(fileContent, (int) length, new KGHttpClient.IUploadListener() {
            @Override
            public void onProgressChanged(int totalProgress) {
                if (listener != null) {
                    listener.onProgressChanged(totalProgress);
                }
            }
        }));
        MultipartBody requestBody = builder.build();

        Request.Builder builder_h = new Request.Builder();
        Map<String, String> headers = ApiHeaders.buildHeaders();
        Set<String> key_h = headers.keySet();
        for (String key : key_h) {
            builder_h.header(key, headers.get(key));
        }
        // This is set after the shared headers, so it overrides any Authorization value from
        // ApiHeaders, and a new random UUID is used on every call.
        builder_h.header("Authorization", "Client-ID " + UUID.randomUUID());
        Request request_ = builder_h.url(url).tag(tag).post(requestBody).build();
        Response response = client.newCall(request_).execute();
        String json_ret = response.body().string();
        LogicResult ret;
        if (TextUtils.isEmpty(json_ret)) {
            ret = new LogicResult();
            ret.setSuccess(false);
            ret.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(json_ret);
            ret = ResponseParser.getInstance().parse(jsonObject);
            if (TextUtils.isEmpty(ret.getMessage())) {
                ret.setMessage("成功");
            }
            // Unlike getUploadServer, no "isExist" value is copied into arg1 here.
            ret.setReturnObject(jsonObject.optJSONObject("data"));
        }
        return ret;
    }

    /**
     * 上传封面
     */
    public LogicResult uploadCover(OkHttpClient client, File file, String tag) throws IOException, JSONException {
        String url = AppConfig.baseUrl + "choosesong/uploadimage";
        String fileName;
        // "cover.png" becomes "cover", "cover" becomes "cover.jpg", and ".hidden" (dot at index 0)
        // becomes ".hidden.jpg".
        if (file.getName().indexOf(".") > 0) {
            fileName = file.getName().substring(0, file.getName().indexOf("."));
        } else {
            fileName = file.getName() + ".jpg";
        }
        // The bitmap comes from BitmapManager, with the status bar height from the app's dialog
        // handler as the second argument.
        Bitmap coverBitmap = BitmapManager.getInstance().gainBitmap(file.getAbsolutePath(), AppContext.getInstance().getHandler().getDialogHandler().getStatusBarHeight());
        LogicResult ret;
        // A missing or recycled bitmap fails the call before any request is sent.
        if (coverBitmap == null || coverBitmap.isRecycled()) {
            ret = new LogicResult();
            ret.setSuccess(false);
            ret.setMessage("封面获取失败");
        } else {
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, new BitmapRequestBody(coverBitmap))
                    .build();

            Request.Builder builder_h = new Request.Builder();
            Map<String, String> headers = ApiHeaders.buildHeaders();
            Set<String> key_h = headers.keySet();
            for (String key : key_h) {
                builder_h.header(key, headers.get(key));
            }
            builder_h.header("Authorization", "Client-ID " + UUID.randomUUID());

            Request request_ = builder_h.url(url).tag(tag).post(requestBody).build();
            Response response = client.newCall(request_).execute();
            String json_ret = response.body().string();
            if (TextUtils.isEmpty(json_ret)) {
                ret = new LogicResult();
                ret.setSuccess(false);
                ret.setMessage("服务器异常");
            } else {
                JSONObject jsonObject = new JSONObject(json_ret);
                ret = ResponseParser.getInstance().parse(jsonObject);
                // On success, "data" must be a non-empty string, which becomes the return object;
                // otherwise success is set to false and the parsed message is kept.
                if (ret.isSuccess()) {
                    String coverUrl = jsonObject.optString("data");
                    if (TextUtils.isEmpty(coverUrl)) {
                        ret.setSuccess(false);
                    } else {
                        ret.setReturnObject(coverUrl);
                    }
                }
            }
        }
        return ret;
    }

    /**
     * 音集上传提交
     */
    public LogicResult postShootTogether(OkHttpClient client, MixInfo mixInfo, VideoInfo videoInfo, String coverUrl, String tag) throws IOException, JSONException {
        // mvListStr stays empty when ports is null. The same string is sent as "mvlist" and fed
        // into the token, so both must stay identical.
        String mvListStr = "";
        if (mixInfo.ports != null) {
            JSONArray mvList = new JSONArray();
            for (int i = 0; i < mixInfo.ports.size(); i++) {
                ViewPort viewPort = mixInfo.ports.get(i);
                String hash_i = viewPort.md5;
                JSONObject jsonObject = new JSONObject();
                // A port without an md5 still adds an entry, with id 0 and an empty hash, so the
                // array keeps one element per port in order.
                if (!TextUtils.isEmpty(hash_i)) {
                    jsonObject.put("id", viewPort.grid_video_id);
                    jsonObject.put("hash", hash_i);
                } else {
                    jsonObject.put("id", 0);
                    jsonObject.put("hash", "");
                }
                mvList.put(jsonObject);
            }
            mvListStr = mvList.toString();
        }
        String template_id = String.valueOf(videoInfo.template_id);
        String multi_hash = mixInfo.md5;

        String url = AppConfig.baseUrl + "mv/ShootTogetherPost";
        // Each value passed in for a part, such as the title or the cover URL, must be non-null,
        // because OkHttp rejects a null value.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .addFormDataPart("mvlist", mvListStr)
                .addFormDataPart("title", videoInfo.title)
                .addFormDataPart("inspiration", videoInfo.inspiration)
                .addFormDataPart("shoottogether", String.valueOf(videoInfo.shoottogether))
                .addFormDataPart("topic_id", videoInfo.topic_id <= 0 ? "" : String.valueOf(videoInfo.topic_id))
                .addFormDataPart("shootmvid", String.valueOf(videoInfo.shootmvid))
                .addFormDataPart("template_id", template_id)
                .addFormDataPart("cover_url", coverUrl)
                .addFormDataPart("file_ext", videoInfo.ext)
                .addFormDataPart("multi_hash", multi_hash)
                .addFormDataPart("duration", String.valueOf(videoInfo.duration / 1000L))
                .addFormDataPart("resolution_x", String.valueOf(videoInfo.resolution_x))
                .addFormDataPart("resolution_y", String.valueOf(videoInfo.resolution_y))
                .addFormDataPart("bitrate", String.valueOf(videoInfo.bitrate))
                .addFormDataPart("size", String.valueOf(mixInfo.size));
        // The token is the MD5 of mvlist, template_id, multi_hash and a fixed suffix joined in
        // that order. Any change to how mvListStr is formatted changes the token.
        String token = MD5Util.MD5S(mvListStr + template_id + multi_hash + "YOUR_TOKEN_SALT");
        builder.addFormDataPart("token", token)
                .setType(MultipartBody.FORM);
        MultipartBody requestBody = builder.build();

        Request.Builder builder_h = new Request.Builder();
        Map<String, String> headers = ApiHeaders.buildHeaders();
        Set<String> keys = headers.keySet();
        for (String key : keys) {
            builder_h.header(key, headers.get(key));
        }
        Request request_ = builder_h.url(url).tag(tag).post(requestBody).build();

        Response response = client.newCall(request_).execute();
        String json_ret = response.body().string();
        LogicResult ret;
        if (TextUtils.isEmpty(json_ret)) {
            ret = new LogicResult();
            ret.setSuccess(false);
            ret.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(json_ret);
            ret = ResponseParser.getInstance().parse(jsonObject);
            // The code is 0 when the "code" field is missing or not numeric.
            ret.setReturnCode(jsonObject.optInt("code"));
            if (jsonObject != null) {
                // arg1 is -1 when "data" is missing or not numeric.
                ret.setArg1(jsonObject.optInt("data", -1));
            }
        }
        return ret;
    }

    /**
     * 将上传信息转换为自定义的key
     */
    public static String toUploadKey(UploadVideoInfo nextInfo) {
        // recordId "12" with mix key "abc" gives "12_UploadVideo_abc"; fromUploadKey reverses
        // this.
        return String.format("%s_UploadVideo_%s", nextInfo.recordId, nextInfo.mixInfo.key);
    }

    /**
     * 从自定义的key中取出记录id
     */
    public static String fromUploadKey(String customerKey) {
        String key = null;
        if (!TextUtils.isEmpty(customerKey)) {
            // The first occurrence of the marker wins, so "12_UploadVideo_abc" yields "12". Null
            // is returned for an empty key, a missing marker, or a marker at index 0.
            int index = customerKey.indexOf("_UploadVideo_");
            if (index > 0) {
                key = customerKey.substring(0, index);
            }
        }
        return key;
    }
}
