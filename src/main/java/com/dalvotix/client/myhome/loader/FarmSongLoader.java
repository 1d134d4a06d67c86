/*
 * Loads paged recommended songs. loadData sends request code 325100 with two int paging arguments.
 * The response handler reports the server's total count to the callback, then passes the same JSON
 * to the ListLogic handler. The parsing step is delegated to FarmRecommendPresenter.parseSongs.
 */
package com.dalvotix.client.myhome.loader;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.farm.data.FarmRecommendPresenter;
import com.dalvotix.client.farm.data.SongApi;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmSongLoader extends ListLogic<Song> {
    public FarmSongLoader(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * objects[0] and objects[1] must be boxed Integers. A missing argument throws
     * ArrayIndexOutOfBoundsException, and any other type throws ClassCastException.
     */
    public void loadData(Object... objects) {
        SongApi.getInstance().requestRecommandSongsPage( 325100 ,(int)objects[0]  ,(int)objects[1],tag, this);
    }

    @Override
    public void onResponseJson(JSONObject jsonObject, int requestCode) {
        if (requestCode == 325100) {
            LogicResult result = toResult(jsonObject);
            if (result.isSuccess()) {
                // A missing "count" field gives 0 through optInt. The count goes out under
                // callback code 1 only on success.
                result.setArg1(jsonObject.optInt("count"));
                logicCallback(result, 1);
            }
        }
        // Runs for every request code and result, after the count callback.
        super.onResponseJson(jsonObject, requestCode);
    }

    @Override
    protected ArrayList<Song> parseList(String s, LogicResult logicResult) throws JSONException {
        return FarmRecommendPresenter.parseSongs(s);
    }
}
