/*
 * Sends like operations for a comment through MvRequest.operateCommentLike and reports the outcome
 * to a listener supplied by the caller. The two deleteComment overloads build the same request,
 * and the listener type the caller passes picks the overload and so the operation code that is
 * sent. Both overloads check the standard envelope with ResponseParser. They post every success,
 * failure and network-error callback through mainHandler, handing back the same Comments object
 * they were given. A holder class creates the single instance lazily.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.mv.api.MvRequest;

import org.json.JSONObject;

public class CommentActions extends BaseLogic {
    private CommentActions() {

    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * guarantees it is built only once.
     */
    private static class SingletonHolder {
        private static CommentActions INSTANCE = new CommentActions();
    }


    public static CommentActions getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Sends operateCommentLike with operation 1 for the comment's id under rootKind and rootId.
     * The 0 argument is forwarded unchanged.
     */
    public void deleteComment(String rootKind,final Comments comment, String rootId, final CommentDeleteCallback callback) {
        MvRequest.getInstance().operateCommentLike(rootKind, 1, comment.getId(), 0, rootId, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                final LogicResult mResult = ResponseParser.getInstance().parseStandard(responseJson);
                if (mResult.isSuccess()) {
                    // The report runs on the listener's thread and only after the envelope says
                    // success, before the success callback is posted.
                    CircleEventReporter.reportCircleLike();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The callback gets back the same Comments instance, so the caller can
                            // find the item it acted on.
                            callback.onSuccess(comment);
                        }
                    });

                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(comment, mResult.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // BaseLogic.getCommonErrString turns the Volley error into the failure
                        // message.
                        callback.onFailed(comment, BaseLogic.getCommonErrString(volleyError));
                    }
                });

            }
        });
    }

    /**
     * Cancels the like: same request as the CommentDeleteCallback overload but with type 2, and
     * without the reportCircleLike call.
     */
    public void deleteComment(String rootKind, final Comments comment, String rootId, final CommentDeleteListener callback) {
        // comment.getId() is read while the request is being built, so comment must be non-null
        // when this method is called.
        MvRequest.getInstance().operateCommentLike(rootKind, 2, comment.getId(), 0, rootId, new JsonResponseListener2() {

            @Override
            public void onResponseJson(JSONObject responseJson, int requestCode) {
                final LogicResult mResult = ResponseParser.getInstance().parseStandard(responseJson);
                if (mResult.isSuccess()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess (comment);
                        }
                    });


                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(comment, mResult.getMessage());
                        }
                    });

                }
            }

            @Override
            public void onErrorResponse(VolleyError volleyError, int requestCode) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed(comment, BaseLogic.getCommonErrString(volleyError));
                    }
                });
            }
        });
    }

    /**
     * This interface and CommentDeleteListener declare the same methods. Passing this one selects
     * the overload that sends operation 1.
     */
    public interface CommentDeleteCallback {
        void onSuccess(Comments comment);

        void onFailed(Comments comment,String message);
    }

    /**
     * Passing this interface selects the overload that sends operation 2.
     */
    public interface CommentDeleteListener {
        void onSuccess(Comments comment);

        void onFailed(Comments comment,String message);
    }
}
