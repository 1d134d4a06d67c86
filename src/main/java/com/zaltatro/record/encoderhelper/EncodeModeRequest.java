/*
 * Fetches the encode mode from an HTTP endpoint and hands it to a callback. Work starts on an
 * RxJava IO thread: a Retrofit client is built, a GET is sent with a parameter map holding "model"
 * plus the common parameters added by SvDyResSigner, and the call runs synchronously. The result
 * is then handled on the Android main thread. A body that carries data has its encodeMode stored
 * in shared preferences and then passed to the callback. Any other outcome ends in a printed stack
 * trace or in silence.
 */
package com.zaltatro.record.encoderhelper;

import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.android.qmethod.pandoraex.c.e;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.utils.SharedPreferencesUtil;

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

public class EncodeModeRequest {


    public void requestEncodeMode(final EncodeModeCallback callback) {
        // just("") only starts the chain, so the request itself runs on the IO scheduler and not
        // on the caller's thread.
        Observable.just("").subscribeOn(rx.schedulers.Schedulers.io()).map(new Func1<String, SvEncodeEntity>() {
            @Override
            public SvEncodeEntity call(String s) {
                Retrofit retrofit = new Retrofit.Builder()
                        .baseUrl("http://svapi.example")
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                        .build();
                EncodeModeApi encodeModeApi = retrofit.create(EncodeModeApi.class);

                // A TreeMap keeps the parameter keys in sorted order for addCommonParams and for
                // the query string.
                TreeMap<String, String> map = new TreeMap<>();
                map.put("model", e.c());
                SvDyResSigner.addCommonParams(map);
                Call<SvEncodeEntity> call = encodeModeApi.fetchEncodeMode(map);
                Response<SvEncodeEntity> execute = null;
                try {
                    // An IOException is printed and turned into a null result. An unsuccessful
                    // HTTP response also yields a null body.
                    execute = call.execute();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }

                return execute != null ? execute.body() : null;
            }
        }).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleEncodeEntity((SvEncodeEntity) o);
            }

            public void handleEncodeEntity(SvEncodeEntity entity) {
                // When the entity or its data is null, nothing is saved and the callback is not
                // called, so the next loadEncodeMode tries again.
                if (entity != null) {
                    SvEncodeEntity.DataBean data = entity.getData();
                    if (data != null) {
                        int encodeMode = data.getEncodeMode();
                        // Saving before the callback lets a later loadEncodeMode find the mode in
                        // the cache.
                        SharedPreferencesUtil.putValue(SvEnvInnerManager.getInstance().getContext(), "SvRecordEncodeMode", encodeMode);
                        KGSvLog.d("SvEncodeProtocol", "call: " + encodeMode);
                        if (callback != null) {
                            callback.onEncodeMode(encodeMode);
                        }
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                // Failures other than the caught IOException arrive here. They are only printed,
                // and the callback is not called.
                handleError((Throwable) o);
            }

            public void handleError(Throwable throwable) {
                throwable.printStackTrace();
            }
        });

    }


    interface EncodeModeApi {
        @GET("/mfx-shortvideo/conf/video/encode-mode")
        Call<SvEncodeEntity> fetchEncodeMode(@QueryMap Map<String, String> map);
    }

    /**
     * Called on the main thread, and only when a mode was received.
     */
    interface EncodeModeCallback {
        void onEncodeMode(int encodeMode);
    }
}
