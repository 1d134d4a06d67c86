/*
 * Sends the video save request as a blocking, form-encoded POST through Retrofit with a Gson
 * converter. publish builds a sorted parameter map from the JSON body, app and user identity,
 * client versions and timestamps, adds a signature computed over those entries, and runs the call
 * on the calling thread. It returns the parsed body, or null when the call throws IOException.
 */
package com.zaltatro.publish.api;

import android.os.Build;

import com.zaltatro.SvEnvProxy;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.publish.entity.PublishSvResponse;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.svcommon.utils.DeviceInfo;

import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public class PublishApi {

    public PublishSvResponse publish(String postData) {
        // A new Retrofit instance and service are built on every call.
        PublishService service = new Retrofit.Builder().baseUrl("https://shortvideo.example")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build().create(PublishService.class);

        // The TreeMap keeps keys sorted, so the entries given to the signer come in a fixed order.
        TreeMap<String, String> queryArgs = new TreeMap<>();
        queryArgs.put("video_body", postData);
        queryArgs.put("appid", SvEnvProxy.getInstance().getAppId());
        // clienttime is in seconds and "times" below is in milliseconds. For example, 12345678 ms
        // gives clienttime "12345" and times "12345678".
        queryArgs.put("clienttime", String.valueOf(System.currentTimeMillis() / 1000));
        queryArgs.put("clientver", String.valueOf(DeviceInfo.getVersionCode(
                SvEnvInnerManager.getInstance().getContext())));
        queryArgs.put("version", String.valueOf(DeviceInfo.getVersionCode(
                SvEnvInnerManager.getInstance().getContext())));
        queryArgs.put("pid", String.valueOf(SvEnvInnerManager.getInstance().getUserId()));
        queryArgs.put("uuid", DeviceInfo.getAndroidId());
        queryArgs.put("businessid", "1050");
        queryArgs.put("token", SvEnvProxy.getInstance().getToken());
        queryArgs.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        queryArgs.put("islogin", "1");
        queryArgs.put("platform", "13");
        queryArgs.put("device", "868717036762672$02:00:00:00:00:00");
        queryArgs.put("muuid", "78d0916bd968d1e95bfbc672dba8d6db");
        queryArgs.put("times", String.valueOf(Calendar.getInstance(Locale.CHINA).getTimeInMillis()));
        queryArgs.put("channel", "200");
        // sign is computed before it is put, so it covers every other entry but not itself.
        queryArgs.put("sign", SvDyResSigner.signMap(false, queryArgs));
        Call<PublishSvResponse> call = service.submit(queryArgs);
        PublishSvResponse result = null;
        try {
            // execute() blocks, so callers must be off the main thread; body() is null for a
            // non-2xx reply.
            result = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each map entry is sent as a separate form field.
     */
    interface PublishService {
        @POST("/mfx-shortvideo/video/save/v2")
        @FormUrlEncoded
        Call<PublishSvResponse> submit(@FieldMap Map<String, String> map);
    }


}
