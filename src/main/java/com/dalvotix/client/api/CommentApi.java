/*
 * Turns like and unlike requests on a comment under a dynamic into typed callbacks carrying the
 * Comments object. praiseComment calls likeDynamicComment and cancelPraiseComment calls
 * cancelDynamicCommentLike on the interaction-layer DynamicApi. Both pass the dynamic, the comment
 * id, 0 and the caller's path. Each response goes through parseStandard, and the outcome is posted
 * to the inherited mainHandler as onSuccess, as onFail with the server message, or as onFail with
 * getCommonErrString text on a network error.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.interaction.api.DynamicApi;
import com.dalvotix.client.model.Comments;

import org.json.JSONObject;

public class CommentApi extends BaseLogic {

    private CommentApi(){}

    public static CommentApi getInstance(){
        return CommentApiHolder.instance;
    }

    /**
     * The Dynamic is only forwarded to the request. The comment supplies the id and is the object
     * returned to the callback, so it must be non-null.
     */
    public void praiseComment(final Dynamic dynamic, final Comments comment, String excu_path, final CommentActionCallback callback){
        // DynamicApi here is the imported interaction.api class, not the same-named wrapper in
        // this package, because a single-type import shadows types from the same package.
        DynamicApi.getInstance().likeDynamicComment(dynamic, comment.getId(), 0, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                // A reply that parses but reports an error reaches onFail with its message, not
                // onSuccess.
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(comment);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(comment,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(comment,getCommonErrString(error));
                    }
                });
            }
        });
    }

    /**
     * Same flow as praiseComment, but through the cancel request and the CommentCallback type.
     */
    public void cancelPraiseComment(final Dynamic dynamic, final Comments comment, String excu_path, final CommentCallback callback){
        DynamicApi.getInstance().cancelDynamicCommentLike(dynamic, comment.getId(), 0, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(comment);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(comment,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(comment,getCommonErrString(error));
                    }
                });
            }
        });
    }

    /**
     * Both callback interfaces declare the same pair of methods yet are distinct types, so a
     * listener written for praiseComment cannot be passed to cancelPraiseComment.
     */
    public interface CommentActionCallback{
        public void onSuccess(Comments comment);
        public void onFail(Comments comment,String msg);
    }

    public interface CommentCallback{
        public void onSuccess(Comments comment);
        public void onFail(Comments comment,String msg);
    }

    /**
     * Lazy holder; the instance is created once, on the first getInstance call.
     */
    private static class CommentApiHolder{
        private static CommentApi instance = new CommentApi();
    }
}
