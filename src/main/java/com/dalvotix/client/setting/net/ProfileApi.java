/*
 * Builds the profile requests against AppConfig.BASE_URL and passes each one, with its request
 * code, tag and listener, to RequestSender. Replies go to that listener rather than back here. A
 * single lazily created instance, returned by a synchronized getInstance, holds no state.
 */
package com.dalvotix.client.setting.net;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.UserSign;
import com.dalvotix.client.util.ToolUtils;

import java.util.LinkedHashMap;

/**
 * API接口
 */
public class ProfileApi {

    private static ProfileApi instance;

    private ProfileApi(){}

    public static synchronized ProfileApi getInstance(){
        if (instance==null) instance=new ProfileApi();
        return instance;
    }

    /**
     * 获取风格
     */
    public void fetchMyStyles(int requestCode, String tag, JsonResponseListener l){
        String url= AppConfig.BASE_URL+"user/getMyStyles";
        // Sent as a GET with no parameters.
        LinkedHashMap params=new LinkedHashMap();
        RequestSender.get(l,url,params,requestCode,tag);
    }

    /**
     * 设置风格和身份
     */
    public void updateInfo( String style,String mainStyle,String identity,String mainIdentity, int requestCode, String tag, JsonResponseListener l){
        String url=AppConfig.BASE_URL+"user/UpdateInfo";
        // LinkedHashMap keeps the four fields in this insertion order when they are handed to
        // RequestSender.send.
        LinkedHashMap<String, String> params=new LinkedHashMap<>();
        params.put("style",style);
        params.put("mainStyle",mainStyle);
        params.put("identity",identity);
        params.put("mainIdentity",mainIdentity);
        RequestSender.send(l,url,params,requestCode,tag);
    }

    /**
     * 修改签名
     */
    public void updateSignature(String memo, int requestCode, String tag, JsonResponseListener l){
        String url=AppConfig.BASE_URL+"user/updateinfo";
        // The sign sent with the request is read from the signsx.data file on every call, and it
        // is put into the map before memo.
        UserSign userSign=ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data");
        LinkedHashMap<String, String> params=new LinkedHashMap<>();
        params.put("sign", userSign.getSign());
        params.put("memo",memo);
        RequestSender.send(l,url,params,requestCode,tag);
    }
}
