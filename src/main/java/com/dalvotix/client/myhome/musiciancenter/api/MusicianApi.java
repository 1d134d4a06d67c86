/*
 * Singleton that sends musician-center requests: each method appends an endpoint path to the app's
 * base URL and passes the caller's listener, request code and tag to RequestSender unchanged, with
 * no body parameters.
 */
package com.dalvotix.client.myhome.musiciancenter.api;

import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.RequestSender;
import com.dalvotix.client.AppConfig;

public class MusicianApi {
    private MusicianApi(){}
    /**
     * The holder class is loaded on the first getInstance call, so INSTANCE is created lazily.
     */
    private static class InstanceHolder{
        static final MusicianApi INSTANCE = new MusicianApi();
    }
    public static MusicianApi getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void getMusicianInfo(JsonResponseListener responseListener,int reqCode,String TAG){
        RequestSender.send(responseListener, AppConfig.BASE_URL+"user/getMusicianInfo",null,reqCode,TAG);
    }
    public void getSysNotices(JsonResponseListener responseListener,int reqCode,String TAG){
        RequestSender.send(responseListener,AppConfig.BASE_URL+"message/sysnotice",null,reqCode,TAG);
    }
}
