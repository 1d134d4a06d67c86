package com.dalvotix.client.find;

import android.content.Context;
import android.os.Message;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.framework.component.base.ServiceException;
import com.dalvotix.client.dynamic.DynamicData;
import com.dalvotix.client.entity.ApiResult;
import com.dalvotix.client.exception.ApiException;
import com.dalvotix.client.myhome.DynamicUtil;

import java.util.ArrayList;

/**
 * Loads one page of a feed tab from the server into the feed's pending list. Mode 2 is a refresh
 * (first page); any other mode loads the next page, the one recorded under the feed's cache key.
 * The feed hears UI message 1 (result in obj, mode in arg1, tab in arg2), 3 when the page is
 * empty, or 2 when the request failed.
 */
public class DataLoadTask implements Runnable {

    private final FindDynamicFragment fragment;
    private final int mode;
    private final int tab;

    public DataLoadTask(FindDynamicFragment fragment, int mode, int tab) {
        this.fragment = fragment;
        this.mode = mode;
        this.tab = tab;
    }

    @Override
    public void run() {
        Context context = fragment.getActivity();
        if (context == null) {
            return;
        }
        int page = 1;
        String maxId = "0";
        if (mode != 2) {
            page = Math.max(1, KGDBMusicOperation.getPlayListSelect(context, fragment.buildCacheKey()));
            ArrayList<DynamicData> shown = fragment.getCurrentList();
            if (!shown.isEmpty()) {
                maxId = String.valueOf(shown.get(shown.size() - 1).getId());
            }
        }
        try {
            ArrayList<DynamicData> list = new ArrayList<DynamicData>();
            ApiResult result = new DynamicFetcher().loadPage(fragment.dynamicType, tab, page, 20, fragment.ownerId,
                    DynamicUtil.getSign(context), maxId, list);
            // A newer load interrupted this one: its rows must not join the shared pending list.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            if (result.isSuccess() && list.isEmpty()) {
                fragment.sendEmptyUiMessage(3);
                return;
            }
            fragment.pendingList.addAll(list);
            Message msg = Message.obtain();
            msg.what = 1;
            msg.arg1 = mode;
            msg.arg2 = tab;
            msg.obj = result;
            fragment.sendUiMessage(msg);
        } catch (ApiException e) {
            fragment.sendEmptyUiMessage(2);
        } catch (ServiceException e) {
            fragment.sendEmptyUiMessage(2);
        }
    }
}
