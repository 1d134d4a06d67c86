/*
 * Wraps one GET request for lyric content, keyed by candidate id and access key, and returns it as
 * an RxJava Observable of LyricDownloadEntity parsed from JSON by Gson. A new Retrofit client is
 * built per call, and the request only goes out when the Observable is subscribed; LyricHelper
 * subscribes on the io scheduler.
 */
package com.zaltatro.svedit.backgroundmusic.download.lyric.api;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svedit.backgroundmusic.download.lyric.entity.LyricDownloadEntity;

import java.util.Map;
import java.util.TreeMap;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.Observable;

public class LyricContentApi
{
    interface ContentService
    {

        @GET("/download")
        Observable<LyricDownloadEntity> fetch(@QueryMap Map<String, String> params);

    }

    public Observable<LyricDownloadEntity> fetchContent(String id, String key)
    {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://lyrics.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        ContentService service = retrofit.create(ContentService.class);

        TreeMap<String, String> treeMap = new TreeMap<>();
        treeMap.put("id", id);
        treeMap.put("accesskey", key);
        // ver carries the app's version code, read through the app context held by
        // SvEnvInnerManager.
        treeMap.put("ver", String.valueOf(DeviceInfo.getVersionCode(SvEnvInnerManager.getInstance().getContext())));
        return service.fetch(treeMap);
    }
}
