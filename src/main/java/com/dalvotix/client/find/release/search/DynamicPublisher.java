/*
 * Sends requests for publishing a post, loading unused cards, sharing an MV and reporting a share,
 * then turns the JSON or network error replies into results for the registered logic callback.
 * Each request passes this object as listener together with a request code, and both response
 * methods dispatch on that code. Publishing replies end in code 131073 on success or 131074 on
 * failure; card-loading replies end in 196610 on success or 196611 on failure. Share reports are
 * only logged. Only request codes 3, 65537 and 196609 are handled; replies with any other code do
 * nothing.
 */
package com.dalvotix.client.find.release.search;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.http.JsonResponseListener;
import com.jalratia.wsing.http.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendCarNoUseEntity;
import com.dalvotix.client.myhome.api.MyHomeApi;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicPublisher extends BaseLogic implements JsonResponseListener {

    public DynamicPublisher(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * The reply comes back through this object's listener methods; the value 39 is passed to
     * MvRequest as given.
     */
    public void shareMv(String id) {
        MvRequest.getInstance().shareMv(id, 39, tag, this);
    }

    public void publishDynamic(String userId, List<String> imgIds, List<File> imgPaths, String checkinId, DJSongList djSong, Song song, String share_txt, String contron, String pub_txt, boolean isAddFans, String share, int gift_blanace) {
        // Both publishDynamic overloads send request code 65537, so their replies go through the
        // same branch of onResponseJson.
        RequestManager.getInstance().createRecent(this, 65537, userId, imgIds, imgPaths, checkinId, djSong, song, share_txt, contron, pub_txt, isAddFans, share, gift_blanace, tag);
    }

    public void publishDynamic(String userId, List<String> imgIds, List<File> imgPaths, String checkinId, DJSongList djSong, Song song, String instrumentId, String cateType, String styleId, String powerId, String timeId, String share_txt, boolean isAddFans, boolean instrumental, String share, int gift_blanace) {
        RequestManager.getInstance().createRecent(this, 65537, userId, imgIds, imgPaths, checkinId, djSong, song, instrumentId, cateType, styleId, powerId, timeId, share_txt, isAddFans, instrumental, share, gift_blanace, tag);
    }

    public void loadUnusedCards(int id) {
        MyHomeApi.getInstance().loadUnusedCards(id, 196609, tag, this);
    }

    public void reportShare(String id, String platform, String recent_id, String url) {
        // Request code 3 is handled only by logging the reply; no callback fires.
        RequestManager.getInstance().shareDynamic(this, 3, id, platform, recent_id, url, tag);
    }

    @Override
    public void onResponseJson(JSONObject response, int requestCode) {

        switch (requestCode) {

            case 3:
                KGLog.d("report dynamic share callback is :" + response.toString());
                break;

            // If the request succeeds but "data" is null or absent, 131074 is reported.
            case 65537://发布动态
                LogicResult parseResult = ResponseParser.getInstance().parse(response);
                // Publishing counts as a success only if the parser reports success and the reply
                // also has a non-null "data" object.
                if (parseResult.isSuccess() && !response.isNull("data")) {
                    try {
                        // The post is built from "data" together with the user read from the saved
                        // file "signsx.data"; any exception from this step onward is caught below
                        // and reported as failure 131074.
                        Dynamic dynamic = Dynamic.fromJsonWithUser(response.optJSONObject("data"), ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data").getUser());
                        KGLog.d("checkMsg", "发布动态:" + dynamic.getCreatetime());
                        // Records the new post's create time and id through NewMessageEntity
                        // before the success callback fires.
                        NewMessageEntity.saveCheckMessageState(MyApplication.getContext(), String.valueOf(dynamic.getCreatetime()), dynamic.getDynamicId());
                        LogicResult logicResult = new LogicResult();
                        logicResult.setReturnObject(dynamic);
                        logicCallback(logicResult, 131073);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // On this path the failure payload is the parser's message string, while
                        // the else branch passes the whole LogicResult, so receivers of 131074
                        // must accept both kinds of payload.
                        logicCallback(parseResult.getMessage(), 131074);
                    }
                } else {
                    logicCallback(parseResult, 131074);
                }
                break;

            case 196609:

                LogicResult loadResult = ResponseParser.getInstance().parse(response);

                if (loadResult.isSuccess()) {
                    // If the parse succeeds but "data" is null or missing, this branch sends no
                    // callback at all for the card request.
                    if (!response.isNull("data")) {
                        try {

                            JSONObject data = response.optJSONObject("data");

                            // Only the "number" field of this object is read later; if "unused" is
                            // absent the null dereference there is caught and reported as 196611.
                            JSONObject unUse = data.optJSONObject("unused");

                            String message = data.optString("error");

                            JSONArray unUsedList = data.optJSONArray("unusedList");

                            ArrayList<RecommendCarNoUseEntity> list = new ArrayList<>();

                            if (unUsedList != null) {
                                // Each element of "unusedList" becomes one entry with its card
                                // number, status, start time and stop time; a non-object element
                                // throws inside the try, which turns the whole load into failure
                                // 196611.
                                for (int i = 0; i < unUsedList.length(); i++) {
                                    RecommendCarNoUseEntity entity = new RecommendCarNoUseEntity();
                                    entity.setRecCardNo(unUsedList.optJSONObject(i).optString("recCardNo"));
                                    entity.setStatus(unUsedList.optJSONObject(i).optInt("status"));
                                    entity.setStartTime(unUsedList.optJSONObject(i).optInt("startTime"));
                                    entity.setStopTime(unUsedList.optJSONObject(i).optInt("stopTime"));
                                    list.add(entity);
                                }
                            }


                            // This entity is used only to collect the "rule" strings; it is never
                            // returned.
                            RecommendCarNoUseEntity recommendCarNoUseEntity = new RecommendCarNoUseEntity();
                            JSONArray rule = data.optJSONArray("rule");
                            if (rule != null && rule.length() > 0) {
                                for (int i = 0; i < rule.length(); i++) {
                                    recommendCarNoUseEntity.getRule().add(rule.optString(i));
                                }

                            }

                            StringBuilder stringBuilder = new StringBuilder();


                            for (int i = 0; i < recommendCarNoUseEntity.getRule().size(); i++) {

                                // Each rule becomes a bullet line, so rules ["a", "b"] give
                                // "•a\n•b\n".
                                stringBuilder.append("•").append(recommendCarNoUseEntity.getRule().get(i)).append("\n");

                            }

                            // The success result carries the rule text in str1, the card list as
                            // return object, the unused count in arg1 and the "error" string as
                            // message.
                            LogicResult logicResult = new LogicResult();

                            logicResult.setStr1(stringBuilder.toString());

                            logicResult.setReturnObject(list);

                            logicResult.setArg1(unUse.optInt("number"));

                            logicResult.setMessage(message);

                            logicCallback(logicResult, 196610);

                        } catch (Exception e) {
                            e.printStackTrace();
                            logicCallback(loadResult, 196611);
                        }
                    }
                } else {
                    logicCallback(loadResult, 196611);
                }

                break;

        }

    }

    @Override
    public void onErrorResponse(VolleyError volleyError, int requestCode) {
        // Publishing errors are reported as 131074, and card loading errors as 196611.
        switch (requestCode) {

            case 65537:
            case 196609:

                // Maps the request to its failure code: 196609 gives 196611, 65537 gives 131074.
                int failCode = requestCode == 196609 ? 196611 : 131074;
                // Server and network errors are reported with localized strings; every other error
                // type passes on the volley message, which may be null.
                switch (volleyError.getType()) {
                    case SERVER:
                        logicCallback(getContextString(R.string.server_err), failCode);
                        break;
                    case NETWORK:
                        logicCallback(getContextString(R.string.other_net_err), failCode);
                        break;
                    default:
                        logicCallback(volleyError.getMessage(), failCode);
                        break;
                }

                break;
        }
    }

}
