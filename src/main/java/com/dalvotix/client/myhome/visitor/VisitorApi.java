/*
 * Single shared entry point for the visitor pages' network calls. Most methods pass their
 * arguments straight on to the MyHomeApi singleton, the follow and unfollow calls go to FollowApi,
 * and followUser builds its own request through HttpRequestHelper. Every answer goes to the
 * listener the caller passes, under the caller's request code and tag, so that listener must use
 * requestCode to tell the calls apart. Methods that need the login sign but do not take it read it
 * through loginSign when the request is made, so the sign current at that moment is the one sent.
 */
package com.dalvotix.client.myhome.visitor;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.live_audio.net.FollowApi;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The requests of the visitor (personal home) pages under the names VisitorDokiPresenter and the
 * visitor loaders use. Each is the MyHomeApi / FollowApi request that VisitorPresenter makes for
 * the same request code; the answer goes to the listener the caller passes.
 */
public class VisitorApi {

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private VisitorApi() {
    }

    /**
     * Holder is loaded, and its instance built, only on the first call here; JVM class
     * initialization makes this happen once even when threads call at the same time.
     */
    public static VisitorApi getInstance() {
        return Holder.INSTANCE;
    }

    private static MyHomeApi home() {
        return MyHomeApi.getInstance();
    }

    /**
     * A missing sign becomes an empty string, so callers never pass null into request parameters
     * or into URLDecoder.decode.
     */
    private static String loginSign() {
        String sign = UserApi.getLoginSign(MyApplication.getContext());
        return sign == null ? "" : sign;
    }

    /**
     * A user id given as text; 0 when it is not a number.
     */
    private static int toId(String userId) {
        // null is turned into an empty string, so parseInt throws and the catch returns 0.
        // Surrounding spaces are trimmed first, so " 42 " gives 42, while "abc" or a number past
        // Integer.MAX_VALUE such as "3000000000" gives 0.
        try {
            return Integer.parseInt(userId == null ? "" : userId.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---------------------------------------------------------------- the visited user

    public void getUserInfo(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        home().getUserInfo(listener, userId, requestCode, tag);
    }

    /** The musician's works summary (user/UserProduction). */
    public void getVisitorHome(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        home().getUserProduction(listener, userId, requestCode, tag);
    }

    /** All works of the user, competitions joined included (complex/allworks). */
    public void getJoinActives(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        home().getAllWorks(listener, userId, requestCode, tag);
    }

    public void getUserJoinActives(JsonResponseListener2 listener, Integer userId, int requestCode, String tag) {
        // A null boxed id is sent as 0 instead of throwing on unboxing.
        home().getAllWorks(listener, userId == null ? 0 : userId, requestCode, tag);
    }

    public void getDokiInfo(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        home().getDokiInfo(listener, userId, requestCode, tag);
    }

    public void getPunchInfo(JsonResponseListener2 listener, int userId, int requestCode, String tag) {
        home().getDokiPunchingList(listener, userId, requestCode, tag);
    }

    public void getSignStatus(int userId, int requestCode, String tag, JsonResponseListener2 listener) {
        home().getDokiSignStatus(userId, requestCode, tag, listener);
    }

    public void getComments(JsonResponseListener2 listener, String maxId, int limit, String rootId, String rootKind,
                            int requestCode, String tag) {
        // maxId and rootKind are passed through untouched, so the caller decides both the paging
        // position (by last id) and the kind of board.
        home().getComments(listener, maxId, limit, rootId, rootKind, requestCode, tag);
    }

    /** The user's song lists (song/listsonglist). */
    public void getDjSongLists(JsonResponseListener2 listener, int userId, int page, int pageSize, int requestCode, String tag) {
        home().getBuyLogList(listener, userId, page, pageSize, requestCode, tag);
    }

    /** user/checksign with the given sign. */
    public void getRawData(JsonResponseListener2 listener, String sign, int requestCode, String tag) {
        home().checkSign(listener, sign, requestCode, tag);
    }

    /** user/sign with the given sign: signs in and answers the days signed. */
    public void getDaysCount(JsonResponseListener2 listener, String sign, int requestCode, String tag) {
        home().signIn(listener, sign, requestCode, tag);
    }

    public void getCallBack(String sign, JsonResponseListener2 listener, int requestCode, String tag) {
        home().getSignList(sign, listener, requestCode, tag);
    }

    /** Records the visit to the owner's page (user/addvisit). */
    public void getAlbums(JsonResponseListener2 listener, String ownerUserId, int requestCode, String tag) {
        home().addVisit(listener, ownerUserId, requestCode, tag);
    }

    /** The owner's gift ranking (OwnerPage/GetRankList). */
    public void getGiftWall(JsonResponseListener2 listener, int ownerId, int page, int pageSize, int requestCode, String tag) {
        home().getRankList(listener, ownerId, page, pageSize, requestCode, tag);
    }

    /** The owner's visitors (user/visitors). */
    public void requestUsers(JsonResponseListener2 listener, int ownerUserId, int page, int pageSize, int requestCode, String tag) {
        home().getVisitors(listener, ownerUserId, page, pageSize, requestCode, tag);
    }

    /** The user's songs of one kind, newest first. */
    public void getSongList(JsonResponseListener2 listener, int userId, String songType, int page, int pageSize,
                            int requestCode, String tag) {
        home().getUserSongs(listener, userId, songType, page, pageSize, false, requestCode, tag);
    }

    public void deleteSongs(List<Song> songs, JsonResponseListener2 listener, String sign, int requestCode, String tag) {
        home().deleteSongs(songs, listener, sign, requestCode, tag);
    }

    // ---------------------------------------------------------------- following

    /**
     * Whether the signed-in user follows targetUserId (follow/check); the answer's data.follow.
     */
    public void getFollowStatus(JsonResponseListener2 listener, int viewerId, String targetUserId, int requestCode, String tag) {
        // The target id goes through toId, so a non-numeric id is sent as 0; the request
        // identifies the viewer by loginSign().
        home().checkFollow(listener, toId(targetUserId), loginSign(), requestCode, tag);
    }

    /**
     * type 1 follows targetUserId, any other value unfollows.
     */
    public void changeFollow(JsonResponseListener2 listener, String targetUserId, int type, String viewerId,
                             int requestCode, String tag) {
        // Only exactly 1 creates the follow; 0, 2 or any negative value deletes it. Both paths
        // send the current login sign with the caller's code and tag.
        if (type == 1) {
            FollowApi.getInstance().createFollow(targetUserId, loginSign(), requestCode, tag, listener);
        } else {
            FollowApi.getInstance().deleteFollow(targetUserId, loginSign(), requestCode, tag, listener);
        }
    }

    /**
     * flag 1 follows followUserId, any other value unfollows.
     */
    public void followMember(JsonResponseListener2 listener, String memberId, int flag, String followUserId,
                             int requestCode, String tag) {
        // The arguments are reordered for changeFollow: followUserId becomes the target, memberId
        // takes the viewer slot, and flag becomes the type.
        changeFollow(listener, followUserId, flag, memberId, requestCode, tag);
    }

    /**
     * Follows targetUserId (follow/create), with the slider verification's randstr when there is
     * one.
     */
    public void followUser(JsonResponseListener2 listener, String targetUserId, int viewerId, String randstr,
                           int requestCode, String tag) {
        String url = ApiUrls.apiBaseUrl + "follow/create";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The stored sign is sent URL-decoded; an absent sign is turned into an empty string
        // before it is decoded.
        params.put("sign", URLDecoder.decode(loginSign()));
        params.put("followuserid", targetUserId);
        // randstr is added only when it is non-empty, so with no slider check the request carries
        // just sign and followuserid, in that insertion order.
        if (!TextUtils.isEmpty(randstr)) {
            params.put("randstr", randstr);
        }
        // Unlike the other calls, this one goes straight to HttpRequestHelper with the
        // follow/create URL built above.
        HttpRequestHelper.request(listener, url, params, requestCode, tag);
    }

    // ---------------------------------------------------------------- blacklist

    public void addToBlacklist(JsonResponseListener2 listener, String sign, int blackId, int requestCode, String tag) {
        // The blacklist calls take their sign from the caller instead of reading loginSign, so the
        // caller decides which sign is sent.
        home().addBlackPeople(listener, sign, blackId, requestCode, tag);
    }

    public void unblockUser(JsonResponseListener2 listener, String sign, int blackId, int requestCode, String tag) {
        home().removeBlackPeople(listener, sign, blackId, requestCode, tag);
    }

    public void queryBlackStatus(JsonResponseListener2 listener, String sign, int blackId, int requestCode, String tag) {
        home().getBlackStatus(listener, sign, blackId, requestCode, tag);
    }

    public void requestBlacklist(JsonResponseListener2 listener, String sign, int page, int pageSize, int requestCode, String tag) {
        home().getBlackList(listener, sign, page, pageSize, requestCode, tag);
    }

    // ---------------------------------------------------------------- page background

    public void getBackgroundList(JsonResponseListener2 listener, int page, int pageSize, int requestCode, String tag) {
        home().getSystemBackgrounds(listener, page, pageSize, requestCode, tag);
    }

    /**
     * Sets the signed-in user's page background to one of the system backgrounds.
     */
    public void setBackground(JsonResponseListener2 listener, String userId, int backgroundId, int requestCode, String tag) {
        // The request identifies the user by loginSign, not by the userId argument, so the
        // background changed is the signed-in user's.
        home().setUserBackground(listener, loginSign(), backgroundId, requestCode, tag);
    }

    public void uploadBackground(JsonResponseListener2 listener, int requestCode, File file, String tag)
            throws UnsupportedEncodingException {
        // An UnsupportedEncodingException from uploadImage is passed on to the caller, who must
        // handle it.
        home().uploadImage(listener, requestCode, file, tag);
    }

    private static class Holder {
        private static final VisitorApi INSTANCE = new VisitorApi();
    }
}
