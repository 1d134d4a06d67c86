/*
 * Loads one page of replies through ListLogic, which hands the raw response to parseList.
 * parseList builds a Comments object from it, reports that object with code 20001 when the result
 * succeeded, and returns its replies as the page's list.
 */
package com.dalvotix.client.vlog.play;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.vlog.VlogApi;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VlogReplyLoader extends ListLogic<Replys> {

    public VlogReplyLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * args must hold three Strings and then an int in that order; a wrong type throws
     * ClassCastException and fewer than four entries throws ArrayIndexOutOfBoundsException. The
     * request code is 325100.
     */
    public void loadReplyPage(Object... args) {
        VlogApi.getInstance().getReplies((String) args[0], (String) args[1], (String) args[2], (int) args[3], 325100, tag, this);
    }

    @Override
    protected void onListParsed(ArrayList<Replys> replyList, JSONObject obj) {
        super.onListParsed(replyList, obj);
    }

    @Override
    protected ArrayList<Replys> parseList(String json, LogicResult result) throws JSONException {
        JSONObject obj = new JSONObject(json);
        // Built before the success check, so a failed result still returns whatever replies the
        // parsed object holds.
        Comments comments = CommentEntity.buildCommentsFromPy(obj);
        if (result.isSuccess()) {
            LogicResult err = new LogicResult();
            err.setSuccess(true);
            err.setReturnObject(comments);
            logicCallback(err, 20001);
        }
        return comments.getReplys();
    }
}
