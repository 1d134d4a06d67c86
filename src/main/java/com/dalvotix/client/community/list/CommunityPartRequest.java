/*
 * Loads the community's plate groups, its index activities and its banners, and routes each reply
 * by request code. Code 1 replies are parsed as banners and code 2 replies as activities. Any
 * other code goes to the base class, including 325100 from loadParts, whose content parseList
 * turns into groups. onResponse from JsonResponseListener forwards to onResponseJson, so both
 * listener paths share one dispatch.
 */
package com.dalvotix.client.community.list;

import com.google.gson.reflect.TypeToken;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;
import com.dalvotix.client.community.active.api.CircleActivityApi;
import com.dalvotix.client.community.active.entity.CircleActive;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Part;
import com.dalvotix.client.community.entity.Plate;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.util.GsonUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityPartRequest extends ListLogic<Part> implements JsonResponseListener {

    public CommunityPartRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    public void loadParts(Object... params) {
        // The code 325100 falls to the default branch of onResponseJson, which hands it to the
        // base class and so to parseList.
        CircleRequests.getInstance().listBlocks(this, 325100, tag);
    }

    public void loadCircleActives() {
        CircleActivityApi.getInstance().getIndexActivity(2, tag, this);
    }

    public void loadBanners() {
        FarmApi.getInstance().requestAdvert(this, this, 46, 1, tag);
    }


    @Override
    protected ArrayList<Part> parseList(String jcontent, LogicResult result) throws JSONException {
        JSONObject jPart = new JSONObject(jcontent);
        // Groups come from the "group" array. A group whose plate list is null or empty is dropped
        // below.
        ArrayList<Part> parts = parseArray(jPart.optJSONArray("group"), Part.class);
        // Empty groups are collected first and removed together afterwards, because removing
        // inside the index loop would shift later elements and skip some.
        ArrayList<Part> invalidParts = new ArrayList<>();
        if (parts != null) {
            for (int i = 0; i < parts.size(); i++) {
                if (parts.get(i).getList() == null || parts.get(i).getList().size() <= 0) {
                    invalidParts.add(parts.get(i));
                }
            }
        }
        parts.removeAll(invalidParts);
        // "new" and "hot" plates are put in front as groups -2 and -1
        Part temp = new Part();
        temp.setGroup_id("-2");
        temp.setGroup_name("");
        temp.setList((ArrayList<Plate>) GsonUtil.getInstall().fromJson(jPart.optString("new"), new TypeToken<ArrayList<Plate>>() {
        }.getType()));
        // Both synthetic groups are inserted at index 0, so the "hot" group added second ends up
        // first. For example, server groups [A, B (empty), C] become [hot, new, A, C].
        parts.add(0, temp);
        temp = new Part();
        temp.setGroup_id("-1");
        temp.setGroup_name("");
        temp.setList((ArrayList<Plate>) GsonUtil.getInstall().fromJson(jPart.optString("hot"), new TypeToken<ArrayList<Plate>>() {
        }.getType()));
        parts.add(0, temp);
        return parts;
    }

    @Override
    public void onResponseJson(JSONObject jdata, int requestCode) {
        // The standard success flag parsed here is shared by both branches.
        LogicResult result = ResponseParser.getInstance().parseStandard(jdata);
        switch (requestCode) {
            case 1:
                if (result.isSuccess()) {
                    try {
                        // If parseBanners throws TaggedException, the stack trace is printed and
                        // no callback is made for the banner request.
                        ArrayList<Banner> banners = BannerPostRequest.parseBanners(jdata.optString("data"));
                        if (banners.size() >= 0) {
                            result.setReturnObject(banners);
                            logicCallback(result, 1);
                        }
                    } catch (TaggedException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case 2:
                if (result.isSuccess()) {
                    // Activities are read from the "data" array and delivered with callback code
                    // 2.
                    ArrayList<CircleActive> actives = parseArray(jdata.optJSONArray("data"), CircleActive.class);
                    result.setReturnObject(actives);
                    logicCallback(result, 2);
                }
                break;
            default:
                super.onResponseJson(jdata, requestCode);
                break;
        }
    }

    @Override
    public void onResponse(JSONObject jsonObject, int requestCode) {
        // Delegating here gives replies that arrive through JsonResponseListener the same switch
        // as those that arrive through onResponseJson.
        this.onResponseJson(jsonObject, requestCode);
    }
}
