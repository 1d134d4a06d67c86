/*
 * Builds a signed GET request that reports a play and returns the play info as an Observable. Each
 * call creates a fresh Retrofit client and gathers user, device and audio parameters in a TreeMap.
 * It then adds a signature and passes the map as query parameters; the request is sent only on
 * subscription.
 */
package com.zaltatro.svedit.backgroundmusic.download.music;

import android.text.TextUtils;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.SvEnvProxy;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.backgroundmusic.download.music.entity.AudioBeatEntity;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public class PlayRecordApi {

    public Observable<AudioBeatEntity> reportPlay(String albumAudioId, String hash, String audioId, String source){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/mfx-shortvideo/kadian/record/play/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        PlayRecordService request = retrofit.create(PlayRecordService.class);

        TreeMap<String, String> params = new TreeMap<>();

        params.put("kugouId", String.valueOf(SvEnvInnerManager.getInstance().getUserId()));
        params.put("vipType", "0");
        // An empty album id is sent as 0.
        if (!TextUtils.isEmpty(albumAudioId)){
            params.put("album_audio_id", albumAudioId);
        }else {
            params.put("album_audio_id", "0");
        }
        params.put("hash", hash);
        params.put("token", SvEnvProxy.getInstance().getToken());
        params.put("appid",  SvEnvProxy.getInstance().getAppId());
        params.put("mid", DeviceInfo.getDeviceInfo());
        params.put("version", String.valueOf(DeviceInfo.getVersionCode(SvEnvInnerManager.getInstance().getContext())));
        // An empty audio id or -1 is sent as 0. The downloader passes String.valueOf of an int, so
        // an id of -1 arrives as "-1".
        if (!TextUtils.isEmpty(audioId) && !audioId.equals("-1")){
            params.put("audio_id", audioId);
        }else {
            params.put("audio_id", "0");
        }
        params.put("source", source);
        // The signature is computed before sign is added, so it covers every other parameter but
        // not itself.
        String sign = SvDyResSigner.signMap(false, params);
        params.put("sign", sign);

        return request.fetchRecord(params);
    }

    interface PlayRecordService {
        /**
         * The path "." resolves to the base URL itself, so the map becomes the query string of
         * that path.
         */
        @GET(".")
        Observable<AudioBeatEntity> fetchRecord(@QueryMap Map<String, String> pairs);
    }


}
