/*
 * Gives callers like and cancel-like operations on a Dynamic with typed callbacks. Both methods
 * call likeDynamic on the interaction-layer DynamicApi and differ only in the second argument: 0
 * for like and 1 for cancel. The response is parsed with parseStandard and the matching callback
 * is posted through the inherited mainHandler. Network errors become onFail with
 * getCommonErrString text.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.interaction.entity.Dynamic;

import org.json.JSONObject;

/**
 * Shares its simple name with the interaction-layer DynamicApi, so calls to that class are written
 * with the full package name.
 */
public class DynamicApi extends BaseLogic {
    private DynamicApi(){}

    public static DynamicApi getInstance(){
        return DynamicApiHolder.instance;
    }

    /**
     * Sends likeDynamic with 0 in the action slot and 0 after it. The same dynamic reference is
     * handed back in whichever callback fires.
     */
    public void praiseDynamic(final Dynamic dynamic,String excu_path,final DynamicActionCallback callback){
        com.dalvotix.client.interaction.api.DynamicApi.getInstance().likeDynamic(dynamic, 0, 0, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(dynamic);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(dynamic,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(dynamic,getCommonErrString(error));
                    }
                });
            }
        });
    }

    public void cancelPraiseDynamic(final Dynamic dynamic, String excu_path,final DynamicCallback callback){
        // Cancelling reuses likeDynamic rather than a separate request, with 1 in the action slot
        // instead of 0.
        com.dalvotix.client.interaction.api.DynamicApi.getInstance().likeDynamic(dynamic, 1, 0, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                // parseStandard decides the branch, so a parsed error reply reaches onFail with
                // the server message.
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(dynamic);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(dynamic,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Transport failures are turned into text by the inherited
                        // getCommonErrString.
                        callback.onFail(dynamic, getCommonErrString(error));
                    }
                });
            }
        });
    }

    /**
     * DynamicActionCallback and DynamicCallback have identical methods but are distinct types,
     * tied to praiseDynamic and cancelPraiseDynamic respectively.
     */
    public interface DynamicActionCallback{
        public void onSuccess(Dynamic dynamic);

        public void onFail(Dynamic dynamic,String msg);
    }

    public interface DynamicCallback{
        public void onSuccess(Dynamic dynamic);

        public void onFail(Dynamic dynamic,String msg);
    }

    /**
     * Lazy holder; class initialisation creates the single instance on the first getInstance call.
     */
    private static class DynamicApiHolder{
        private static DynamicApi instance = new DynamicApi();
    }
}
