/*
 * Builds the comment-list request from the page's dynamic, page size and share info as they are
 * when it runs. It sends the raw answer before parsing, so when parsing then fails, the page has
 * already heard 8 and may also hear 9.
 */
package com.dalvotix.client.find;

import android.os.Message;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.mv.request.MvCommentRequest;
import com.dalvotix.client.net.ApiClient;
import com.dalvotix.client.net.JsonResponse;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Loads a page of a dynamic's comments for its detail page: the comments after lastId ("0" for
 * the first page). The page hears UI message 8 (the answer), then 17 with the comments (arg1 1 on
 * a refresh, 2 when appending); a failed request sends 9 when showError is set.
 */
public class LoadDataRunnable implements Runnable {

    private final FindDynamicDetailsActivity activity;
    private final boolean refresh;
    private final String lastId;
    private final boolean showError;

    public LoadDataRunnable(FindDynamicDetailsActivity activity, boolean refresh, String lastId, boolean showError) {
        this.activity = activity;
        this.refresh = refresh;
        this.lastId = lastId;
        this.showError = showError;
    }

    @Override
    public void run() {
        // With no dynamic yet, nothing is requested and no message is sent.
        if (activity.dynamic == null) {
            return;
        }
        LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
        // lastId goes out as maxId, so the next page starts after the last comment already loaded.
        params.put("maxId", lastId);
        params.put("limit", String.valueOf(activity.pageSize));
        params.put("rootId", String.valueOf(activity.dynamic.getId()));
        // rootKind is sent only when share info with a type exists; otherwise the request carries
        // no kind.
        if (activity.shareInfo != null && activity.shareInfo.getType() != null) {
            params.put("rootKind", activity.shareInfo.getType());
        }
        params.put("fields", "ID,NN,I");
        try {
            JsonResponse res = ApiClient.request(ApiUrls.apiBaseUrl + "comments/list", params);
            Message result = Message.obtain();
            result.what = 8;
            // As with other answers, success is turned into 200, else the server's code is kept.
            result.obj = new ApiResult(res.isSuccess() ? 200 : res.getCode(), res.getMessage(), res.getData(), res.getCount(), null);
            activity.sendUiMessage(result);
            if (res.isSuccess()) {
                ArrayList<Comments> comments = new ArrayList<Comments>();
                // A missing or empty data string skips parsing, so 17 still goes out, carrying an
                // empty list.
                if (res.getData() != null && res.getData().length() > 0) {
                    MvCommentRequest.parseComments(comments, new JSONArray(res.getData()));
                }
                Message page = Message.obtain();
                page.what = 17;
                page.arg1 = refresh ? 1 : 2;
                page.obj = comments;
                activity.sendUiMessage(page);
            }
        } catch (TaggedException e) {
            fail();
        } catch (AppException e) {
            fail();
        } catch (JSONException e) {
            fail();
        }
    }

    /**
     * With showError false, a failed load sends no message at all.
     */
    private void fail() {
        if (showError) {
            activity.sendEmptyUiMessage(9);
        }
    }
}
