/*
 * Loads the channel list with the user's login sign, parses it into ChannalInfo objects and
 * compares each one with the copy saved in the "my_channal" cache by the previous fetch. For each
 * channel found in both lists, the difference in NU values is stored as that channel's status. The
 * positive differences are summed and reported through the callback with code 1. The fresh list
 * then replaces the cache, so the next fetch compares against this one, and ChannelFollowTask
 * opens a cache under the same name.
 */
package com.dalvotix.client.channal.subscribe;

import com.dalvotix.client.util.ToolUtils;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.channal.model.ChannalInfo;
import com.dalvotix.client.util.JavaObjectFileUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CachedChannelListTask extends ListLogic<ChannalInfo> {
    private final JavaObjectFileUtil<ArrayList<ChannalInfo>> cache = new JavaObjectFileUtil<>(MyApplication.getContext(), "my_channal");

    public CachedChannelListTask(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void fetch(Object... args) {
        // args must hold three Integers in this order: limit, offset and sid. 325100 is the
        // request code that is passed on to the response handling.
        ChannelApi.getInstance().requestChannelList(this, null, 325100, (Integer) args[0], (Integer) args[1], UserApi.getLoginSign(MyApplication.getContext()), (Integer) args[2], tag);
    }

    @Override
    protected ArrayList<ChannalInfo> parseList(String response, LogicResult result) throws JSONException {
        ArrayList<ChannalInfo> channels = new ArrayList<>();

        HashMap<String, ChannalInfo> tmpInfos = new HashMap<>();
        JSONArray array = new JSONArray(response);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            ChannalInfo channalInfo = new ChannalInfo();
            channalInfo.setChannalId(object.getString("ID"));
            channalInfo.setImage(object.getString("IM"));
            channalInfo.setLogo(object.getString("LI"));
            channalInfo.setName(ToolUtils.StrReplace(object.getString("NA")));
            channalInfo.setShortName(object.getString("SN"));
            channalInfo.setType(object.getString("UT"));
            channalInfo.setFeatureIcon(object.getString("ISF"));
            channalInfo.setNumber(object.getString("NU"));
            channels.add(channalInfo);

            // Channels are indexed by ID for the cache lookup. If two entries share an ID, the
            // later one wins here, while both stay in channels.
            tmpInfos.put(channalInfo.getChannalId(), channalInfo);
        }

        /*
        * 从缓存的频道中匹配下更新频道
        * */
        ArrayList<ChannalInfo> cachedChannels = cache.getObject();
        // The comparison is skipped when getObject returns null, but the fresh list is still saved
        // below.
        if (cachedChannels != null) {
            int updateCount = 0;
            for (int i = 0; i < cachedChannels.size(); i++) {
                ChannalInfo info = tmpInfos.get(cachedChannels.get(i).getChannalId());
                if (info == null) {
                    continue;
                }

                // Example: a cached NU of "12" and a new NU of "15" give status 3, which adds 3 to
                // updateCount. A drop to "10" gives -2, which is stored but not counted. An NU
                // that is not an integer throws NumberFormatException out of parseList.
                int status = Integer.parseInt(info.getNumber()) - Integer.parseInt(cachedChannels.get(i).getNumber());
                //设置更新状态
                info.setStatus(status);
                if (status > 0) {
                    updateCount += status;
                }
            }

            if (updateCount > 0) {
                LogicResult tmpResult = new LogicResult();
                tmpResult.setSuccess(true);
                tmpResult.setArg1(updateCount);
                // This is sent only when at least one channel's NU grew, and it is separate from
                // the list that parseList returns.
                logicCallback(tmpResult, 1);
            }
        }

        //当次的结果重新缓存
        cache.saveObject(channels);

        return channels;
    }

    public ArrayList<ChannalInfo> getCachedChannels() {
        return cache.getObject();
    }

    public void clearCachedChannels() {
        // Stores an empty list rather than nothing, so a later parseList finds a non-null cache
        // with no matches and reports no updates.
        cache.saveObject(new ArrayList<ChannalInfo>());
    }

    public void saveCachedChannels(ArrayList<ChannalInfo> channels) {
        cache.saveObject(channels);
    }
}
