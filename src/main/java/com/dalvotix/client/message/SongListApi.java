package com.dalvotix.client.message;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user's song lists, a page at a time, through MessageApi's song/listsonglist. Blocks: call it
 * off the main thread. A failed connection throws ServiceException, a refused request
 * ApiException.
 */
public class SongListApi {
    private final Context context;

    public SongListApi(Context context) {
        this.context = context;
    }

    /** Adds the page's song lists to songLists and returns the server's answer. */
    public ApiResult getSongLists(int userId, int pageIndex, int pageSize, ArrayList<DJSongList> songLists) throws JSONException {
        JsonResponse response;
        try {
            response = new MessageApi().listSongLists(userId, pageIndex, pageSize);
        } catch (AppException e) {
            throw new ServiceException(e.getMessage());
        } catch (TaggedException e) {
            throw new ApiException(e.getMessage());
        }
        if (response.isSuccess() && response.getData() != null && response.getData().length() > 0) {
            JSONArray array = new JSONArray(response.getData());
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                if (obj != null) {
                    songLists.add(DJSongList.parse(obj));
                }
            }
        }
        return new ApiResult(response.isSuccess() ? 200 : response.getCode(), response.getMessage(),
                response.getData(), response.getCount(), null);
    }
}
