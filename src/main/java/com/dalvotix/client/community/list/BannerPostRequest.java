/*
 * Loads recommended posts and a banner list for a community list screen, and reports results
 * through the callback held by the ListLogic base. loadPosts and loadBannerList send requests with
 * this object as the response listener. onResponse forwards each reply to onResponseJson. There,
 * action id 1 is parsed by parseBanners and reported with callback code 1. Post arrays reach
 * parseList, which builds Post objects through parseArray.
 */
package com.dalvotix.client.community.list;

import com.android.volley.VolleyError;
import com.dalvotix.client.community.circle.CircleRequests;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.farm.data.FarmApi;
import com.dalvotix.client.farm.model.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener;
import com.jalratia.wsing.json.ResponseParser;
import com.jalratia.wsing.template.list.ListLogic;

public class BannerPostRequest extends ListLogic<Post> implements JsonResponseListener{

    public BannerPostRequest(String tag, BaseLogic.LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * args[0] and args[1] are unboxed to int, so callers must pass at least two Integer values;
     * fewer arguments throw ArrayIndexOutOfBoundsException, and a null or non-Integer value throws
     * during the cast.
     */
    public void loadPosts(Object... args){
        CircleRequests.getInstance().listRecommendedPosts(this, (int)args[0], (int)args[1], 325100, tag);
    }

    public void loadBannerList(){
        FarmApi.getInstance().requestAdvert(this, this, 46, 1, tag);
    }

    @Override
    protected ArrayList<Post> parseList(String json_src, LogicResult to) throws JSONException {
        return parseArray(new JSONArray(json_src), Post.class);
    }

    @Override
    public void onResponseJson(JSONObject json, int action_id) {
        // The base class handles the reply first, and only then does the action-specific branch
        // run.
        super.onResponseJson(json, action_id);
        switch (action_id){
            case 1:
                LogicResult to = ResponseParser.getInstance().parseStandard(json);
                if (to.isSuccess()) {
                    ArrayList<Banner> banners;
                    try {
                        // Malformed data or an empty banner list throws TaggedException, which is
                        // caught below, so in those cases no banner callback is made.
                        banners = BannerPostRequest.parseBanners(json.optString("data"));
                        if (banners.size() >= 0) {
                            to.setReturnObject(banners);
                            logicCallback(to, 1);
                        }
                    } catch (com.dalvotix.client.exception.TaggedException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int action_id) {
        super.onErrorResponse(error, action_id);
    }

    @Override
    public void onResponse(JSONObject response, int action) {
        onResponseJson(response, action);
    }

    /**
     * Builds one Banner per array element and copies id, title, thumb, url and url_type into it.
     * For example, [{"id":"7","thumb":"a.png"}] gives one banner with id "7" and image url
     * "a.png", and its other fields stay unset.
     */
    public static ArrayList<Banner> parseBanners(String dataStr) throws com.dalvotix.client.exception.TaggedException {
        ArrayList<Banner> banners = new ArrayList<>();
        if (dataStr!=null && dataStr.length()>0) {
            Banner banner;
            JSONObject dataJSON;
            JSONArray arr = null;
            try {
                arr = new JSONArray(dataStr);
                int size = arr.length();
                for (int i = 0; i < size; i++) {
                    dataJSON = arr.getJSONObject(i);
                    banner = new Banner();
                    // isNull is true for both an absent key and an explicit JSON null, so
                    // getString is only reached for keys that hold a value.
                    if (!dataJSON.isNull("id")) {
                        banner.setId(dataJSON.getString("id"));
                    }
                    if (!dataJSON.isNull("title")) {
                        banner.setTitle(dataJSON.getString("title"));
                    }
                    if (!dataJSON.isNull("thumb")) {
                        banner.setImgUrl(dataJSON.getString("thumb"));
                    }
                    if (!dataJSON.isNull("url")) {
                        banner.setLinkUrl(dataJSON.getString("url"));
                    }
                    if (!dataJSON.isNull("url_type")) {
                        banner.setBehaviorType(dataJSON.getString("url_type"));
                    }
                    banners.add(banner);
                }
            } catch (JSONException e) {
                // A JSONException from malformed text, or from an element that is not an object,
                // is rethrown as the module's TaggedException.
                throw new com.dalvotix.client.exception.TaggedException("Json解析异常");
            }
        }
        // Also reached for null, empty or "[]" input, so a successful return always holds at least
        // one banner.
        if(banners.size()==0){
            throw new com.dalvotix.client.exception.TaggedException("data数据为空");
        }
        return banners;
    }
}
