/*
 * Fetches a user's profile through MyHomeApi.getUserInfo and hands the parsed User to a callback.
 * The whole response is handled inside a Runnable posted to the inherited mainHandler rather than
 * on the listener's thread. That includes the debug log, parseStandard and SongParser.parseUser on
 * the data object. Every failure ends in fail with the requested user id: a non-success result, an
 * empty or missing data object, or a network error.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.MyHomeApi;
import com.dalvotix.client.parser.SongParser;

import org.json.JSONException;
import org.json.JSONObject;

public class SongInfoApi extends BaseLogic {

    private SongInfoApi(){}

    public static SongInfoApi getInstance(){
        return SongInfoApiHolder.instance;
    }

    /**
     * userId is sent as the request target and echoed in fail. Success carries only the parsed
     * User.
     */
    public void getSongInfo(final int userId, String excu_path, final SongInfoCallback callback){
        // After the listener, the call sends the user id, 0 and the caller's path.
        MyHomeApi.getInstance().getUserInfo(new JsonResponseListener2() {
            @Override
            public void onResponseJson(final JSONObject resp, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Logs the full response text at debug level before any parsing.
                        KGLog.d("getSongInfo :" + resp.toString());

                        LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                        if(result.isSuccess()){
                            try {
                                // getJSONObject throws JSONException when data is missing or not
                                // an object, as parseUser may; both cases end in the server_err
                                // message.
                                JSONObject data = resp.getJSONObject("data");
                                // An empty data object such as {} is treated as a server error
                                // rather than parsed into an empty User.
                                if(data.length() != 0) {
                                    User user = SongParser.parseUser(data);
                                    callback.success(user);
                                } else {
                                    callback.fail(userId,getContextString(R.string.server_err));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                callback.fail(userId,getContextString(R.string.server_err));
                            }

                        }else{
                            callback.fail(userId,result.getMessage());
                        }
                    }
                });
            }
            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.fail(userId, getCommonErrString(error));
                    }
                });
            }
        },userId,0,excu_path);
    }

    /**
     * success and fail are called directly inside the posted Runnable, so neither runs on the
     * network listener's thread.
     */
    public interface SongInfoCallback{
        public void success(User user);

        public void fail(int id,String msg);
    }

    private static class SongInfoApiHolder{
        private static SongInfoApi instance = new SongInfoApi();
    }
}
