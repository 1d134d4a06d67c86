/*
 * Builds signed requests to an arranger service for mixing audio, saving results, deleting
 * temporary output, polling async mix results, listing, deleting saved items and downloading, and
 * sends them all through HttpRequestHelper. Every URL starts from ApiUrls.arrangerUrlFormat filled
 * with a prefix. Each POST body is built inside an AsyncBodyInterface.getBody callback. Every POST
 * body carries a token: secretKey combined with the file digest and/or login sign and a seconds
 * timestamp is hashed, and the characters of the digest are sorted. A file digest cached in the
 * singleton's fileHash ties the mix, poll, clean and save calls for one source file together until
 * resetFileHash or release clears it.
 */
package com.dalvotix.client.arranger.upload;

import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.listener.AsyncBodyInterface;
import com.android.volley.listener.FileDownloadCallback;
import com.android.volley.listener.ProgressRequestListener;
import com.android.volley.listener.ProgressResponseListener;
import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.arranger.request.ArrangerTaskList;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.MD5Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class AudioUploadApi {
    /**
     * Shared instance, created on the first getInstance call; release sets it back to null so the
     * next call builds a fresh one.
     */
    private static AudioUploadApi instance;
    /**
     * Hex digest of the source file, cached across calls so later requests for the same mix reuse
     * it. It is null until first computed and "" after a failed digest attempt, which
     * TextUtils.isEmpty treats as missing, so the next call retries.
     */
    private String fileHash;
    /**
     * Sent unchanged as the fileType field in the mix, save, clean and poll requests; nothing in
     * this class assigns it after initialization.
     */
    private String fileType = "";
    /**
     * Charset for every UrlEncodedFormEntity body and for decoding the login sign in the mix and
     * poll requests.
     */
    private String charset = "utf-8";
    /**
     * Public and never assigned here, so its value comes from outside; it is prepended to every
     * token input and is discarded along with the instance on release.
     */
    public String secretKey = "";

    /**
     * Returns the shared instance, creating it if absent; after release this builds a new one with
     * fileHash null and secretKey back to its initializer.
     */
    public static AudioUploadApi getInstance() {

        if (instance == null) {
            instance = new AudioUploadApi();
        }
        return instance;
    }

    /**
     * Clears the cached digest of the shared instance, not necessarily of this object, so the next
     * request that checks fileHash recomputes it from the file it is given.
     */
    public void resetFileHash() {
        if (null != instance) {
            instance.fileHash = null;
        }
    }

    public void release() {
        if (null != instance) {
            instance.fileHash = null;
        }
        instance = null;
    }

    /**
     * Posts a mix request that refers to the source only by its digest and a server-side path,
     * without uploading file data. ArrangerTaskList.sFlag selects the mixAudioDirect endpoint when
     * true and mixAudioAsync otherwise; an async result is later fetched with getMixAsyncResult
     * using the same fileHash. No progress listener is passed.
     */
    public void mixAudioWithOptions(JsonResponseListener2 listener, final File file, final String path, final String audioID1, final String audioID2, final String audioVolume1, final String audioVolume2, final String outputVolume, final String outputDelay, final String effectCoefficient, final String effectType, final String outputResVolume, final int flag, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        HttpRequestHelper.postBody(listener, url0 + (ArrangerTaskList.sFlag ? "mixAudioDirect" : "mixAudioAsync"), new AsyncBodyInterface() {
            @Override
            public byte[] getBody() throws Exception {
                // Reuses the cached digest when present, so a later call with a different file
                // still sends the cached value until resetFileHash or mixAudioStream replaces it.
                if (TextUtils.isEmpty(fileHash)) {
                    fileHash = computeFileDigest(file);
                }
                // Decoded because UrlEncodedFormEntity percent-encodes values again, so a sign
                // held in encoded form would otherwise be sent double-encoded.
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()), charset);
                // Whole seconds since the epoch, so 12,345 ms becomes "12". The same string is
                // hashed into the token and sent as timeStamp, so both must come from this one
                // variable.
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                // token: MD5 of the signed fields, with its characters sorted
                byte[] token = MD5Util.MD5S(secretKey + fileHash + sign + timeStamp).getBytes();
                // Sorting the ASCII bytes in ascending order puts digits before letters, so a
                // digest string "b1a0" would become "01ab"; the sorted string is what gets sent.
                Arrays.sort(token);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("hash", fileHash));
                params.add(new BasicNameValuePair("token", new String(token)));
                params.add(new BasicNameValuePair("timeStamp", timeStamp));
                params.add(new BasicNameValuePair("sign", sign));
                params.add(new BasicNameValuePair("fileType", fileType));
                params.add(new BasicNameValuePair("path", path));
                params.add(new BasicNameValuePair("flag", String.valueOf(flag)));
                StringBuilder sb = new StringBuilder();
                // Nine values joined by commas in fixed positions: two IDs, two input volumes,
                // output volume, delay, effect coefficient, effect type and result volume. A null
                // argument appears as the text null.
                sb.append(audioID1).append(',').append(audioID2).append(',').append(audioVolume1).append(',').append(audioVolume2).append(',').append(outputVolume).append(',').append(outputDelay).append(',').append(effectCoefficient).append(',').append(effectType).append(',').append(outputResVolume);
                KGLog.d("options:" + sb.toString());
                params.add(new BasicNameValuePair("options", sb.toString()));
                // Form-encodes the pairs in list order as UTF-8, so a space becomes + and a comma
                // becomes %2C.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
                entity.writeTo(os);
                return os.toByteArray();
            }
        }, null, retryCount, tag);
    }

    /**
     * Uploads the file itself, Base64-encoded in a stream field, and requests a mix. Unlike
     * mixAudioWithOptions, it sends no path or flag and reports upload progress through
     * progressRequestListener.
     */
    public void mixAudioStream(JsonResponseListener2 listener, final File file, final String audioId1, final String audioId2, final String audioVolume1, final String effectCoefficient, final String effectType, final String outputResVolume, ProgressRequestListener progressRequestListener, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        HttpRequestHelper.postBody(listener, url0 + (ArrangerTaskList.sFlag ? "mixAudioDirect" : "mixAudioAsync"), new AsyncBodyInterface() {
            @Override
            public byte[] getBody() throws Exception {
                // Always recomputes and overwrites the shared fileHash, so later poll, clean and
                // save calls use this file's digest.
                fileHash = computeFileDigest(file);
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()), charset);
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + fileHash + sign + timeStamp).getBytes();
                Arrays.sort(token);
                // Base64.DEFAULT inserts line breaks into long output; those newlines stay in the
                // string and are form-encoded with it.
                byte[] data = Base64.encode(FileUtil.getFileData(file.getPath()), Base64.DEFAULT);
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("hash", fileHash));
                params.add(new BasicNameValuePair("token", new String(token)));
                params.add(new BasicNameValuePair("timeStamp", timeStamp));
                params.add(new BasicNameValuePair("sign", sign));
                params.add(new BasicNameValuePair("stream", new String(data)));
                params.add(new BasicNameValuePair("fileType", fileType));
                // Puts the fixed values 0, 0 and 4 into the audioVolume2, outputVolume and
                // outputDelay slots of the options layout that mixAudioWithOptions uses.
                params.add(new BasicNameValuePair("options", audioId1 + "," + audioId2 + "," + audioVolume1 + ",0,0,4," + effectCoefficient + "," + effectType + "," + outputResVolume));
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
                entity.writeTo(os);
                return os.toByteArray();
            }
        }, progressRequestListener, retryCount, tag);
    }

    /**
     * Asks the server to delete the temporary mix output at tmpFilePath, identified together with
     * the source digest. Its token leaves out the login sign, and no sign is sent.
     */
    public void cleanTempFile(JsonResponseListener2 listener, final File srcFile, final String tmpFilePath, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        final String url = url0 + "cleanUserTempFile";
        HttpRequestHelper.postBody(listener, url, new AsyncBodyInterface() {
            // the body is the full request URL with its query string
            @Override
            public byte[] getBody() throws Exception {
                if (TextUtils.isEmpty(fileHash)) {
                    fileHash = computeFileDigest(srcFile);
                }
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + fileHash + timeStamp).getBytes();
                Arrays.sort(token);
                // LinkedHashMap keeps insertion order, so the query lists hash, token, timeStamp,
                // fileType and path in that order, as key=value pairs joined by &.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("hash", fileHash);
                params.put("token", new String(token));
                params.put("timeStamp", timeStamp);
                params.put("fileType", fileType);
                params.put("path", tmpFilePath);
                StringBuilder sb = new StringBuilder();
                sb.append(url).append("?");
                for (String key : params.keySet()) {
                    sb.append(key).append("=").append(params.get(key)).append("&");
                }
                // Removes the & the loop leaves after the last pair; the map always holds five
                // entries, so there is always one to remove.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString().getBytes();
            }
        }, null, retryCount, tag);
    }

    /**
     * Saves the server-side temporary result at tmpFilePath under a title and introduction and
     * links it to the source through sourceHash. The token covers only secretKey, sign and
     * timestamp, not the hash.
     */
    public void saveAudio(JsonResponseListener2 listener, final File file, final String tmpFilePath, final String title, final String intro, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        HttpRequestHelper.postBody(listener, url0 + "saveAudio", new AsyncBodyInterface() {
            @Override
            public byte[] getBody() throws Exception {
                if (TextUtils.isEmpty(fileHash)) {
                    fileHash = computeFileDigest(file);
                }
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()));
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + sign + timeStamp).getBytes();
                Arrays.sort(token);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("sign", sign));
                params.add(new BasicNameValuePair("timeStamp", timeStamp));
                params.add(new BasicNameValuePair("token", new String(token)));
                params.add(new BasicNameValuePair("title", title));
                params.add(new BasicNameValuePair("introduce", intro));
                params.add(new BasicNameValuePair("sourceHash", fileHash));
                params.add(new BasicNameValuePair("path", tmpFilePath));
                params.add(new BasicNameValuePair("fileType", fileType));
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
                entity.writeTo(os);
                return os.toByteArray();
            }
        }, null, retryCount, tag);
    }

    /**
     * Uploads the file data directly and saves it, with no prior mix or temporary path. The digest
     * goes in streamHash and stays local, leaving the cached fileHash untouched.
     */
    public void saveAudioStream(JsonResponseListener2 listener, final File file, final String title, final String intro, ProgressRequestListener progressRequestListener, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        HttpRequestHelper.postBody(listener, url0 + "saveAudio", new AsyncBodyInterface() {
            @Override
            public byte[] getBody() throws Exception {
                String sourceHash = computeFileDigest(file);
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()));
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + sign + timeStamp).getBytes();
                Arrays.sort(token);
                byte[] data = Base64.encode(FileUtil.getFileData(file.getPath()), Base64.DEFAULT);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("streamHash", sourceHash));
                params.add(new BasicNameValuePair("token", new String(token)));
                params.add(new BasicNameValuePair("timeStamp", timeStamp));
                params.add(new BasicNameValuePair("sign", sign));
                params.add(new BasicNameValuePair("stream", new String(data)));
                params.add(new BasicNameValuePair("title", title));
                params.add(new BasicNameValuePair("introduce", intro));
                params.add(new BasicNameValuePair("fileType", fileType));
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
                entity.writeTo(os);
                return os.toByteArray();
            }
        }, progressRequestListener, retryCount, tag);
    }

    /**
     * Requests one page of the user's saved items, sending only the decoded sign, page and
     * pageSize, with no token.
     */
    public void getList(JsonResponseListener2 listener, int page, int pageSize, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        String url = url0 + "getList";
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("sign", URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())));
        params.put("page", String.valueOf(page));
        params.put("pageSize", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, params, retryCount, tag);
    }

    /**
     * Downloads url into targetPath through HttpRequestHelper.download and reports progress via
     * progressResponseListener.
     */
    public void fetch(FileDownloadCallback callback, String url, String targetPath, ProgressResponseListener progressResponseListener, int retryCount, String tag, String grayPrefix) {
        HttpRequestHelper.download(callback, url, progressResponseListener, targetPath, retryCount, tag);
    }

    /**
     * Always uses the fixed prefix "upload1" instead of a caller-supplied one, and sends no
     * parameters.
     */
    public void getConfig(JsonResponseListener2 listener, int retryCount, String tag) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, "upload1");
        HttpRequestHelper.request(listener, url0 + "getConfig", null, retryCount, tag);
    }

    /**
     * Polls for the outcome of a mixAudioAsync request, identified by the cached digest and
     * tmpFilePath, with flag always 1. Like cleanTempFile's, its token leaves out the sign, even
     * though the sign is sent here.
     */
    public void getMixAsyncResult(JsonResponseListener2 listener, final File file, final String tmpFilePath, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        final String url = url0 + "getMixAsyncResult";
        HttpRequestHelper.postBody(listener, url, new AsyncBodyInterface() {
            // the body is the full request URL with its query string
            @Override
            public byte[] getBody() throws Exception {
                if (TextUtils.isEmpty(fileHash)) {
                    fileHash = computeFileDigest(file);
                }
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()), charset);
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + fileHash + timeStamp).getBytes();
                Arrays.sort(token);
                // Insertion order fixes the query as sign, hash, path, fileType, timeStamp, token,
                // flag.
                LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                params.put("sign", sign);
                params.put("hash", fileHash);
                params.put("path", tmpFilePath);
                params.put("fileType", fileType);
                params.put("timeStamp", timeStamp);
                params.put("token", new String(token));
                params.put("flag", String.valueOf(1));
                StringBuilder sb = new StringBuilder();
                sb.append(url).append("?");
                for (String key : params.keySet()) {
                    sb.append(key).append("=").append(params.get(key)).append("&");
                }
                // Drops the trailing & left after the seventh pair.
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString().getBytes();
            }
        }, null, retryCount, tag);
    }

    /**
     * Deletes a saved item by its server path. The path is both hashed into the token, between
     * secretKey and sign, and sent as a form value.
     */
    public void deleteUserAudio(JsonResponseListener2 listener, final String userSavedFilePath, int retryCount, String tag, String grayPrefix) {
        String url0 = String.format(ApiUrls.arrangerUrlFormat, grayPrefix);
        HttpRequestHelper.postBody(listener, url0 + "deleteUserAudio", new AsyncBodyInterface() {
            @Override
            public byte[] getBody() throws Exception {
                String sign = URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()));
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                byte[] token = MD5Util.MD5S(secretKey + userSavedFilePath + sign + timeStamp).getBytes();
                Arrays.sort(token);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("", userSavedFilePath));
                params.add(new BasicNameValuePair("sign", sign));
                params.add(new BasicNameValuePair("timeStamp", timeStamp));
                params.add(new BasicNameValuePair("token", new String(token)));
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, charset);
                entity.writeTo(os);
                return os.toByteArray();
            }
        }, null, retryCount, tag);
    }

    /**
     * Streams the file into a MessageDigest in 1024-byte chunks and returns the digest as
     * lowercase hex. Returns "" for a path that is not a regular file, such as a missing file or a
     * directory, and for any exception while digesting, so callers cannot tell those cases apart
     * by the value.
     */
    public static String computeFileDigest(File file) {
        if (!file.isFile()) {
            return "";
        }
        MessageDigest digest;
        byte[] buffer = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("");
            FileInputStream in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                // Only the len bytes actually read are fed in, so a short final read does not hash
                // bytes left in the buffer from the previous chunk.
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return toHexString(digest.digest());
    }

    /**
     * Writes two lowercase hex digits per byte; returns null for a null or empty array.
     */
    private static String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder("");
        if (b == null || b.length <= 0) {
            return null;
        }
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so -1 becomes 255 and prints
            // as ff rather than ffffffff.
            int v = b[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Integer.toHexString drops leading zeros, so 10 gives "a", which is padded to "0a" to
            // keep every byte at two characters.
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }
}
