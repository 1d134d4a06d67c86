/*
 * Builds a lyric search request from a song name, hash and duration and returns it as an RxJava
 * Observable of LyricInfoEntity; nothing is sent until subscription. Parameters gather app,
 * device, version and current-time values in a key-sorted TreeMap. SvDyResSigner.signMap then
 * computes the key from all of them.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric.api;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.SvEnvProxy;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.backgroundmusic.download.lyric.entity.LyricInfoEntity;

import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public class LyricSearchApi
{

    interface SearchService
    {

        @GET("/search")
        Observable<LyricInfoEntity> search(@QueryMap Map<String, String> params);

    }

    /**
     * Duration is sent verbatim as a decimal string. Name and hash are put in unencoded here,
     * because Retrofit URL-encodes query map values by default.
     */
    public Observable<LyricInfoEntity> searchInfo(String name, String hash, long duration)
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://lyric-search.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        SearchService service = retrofit.create(SearchService.class);

        TreeMap<String, String> params = new TreeMap<>();
        params.put("ver", "1");
        params.put("client", "mobi");
        params.put("keyword", name);
        params.put("duration", String.valueOf(duration));
        params.put("hash", hash);
        params.put("appid", SvEnvProxy.getInstance().getAppId());
        params.put("mid", DeviceInfo.getDeviceInfo());
        params.put("clientver", String.valueOf(DeviceInfo.getVersionCode(SvEnvInnerManager.getInstance().getContext())));
        // clienttime is epoch milliseconds. getTimeInMillis does not depend on locale or time
        // zone, so Locale.CHINA does not change this value.
        params.put("clienttime", String.valueOf(Calendar.getInstance(Locale.CHINA).getTimeInMillis()));
        // The key must be added last, because signMap only covers entries already in the map; a
        // parameter added after this line would be left out of the computed key.
        params.put("key", SvDyResSigner.signMap(false, params));
        return service.search(params);
    }
}
