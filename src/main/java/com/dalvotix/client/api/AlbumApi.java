/*
 * Wraps the album collect request so callers get a typed success or failure callback for one
 * AlbumInfo. collectAlbum and uncollectAlbum both go through requestCollect on the album.c
 * AlbumApi. They differ only in the flag argument and in the boolean sent to the statistics
 * reporter. Each response is parsed with parseStandard; on success a five-field event is reported
 * first and then onSuccess is posted through the inherited mainHandler. Failures post onFail with
 * either the server message or getCommonErrString text.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.ums.UmsReporter;

import org.json.JSONObject;

public class AlbumApi extends BaseLogic{
    /**
     * Private so that the holder's instance is the only one that exists.
     */
    private AlbumApi(){}

    public static AlbumApi getInstance(){
        return AlbumApiHolder.instance;
    }

    /**
     * Exactly one of onSuccess or onFail is posted per server response or network error, and the
     * album is handed back as passed.
     */
    public void collectAlbum(final AlbumInfo album, String excu_path, final AlbumCallback callback){
        // After the listener, the call sends 0, the album, 1 in the collect slot and the caller's
        // path; uncollectAlbum sends the same values but 0 in that slot.
        com.dalvotix.client.album.c.AlbumApi.getInstance().requestCollect(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                // Success is whatever parseStandard says it is, so a well-formed reply carrying an
                // error code still takes the onFail branch with its parsed message.
                final LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    // Runs on the listener's thread before the callback is posted, with true
                    // marking a collect; it dereferences getAlbumUser(), so the album must carry a
                    // user.
                    UmsReporter.getInstance().reportEventFiveFlag(MyApplication.getContext(),album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()),album.getCreateTime(), album.getTag(), album.getRecommendTime(),true);	/*5个维度收藏上报*/
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(album);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(album,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network-level failures become display text through the inherited
                        // getCommonErrString.
                        callback.onFail(album,getCommonErrString(error));
                    }
                });
            }
        },0, album,1, excu_path);
    }

    /**
     * Same flow as collectAlbum, with a separate callback type of identical shape.
     */
    public void uncollectAlbum(final AlbumInfo album, String excu_path, final AlbumStateCallback callback){
        com.dalvotix.client.album.c.AlbumApi.getInstance().requestCollect(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    // The same report as the collect path, but with false as the last argument.
                    UmsReporter.getInstance().reportEventFiveFlag(MyApplication.getContext(),album.getAlbumCode(), String.valueOf(album.getAlbumUser().getId()), album.getCreateTime(), album.getTag(), album.getRecommendTime(),false);	/*5个维度收藏上报*/
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(album);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(album,result.getMessage());
                        }

                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(album,getCommonErrString(error));
                    }

                });
            }
        },0, album,0, excu_path);
    }

    /**
     * AlbumCallback and AlbumStateCallback declare the same two methods but are distinct types, so
     * an implementation of one cannot be passed where the other is expected.
     */
    public interface AlbumCallback{
        public void onSuccess(AlbumInfo album);
        public void onFail(AlbumInfo album,String msg);
    }

    public interface AlbumStateCallback{
        public void onSuccess(AlbumInfo album);
        public void onFail(AlbumInfo album,String msg);
    }
    /**
     * The holder class is initialised only on the first getInstance call. JVM class initialisation
     * makes that creation happen once, even under concurrent calls.
     */
    private static class AlbumApiHolder{
        private static AlbumApi instance = new AlbumApi();
    }
}
