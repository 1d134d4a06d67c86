package com.dalvotix.client.find.release.request;

import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.doki.logic.RankApi;
import com.dalvotix.client.newlive.api.UserAttentionApi;

/**
 * Requests of the publish page's pickers: the search (go/search), the musicians the user follows
 * (Doki/FollowList) and the follow state of a list of users (getUserAttention).
 */
public class FindApi {

    private FindApi() {
    }

    public static FindApi getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * go/search: t is the kind searched, filterType its filter, pn/ps the page and sortType the
     * order.
     */
    public void searchSongs(JsonResponseListener2 listener, int requestCode, String key, int filterType, int t,
                            int pn, int ps, int sortType, String tag) {
        SearchApi.getInstance().search(listener, key, t, filterType, pn, ps, sortType, requestCode, tag);
    }

    /**
     * The first page of the musicians the signed-in user follows, ps of them.
     */
    public void getFollowedMusicians(JsonResponseListener2 listener, int requestCode, int ps, String tag) {
        RankApi.getInstance().loadFollowList(listener, requestCode, ps, 1, tag);
    }

    /**
     * Whether uid follows each of the comma-joined ids; the answer's data is keyed by id.
     */
    public void getUserAttention(JsonResponseListener2 listener, String uid, String ids, int requestCode, String tag) {
        UserAttentionApi.getInstance().requestAttention(uid, ids, listener, requestCode, tag);
    }

    private static class Holder {
        private static final FindApi INSTANCE = new FindApi();
    }
}
