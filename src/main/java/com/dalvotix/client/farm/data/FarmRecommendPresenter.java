package com.dalvotix.client.farm.data;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.R;
import com.dalvotix.client.classify.logic.TypeRequest;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.farm.model.Banner;
import com.dalvotix.client.farm.model.Topic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.subject.entity.SubjectDetail;
import com.dalvotix.client.subject.list.SubjectListApi;
import com.dalvotix.client.util.GsonUtil;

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

    /** The codes MusicianCenterActivity handles: 15 carries the topic list, 16 clears it. */
    public static final int TOPICS_SUCCESS = 15;
    public static final int TOPICS_FAILURE = 16;

    /**
     * Loads the first page of topics from recent/TopicList (the request SubjectPagedRequest makes)
     * and answers the callback with a list of Topic (id, title, image; the list gives no page url).
     */
    public void loadTopics(LogicCallback callback) {
        setLogicCallback(callback);
        SubjectListApi.getInstance().requestTopicList(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject resp, int reqCode) {
                LogicResult result = ResponseParser.getInstance().parseStandard(resp);
                if (!result.isSuccess()) {
                    logicCallback(result, TOPICS_FAILURE);
                    return;
                }
                try {
                    ArrayList<Topic> topics = new ArrayList<>();
                    JSONArray array = new JSONArray(resp.optString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        SubjectDetail subject = GsonUtil.getInstall().fromJson(array.optString(i), SubjectDetail.class);
                        Topic topic = new Topic();
                        topic.setId(String.valueOf(subject.getID()));
                        topic.setTitle(subject.getTitle());
                        topic.setImgUrl(subject.getImg());
                        topics.add(topic);
                    }
                    result.setReturnObject(topics);
                    logicCallback(result, TOPICS_SUCCESS);
                } catch (JSONException e) {
                    logicCallback(getContextString(R.string.server_err), TOPICS_FAILURE);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int reqCode) {
                logicCallback(getCommonErrString(error), TOPICS_FAILURE);
            }
        }, 3, 1, false, TOPICS_SUCCESS, tag);
    }
}
