package com.dalvotix.client.message;

import android.content.Context;

import com.zaltatro.framework.component.base.AppException;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.net.JsonResponse;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * The signed-in user's song lists for MySongListActivity, through MessageService, answered in the
 * older ApiResult form (code 200 on success, the response data, the list count). Synchronous:
 * call it off the main thread. A request the server turns down with an HTTP error
 * (TaggedException) comes out as ApiException.
 */
public class DjSongListRequester {

    private final MessageService service;

    public DjSongListRequester(Context context) {
        service = new MessageService(context);
    }

    /** Creates a song list titled title; the new list's id is the result's data. */
    public ApiResult createSongList(String title) throws AppException, JSONException {
        try {
            return toResult(service.createSongList(title));
        } catch (TaggedException e) {
            throw new ApiException(e.getMessage());
        }
    }

    /** One page (1-based) of the user's song lists; the lists are added to songLists. */
    public ApiResult requestSongLists(int pageIndex, int pageSize, ArrayList songLists) throws AppException, JSONException {
        try {
            return toResult(service.fetchSongLists(pageIndex, pageSize, songLists));
        } catch (TaggedException e) {
            throw new ApiException(e.getMessage());
        }
    }

    private static ApiResult toResult(JsonResponse response) {
        if (response == null) {
            return null;
        }
        return new ApiResult(response.isSuccess() ? 200 : response.getCode(), response.getMessage(),
                response.getData(), response.getCount(), null);
    }
}
