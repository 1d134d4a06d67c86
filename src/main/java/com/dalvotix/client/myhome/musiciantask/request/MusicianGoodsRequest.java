/*
 * Fetches pages of musician goods from MusicianTaskApi and parses each page's JSON array into
 * MusicianGoods objects for ListLogic.
 */
package com.dalvotix.client.myhome.musiciantask.request;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MusicianGoodsRequest extends ListLogic<MusicianGoods> {

    public MusicianGoodsRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void requestPage(Object... obj) {
        // obj must carry two Integers, forwarded in order to fetchGoodLists; a missing or
        // non-Integer entry throws before any request is sent.
        MusicianTaskApi.getInstance().fetchGoodLists(this, (Integer) obj[0], (Integer) obj[1],325100, tag);
    }

    @Override
    protected ArrayList<MusicianGoods> parseData(String s, LogicResult logicResult) throws JSONException {
        return parseArray(new JSONArray(s), MusicianGoods.class);
    }
}
