/*
 * Sends the release page's publish, unused-card, share-report and MV-share requests, and turns
 * their JSON replies into calls on the LogicCallback given at construction. Each request passes
 * this object as listener, and onResponseJson and onErrorResponse choose a branch by request code:
 * 65537 for publishing, 196609 for unused cards and 3 for share reports. Publishing outcomes go
 * back as 131073 or 131074, and card outcomes as 196610 or 196611. All four publish methods pass
 * the @ ids through idsOf and the other page values through fieldsOf. They differ in which FindApi
 * call and overload they use and where isReport sits.
 */
package com.dalvotix.client.find.release.request;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.interaction.entity.Dynamic;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendCarNoUseEntity;
import com.dalvotix.client.mv.api.MvRequest;
import com.dalvotix.client.myhome.api.StarFindApi;
import com.dalvotix.client.polling.message.NewMessageEntity;
import com.dalvotix.client.util.ToolUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicTask extends BaseLogic implements JsonResponseListener2 {

    /**
     * The tag kept here is passed with every request this class sends.
     */
    public DynamicTask(String tag, LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /*
     * The release page calls these in its own form: the login sign (FindApi signs the post
     * itself), the uploaded image urls, the image files, the text, the song list or song, the ids
     * of the @ users (comma-joined), the topic tags, the card number, whether a video is shared,
     * the shared item's id and the musician the card counts for; a forward also gives the shared,
     * source and shared-dynamic ids before the card number.
     */
    public void publishDynamic(String sign, List<String> imageUrls, List<File> resourceMedias, String content,
                               DJSongList djSongList, Song song, String atUserIds, String tagInfo,
                               String cardNo, boolean isVideo, String belongId, int musicianId) {
        // Code 65537 sends the reply to the publishing branch. This form gives no value for the
        // three null slots or the false after song, and passes null for the forward ids in
        // fieldsOf.
        FindApi.getInstance().createDynamic(this,65537,content,idsOf(atUserIds),resourceMedias,tagInfo,djSongList,song,null
        ,null,null,false,fieldsOf(imageUrls,cardNo,isVideo,null,null,null,belongId,musicianId),tag);
    }

    public void sendDynamic(String sign, List<String> imageUrls, List<File> resourceMedias, String content,
                            DJSongList djSongList, Song song, String atUserIds, String tagInfo,
                            String cardNo, boolean isVideo, String belongId, int musicianId) {
        // Builds the same arguments with the same code 65537 as the short publishDynamic, but goes
        // through createVlogDynamic.
        FindApi.getInstance().createVlogDynamic(this,65537,content,idsOf(atUserIds),resourceMedias,tagInfo,djSongList,song,null
        ,null,null,false,fieldsOf(imageUrls,cardNo,isVideo,null,null,null,belongId,musicianId),tag);
    }

    public void publishDynamic(String sign, List<String> imageUrls, List<File> resourceMedias, String content, DJSongList djSongList, Song song, String atUserIds, String tagInfo, String sharedId, String sourceId, String sharedDynamicId, String cardNo, boolean isVideo, boolean isReport, String belongId, int musicianId) {
        // In the forward form, the shared, source and shared-dynamic ids travel inside fieldsOf
        // rather than as call arguments. isReport takes the second of the four booleans that
        // follow the six nulls.
        FindApi.getInstance().createDynamic(this,65537,content,idsOf(atUserIds),resourceMedias,tagInfo,djSongList
        ,song,null,null,null,null, null, null,false,isReport,false,false,fieldsOf(imageUrls,cardNo,isVideo,sharedId,sourceId,sharedDynamicId,belongId,musicianId),tag);
    }

    public void sendDynamic(String sign, List<String> imageUrls, List<File> resourceMedias, String content, DJSongList djSongList, Song song, String atUserIds, String tagInfo, String sharedId, String sourceId, String sharedDynamicId, String cardNo, boolean isVideo, boolean isReport, String belongId, int musicianId) {
        // Differs from the forward publishDynamic only in putting isReport in the fourth boolean
        // slot instead of the second.
        FindApi.getInstance().createDynamic(this,65537,content,idsOf(atUserIds),resourceMedias,tagInfo,djSongList
                ,song,null,null,null,null, null, null,false,false,false,isReport,fieldsOf(imageUrls,cardNo,isVideo,sharedId,sourceId,sharedDynamicId,belongId,musicianId),tag);
    }

    /** The page's values FindApi sends each under its own field (a null one is left out). */
    private static Map<String, String> fieldsOf(List<String> imageUrls, String cardNo, boolean isVideo, String sharedId,
                                                String sourceId, String sharedDynamicId, String belongId, int musicianId) {
        // Every key is put each time, even when its value is null. Example: imageUrls [a.jpg,
        // b.jpg], isVideo true and musicianId 7 give imgurls "a.jpg,b.jpg", isvideo "1" and
        // musicianid "7".
        Map<String, String> fields = new HashMap<>();
        // A null list stays null, while an empty list joins to an empty string.
        fields.put("imgurls", imageUrls == null ? null : android.text.TextUtils.join(",", imageUrls));
        fields.put("cardno", cardNo);
        fields.put("isvideo", isVideo ? "1" : "0");
        fields.put("sharedid", sharedId);
        fields.put("sourceid", sourceId);
        fields.put("shareddynamicid", sharedDynamicId);
        fields.put("belongid", belongId);
        fields.put("musicianid", String.valueOf(musicianId));
        return fields;
    }

    /**
     * Splits on commas, trims each piece and drops the blank ones. Example: " 12, ,34" gives [12,
     * 34]. Duplicates are kept, and null gives an empty list.
     */
    private static List<String> idsOf(String joined) {
        List<String> ids = new ArrayList<>();
        for (String id : joined == null ? new String[0] : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        return ids;
    }

    public void loadMv(String dynamicId) {
        // No branch in onResponseJson or onErrorResponse matches 39.
        MvRequest.getInstance().shareMv(dynamicId,39,tag,this);
    }

    public void loadUnusedCars(int pn){
        // pn is handed to StarFindApi unchanged. Code 196609 brings the reply to the card branch,
        // which answers with 196610 or 196611.
        StarFindApi.getInstance().getMyStarFindCards(pn,196609,tag,this);
    }

    public void reportShare(String dynamicId, String dynamicType, String name, String url) {
        // Code 3 gets only a debug log on success and is filtered out on error, so the caller
        // hears nothing about this request.
        FindApi.getInstance().shareDynamic(this,3,dynamicId,dynamicType,name,url,tag);
    }

    @Override
    public void onResponseJson(JSONObject object, int requestCode) {
        switch (requestCode) {
            case 65537:
                LogicResult result = ResponseParser.getInstance().parseStandard(object);
                // A failure, or a successful reply with null data, is reported as 131074 with the
                // LogicResult.
                if (result.isSuccess() && !object.isNull("data")) {
                    try {
                        JSONObject data = object.optJSONObject("data");
                        // The user attached to the dynamic comes from the object loaded from the
                        // "signsx.data" file. If that load or the parse throws, the catch reports
                        // 131074.
                        Dynamic dynamic = Dynamic.fromJsonWithUser(data, ToolUtils.loadObjectFromFile(MyApplication.getContext(), "signsx.data").getUser());
                        KGLog.d("checkMsg","发布动态:"+dynamic.getCreatetime());
                        // Records the new dynamic's create time and id through NewMessageEntity
                        // before the caller is told of success.
                        NewMessageEntity.saveCheckMsg(MyApplication.getContext(),String.valueOf(dynamic.getCreatetime()),dynamic.getDynamicId());
                        // A fresh LogicResult is sent, so only the Dynamic is passed on, not the
                        // parsed status or message of the reply.
                        LogicResult finalResult = new LogicResult();
                        finalResult.setReturnObject(dynamic);
                        logicCallback(finalResult, 131073);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Unlike the else branch, this passes result.getMessage() rather than the
                        // LogicResult itself.
                        logicCallback(result.getMessage(), 131074);
                    }
                } else {
                    logicCallback(result, 131074);
                }
                break;
            case 196609:
                result = ResponseParser.getInstance().parseStandard(object);
                if (result.isSuccess()) {
                    // A successful reply whose data is null makes no callback.
                    if (!object.isNull("data")) {
                        try {
                            JSONObject mJSONObject = object.optJSONObject("data");
                            // A missing "unused" object leaves jsonObject null. The later optInt
                            // then throws, and the catch turns that into 196611.
                            JSONObject jsonObject = mJSONObject.optJSONObject("unused");
                            String error = mJSONObject.optString("error");
                            JSONArray jsonArray = mJSONObject.optJSONArray("unusedList");
                            List<RecommendCarNoUseEntity> mListRecCardNo = new ArrayList<>();
                            // Each entry keeps recCardNo as text and status, startTime and
                            // stopTime as ints. A missing unusedList leaves the list empty.
                            if (jsonArray != null) {
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    RecommendCarNoUseEntity usedEntity = new RecommendCarNoUseEntity();
                                    usedEntity.setRecCardNo(jsonArray.optJSONObject(i).optString("recCardNo"));
                                    usedEntity.setStatus(jsonArray.optJSONObject(i).optInt("status"));
                                    usedEntity.setStartTime(jsonArray.optJSONObject(i).optInt("startTime"));
                                    usedEntity.setStopTime(jsonArray.optJSONObject(i).optInt("stopTime"));
                                    mListRecCardNo.add(usedEntity);
                                }
                            }
                            // entity only collects the rule strings and is not passed on.
                            RecommendCarNoUseEntity entity = new RecommendCarNoUseEntity();

                            JSONArray RuleArray=mJSONObject.optJSONArray("rule");
                            if (RuleArray != null && RuleArray.length() >0){
                                for (int i = 0; i < RuleArray.length(); i++){
                                    entity.getRule().add(RuleArray.optString(i));
                                }
                            }

                            // Each rule becomes one bullet line. Rules ["a", "b"] give "•a\n•b\n",
                            // and no rules give an empty text.
                            StringBuilder text=new StringBuilder();
                            for (int i=0;i<entity.getRule().size();i++){
                                text.append("•"+entity.getRule().get(i)+"\n");
                            }
                            // The caller gets the rule text in str1, the entries as the return
                            // object, unused.number in arg1 and the data's "error" string as the
                            // message.
                            LogicResult result1 = new LogicResult();
                            result1.setStr1(text.toString());
                            result1.setReturnObject(mListRecCardNo);
                            result1.setArg1(jsonObject.optInt("number"));
                            result1.setMessage(error);

                            logicCallback(result1, 196610);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while reading the data is reported as 196611 with the
                            // parsed status result.
                            logicCallback(result, 196611);
                        }
                    }
                }else {
                    logicCallback(result, 196611);
                }
                break;
            case 3:
                KGLog.d("report dynamic share callback is :"+object.toString());
                break;

        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestCode) {
        // Only publishing and card loading report errors, publishing under 131074 and card
        // loading under 196611.
        if (!(requestCode == 65537 || requestCode == 196609)) {
            return;
        }
        int failCode = requestCode == 196609 ? 196611 : 131074;
        switch (error.getType()) {
            case NETWORK:
                logicCallback(getContextString(R.string.other_net_err),
                        failCode);
                break;
            case SERVER:
                logicCallback(getContextString(R.string.server_err),
                        failCode);
                break;

            default:
                // Every other error type passes the error's own message, which can be null.
                logicCallback(error.getMessage(), failCode);
                break;
        }
    }
}
