/*
 * Obtains the Authorization value that upload requests send. It builds a form of the file name,
 * bucket type, app, user and device fields and a millisecond timestamp, then signs the form. The
 * signed form is posted to the digest endpoint, and the response's data string is returned. On any
 * failure it returns an empty string and logs the server message if one came back.
 */
package com.zaltatro.upload.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.zaltatro.SvEnvProxy;
import com.zaltatro.SvEnvInnerManager;
import com.zaltatro.svcommon.utils.DeviceInfo;
import com.zaltatro.svcommon.utils.KGSvLog;
import com.zaltatro.svcommon.svedit.dynamicres.SvDyResSigner;
import com.zaltatro.upload.uploadImpl.entity.UploadAuthEntity;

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

/**
 * 获取auth
 */
public class UploadAuthProtocol {

    /**
     * 上传授权码request
     */
    public String requestUploadAuth(String fileName, int bucketType){
        String url = "https://auth-api.example";
        // The Retrofit client is rebuilt on each call; execute below runs the request on the
        // calling thread.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        UploadAuthService service= retrofit.create(UploadAuthService.class);
        // TreeMap keeps the keys in natural string order, so signMap always sees the fields in the
        // same order no matter how they were inserted.
        TreeMap<String, String> rawRequest = new TreeMap<>();
        rawRequest.put("filename", fileName);
        rawRequest.put("type", String.valueOf(bucketType));
        rawRequest.put("appid", SvEnvProxy.getInstance().getAppId());
        rawRequest.put("token", SvEnvProxy.getInstance().getToken());
        rawRequest.put("pid", String.valueOf(SvEnvInnerManager.getInstance().getUserId()));
        rawRequest.put("version", String.valueOf(DeviceInfo.getVersionCode(
                SvEnvInnerManager.getInstance().getContext())));
        rawRequest.put("sysVersion", String.valueOf(Build.VERSION.SDK_INT));
        rawRequest.put("platform", "13");
        rawRequest.put("device", DeviceInfo.getDeviceKey());
        rawRequest.put("muuid", DeviceInfo.getAndroidId());
        // Epoch milliseconds; the Locale passed to Calendar does not change this value.
        rawRequest.put("times", String.valueOf(Calendar.getInstance(Locale.CHINA)
                .getTimeInMillis()));
        String clientShortVideoChannel = "200";
        rawRequest.put("channel", clientShortVideoChannel);
        rawRequest.put("islogin", "1");
        // The signature is computed before "sign" is added, so it covers every other field and
        // never itself.
        String sign = SvDyResSigner.signMap(false,rawRequest);
        rawRequest.put("sign", sign);

        Call<UploadAuthEntity> call = service.requestDigest(rawRequest);

        UploadAuthEntity response = null;
        try {
            response = call.execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Starts empty, so callers must test for an empty string rather than null to detect
        // failure.
        String auth="";
        if(response != null && !TextUtils.isEmpty(response.data)){
            auth = response.data;
        }else{
            KGSvLog.e("ShortVideoAuthProtocol","upload: 授权码获取失败" + (response == null?"":response.msg));
        }
        return auth;
    }

    interface UploadAuthService {
        @FormUrlEncoded
        @POST("/mfx-shortvideo/video/digest")
        Call<UploadAuthEntity> requestDigest(@FieldMap Map<String, String> rawRequest );
    }
}
