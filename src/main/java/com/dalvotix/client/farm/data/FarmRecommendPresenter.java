package com.dalvotix.client.farm.data;

import com.jalratia.wsing.base.BaseLogic;
import com.dalvotix.client.classify.logic.TypeRequest;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.model.Song;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parsers of the recommendation (farm) answers: the recommended songs and the advert banners.
 */
public class FarmRecommendPresenter extends BaseLogic {

    public FarmRecommendPresenter(String tag, LogicCallback callback) {
        super(tag, callback);
    }

    /**
     * The "data" array of song/ListOfSongRecommendArea: song_id, song_name, song_type and a user
     * object (user_id, nickname, image, bigv).
     */
    public static ArrayList<Song> parseSongs(String data) throws JSONException {
        return TypeRequest.parseSongList(new JSONArray(data));
    }

    /**
     * The "data" array of other/getAdvert: id, title, thumb (image), url and url_type. An empty
     * answer gives an empty list; text that is not a JSON array throws "Json解析异常".
     */
    public static ArrayList<Banner> parseBanners(String data) throws TaggedException {
        ArrayList<Banner> list = new ArrayList<>();
        if (data == null || data.length() == 0) {
            return list;
        }
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                Banner banner = new Banner();
                banner.setId(obj.optString("id"));
                banner.setTitle(obj.optString("title"));
                banner.setImgUrl(obj.optString("thumb"));
                banner.setLinkUrl(obj.optString("url"));
                banner.setBehaviorType(obj.optString("url_type"));
                list.add(banner);
            }
        } catch (JSONException e) {
            throw new TaggedException("Json解析异常");
        }
        return list;
    }
}
