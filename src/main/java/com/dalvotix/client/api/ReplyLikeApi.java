/*
 * Sends like and unlike requests for a community reply and keeps the reply entity's like flag and
 * count in line with the outcome. likeReply and dislikeReply call CircleRequests.likeReply with
 * the reply id and 1 or 0 respectively. A successful like also reports a statistics event before
 * its callback is posted. On a non-success result or a network error, the entity is set to the
 * opposite state before onFail runs: unliked after a failed like, liked after a failed unlike.
 * Entity changes and callbacks both happen inside Runnables posted to the inherited mainHandler.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.community.entity.CmyReplyEntity;
import com.dalvotix.client.community.circle.CircleRequests;

import org.json.JSONObject;

public class ReplyLikeApi extends BaseLogic {
    private ReplyLikeApi(){}

    public static ReplyLikeApi getInstance(){
        return ReplyLikeApiHolder.instance;
    }

    /**
     * The reply supplies the request id and, for the report, the post id. It is also the object
     * changed on failure and passed to the callback.
     */
    public void likeReply(final CmyReplyEntity reply, String excu_path, final ReplyCallback callback){
        CircleRequests.getInstance().likeReply(reply.getReply_id(), 1, 0, excu_path, new JsonResponseListener2(){
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()) {
                    // Sent on the listener's thread before the callback is posted, and only for
                    // successful likes. It carries the post id and reply id as strings and an
                    // empty final value.
                    StatisticsReporter.reportIvarEvent("贴子评论", String.valueOf(reply.getPost_id()), String.valueOf(reply.getReply_id()), "");
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply);
                        }
                    });

                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs before onFail, so the listener already sees the entity unliked:
                            // is_like becomes 0 and like_cnt drops by one, for example 5 to 4.
                            setUnliked(reply);
                            callback.onFail(reply,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setUnliked(reply);
                        callback.onFail(reply,getCommonErrString(error));
                    }
                });
            }

        });
    }

    /**
     * Mirror of likeReply with 0 in the action slot and no statistics report; failures set the
     * liked state instead.
     */
    public void dislikeReply(final CmyReplyEntity reply,String excu_path,final ReplyCallback callback){
        CircleRequests.getInstance().likeReply(reply.getReply_id(), 0, 0, excu_path, new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                final LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if(result.isSuccess()){
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(reply);
                        }
                    });
                }else{
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Marks the entity liked and adds one to like_cnt, for example 4
                            // becomes 5, before onFail reads it.
                            setLiked(reply);
                            callback.onFail(reply,result.getMessage());
                        }
                    });
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setLiked(reply);
                        callback.onFail(reply,getCommonErrString(error));
                    }
                });
            }
        });
    }

    /**
     * is_like is assigned, not checked, so each call adds one to the count whatever the previous
     * flag was.
     */
    private void setLiked(CmyReplyEntity entity){
        entity.setIs_like(1);
        entity.setLike_cnt(entity.getLike_cnt() + 1);
    }

    /**
     * Subtracts one without reading is_like or a lower bound, so a count of 0 becomes -1.
     */
    private void setUnliked(CmyReplyEntity entity){
        entity.setIs_like(0);
        entity.setLike_cnt(entity.getLike_cnt() - 1);
    }

    public interface ReplyCallback{
        public void onSuccess(CmyReplyEntity entity);

        public void onFail(CmyReplyEntity entity,String msg);
    }

    /**
     * Lazy holder; the single instance is created on the first getInstance call.
     */
    private static class ReplyLikeApiHolder{
        private static ReplyLikeApi instance = new ReplyLikeApi();
    }
}
