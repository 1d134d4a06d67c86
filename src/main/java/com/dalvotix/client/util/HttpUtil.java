/*
 * Sends HTTP requests synchronously with OkHttp and returns the response body as a String. Plain
 * GET and form POST calls use a timeout of 10000 on wifi and 15000 otherwise, while the multipart
 * uploads for a DJ song list and for photos always use 30000. Every request copies all entries of
 * RequestHeaders.getHeaders() onto the request and builds a client through OkHttpClientUtil for
 * that URL and timeout. When the response is not successful, it throws TaggedException with "http
 * code:" and the status. Synchronized methods share the class lock and so run one at a time;
 * requsetGetString and requestPostString can also be called directly without that lock.
 */
package com.dalvotix.client.util;

import android.net.Uri;

import com.jalratia.wsing.json.RequestHeaders;
import com.zaltatro.framework.http.HttpErrorUtils;
import com.zaltatro.framework.http.NetWorkUtil;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.exception.TaggedException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.NameValuePair;

public class HttpUtil{

    /**
     * Selectors for the type argument of getHttpResponse.
     */
    public static final int TYPE_GET = 0;
    public static final int TYPE_POST = 1;

    /**
     * Routes TYPE_GET to requsetGetString and TYPE_POST to the list-based requestPostString; any
     * other type sends nothing and returns null.
     */
    public synchronized static String getHttpResponse(String url, List<NameValuePair> params, int type) throws IOException, TaggedException {


        String content = null;

        switch (type) {
            case TYPE_GET:
                content = requsetGetString(url, params);
                break;
            case TYPE_POST:
                content = requestPostString(url, params);
                break;
            default:
                break;
        }
        return content;
    }

    /**
     * A null song list returns null without sending anything; otherwise the multipart post runs
     * and its exceptions propagate.
     */
    public synchronized static String getAmendDJSonglistJSONText(String url, String signString, DJSongList djSongList, File file) throws IOException, TaggedException {
        if (djSongList == null) {
            return null;
        }
        return postDJSongList(url, signString, djSongList, file);
    }

    /**
     * Builds a multipart form with title, sign, id, label, content and an optional photo, then
     * posts it.
     */
    private synchronized static String postDJSongList(String url, String signString, DJSongList djSongList, File file) throws IOException, TaggedException {


        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);


        multipartBuilder.addFormDataPart("title",djSongList.getName());
        // The sign value is URL-decoded with the one-argument URLDecoder.decode before sending, so
        // %2B becomes + and a literal + becomes a space.
        multipartBuilder.addFormDataPart("sign",URLDecoder.decode(signString));
        multipartBuilder.addFormDataPart("id", djSongList.getId());
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty label list still sends a label part, with an empty value.
        if(djSongList.getLabels() == null || djSongList.getLabels().size() ==0){
            multipartBuilder.addFormDataPart("label",  "");

        }else{

            ArrayList<String> list = djSongList.getLabels();
            for(int i=0;i<list.size();i++){//遍历集合
                stringBuilder.append(list.get(i)).append(" ");
            }
            // Labels are joined with single spaces, and this line drops the trailing one: ["rock",
            // "pop"] builds "rock pop " and sends "rock pop". The else branch guarantees at least
            // one character, so the delete stays in range.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            multipartBuilder.addFormDataPart("label",  stringBuilder.toString());

        }
        multipartBuilder.addFormDataPart("title",  djSongList.getName());
        multipartBuilder.addFormDataPart("content", djSongList.getDescribe());

        // The photo part is added only for a non-null file and is sent as application/octet-stream
        // under the file's own name.
        if (file!=null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
            multipartBuilder.addFormDataPart("photo",file.getName(), fileBody);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build());

        // header() replaces any value already set for that name, so each key from RequestHeaders
        // appears once.
        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key,headers.get(key));
        }

        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(30000, url)
                .build().newCall(requestBuilder.build()).execute();

        // When response.isSuccessful() is false, a TaggedException is thrown with "http code:" followed by
        // response.code(), and the body is not read.
        if (!response.isSuccessful()) {
            // close() releases the connection because nothing consumes the body on this path.
            response.close();
            throw new TaggedException("http code:" + response.code());
        }
        return response.body().string();
    }

    /**
     * Passes every argument unchanged to the ten-argument upDataPhoto.
     */
    public synchronized static String getFileJSONText1(String url, String sign, String personName,
                                                       int personTyle, String personId, String PersonPhone,
                                                       String Personaddress, File file1, File file2, String fileUrl) throws IOException, TaggedException {
        return upDataPhoto(url, sign, personName, personTyle, personId,
                PersonPhone, Personaddress, file1, file2, fileUrl);
    }

    /**
     * Picks image parts by which files exist. If both exist, file1 is sent as img1 and file2 as
     * img2; if only file2 exists, it is sent as img1; if neither exists, fileUrl is sent as
     * imagePath when it is non-null. file1 and file2 must be non-null because exists() is called
     * on both. The person fields and sign are then added as text parts.
     */
    private synchronized static String upDataPhoto(String url, String sign, String personName, int personTyle,
                                      String personId, String personPhone, String personaddress,
                                      File file1, File file2, String fileUrl) throws IOException, TaggedException {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        if (file1.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file1);
            multipartBuilder.addFormDataPart("img1", file1.getName(), fileBody);
        } else if (file2.exists()) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
            multipartBuilder.addFormDataPart("img1", file2.getName(), fileBody);

        }

        if (file1.exists() && file2.exists()) {

            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file2);
            multipartBuilder.addFormDataPart("img2", file2.getName(), fileBody);

        }
        if (!file1.exists() && !file2.exists() && fileUrl != null) {

            multipartBuilder.addFormDataPart("imagePath", fileUrl);

        }

        multipartBuilder.addFormDataPart("name", personName);
        multipartBuilder.addFormDataPart("mobile", personPhone);
        multipartBuilder.addFormDataPart("address", personaddress);
        // The numeric certificate type is sent as its decimal text, so 2 becomes "2".
        multipartBuilder.addFormDataPart("certificateType", String.valueOf(personTyle));
        multipartBuilder.addFormDataPart("certificateNO", personId);
        multipartBuilder.addFormDataPart("sign",URLDecoder.decode(sign));

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build());

        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key,headers.get(key));
        }

        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(30000, url)
                .build().newCall(requestBuilder.build()).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new TaggedException("http code:" + response.code());
        }
        return response.body().string();

    }

    /**
     * Passes straight through to the three-argument upDataPhoto.
     */
    public synchronized static String getFileJSONText(String url, String sign, File upImageFile) throws UnsupportedEncodingException, IOException, TaggedException {

        return upDataPhoto(url, sign, upImageFile);
    }

    /**
     * Single-photo variant: sends sign plus an optional photo part, with the same 30000 timeout,
     * header copying and status check as the other uploads.
     */
    private synchronized static String upDataPhoto(String url, String sign, File upImageFile) throws IOException, TaggedException {

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);

        multipartBuilder.addFormDataPart("sign",URLDecoder.decode(sign));

        if (upImageFile!=null) {
            RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), upImageFile);
            multipartBuilder.addFormDataPart("photo",upImageFile.getName(), fileBody);
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(multipartBuilder.build());

        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key,headers.get(key));
        }


        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(30000, url)
                .build().newCall(requestBuilder.build()).execute();


        if (!response.isSuccessful()) {
            response.close();
            throw new TaggedException("http code:" + response.code());
        }
        return response.body().string();



    }



    /**
     * The timeout depends on NetWorkUtil reporting exactly "wifi"; any other value, including
     * null, gives 15000.
     */
    public static String requsetGetString(String url, List<NameValuePair> nameValuePairs) throws IOException, TaggedException {
        int timeOut;
        String netWorkType = NetWorkUtil.getNetworkType(MyApplication.getContext());
        if ("wifi".equals(netWorkType)) {
            timeOut = 10000;
        } else {
            timeOut = 15000;
        }


        Uri uri = Uri.parse(url);
        if (nameValuePairs != null) {
            Uri.Builder builder = uri.buildUpon();
            for (int i = 0; i < nameValuePairs.size(); i++) {
                NameValuePair nameValuePair = nameValuePairs.get(i);
                builder.appendQueryParameter(nameValuePair.getName(), nameValuePair.getValue());
            }
            uri = builder.build();
        }


        Request.Builder builder = new Request.Builder();
        builder.url(uri.toString());
        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            builder.header(key,headers.get(key));
        }
        // The final URL string, query included, is what getHttpBuilder receives along with the
        // timeout.
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeOut, uri.toString()).build().newCall(builder.build()).execute();

        if (!response.isSuccessful()) {
            response.close();
            throw new TaggedException("http code:" + response.code());

        }
        return response.body().string();
    }

    /**
     * Form-encodes the pairs in list order as the POST body. Unlike the GET and upload methods, a
     * failed status is first passed to HttpErrorUtils.requestHttpError when isServiceError accepts
     * the code, and then TaggedException is thrown.
     */
    public static String requestPostString(String url, List<NameValuePair> nameValuePairs) throws IOException, TaggedException {

        int timeOut;
        String netWorkType = NetWorkUtil.getNetworkType(MyApplication.getContext());
        if ("wifi".equals(netWorkType)) {
            timeOut = 10000;
        } else {
            timeOut = 15000;
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (nameValuePairs != null) {
            for (int i = 0; i < nameValuePairs.size(); i++) {
                NameValuePair nameValuePair = nameValuePairs.get(i);
                formBodyBuilder.add(nameValuePair.getName(), nameValuePair.getValue());
            }
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBodyBuilder.build());


        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key,headers.get(key));
        }
        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeOut, url).build().newCall(requestBuilder.build()).execute();
        if (response.isSuccessful()) {
            // string() reads the whole body into memory and closes it.
            return response.body().string();
        } else {
            if(HttpErrorUtils.isServiceError(response.code())){
                HttpErrorUtils.requestHttpError(url,response.code());
            }
            response.close();
            throw new TaggedException("http code:" + response.code());
        }
    }

    /**
     * Same as the list-based POST, but the fields come from the map in its iteration order; a null
     * map posts an empty form.
     */
    public static String requestPostString(String url, Map<String, String> map) throws IOException, TaggedException {
        int timeOut;
        String netWorkType = NetWorkUtil.getNetworkType(MyApplication.getContext());
        if ("wifi".equals(netWorkType)) {
            timeOut = 10000;
        } else {
            timeOut = 15000;
        }

        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (map != null) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                formBodyBuilder.add(key, value);

            }
        }

        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBodyBuilder.build());

        Map<String,String> headers = RequestHeaders.getHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key,headers.get(key));
        }

        Response response = OkHttpClientUtil.getInstall().getHttpBuilder(timeOut, url).build().newCall(requestBuilder.build()).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            if(HttpErrorUtils.isServiceError(response.code())){
                HttpErrorUtils.requestHttpError(url,response.code());
            }
            response.close();
            throw new TaggedException("http code:" + response.code());
        }
    }

}
