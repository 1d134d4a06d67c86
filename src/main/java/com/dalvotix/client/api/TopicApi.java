/*
 * Subscribes to and unsubscribes from a topic through CircleRequests.attendBlock and reports the
 * outcome to typed callbacks. The two calls differ in the action argument, 1 to subscribe and 0 to
 * unsubscribe, and in the callback type. Subscribing can route one specific server return code to
 * a separate onCodeFail method. Responses go through parseStandard, each callback is posted
 * through the inherited mainHandler, and network errors become onFail with getCommonErrString
 * text.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;

import org.json.JSONObject;

public class TopicApi extends BaseLogic {
    private TopicApi(){}

    public static TopicApi getInstance(){
        return TopicApiHolder.instance;
    }

    /**
     * Only this method tells one failure code apart; unsubscribeTopic sends every failure to
     * onFail.
     */
    public void subscribeTopic(final String topicId,String excu_path,final TopicCodeCallback callback){
        // After the listener, the call sends the topic id, 1 in the action slot, 0 and the path.
        CircleRequests.getInstance().attendBlock(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                // Declared final so the posted Runnable can read its return code and message.
                final LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(topicId);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Return code 100006 goes to onCodeFail and any other non-success code
                            // to onFail, both with the server message; network errors never reach
                            // onCodeFail.
                            if(result.getReturnCode() == 100006){
                                callback.onCodeFail(topicId,result.getMessage());
                            }else{
                                callback.onFail(topicId,result.getMessage());
                            }
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(topicId,getCommonErrString(error));
                    }
                });
            }
        }, topicId,1,0,excu_path);
    }

    public void unsubscribeTopic(final String topicId,String excu_path,final TopicCallback callback){
        // Same argument layout as subscribeTopic, but with 0 in the action slot.
        CircleRequests.getInstance().attendBlock(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                final LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(topicId);
                        }
                    });

                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(topicId,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(topicId,getCommonErrString(error));
                    }
                });
            }
        }, topicId,0,0,excu_path);
    }

    public interface TopicCallback{
        public void onSuccess(String id);
        public void onFail(String id,String msg);
    }

    /**
     * Adds onCodeFail to the same pair of methods as TopicCallback but does not extend it, so the
     * two are not interchangeable.
     */
    public interface TopicCodeCallback{
        public void onSuccess(String id);
        public void onFail(String id,String msg);
        public void onCodeFail(String id,String msg);
    }

    /**
     * Lazy holder; class initialisation creates the instance once, on the first getInstance call.
     */
    private static class TopicApiHolder{
        private static TopicApi instance = new TopicApi();
    }
}
