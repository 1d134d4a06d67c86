/*
 * Loads the famous index and farm adverts and turns each JSON reply into typed results passed to
 * the logic callback. loadFamousIndex asks for the famous index with request code 2 and hands this
 * class in as the result callback. loadFarmPlates sends its reply through onResult into
 * onResponseJson. A type 1 reply becomes a banner list, and a successful type 2 reply becomes
 * three lists sent under codes 2, 3 and 32500.
 */
package com.dalvotix.client.hof;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic.LogicCallback;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResultCallback;
import com.jalratia.wsing.http.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.entity.CmyInfoListDetailEntity;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.farm.data.FarmRecommendPresenter;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.exception.TaggedException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 *应援圈banner等数据
 * */
public class HofPlateLogic extends ListLogic<Plate> implements JsonResultCallback{


    public HofPlateLogic(String tag, LogicCallback logicCallback){
        super(tag,logicCallback);
    }

    public void loadFamousIndex() {
        CircleActivityApi.getInstance().getFamousIndex(2,tag,this);
    }

    public void loadFarmPlates() {
        // The listener forwards each advert reply to onResult, so it is parsed by onResponseJson
        // like the famous-index reply.
        FarmApi.getInstance().requestAdvert(this, new com.jalratia.wsing.json.JsonResponseListener() {
            @Override
            public void onResponse(JSONObject response, int reqCode) {
                onResult(response, reqCode);
            }
        }, 51, 1, tag);
    }

    @Override
    protected ArrayList<Plate> parseList(String json, LogicResult logicResult) throws JSONException {
        // Plate lists are read from a bare JSON array string.
        return parseArray(new JSONArray(json), Plate.class);
    }

    @Override
    public void onResponseJson(JSONObject json, int type) {
        // The reply is parsed once up front so every branch checks the same success flag.
        LogicResult logicResult = ResponseParser.getInstance().parse(json);
        switch (type){
            case 1:
                if (logicResult.isSuccess()){
                    try {
                        // Banners come from the raw data string; if a TaggedException is thrown it
                        // is only printed, and no callback fires for that reply.
                        ArrayList<Banner> datas = FarmRecommendPresenter.parseBanners(json.optString("data"));
                        if (datas.size()>=0) {
                            logicResult.setReturnObject(datas);
                            logicCallback(logicResult, type);
                        }
                    } catch (TaggedException e) {
                        e.printStackTrace();
                    }
                }
                // Type 1 returns here on every path, so the base class never sees these replies.
                return;
            case 2:
                if (logicResult.isSuccess()){
                    JSONObject data = json.optJSONObject("data");
                    // One reply yields three separate results: the activity list under code 2, the
                    // popularity rank under 3 and the other blocks under 32500.
                    LogicResult activityResulut = new LogicResult();
                    activityResulut.setReturnObject(parseArray(data.optJSONArray("activity_list"), CircleActive.class));
                    logicCallback(activityResulut,2);

                    LogicResult weekResult = new LogicResult();
                    weekResult.setReturnObject(parseArray(data.optJSONArray("popularity_rank"), CmyInfoListDetailEntity.class));
                    logicCallback(weekResult,3);

                    LogicResult plateResult = new LogicResult();
                    plateResult.setReturnObject(parseArray(data.optJSONArray("other_block"), CmyInfoListDetailEntity.class));
                    logicCallback(plateResult,32500);

                }else {
                    // A failed type 2 reply reaches the base class under 325100 instead of 2, and
                    // the return skips the base call after the switch.
                    super.onResponseJson(json, 325100);
                    return;
                }
                break;
        }

        // Successful type 2 replies and any type not listed above also go to the base handler
        // under their own type.
        super.onResponseJson(json, type);
    }

    @Override
    public void onResult(JSONObject json, int type) {
        onResponseJson(json, type);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int type) {
        switch (type){
            case 2:
                // A type 2 error is reported under 325100 and then, after the switch, again under
                // 2, so the base handler runs twice for it.
                super.onErrorResponse(volleyError, 325100);
                break;
        }

        super.onErrorResponse(volleyError, type);
    }
}
