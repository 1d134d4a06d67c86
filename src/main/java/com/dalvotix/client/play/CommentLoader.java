/*
 * Fetches one page of guestbook comments for a root id and reports the outcome to a Handler as
 * messages, so run() may execute off the thread that owns the Handler. It first posts the raw
 * ApiResponse under what 8, then, only when that response is OK, posts the comment list under what
 * 17 with arg1 set to 1 for a refresh or 2 otherwise. Failures become empty messages: 9 for
 * AppException or JSONException when notifyOnError is set, and 8193 for ServerException in every
 * case.
 */
package com.dalvotix.client.play;

import android.os.Handler;
import android.os.Message;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.net.ApiResponse;
import com.dalvotix.client.exception.ServerException;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 评论加载数据
 */
public class CommentLoader implements Runnable {

    private boolean refresh;
    private String maxId;
    private Handler handler;
    /**
     * The initializer is always overwritten, since the only constructor assigns this field.
     */
    private boolean notifyOnError = true;
    private ArrayList<Comments> comments = new ArrayList<>();
    private int limit;
    private int rootId;

    public CommentLoader(boolean refresh, String maxId, boolean notifyOnError, Handler handler, int limit, int rootId) {
        this.refresh = refresh;
        this.maxId = maxId;
        this.notifyOnError = notifyOnError;
        this.handler = handler;
        this.rootId = rootId;
        this.limit = limit;
    }

    @Override
    public void run() {
        CommentApi api = new CommentApi();
        Message msg = handler.obtainMessage();
        try {
            // The comments field is passed in and is the same list sent as msg.obj below, so the
            // list in the 17 message is whatever fetchComments leaves in it; rootId goes over as
            // its decimal string, e.g. 57 becomes "57".
            ApiResponse res = api.fetchComments(comments, maxId, limit, rootId + "", "guestBook");
            msg.what = 8;
            msg.obj = res;
            handler.sendMessage(msg);

            if (res != null && res.isOk()) {
                // A fresh Message is needed because the first one was already handed to
                // sendMessage, and Android rejects sending a Message that is still in use.
                msg = handler.obtainMessage();
                msg.what = 17;
                msg.obj = comments;
                if (refresh) {
                    msg.arg1 = 1;
                } else {
                    msg.arg1 = 2;
                }
                handler.sendMessage(msg);
            }
        } catch (AppException e) {
            if (notifyOnError) {
                handler.sendEmptyMessage(9);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (notifyOnError) {
                handler.sendEmptyMessage(9);
            }
        } catch (ServerException e) {
            e.printStackTrace();
            // This message is sent whatever notifyOnError says, unlike the two cases above.
            handler.sendEmptyMessage(8193);
        }
    }

}
