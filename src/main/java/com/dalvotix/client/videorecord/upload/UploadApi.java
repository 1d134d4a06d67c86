/*
 * Wraps the upload backend's HTTP endpoints: getting an upload server for a video, posting one
 * file chunk, uploading a cover image, publishing a shoot-together video and checking whether a
 * mobile number is bound. Each request method copies every header from RequestHeaders onto an
 * OkHttp request and tags it with the caller's string. It then runs the request synchronously on
 * the given client and reads the whole body as a string. An empty body becomes a failed
 * LogicResult with a fixed server-error message. Otherwise ResponseParser's standard parse fills
 * the result, and each method adds its own fields. The class keeps no instance state, and two
 * static helpers build and split task keys.
 */
package com.dalvotix.client.videorecord.upload;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.RequestHeaders;
import com.jalratia.wsing.json.ResponseParser;
import com.coolshot.common.player.coolshotplayer.BitmapManager;
import com.zaltatro.coolshot.config.AppContext;
import com.zaltatro.coolshot.maven.mv.entity.MixInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoInfo;
import com.zaltatro.coolshot.maven.mv.entity.ViewPort;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.KGHttpClient;
import com.zaltatro.framework.upload.provider.FileAccessI;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.util.MD5Util;
import com.dalvotix.client.videorecord.upload.a.BitmapRequestBody;
import com.dalvotix.client.videorecord.upload.a.FileRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadApi {

    public static final int BIND_MUSICIAN_CODE = 200059;
    public static final int BIND_MOBILE_CODE = 200067;


    /**
     * 获取上传服务器地址
     *
     * @param client   okhttp client
     * @param sign     签名
     * @param fileName 文件名
     * @param fileSize 文件大小
     * @param tag      请求标记
     * @return 结果
     * @throws IOException   网络异常
     * @throws JSONException 解析异常
     */
    public LogicResult getUploadPath(OkHttpClient client, String sign, String fileName, long fileSize, String videoHash, String tag)
            throws IOException, JSONException {
        String url = ApiUrls.uploadUrl + "upload/getserver";
        FormBody.Builder requestBodyBuilder = new FormBody.Builder()
                .add("sign", sign)
                .add("fileName", fileName)
                .add("fileSize", String.valueOf(fileSize));
        // The videoHash field is sent only when it is non-empty, so a null or "" hash leaves the
        // field out of the form entirely.
        if (!TextUtils.isEmpty(videoHash)) {
            requestBodyBuilder.add("videoHash", videoHash);
        }
        FormBody requestBody = requestBodyBuilder
                .build();
        Request.Builder requestBuilder = new Request.Builder();

        // header() replaces any earlier value for the same name, so each shared header appears
        // once on the request.
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String item : headers.keySet()) {
            requestBuilder.header(item, headers.get(item));
        }

        Request request = requestBuilder
                .url(url)
                .tag(tag)
                .post(requestBody)
                .build();
        // execute() blocks the calling thread until the response arrives, and network failures
        // reach the caller as IOException.
        String responseStr = client.newCall(request).execute().body().string();
        LogicResult result;
        if (TextUtils.isEmpty(responseStr)) {
            result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("服务器异常");
        } else {
            // A body that is non-empty but is not a JSON object makes this constructor throw
            // JSONException to the caller.
            JSONObject jsonObject = new JSONObject(responseStr);
            result = ResponseParser.getInstance().parseStandard(jsonObject);
            result.setMessage(TextUtils.isEmpty(result.getMessage()) ? "成功" : result.getMessage());
            // optInt yields 0 when isExist is missing or not numeric, so arg1 is 0 in those cases.
            result.setArg1(jsonObject.optInt("isExist")); //是否存在
            // The return object is the data JSON object, or null when the response has none.
            result.setReturnObject(jsonObject.optJSONObject("data"));
        }
        return result;
    }


    /**
     * post请求
     *
     * @param client         okhttp client
     * @param fileAccess     文件
     * @param url            服务器url
     * @param i              当前分片
     * @param defaultSize    分片大小
     * @param fileSize       总大小
     * @param chunks         总分片数
     * @param listener       进度回调
     * @param fileName       文件名
     * @param responseHandle 请求标记
     * @param params         参数
     * @return 结果
     * @throws IOException   网络异常
     * @throws JSONException 解析异常
     */
    public LogicResult requestPost(
            OkHttpClient client, FileAccessI fileAccess,
            String url, int i, int defaultSize, long fileSize,
            int chunks, KGHttpClient.IUploadListener listener, String fileName, String responseHandle, Map<String, String> params)
            throws IOException, JSONException {
        // The index is cast to long before multiplying so large offsets do not overflow int: chunk
        // 3 of 1,000,000-byte chunks starts at 3,000,000.
        long position = (long) i * defaultSize;
        int readSize;
        // Only the last chunk can be shorter. With fileSize 2,500,000, defaultSize 1,000,000 and i
        // 2, position is 2,000,000 and readSize becomes 500,000.
        if (position + defaultSize > fileSize) {
            readSize = (int) (fileSize - position);
        } else {
            readSize = defaultSize;
        }

        KGLog.d("UploadThread", "currentPart:" + i + "   partSize:" + defaultSize + "    fileSize:" + fileSize + "    allParts:" + chunks);
        KGLog.d("UploadThread", "readSize:" + readSize);
        // Only this chunk's byte range is read from the file, not the whole file.
        FileAccessI.Detail detail = fileAccess.getContent(position, readSize);

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        // setType returns the same builder, so builder and multipartBuilder add to one body. The
        // fields name, chunk and chunks come first, then params, and the file part last.
        MultipartBody.Builder builder = multipartBuilder.setType(MultipartBody.FORM);
        builder.addFormDataPart("name", fileName);
        builder.addFormDataPart("chunk", String.valueOf(i));
        builder.addFormDataPart("chunks", String.valueOf(chunks));
        // addFormDataPart appends rather than replaces, so a params key equal to an earlier field
        // name adds a second part with that name.
        for (String key : params.keySet()) {
            multipartBuilder.addFormDataPart(key, params.get(key));
        }
        // The wrapper forwards each progress value from the body to the caller's listener, and a
        // null listener simply drops the updates.
        FileRequestBody countingRequestBody = new FileRequestBody(detail, readSize, new KGHttpClient.IUploadListener() {
            @Override
            public void onProgressChanged(int i) {
                if (listener != null) {
                    listener.onProgressChanged(i);
                }
            }
        });
        MultipartBody requestBody = multipartBuilder
                .addFormDataPart("file", fileName, countingRequestBody)
                .build();
        Request.Builder requestBuilder = new Request.Builder();

        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String item : headers.keySet()) {
            requestBuilder.header(item, headers.get(item));
        }

        // Authorization is set after the shared headers, so it overrides any value they carried,
        // and each call sends a new random UUID.
        Request request = requestBuilder
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .url(url)
                .tag(responseHandle)
                .post(requestBody)
                .build();
        String responseStr = client.newCall(request).execute().body().string();
        LogicResult result;
        if (TextUtils.isEmpty(responseStr)) {
            result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(responseStr);
            result = ResponseParser.getInstance().parseStandard(jsonObject);
            result.setMessage(TextUtils.isEmpty(result.getMessage()) ? "成功" : result.getMessage());
            result.setReturnObject(jsonObject.optJSONObject("data"));
        }
        return result;
    }

    /**
     * 图片上传
     *
     * @param client   okhttp
     * @param file     图片文件
     * @param keywords 请求标记
     * @return 结果
     * @throws IOException   网络异常
     * @throws JSONException 解析异常
     */
    public LogicResult postCover(OkHttpClient client, File file, String keywords)
            throws IOException, JSONException {
        // The cover goes to the general API base URL rather than the chunk-upload server.
        String url = ApiUrls.apiBaseUrl + "choosesong/uploadimage";
        // A name with a dot after its first character loses everything from the first dot
        // ("cover.png" becomes "cover"). A name without one gets ".jpg" appended ("cover" becomes
        // "cover.jpg").
        String fileName = file.getName().indexOf(".") > 0 ? file.getName().substring(0, file.getName().indexOf(".")) : file.getName() + ".jpg";
        Bitmap bitmap = BitmapManager.getInstance().gainBitmap(file.getAbsolutePath(), AppContext.getInstance().getHandler().getDialogHandler().getStatusBarHeight());
        // A missing or recycled bitmap fails the call before any network request is made.
        if (bitmap == null || bitmap.isRecycled()) {
            LogicResult result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("封面获取失败");
            return result;
        }
        // The part body is built from the decoded bitmap, not from the file path.
        BitmapRequestBody fileRequestBody = new BitmapRequestBody(bitmap);
        MultipartBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, fileRequestBody)
                .build();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String item : headers.keySet()) {
            requestBuilder.header(item, headers.get(item));
        }
        Request request = requestBuilder
                .header("Authorization", "Client-ID " + UUID.randomUUID())
                .url(url)
                .tag(keywords)
                .post(requestBody)
                .build();
        String responseStr = client.newCall(request).execute().body().string();
        LogicResult result;
        if (TextUtils.isEmpty(responseStr)) {
            result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(responseStr);
            result = ResponseParser.getInstance().parseStandard(jsonObject);
            // Success also requires a non-empty data string. optString gives "" when data is
            // absent, which turns the result into a failure. The return object here is a String,
            // not a JSON object.
            if (result.isSuccess()) {
                String data = jsonObject.optString("data");
                if (TextUtils.isEmpty(data)) {
                    result.setSuccess(false);
                } else {
                    result.setReturnObject(data);
                }
            }

        }
        return result;
    }

    /**
     * 发布合拍视频
     *
     * @param client          okhttp
     * @param mixInfo         合拍画面信息
     * @param uploadVideoInfo 视频信息
     * @param imgUrl          封面图片地址
     * @param keywords        请求标记
     * @return 结果，arg1为返回的data
     * @throws IOException   网络异常
     * @throws JSONException 解析异常
     */
    public LogicResult shootTogetherPost(OkHttpClient client,
                                         MixInfo mixInfo, VideoInfo uploadVideoInfo, String imgUrl,
                                         String keywords) throws IOException, JSONException {
        List<ViewPort> portList = mixInfo.ports;
        // mvlist stays an empty string when the mix has no port list, and that string is still
        // sent and hashed into the token.
        String mvlist = "";
        if (portList != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < mixInfo.ports.size(); i++) {
                ViewPort port = mixInfo.ports.get(i);
                String md5 = port.md5;

                JSONObject v2 = new JSONObject();
                // A port without an md5 becomes a placeholder entry {id:0, hash:""}, so the array
                // keeps one entry per port, in port order.
                if (!TextUtils.isEmpty(md5)) {
                    v2.put("id", port.grid_video_id);
                    v2.put("hash", md5);
                } else {
                    v2.put("id", 0);
                    v2.put("hash", "");
                }
                jsonArray.put(v2);
            }
            mvlist = jsonArray.toString();
        }

        String templateId = String.valueOf(uploadVideoInfo.template_id);
        String multi_hash = mixInfo.md5;
        String url = ApiUrls.apiBaseUrl + "mv/ShootTogetherPost";
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.addFormDataPart("mvlist", mvlist);
        multipartBuilder.addFormDataPart("title", uploadVideoInfo.title);
        multipartBuilder.addFormDataPart("inspiration", uploadVideoInfo.inspiration);
        multipartBuilder.addFormDataPart("shoottogether", String.valueOf(uploadVideoInfo.shoottogether));
        // A topic_id of zero or below is sent as an empty field rather than as a number.
        multipartBuilder.addFormDataPart("topic_id", uploadVideoInfo.topic_id > 0 ? String.valueOf(uploadVideoInfo.topic_id) : "");
        multipartBuilder.addFormDataPart("shootmvid", String.valueOf(uploadVideoInfo.shootmvid));
        multipartBuilder.addFormDataPart("template_id", templateId);
        multipartBuilder.addFormDataPart("cover_url", imgUrl);
        multipartBuilder.addFormDataPart("file_ext", uploadVideoInfo.ext);
        multipartBuilder.addFormDataPart("multi_hash", multi_hash);
        // Integer division truncates: a duration of 15500 is sent as "15".
        multipartBuilder.addFormDataPart("duration", String.valueOf(uploadVideoInfo.duration / 1000L));
        multipartBuilder.addFormDataPart("resolution_x", String.valueOf(uploadVideoInfo.resolution_x));
        multipartBuilder.addFormDataPart("resolution_y", String.valueOf(uploadVideoInfo.resolution_y));
        multipartBuilder.addFormDataPart("bitrate", String.valueOf(uploadVideoInfo.bitrate));
        multipartBuilder.addFormDataPart("size", String.valueOf(mixInfo.size));
        // The token is the MD5 of mvlist, templateId, multi_hash and a fixed suffix, joined in
        // that order. With mvlist "[]", template 7 and hash "abc", the input is "[]7abcshootpost".
        String param = mvlist + templateId + multi_hash + "shootpost";
        String token = MD5Util.MD5S(param);
        multipartBuilder.addFormDataPart("token", token);
        // The type is applied at build time, so setting it after the parts still produces a form
        // body.
        multipartBuilder.setType(MultipartBody.FORM);
        MultipartBody requestBody = multipartBuilder.build();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String item : headers.keySet()) {
            requestBuilder.header(item, headers.get(item));
        }
        Request request = requestBuilder
                .url(url)
                .tag(keywords)
                .post(requestBody)
                .build();
        String responseStr = client.newCall(request).execute().body().string();
        LogicResult result;
        if (TextUtils.isEmpty(responseStr)) {
            result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(responseStr);
            result = ResponseParser.getInstance().parseStandard(jsonObject);
            // Here arg1 holds the numeric data field, defaulting to -1 when it is missing or not
            // numeric, and the return code is the raw code field.
            result.setReturnCode(jsonObject.optInt("code"));
            result.setArg1(jsonObject.optInt("data", -1));
        }
        return result;
    }

    /**
     * 检查是否绑定手机
     *
     * @param client  okhttp
     * @param sign    签名
     * @param tag     标记
     * @return 结果，arg1为手机绑定状态
     * @throws IOException   网络异常
     * @throws JSONException 解析异常
     */
    public LogicResult checkBindMobile(OkHttpClient client,
                                       String sign, String tag) throws IOException, JSONException {
        String url = ApiUrls.apiBaseUrl + "user/CheckBindNew";
        // The fixed from value tells the endpoint the check comes from the video upload flow.
        FormBody requestBody = new FormBody.Builder().add("sign", sign).add("from", "UploadVideo").build();
        Request.Builder requestBuilder = new Request.Builder();
        Map<String, String> headers = RequestHeaders.getHeaders();
        for (String item : headers.keySet()) {
            requestBuilder.header(item, headers.get(item));
        }
        Request request = requestBuilder
                .url(url)
                .tag(tag)
                .post(requestBody)
                .build();
        String responseStr = client.newCall(request).execute().body().string();
        LogicResult result;
        if (TextUtils.isEmpty(responseStr)) {
            result = new LogicResult();
            result.setSuccess(false);
            result.setMessage("服务器异常");
        } else {
            JSONObject jsonObject = new JSONObject(responseStr);
            result = ResponseParser.getInstance().parseStandard(jsonObject);
            // arg1 gets data.mobile.status only when both nested objects exist. A missing data or
            // mobile object turns the result into a failure but keeps the parsed message.
            if (result.isSuccess()) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (null != dataObject) {
                    JSONObject mobileObject = dataObject.optJSONObject("mobile");
                    if (null != mobileObject) {
                        result.setArg1(mobileObject.optInt("status"));
                    } else {
                        result.setSuccess(false);
                    }
                } else {
                    result.setSuccess(false);
                }
            } else {
                result.setSuccess(false);
            }
        }
        return result;
    }

    /**
     * 生成上传任务对应的字符串
     *
     * @param uploadInfo 任务
     * @return 字符串
     */
    public static String toUploadVideoString(UploadVideoInfo uploadInfo) {
        // The key joins recordId and the mix key around a fixed marker: record 42 with key "abc"
        // gives "42_UploadVideo_abc".
        return String.format("%s_UploadVideo_%s", uploadInfo.recordId, uploadInfo.mixInfo.key);
    }

    /**
     * 截取字符串中_UploadVideo_之前的部分
     *
     * @param objectId 字符串
     * @return UploadInfoId
     */
    public static String getUploadVideoExtend(String objectId) {
        String result = null;
        // The marker must appear after at least one character. "42_UploadVideo_abc" gives "42",
        // while a string that starts with the marker, lacks it, or is empty gives null.
        if (!TextUtils.isEmpty(objectId) && objectId.indexOf("_UploadVideo_") > 0) {
            result = objectId.substring(0, objectId.indexOf("_UploadVideo_"));
        }
        return result;
    }
}
