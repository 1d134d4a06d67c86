/*
 * Fetches a page of recommended background music off the main thread and delivers the result on
 * the main thread. Mode 1 queries the general endpoint and other modes query the audios endpoint,
 * each with paging and type parameters plus common parameters from SvDyResSigner. The blocking
 * request runs inside an RxJava map on the io scheduler. A null body, a non-zero code or a thrown
 * error leads to onError; only a code 0 response with data reaches onSuccess.
 */
package com.zaltatro.svedit.backgroundmusic.net;

import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svedit.backgroundmusic.entity.BackMusicResponse;
import com.zaltatro.svedit.backgroundmusic.entity.BackgroundMusicDataEntity;
import com.zaltatro.svedit.backgroundmusic.net.callback.MusicCallback;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

public class RecommendLoader {
    /**
     * Fixed per instance: 1 selects the general endpoint, any other value the audios endpoint.
     */
    private int mode;

    interface GeneralApi {
        @GET("/mfx-shortvideo/kadian/recommend/general")
        Call<BackMusicResponse> getGeneral(@QueryMap Map<String, String> params);
    }

    interface AudiosApi {
        @GET("/mfx-shortvideo/kadian/recommend/audios")
        Call<BackMusicResponse> getAudios(@QueryMap Map<String, String> params);
    }

    public RecommendLoader(int mode) {
        this.mode = mode;
    }

    /**
     * page is zero-based because offset = page * pageSize; e.g. page 2 with size 20 starts at
     * offset 40. With a null callback the result is dropped.
     */
    public void loadRecommend(final int page, final int pageSize , final int type, final MusicCallback callback) {
        // The emitted empty string only starts the chain; map ignores it.
        Observable.just("")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .map(new Func1<String, BackMusicResponse>() {
                    @Override
                    public BackMusicResponse call(String s) {
                        return requestMusic(type, page, pageSize);
                    }
                })
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        BackMusicResponse response = (BackMusicResponse) o;
                        if (callback != null) {
                            if (response != null) {
                                if (response.code == 0) {
                                    BackgroundMusicDataEntity data = response.data;
                                    if (data != null) {
                                        callback.onSuccess(data);
                                    } else {
                                        // A code 0 response without data is reported with an empty
                                        // message.
                                        callback.onError("");
                                    }
                                } else {
                                    callback.onError(response.msg);
                                }
                            } else {
                                // requestMusic returns null for IO failures and unsuccessful HTTP
                                // responses, so both end up here.
                                callback.onError("请检查网络!");
                            }
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Receives exceptions thrown inside map, such as runtime errors from
                        // Retrofit or the parameter helper.
                        Throwable e = (Throwable) o;
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(e.getMessage());
                        }
                    }
                });
    }

    // 请求音频
    private BackMusicResponse requestMusic(int type, int page, int pageSize) {
        // A new Retrofit client is built for each request; Gson decodes the body into
        // BackMusicResponse.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://music-api.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        Call<BackMusicResponse> call;
        // TreeMap keeps the query parameters sorted by key when passed to SvDyResSigner and the
        // query map.
        TreeMap<String, String> params = new TreeMap<>();
        if (mode == 1) {
            GeneralApi generalApi = retrofit.create(GeneralApi.class);
            try {
                // With a positive type only is_tab is sent and no paging; otherwise offset, size
                // and the non-positive is_tab are sent.
                if (type > 0) {
                    params.put("is_tab", String.valueOf(type));
                } else {
                    params.put("offset", String.valueOf(page * pageSize));
                    params.put("size", String.valueOf(pageSize));
                    params.put("is_tab", String.valueOf(type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SvDyResSigner.addCommonParams(params);

            call = generalApi.getGeneral(params);
        } else {
            AudiosApi audiosApi = retrofit.create(AudiosApi.class);
            // e.g. page 3 with size 10 sends offset 30 and size 10; type is added only when
            // positive.
            int offset = page * pageSize;
            try {
                params.put("offset", String.valueOf(offset));
                params.put("size", String.valueOf(pageSize));
                if (type > 0) {
                    params.put("type", String.valueOf(type));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            SvDyResSigner.addCommonParams(params);

            call = audiosApi.getAudios(params);
        }
        Response<BackMusicResponse> response = null;
        try {
            // execute blocks, which is acceptable because this runs on the io scheduler; for a
            // non-2xx status, Retrofit's body() is null.
            response = call.execute();
            if (response != null) {
                return response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An IOException is printed and turned into null, which the subscriber reports as a
        // network error.
        return null;
    }

}
