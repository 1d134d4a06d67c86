/*
 * Fetches a paged list of musician goods through MusicianTaskApi, passing 325100 and this loader
 * as the handler, and lets ListLogic call parseList to map the returned JSON array onto
 * MusicianGoods objects.
 */
package com.dalvotix.client.myhome.musiciantask.logic;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.myhome.musiciantask.api.MusicianTaskApi;
import com.dalvotix.client.myhome.musiciantask.entity.MusicianGoods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @FileName: com.dalvotix.client.myhome.musiciantask.logic.MusicianGoodsLoader.java
 * @Description: 音乐人商品列表Loader
 */
public class MusicianGoodsLoader extends ListLogic<MusicianGoods> {
    public MusicianGoodsLoader(String tag, BaseLogic.LogicCallback logicCallbackr) {
        super(tag, logicCallbackr);
    }

    /**
     * 请求列表数据
     *
     * @param objects
     */
    public void requestGoods(Object... objects) {
        // Expects at least two Integer arguments, which are unboxed and forwarded in order; fewer
        // arguments or another type throws.
        MusicianTaskApi.getInstance().fetchGoodLists(this, (int) objects[0], (int) objects[1], 325100, tag);
    }

    @Override
    protected ArrayList<MusicianGoods> parseList(String jsonString, LogicResult logicResult) throws JSONException {
        // jsonString must be a JSON array; anything else makes the JSONArray constructor throw
        // JSONException.
        ArrayList<MusicianGoods> list = this.parseArray(new JSONArray(jsonString), MusicianGoods.class);
        return list;
    }
}
