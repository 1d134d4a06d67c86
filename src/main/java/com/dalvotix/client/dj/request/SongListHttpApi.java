/*
 * Builds and sends the song-list HTTP requests. Each method joins AppConfig.BASE_URL with an
 * endpoint path, collects the parameters and hands them to RequestSender with the caller's
 * listener, request flag and tag. getSongList and getRecentHistory also pass a second
 * JsonResultCallback through sendWithResult. updateSongList sends a multipart body instead of form
 * parameters. One instance, created lazily, is shared by all callers.
 */
package com.dalvotix.client.dj.request;

import android.net.Uri;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.RequestSender;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.myhome.UserApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class SongListHttpApi {

    /**
     * Holder idiom: the instance is created on the first getInstance call, when the JVM
     * initializes this nested class.
     */
    private static class SongListHttpApiHolder {
        static final SongListHttpApi instance = new SongListHttpApi();
    }

    public static SongListHttpApi getInstance() {
        return SongListHttpApiHolder.instance;
    }

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private SongListHttpApi() {
    }

    public void addRecentHit(JsonResponseListener callback,int id,String ts,String tag){
        String url = AppConfig.BASE_URL + "recent/addHit";

        // LinkedHashMap keeps the parameters in the order they are put.
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);

        RequestSender.send(callback,url,params,id,tag);
    }

    public void addShareOfSongList(JsonResponseListener callback,int id,String ts,String tag){
        String url = AppConfig.BASE_URL + "song/addshareofsonglist";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);

        RequestSender.send(callback,url,params,id,tag);
    }

    /**
     * Hands seqCallback to sendWithResult together with the listener; callers pass null there for
     * a first page.
     */
    public void getSongList(JsonResponseListener callback, JsonResultCallback seqCallback, int id, String ts, String tag) {
        String url = AppConfig.BASE_URL + "song/getsonglist";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);

        RequestSender.sendWithResult(callback,seqCallback,url,params,id,tag);
    }

    public void getRecentSongs(JsonResponseListener callback, int id, String ts, String tag) {
        String url = AppConfig.BASE_URL + "recent/zjSongs";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);
        params.put("songfields", "");
        params.put("userfields", "");

        RequestSender.send(callback,url,params,id,tag);
    }

    public void getSongListSongs(JsonResponseListener callback, int id, String ts, String tag) {
        String url = AppConfig.BASE_URL + "song/getsonglistsong";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);
        params.put("songfields", "");
        params.put("userfields", "");
        params.put("version","6.9.72");

        RequestSender.send(callback,url,params,id,tag);
    }

    /**
     * Reads the login sign and user id from UserApi itself. The sign is URI-decoded before
     * sending, and resId goes out as the songid parameter.
     */
    public void deleteSongListSong(JsonResponseListener callback, int id, String ts,String resId, String tag) {
        String url = AppConfig.BASE_URL + "song/deletesonglistsong";
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",ts);
        params.put("sign", Uri.decode(sign));
        params.put("userid", String.valueOf(UserApi.getUserId()));
        params.put("songid", resId);
        RequestSender.send(callback,url,params,id,tag);
    }

    /**
     * The caller supplies the sign, which is URI-decoded here before it is sent.
     */
    public void checkSongListCollection(JsonResponseListener callback, int id, String listId,String sign, String tag) {
        String url = AppConfig.BASE_URL + "song/songlistcollectioncheck";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",listId);
        params.put("sign",Uri.decode(sign));

        RequestSender.send(callback,url,params,id,tag);
    }

    public void addSongListCollection(JsonResponseListener callback, int id, String listId,String sign, String tag) {
        String url = AppConfig.BASE_URL + "song/songlistcollectionadd";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",listId);
        params.put("sign",Uri.decode(sign));

        RequestSender.send(callback,url,params,id,tag);
    }

    public void deleteSongListCollection(JsonResponseListener callback, int id, String listId,String sign, String tag) {
        String url = AppConfig.BASE_URL + "song/songlistcollectiondelete";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        // Unlike the check and add requests, this one sends the list id under the key "id".
        params.put("id",listId);
        params.put("sign",Uri.decode(sign));

        RequestSender.send(callback,url,params,id,tag);
    }

    public void getRecentHistory(JsonResponseListener callback, JsonResultCallback seqCallback, int id, String albumId, String tag) {
        String url = AppConfig.BASE_URL + "recent/get";

        LinkedHashMap<String,String> params = new LinkedHashMap<>();
        params.put("",albumId);

        RequestSender.sendWithResult(callback,seqCallback,url,params,id,tag);
    }

    /**
     * Builds a multipart body from the URL-decoded login sign, the list id, a label field, the
     * title, the description as content, and an optional photo. Decoding the sign as UTF-8
     * declares UnsupportedEncodingException, which this method passes to its caller.
     */
    public void updateSongList(JsonResponseListener callback, int id,DJSongList entity,File photoFile,String tag) throws UnsupportedEncodingException {
        String url = AppConfig.BASE_URL + "song/updatesonglist";

        MultipartEntity multipartEntity = new MultipartEntity();
        KGLog.d("photo","content:" + entity.getDescribe());
        multipartEntity.addPart("sign", new StringBody(URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext()),"utf-8")));
        multipartEntity.addPart("", new StringBody(entity.getId(), Charset.forName("utf-8")));
        StringBuilder labelBuilder = new StringBuilder();
        // Null or empty labels still produce a label part, sent as an empty string.
        if(entity.getLabels() == null
                || entity.getLabels().size() == 0){
            multipartEntity.addPart("label", new StringBody("", Charset.forName("utf-8")));
        }
        else {
            ArrayList<String> labels = entity.getLabels();
            int size = labels.size();
            // Joins the labels with single spaces. For ["rock", "pop"] the loop builds "rock pop
            // ", and the trim below leaves "rock pop".
            for(int i = 0;i<size;i++){
                labelBuilder.append(labels.get(i)).append(" ");
            }
            labelBuilder.deleteCharAt(labelBuilder.length() - 1);    //去掉最后的一个空格
            multipartEntity.addPart("label", new StringBody(labelBuilder.toString(), Charset.forName("utf-8")));
        }

        multipartEntity.addPart("title", new StringBody(entity.getName(), Charset.forName("utf-8")));
        multipartEntity.addPart("content", new StringBody(entity.getDescribe(), Charset.forName("utf-8")));
        // The photo part is only added when a file is given, so an update without a new picture
        // sends text parts only.
        if(photoFile != null) {
            multipartEntity.addPart("photo", new FileBody(photoFile));
        }
        RequestSender.sendMultipart(callback,url,multipartEntity,id,tag);
    }
}
