/*
 * Fetches the filter list from a remote endpoint on an IO thread and caches it as JSON under
 * KEY_SV_V3_FILTERS in shared preferences, the key FilterModel.loadFilters reads. fetchFilters
 * builds a Retrofit client, signs the query parameters, runs the call synchronously inside map and
 * passes the body to handleResponse. A non-empty list replaces the cache, while a null body or an
 * empty list falls back to ensureDefaultFilters. That method writes a built-in list of nine
 * filters only when nothing is cached yet. Errors raised inside the chain go to handleError, which
 * only logs them.
 */
package com.zaltatro.svedit.filter.data.remote;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.ListUtils;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;
import com.zaltatro.svedit.filter.entity.SVFilterDataEntity;
import com.zaltatro.svedit.filter.entity.SvFilterDataResponse;

import java.io.IOException;
import java.util.List;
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
import rx.schedulers.Schedulers;

public class FilterProtocol {

    public void fetchFilters() {
        // The chain starts from a dummy item and has no observeOn, so the request and both
        // subscriber callbacks all run on an IO scheduler thread. Nothing here touches views.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, SvFilterDataResponse>() {
                    @Override
                    public SvFilterDataResponse call(String input) {
                        // 网络请求
                        Retrofit retrofit = new Retrofit.Builder()
                                .baseUrl("http://api.example")
                                .addConverterFactory(GsonConverterFactory.create())
                                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                                .build();
                        // A new Retrofit client is built on every fetch. The Gson converter turns
                        // the response body into an SvFilterDataResponse.
                        FilterService filterService = retrofit.create(FilterService.class);

                        // A TreeMap keeps the query parameters sorted by key.
                        // SvDyResSigner.addCommonParams fills it before it is passed to getFilters
                        // as the query map.
                        TreeMap<String, String> map = new TreeMap<>();
                        SvDyResSigner.addCommonParams(map);
                        Call<SvFilterDataResponse> filters = filterService.getFilters(map);
                        Response<SvFilterDataResponse> response = null;
                        try {
                            // execute blocks the current thread until the response arrives, which
                            // is why the chain is subscribed on Schedulers.io().
                            response = filters.execute();
                        } catch (IOException e) {
                            // A network failure is only printed and leaves response null, so map
                            // emits null rather than an error.
                            e.printStackTrace();
                        }
                        if (response != null) {
                            // For a non-successful HTTP status Retrofit's body() is null, so that
                            // case also reaches handleResponse as null.
                            return response.body();
                        }
                        return null;
                    }
                })
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The raw Action1 receives an Object, so the cast restores the type that
                        // map produced. A null value passes through the cast unchanged.
                        handleResponse((SvFilterDataResponse) o);
                    }

                    public void handleResponse(SvFilterDataResponse data) {
                        // 解析
                        KGSvLog.d("SvFilterProtocol", "run: data=" + data);
                        // Null data, from a failed request or a missing body, keeps any existing
                        // cache and only seeds the defaults when the cache is empty.
                        if (data == null) {
                            ensureDefaultFilters();
                            return;
                        }
                        int code = data.code;
                        String msg = data.msg;
                        List<SVFilterDataEntity> filters = data.data;
                        // 缓存
                        if (!ListUtils.isEmpty(filters)) {
                            // Gson serialises the list as a JSON array of objects, the format
                            // FilterModel reads back element by element. Any previous cached value
                            // is overwritten.
                            SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(),
                                    "KEY_SV_V3_FILTERS", new Gson().toJson(filters));
                        } else {
                            // A null or empty data list leaves an older cache untouched.
                            ensureDefaultFilters();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        // Receives exceptions thrown inside map or inside handleResponse.
                        // IOExceptions never arrive here because map catches them itself.
                        handleError((Throwable) o);
                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        KGSvLog.e("SvFilterProtocol",
                                "call: errMsg=" + throwable.getMessage());
                    }
                });
    }

    /**
     * 保证本地有滤镜数据
     */
    private void ensureDefaultFilters() {
        // The empty string is returned when the key is absent, so the check below covers both a
        // missing entry and an empty one.
        String filtersStr = (String) SharedPreferencesUtil.getValue(
                SvEnvInnerManager.getInstance().getContext(),
                "KEY_SV_V3_FILTERS",
                "");
        // Example: on a first launch with no network the cache is empty, so the nine defaults are
        // stored. A later loadFilters then returns ten entries, the no-filter entry plus the nine
        // defaults.
        if (TextUtils.isEmpty(filtersStr)) {
            // 本地保存滤镜数据
            SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(),
                    "KEY_SV_V3_FILTERS", defaultFiltersJson());
        }
    }

    /**
     * Each built-in entry has an Android identity that is a file name ending in .png, an
     * android_strength of 0.9 and an enable of 1. FilterModel turns each identity into a path
     * under the filter directory.
     */
    private static String defaultFiltersJson() {
        return "[\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_sakura.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":26,\n" +
                "        \"img\":\"http://img.example/2771706e84126a25c2f561be35bc482a.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_sakura.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"花语\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_chaplin.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":20,\n" +
                "        \"img\":\"http://img.example/491b880fa5258ba320089431cdb36c87.png\",\n" +
                "        \"ios_identity\":\"filter_style_StillLife_chaplin.model\",\n" +
                "        \"ios_strength\":18,\n" +
                "        \"name\":\"胶片\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_779.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":50,\n" +
                "        \"img\":\"http://img.example/74fce03317a1c551c8881c9edfbf7856.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_779.model\",\n" +
                "        \"ios_strength\":15,\n" +
                "        \"name\":\"旧时光\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_lovely.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":28,\n" +
                "        \"img\":\"http://img.example/7d7dadcbca43c7e293ceab4b728c95e1.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_lovely.model\",\n" +
                "        \"ios_strength\":3,\n" +
                "        \"name\":\"可爱\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_oldphoto.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":52,\n" +
                "        \"img\":\"http://img.example/35fb3f202880957798aa44a04c20e628.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_oldphoto.model\",\n" +
                "        \"ios_strength\":16,\n" +
                "        \"name\":\"老电影\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pixar.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":34,\n" +
                "        \"img\":\"http://img.example/7ec5c4ab8b0de944c1856207b11bb9d0.png\",\n" +
                "        \"ios_identity\":\"filter_style_Scenery_pixar.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"明媚\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_pretty.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":12,\n" +
                "        \"img\":\"http://img.example/bcf6e16ca25b99ef08138b21e9b28e72.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_pretty.model\",\n" +
                "        \"ios_strength\":7,\n" +
                "        \"name\":\"清纯\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_peach.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":24,\n" +
                "        \"img\":\"http://img.example/1a8286923652f6d0880d7bff2a10253d.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_peach.model\",\n" +
                "        \"ios_strength\":2,\n" +
                "        \"name\":\"甜蜜\",\n" +
                "        \"order\":1\n" +
                "    },\n" +
                "    {\n" +
                "        \"android_identity\":\"filter_style_cherry.png\",\n" +
                "        \"android_strength\":0.9,\n" +
                "        \"enable\":1,\n" +
                "        \"id\":22,\n" +
                "        \"img\":\"http://img.example/82ca3854bec06bbb8504190d571edd7b.png\",\n" +
                "        \"ios_identity\":\"filter_style_portrait_cherry.model\",\n" +
                "        \"ios_strength\":1,\n" +
                "        \"name\":\"樱桃\",\n" +
                "        \"order\":1\n" +
                "    }\n" +
                "]";
    }


    /**
     * Retrofit generates the implementation of this interface. The path starts with a slash, so it
     * resolves against the host of the base URL, and each map entry becomes a query parameter.
     */
    interface FilterService {
        @GET("/mfx-shortvideo/conf/filters/v3")
        Call<SvFilterDataResponse> getFilters(@QueryMap Map<String, String> options);
    }
}
