/*
 * Sends one of two song-list comment requests through SongListApi and turns each reply into a
 * callback for the caller. Both postMusicBoxComment overloads take the same arguments, and the
 * callback's type alone decides which SongListApi call is made. Each reply is parsed by
 * ResponseParser.parseStandard. Success, a server-reported failure and a Volley error are each
 * posted to mainHandler rather than called from inside the response listener. Every outcome hands
 * back the same Comments object the caller passed in.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.musicbox.request.SongListApi;
import com.dalvotix.client.myhome.UserApi;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 乐单评论管理
 */
public class MusicBoxCommentManager extends BaseLogic {

    /**
     * Private, so getInstance is the only way to obtain the manager.
     */
    private MusicBoxCommentManager() {
    }

    /**
     * The JVM initialises this holder only on the first getInstance call, so the single instance
     * is built lazily and exactly once, even when several threads call getInstance together.
     */
    private static class SingletonHolder {
        private static MusicBoxCommentManager INSTANCE = new MusicBoxCommentManager();
    }

    public static MusicBoxCommentManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The compiler picks this overload when the callback is a MusicBoxCommentCallback. It sends
     * SongListApi.likeSongListComment with the song-list id, the comment's id, the URL-decoded
     * login sign and cateId. A plain null callback does not compile, because it matches both
     * overloads.
     */
    public void postMusicBoxComment(String musicBoxId, final Comments comments, String cateId, final MusicBoxCommentCallback callback) {

        SongListApi.getInstance().likeSongListComment(new JsonResponseListener2() {
                                                           @Override
                                                           public void onResponseJson(JSONObject jo, int requestAction) {
                                                               // parseStandard turns the raw reply into a
                                                               // LogicResult. It is final so the posted Runnables
                                                               // can read it.
                                                               final LogicResult result = ResponseParser.getInstance().parseStandard(jo);
                                                               if (result.isSuccess()) {
                                                                   // Reported before the success callback is posted,
                                                                   // and only in this overload; failures and Volley
                                                                   // errors report nothing.
                                                                   CircleEventReporter.reportCircleLike();
                                                                   // Posting through mainHandler means the caller
                                                                   // receives every outcome through the same handler,
                                                                   // whatever thread the listener itself runs on.
                                                                   mainHandler.post(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           callback.onSuccess(comments);
                                                                       }
                                                                   });
                                                               } else {
                                                                   mainHandler.post(new Runnable() {
                                                                       @Override
                                                                       public void run() {
                                                                           // Server-reported failure: the message comes from
                                                                           // the parsed result, not from the network layer.
                                                                           callback.onFailure(comments, result.getMessage());
                                                                       }
                                                                   });
                                                               }

                                                           }

                                                           @Override
                                                           public void onErrorResponse(VolleyError volleyError, int requestAction) {
                                                               mainHandler.post(new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       // Transport-level failure: no JSON was parsed, so
                                                                       // the message is built from the VolleyError by
                                                                       // getCommonErrString.
                                                                       callback.onFailure(comments, getCommonErrString(volleyError));
                                                                   }
                                                               });
                                                           }
                                                       }
                , 0, musicBoxId, comments.getId(), URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), cateId);
    }

    /**
     * Callback for the first overload. Each outcome returns the Comments passed in, so the caller
     * can tell which comment the result belongs to.
     */
    public interface MusicBoxCommentCallback {
        void onSuccess(Comments c);

        void onFailure(Comments c, String msg);
    }

    /**
     * This overload has the same signature as the one above except for the callback type. A
     * MusicBoxCommentListener routes the call to SongListApi.unlikeSongListComment with the same
     * argument list, and success reports no circle event.
     */
    public void postMusicBoxComment(String musicBoxId, final Comments comments, String cateId, final MusicBoxCommentListener callback) {


        SongListApi.getInstance().unlikeSongListComment(new JsonResponseListener2() {
                                                             @Override
                                                             public void onResponseJson(JSONObject jo, int requestAction) {
                                                                 final LogicResult result = ResponseParser.getInstance().parseStandard(jo);
                                                                 if (result.isSuccess()) {
                                                                     mainHandler.post(new Runnable() {
                                                                         @Override
                                                                         public void run() {
                                                                             callback.onSuccess(comments);
                                                                         }
                                                                     });
                                                                 } else {
                                                                     mainHandler.post(new Runnable() {
                                                                         @Override
                                                                         public void run() {
                                                                             callback.onFailure(comments, result.getMessage());
                                                                         }
                                                                     });
                                                                 }

                                                             }

                                                             @Override
                                                             public void onErrorResponse(VolleyError volleyError, int requestAction) {

                                                                 mainHandler.post(new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                         callback.onFailure(comments, getCommonErrString(volleyError));
                                                                     }
                                                                 });
                                                             }
                                                         }
                , 0, musicBoxId, comments.getId(), URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), cateId);
    }

    /**
     * It has the same shape, method for method, as MusicBoxCommentCallback; its distinct type is
     * what makes the compiler pick the second overload.
     */
    public interface MusicBoxCommentListener {
        void onSuccess(Comments c);

        void onFailure(Comments c, String msg);
    }

}
