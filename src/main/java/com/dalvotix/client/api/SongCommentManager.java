/*
 * Sends one of two song-comment requests through MusicPlayer and reports the outcome to the
 * caller's callback. The two postSongComment overloads share a signature apart from the callback:
 * a CommentCallback sends likeSongComment, and a SongCommentCallback sends unlikeSongComment. Both
 * pass the same arguments and parse the reply with ResponseParser.parseStandard. They post
 * success, server failure or a Volley error to mainHandler, handing back the caller's Comments
 * object each time.
 */
package com.dalvotix.client.api;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.api.MusicPlayer;

import java.net.URLDecoder;

import org.json.JSONObject;

/**
 * 歌曲评论相关请求
 */
public class SongCommentManager extends BaseLogic {

    private SongCommentManager() {

    }

    /**
     * The JVM initialises the holder on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class SingletonHolder {
        private static SongCommentManager INSTANCE = new SongCommentManager();
    }

    public static SongCommentManager getInstance() {
        return SongCommentManager.SingletonHolder.INSTANCE;
    }

    /**
     * The song id is converted to a string and the login sign is URL-decoded. The target comment
     * is identified by both its id and its author's id. comment is the text, passed last after a
     * literal 0.
     */
    public void postSongComment(Song song, final Comments comments, String comment, final CommentCallback callback) {
        MusicPlayer.getInstance().likeSongComment(new JsonResponseListener2() {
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
                            // A server-side failure carries the message from the parsed
                            // LogicResult.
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
                        // Network-level failure: no reply was parsed, so the message comes from
                        // getCommonErrString.
                        callback.onFailure(comments, getCommonErrString(volleyError));
                    }
                });
            }
        }, String.valueOf(song.getId()), song.getType(), URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), comments.getId(), comments.getCommentUserId(), 0, comment);
    }


    public interface CommentCallback {
        void onSuccess(Comments c);

        void onFailure(Comments c, String msg);
    }

    /**
     * The compiler picks this overload when the callback is a SongCommentCallback. It is otherwise
     * identical to the overload above, but routed to MusicPlayer.unlikeSongComment.
     */
    public void postSongComment(Song song, final Comments comments, String comment, final SongCommentCallback callback) {
        MusicPlayer.getInstance().unlikeSongComment(new JsonResponseListener2() {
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
        }, String.valueOf(song.getId()), song.getType(), URLDecoder.decode(UserApi.getLoginSign(MyApplication.getContext())), comments.getId(), comments.getCommentUserId(), 0, comment);

    }

    /**
     * Its distinct type, not its methods, is what selects the second postSongComment overload.
     */
    public interface SongCommentCallback {
        void onSuccess(Comments c);

        void onFailure(Comments c, String msg);
    }

}
