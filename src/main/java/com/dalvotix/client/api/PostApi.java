/*
 * Exposes three post and reply actions from CircleRequests as typed callbacks keyed by integer
 * ids. likePost sends deleteReply for the post id, setPostLike sends deleteComment for the reply
 * id, and setReplyLike sends manageReply with both ids; each passes 1 as the action argument along
 * with the caller's path. Every response is parsed with parseStandard, and the callback is posted
 * through this class's own static handler. Network errors here produce one fixed message string
 * rather than getCommonErrString text.
 */
package com.dalvotix.client.api;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.community.circle.CircleRequests;

import org.json.JSONObject;

public class PostApi extends BaseLogic{

    /**
     * Built on Looper.getMainLooper(), so every callback posted through it runs on the main
     * thread. Being static, this one handler serves the singleton and any subclass.
     */
    protected static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Private so that only the holder creates the instance.
     */
    private PostApi(){

    }

    public static PostApi getInstance(){
        return PostApiHolder.instance;
    }

    /**
     * Only the post id reaches the request, and the same id is passed back on every outcome.
     */
    public void likePost(final int postId, String excu_path, final PostCallback callback){
        // deleteReply receives the post id, the action value 1 and the path, in that order.
        CircleRequests.getInstance().deleteReply(postId, 1, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(postId);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(postId,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The error object is not inspected; every network failure reports the
                        // same fixed string.
                        callback.onFail(postId, "服务器开小差");
                    }
                });
            }
        });
    }

    /**
     * Only replyId is sent, to deleteComment. postId is never sent and only travels back through
     * PostPairCallback, so the listener gets both ids.
     */
    public void setPostLike(final int postId,final int replyId, final String excu_path, final PostPairCallback callback){
        CircleRequests.getInstance().deleteComment(replyId, 1, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(postId,replyId);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFail(postId,replyId, result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFail(postId,replyId, "服务器开小差");
                    }
                });
            }
        });
    }

    /**
     * Parameters come in replyId, postId order, the reverse of setPostLike, and manageReply
     * receives them in that same replyId, postId order.
     */
    public void setReplyLike(final int replyId,final int postId,final String excu_path,final PostIdCallback callback){
        CircleRequests.getInstance().manageReply(replyId, postId, 1, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On success both ids go back in (post, reply) order.
                            callback.onSuccess(postId,replyId);
                        }
                    });
                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // On failure PostIdCallback carries only the reply id, so a listener
                            // cannot read the post id from a failure.
                            callback.onFail(replyId,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network errors also report only the reply id, with the same fixed string
                        // used by the other methods.
                        callback.onFail(replyId, "服务器开小差");
                    }
                });
            }
        });

    }

    /**
     * Both methods carry the post and reply ids, so success and failure can be matched to the same
     * pair.
     */
    public interface PostPairCallback{
        public void onSuccess(int post,int reply);
        public void onFail(int post,int reply,String msg);
    }

    public interface PostCallback{
        public void onSuccess(int post);
        public void onFail(int post,String msg);
    }

    /**
     * The success method takes the post and an id, while the failure method takes only the id;
     * setReplyLike fills that id with the reply id.
     */
    public interface PostIdCallback{
        public void onSuccess(int post,int id);
        public void onFail(int id,String msg);
    }

    /**
     * Lazy holder; the instance is created once, when getInstance first runs.
     */
    private static class PostApiHolder{
        private static PostApi instance = new PostApi();
    }
}
