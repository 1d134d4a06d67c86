/*
 * Serves one channel: it pages through the channel's songs, follows and unfollows the channel,
 * checks whether it is followed, and can load the channel by ID. Each request goes out through
 * ChannelApi with its own request code (10 follow, 11 unfollow, 12 check, 13 lookup).
 * onResponseJson turns each reply into a callback code: 1 followed, 2 unfollowed or not followed,
 * 3 a message or error, 4 channel loaded. Successful follows and unfollows also edit the
 * "my_channal" cache, writing the channel held by the task, which a lookup by ID replaces.
 */
package com.dalvotix.client.channal.subscribe;

import android.text.TextUtils;

import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.channal.model.ChannalSong;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelFollowTask extends ListLogic<ChannalSong> {
    /**
     * Opened under the same name as the cache in CachedChannelListTask.
     */
    private final JavaObjectFileUtil<ArrayList<ChannalInfo>> cache = new JavaObjectFileUtil<>(MyApplication.getContext(), "my_channal");

    /**
     * This can be null from the constructor. Case 13 sets it from the server, and cache edits
     * after a follow or unfollow are skipped while it is null.
     */
    private ChannalInfo channel;

    public ChannelFollowTask(ChannalInfo channel, String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
        this.channel = channel;
    }

    public void fetchSongs(Object... args) {
        // args must be limit and offset as Integers, then the channel ID as a String. 325100 is
        // the song-list request code.
        ChannelApi.getInstance().requestChannelSongs(this, 325100, (Integer) args[0], (Integer) args[1], (String) args[2], tag);
    }

    public void follow(String channelId) {
        // This reads channel before any request is sent, so the task needs a non-null channel. If
        // the short name is empty, it stops here with a code 3 message and sends nothing.
        if (TextUtils.isEmpty(channel.getShortName())) {
            logicCallback("频道信息不完整哦,重新进来再试试!", 3);
            return;
        }
        // The server follows channelId, but the cache later stores this.channel, so both should
        // name the same channel.
        ChannelApi.getInstance().requestLike(this, 10, UserApi.getLoginSign(MyApplication.getContext()), channelId, tag);
    }

    public void unfollow(String channelId) {
        ChannelApi.getInstance().requestUnlike(this, 11, UserApi.getLoginSign(MyApplication.getContext()), channelId, tag);
    }

    public void checkFollowStatus(String channelId) {
        ChannelApi.getInstance().requestIsLiked(this, 12, UserApi.getLoginSign(MyApplication.getContext()), channelId, tag);
    }

    public void findChannelById(String id) {
        ChannelApi.getInstance().requestChannelById(this, 13, id, tag);
    }

    @Override
    protected ArrayList<ChannalSong> parseList(String response, LogicResult result) throws JSONException {
        ArrayList<ChannalSong> channalSongs = new ArrayList<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ChannalSong channalSong = new ChannalSong();
            channalSong.setChannalId(object.getString("CID"));
            channalSong.setSongImage(object.getString("SIM"));
            channalSong.setUserName(ToolUtils.StrReplace(object.getString("SU")));
            channalSong.setSongName(ToolUtils.StrReplace(object.getString("SN")));
            channalSong.setSongId(object.getString("SID"));
            channalSong.setSongUrl(object.getString("SURL"));
            channalSong.setUserId(object.getString("SUID"));
            channalSong.setSongRate(ToolUtils.StrReplace(object.getString("SR")));
            channalSong.setSongIcon(object.getString("SIF"));
            channalSong.setSongCover(object.getString("SIC"));
            channalSong.setSongStatus(object.getString("SST"));
            channalSong.setSongType(object.getString("ST"));
            channalSong.setSongSource(ToolUtils.StrReplace(object.getString("SRC")));
            channalSong.setPlaylistOne(object.getString("PLONE"));
            channalSong.setPlaylistTwo(object.getString("PLTWO"));
            channalSongs.add(channalSong);
        }

        return channalSongs;
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {
        // super runs for every request code before the switch. Codes other than 10 to 13 do
        // nothing more here.
        super.onResponseJson(response, requestCode);

        switch (requestCode) {
            case 10:
                LogicResult result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    // A follow needs both a successful parse and return code 0. Any other outcome
                    // goes out as the result with code 3.
                    if (result.getReturnCode() == 0) {
                        // One successful follow makes two callbacks: the result with code 1, then
                        // a text message with code 3.
                        logicCallback(result, 1);
                        logicCallback("关注成功", 3);

                        if (this.channel == null) {
                            // This return leaves onResponseJson entirely, so with no channel
                            // nothing is cached even though the follow succeeded.
                            return;
                        }

                        //缓存最新关注的频道
                        addToCache(this.channel);

                    } else {
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }
                break;
            case 11:
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    if (result.getReturnCode() == 0) {
                        // Mirrors case 10 but uses code 2, and it removes the cached channel
                        // instead of adding one.
                        logicCallback(result, 2);
                        logicCallback("取消关注成功", 3);

                        if (this.channel == null) {
                            return;
                        }

                        //删除被取消关注的频道
                        removeFromCache(this.channel);
                    } else {
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }
                break;
            case 12:
                result = ResponseParser.getInstance().parseStandard(response);
                if (result.isSuccess()) {
                    if (result.getReturnCode() == 0) {
                        logicCallback(result, 1);
                    } else if (result.getReturnCode() == 10001) {
                        logicCallback(result, 2);
                    } else {
                        logicCallback(result, 3);
                    }
                } else {
                    logicCallback(result, 3);
                }
                break;
            case 13:

                try {
                    result = ResponseParser.getInstance().parseStandard(response);
                    if (result.isSuccess()) {
                        // data holds the channel as a JSON string that is parsed again below. If
                        // data is empty or absent, the server's message is sent with code 3.
                        String channelStr = response.optString("data");
                        if (TextUtils.isEmpty(channelStr)) {
                            logicCallback(result.getMessage(), 3);
                            return;
                        }

                        JSONObject object = new JSONObject(channelStr);
                        ChannalInfo channalInfo = new ChannalInfo();
                        channalInfo.setChannalId(object.getString("ID"));
                        channalInfo.setImage(object.getString("IM"));
                        channalInfo.setLogo(object.getString("LI"));
                        channalInfo.setName(ToolUtils.StrReplace(object.getString("NA")));
                        channalInfo.setShortName(object.getString("SN"));
                        channalInfo.setType(object.getString("UT"));
                        // Unlike the list parsers, this does not read ISF, so the loaded channel
                        // has no feature icon set.
                        channalInfo.setNumber(object.getString("NU"));
                        result.setReturnObject(channalInfo);
                        // Replacing the held channel makes later follow and unfollow calls cache
                        // this server copy.
                        this.channel = channalInfo;
                        logicCallback(result, 4);
                        return;
                    }
                    logicCallback(result.getMessage(), 3);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A missing key in data, or data that is not a JSON object, ends here and is
                    // reported with the server_err string.
                    logicCallback(getContextString(R.string.server_err), 3);
                }
                break;
            default:
                break;
        }
    }

    public void removeFromCache(ChannalInfo channel) {
        ArrayList<ChannalInfo> cacheChannels = cache.getObject();
        if (cacheChannels == null) {
            return;
        }
        // ArrayList.remove drops only the first element equal to channel by ChannalInfo.equals,
        // and the list is then written back. With no cache, nothing is written.
        cacheChannels.remove(channel);
        cache.saveObject(cacheChannels);
    }

    public void addToCache(ChannalInfo channel) {
        // Example: a cache of [A, B] plus a new follow C becomes [C, A, B]. A null or empty cache
        // becomes [C]. If C is already present, the cache is left unchanged.
        ArrayList<ChannalInfo> followed = new ArrayList<>();
        followed.add(channel);
        ArrayList<ChannalInfo> cacheChannels = cache.getObject();
        if (cacheChannels == null || cacheChannels.size() == 0) {
            cache.saveObject(followed);
            return;
        }

        // contains also matches by equals, the same way removeFromCache does.
        if (cacheChannels.contains(channel)) {
            return;
        }

        followed.addAll(cacheChannels);

        cache.saveObject(followed);
    }
}
