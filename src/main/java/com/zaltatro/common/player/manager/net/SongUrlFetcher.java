/*
 * Requests a song's playable address from the music service and reports listening progress.
 * fetchSongUrl picks the endpoint by song kind: UGC songs go to api.php with the user's login
 * sign, and others go to song/getSongUrl with an MD5 token. Both results arrive through the
 * caller's JsonResponseListener with the given request code and tag. fetchCircleAudioUrl calls
 * OkHttp directly so it can see a 302 and hand back its Location, reporting through UrlCallback on
 * OkHttp's callback thread. reportListen sends a stat and ignores the reply.
 */
package com.zaltatro.common.player.manager.net;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.ApiHeaders;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.framework.http.utils.OkHttpClientUtil;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.studio.autoupdate.Md5;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class SongUrlFetcher {

    /**
     * song must be non-null; isUGC alone chooses the endpoint.
     */
    public static void fetchSongUrl(JsonResponseListener listener, int requestCode, Song song, String tag) {
        if (!song.isUGC()) {
            fetchUrlV1(listener, requestCode, song, tag);
        } else {
            fetchUgcUrl(listener, requestCode, song, tag);
        }
    }

    private static void fetchUrlV1(JsonResponseListener listener, int requestCode, Song song, String tag) {
        String url = AppConfig.baseUrl + "song/getSongUrl";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        // songfields and userfields name the response fields requested and match those in
        // fetchUrlNew.
        params.put("songfields", "ID,SN,SK,SW,SS,ST,SI,CT,M,S,ZQ,WO,ZC,HY,YG,CK,D,RQ,DD,E,R,RC,SG,C,CS,LV,LG,SY,UID,PT,SCSR,SC,KM5");
        params.put("userfields", "ID,NN,I,YCRQ,FCRQ");
        // The token is the MD5 digest of id, type and a fixed suffix joined with no separator; for
        // example, id 42 and type T digest the string 42T followed by the suffix.
        params.put("token", new Md5().digest(String.valueOf(song.getId()) + song.getType() + "TOKEN_SALT_PLACEHOLDER"));
        params.put("from", "com.dalvotix.client.player");
        RequestSender.send(listener, url, params, requestCode, tag);
    }

    /**
     * Same parameters and token as fetchUrlV1 but sent to song/newget; because LinkedHashMap keeps
     * insertion order, from comes before token here.
     */
    public static void fetchUrlNew(JsonResponseListener listener, int requestCode, Song song, String tag) {
        String url = AppConfig.baseUrl + "song/newget";
        Map<String, String> params = new LinkedHashMap<>();
        params.put("songid", String.valueOf(song.getId()));
        params.put("songtype", song.getType());
        params.put("songfields", "ID,SN,SK,SW,SS,ST,SI,CT,M,S,ZQ,WO,ZC,HY,YG,CK,D,RQ,DD,E,R,RC,SG,C,CS,LV,LG,SY,UID,PT,SCSR,SC,KM5");
        params.put("userfields", "ID,NN,I,YCRQ,FCRQ");
        params.put("from", "com.dalvotix.client.player");
        params.put("token", new Md5().digest(String.valueOf(song.getId()) + song.getType() + "TOKEN_SALT_PLACEHOLDER"));
        RequestSender.send(listener, url, params, requestCode, tag);
    }

    private static void fetchUgcUrl(JsonResponseListener listener, int requestCode, Song song, String tag) {
        String url = AppConfig.apiUrl + "api.php";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("m","WsingApi");
        params.put("f","getSongUrl");
        // The sign is read through UserApi with the application context, so this method needs no
        // Context from the caller.
        params.put("sign", UserApi.getLoginSign(MyApplication.getContext()));
        params.put("hash", song.getHash());
        params.put("id", String.valueOf(song.getId()));
        params.put("incr_id", String.valueOf(song.getRq()));
        params.put("from", "com.dalvotix.client.player");

        RequestSender.send(listener, url, params, requestCode, tag);
    }

    /**
     * Sends a Listen stat for one playback with the times and status the caller gives; source is
     * fixed at 101, and the empty listener drops both the response and any error.
     */
    public static void reportListen(String songId, String songType, String singerId, int status, long current, long total) {
        Map<String,String> params = new LinkedHashMap<>();
        params.put("Command", "Listen");
        params.put("songID",songId);
        params.put("songType",songType);
        params.put("singerID",singerId);
        params.put("currentTime",String.valueOf(current));
        params.put("totalTime",String.valueOf(total));
        params.put("status",String.valueOf(status));
        params.put("source",String.valueOf(101));
        params.put("from", "com.dalvotix.client.player");

        RequestSender.send(new JsonResponseListener() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {

            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {

            }
        }, "http://stat.musicservice.example/stat.ashx", params, 2, "Command");
    }

    public static void fetchCircleAudioUrl(final UrlCallback callback, int requestCode, final Song song, String tag) {
        String url = AppConfig.baseUrl + "circle/circlemain?action=circle/audio_url";

        // Query parameters go through Uri.Builder so post_id and hash are URL-encoded; type is
        // always 1.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        builder.appendQueryParameter("post_id",String.valueOf(song.getPost_id()));
        builder.appendQueryParameter("hash",song.getHash());
        builder.appendQueryParameter("type",String.valueOf(1));
        url = builder.build().toString();
        
        Request.Builder requestBuilder = new Request.Builder();
        // Copies the API headers onto the OkHttp request one by one; header replaces any earlier
        // value with the same name.
        Map<String, String> headers = ApiHeaders.buildHeaders();
        for (String key : headers.keySet()) {
            requestBuilder.header(key, headers.get(key));
        }
        Request request = requestBuilder.url(url).tag(tag).get().build();

        // Redirects, including HTTPS ones, are not followed, so a 302 reaches onResponse with its
        // Location header intact.
        OkHttpClientUtil.getInstall().getHttpBuilder(30000, url).followRedirects(false).followSslRedirects(false).build().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onError(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int responseCode = response.code();
                // Only 302 is treated as a redirect; 301, 303 or 307 fall to the final error
                // branch.
                if (responseCode == 302) {
                    response.close();
                    final String location = response.header("Location");
                    if (!TextUtils.isEmpty(location)) {
                        callback.onRedirect(location);
                    } else {
                        // A 302 without a Location becomes an error carrying the code, for example
                        // responseCode = 302.
                        callback.onError(new IOException("responseCode = " + responseCode));
                    }
                }else if (responseCode == 200) {
                    try {
                        // On 200 the JSON body is parsed and the result's message is passed on as
                        // the URL; a bad body or parse failure becomes onError wrapping the cause.
                        LogicResult result = ResponseParser.getInstance().parse(new JSONObject(response.body().string()));
                        callback.onSuccess(result.getMessage());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onError(new IOException(e));
                    }

                } else {
                    response.close();
                    callback.onError(new IOException("responseCode = " + responseCode));
                }
            }
        });

    }
    /**
     * onSuccess gets the parsed message, onRedirect gets the raw Location value, and onError wraps
     * network, status or parse failures; callers must move to the main thread before UI work.
     */
    public interface UrlCallback{
        void onError(IOException e);
        void onSuccess(String url);
        void onRedirect(String url);
    }

}
