/*
 * Drives the musician settle-in flow. It sends verification-code, enum, apply and update requests
 * under fixed request ids and turns each JSON reply or Volley error into a numbered logicCallback
 * for the owning view. Ids 1 (verify code), 2 (enum) and 3 (apply or update) come back through
 * this object's onResponseJson and onErrorResponse. The field and captcha checks use their own
 * anonymous listeners instead. checkFieldsAndApply chains into verifyCaptcha, which reports code 8
 * on success; neither of them sends the application itself. Ids not handled here are passed up to
 * VisitorPresenter.
 */
package com.dalvotix.client.inducted.apply;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.dalvotix.client.inducted.entity.InductedFilterMaps;
import com.dalvotix.client.login.onekey.b.LoginApi;
import com.dalvotix.client.myhome.visitor.VisitorPresenter;
import com.dalvotix.client.util.CommPublisher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 音乐人入驻申请及信息修改Presenter
 */

public class MusicianApplyRequest extends VisitorPresenter implements JsonResponseListener2 {
    /**
     * The tag given here is the network tag sent with every request below, and the callback
     * receives every numbered result.
     */
    public MusicianApplyRequest(String tag, BaseLogic.LogicCallback logicCallback) {
        super(tag, logicCallback);
    }

    /**
     * 请求手机验证码
     *
     * @param mobile
     */
    public void handleSongList(String mobile) {
        // Sent with request id 1, so the reply lands in case 1 of onResponseJson or
        // onErrorResponse and ends as code 2 on success or 3 on failure.
        LoginApi.getInstance().requestVerifyCodeAsync(this, mobile, 1, 1, tag);
    }

    /**
     * 加载音乐人筛选条件数据
     */
    public void loadMusicianEnum() {
        // Request id 2: the result arrives as code 4 carrying an InductedFilterMaps, or as code 5
        // on failure.
        InductedApiClient.getInstance().getMusicianEnum(this, 2, tag);
    }

    /**
     * 提交音乐人信息
     * 提交入驻申请信息
     *
     * @param name          音乐人姓名
     * @param avatar        音乐人头像
     * @param identity
     * @param musicianType
     * @param area
     * @param genre
     * @param intro
     * @param mobile
     * @param captcha
     * @param email
     * @param claimedSongType
     * @param claimedSongId
     * @param provedAtt
     */
    public void applyMusician(String name, String avatar, String identity, String musicianType, String area
            , String genre, String intro, String mobile, String captcha, String email, String claimedSongType, int claimedSongId, String provedAtt) {
        // Request id 3: code 6 carries the apply_id in arg1, and every other outcome ends as code
        // 7.
        InductedApiClient.getInstance().applySettleMusician(name, avatar, identity, musicianType, area
                , genre, intro, mobile, captcha, email, claimedSongType, claimedSongId, provedAtt, this, 3, tag);
    }


    /**
     * 更新音乐人信息
     *
     * @param musicianName  艺人名称
     * @param musicianImage 艺人头像
     * @param musicianType  音乐人类型
     * @param aera          地区标签
     * @param genre         风格标签
     * @param musicianInfo  个人简介
     * @param singsEmail    邮箱
     */
    public void updateMusicianInfo(String musicianName, String musicianImage, String musicianType, String aera, String genre, String musicianInfo, String singsEmail) {
        // Shares request id 3 with applyMusician, so an update reply also needs a non-negative
        // apply_id in data to be reported as 6; otherwise it is reported as 7.
        InductedApiClient.getInstance().updateMusicianInfo(musicianName, musicianImage, musicianType, aera, genre, musicianInfo, singsEmail, this, 3, tag);
    }

    /**
     * 检查艺人名和个人简介后校验验证码
     *
     * @param name
     * @param intro
     * @param mobile
     * @param captcha
     * @param email
     */
    public void checkFieldsAndApply(final String name, final String intro, final String mobile, final String captcha, final String email) {
        // The list holds name and then intro; a failure reply is matched back to these fields by
        // value, not by position.
        ArrayList<String> values = new ArrayList<>();
        values.add(name);
        values.add(intro);
        CommPublisher.getInstance().checkFields(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject obj, int rid) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
                if (logicResult.isSuccess()) {
                    // 检验正常后，则检验验证码是否正常
                    verifyCaptcha(mobile, captcha, email);
                } else {
                    // On failure, data lists the rejected strings, and each one is compared with
                    // name and intro to pick a label. For example, name "abc" with data ["abc"]
                    // and message M gives "艺人名" followed by M. If name and intro are equal, both
                    // labels are added.
                    JSONArray datas = obj.optJSONArray("data");
                    StringBuilder msg = new StringBuilder();
                    if (datas != null && datas.length() > 0) {
                        for (int i = 0; i < datas.length(); i++) {
                            if (datas.optString(i).equals(name)) {
                                msg.append("艺人名、");
                            }
                            if (datas.optString(i).equals(intro)) {
                                msg.append("个人简介、");
                            }
                        }
                        // 去掉末尾的顿号
                        if (msg.length() > 0) {
                            // Removes the trailing 、 left by the last label; when nothing matched,
                            // the server message is used alone.
                            msg.deleteCharAt(msg.length() - 1);
                        }
                    }
                    msg.append(logicResult.getMessage());
                    logicCallback(msg.toString(), 9);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int rid) {
                // Network failures of the field check also use code 9, so the view sees a single
                // failure code for this whole step.
                logicCallback(getCommonErrString(error), 9);
            }
        }, values, 4, tag);
    }

    /**
     * 检验验证码
     *
     * @param mobile
     * @param captcha
     * @param email
     */
    public void verifyCaptcha(String mobile, String captcha, String email) {
        // Request id 4 only tags the request; the reply goes to this anonymous listener, not to
        // onResponseJson.
        CommPublisher.getInstance().checkCaptcha(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject obj, int rid) {
                LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
                if (logicResult.isSuccess()) {
                    // 验证码正常,去提交入驻信息
                    logicCallback(logicResult, 8);
                } else {
                    // An invalid captcha reports the server message with code 9, the same code
                    // used for field failures.
                    logicCallback(logicResult.getMessage(), 9);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int rid) {
                logicCallback(getCommonErrString(error), 9);
            }
        }, mobile, captcha, email, 4, tag);
    }

    @Override
    public void onResponseJson(JSONObject obj, int requestId) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
        switch (requestId) {
            case 1:
                // The verify-code reply is re-parsed with parseStatus instead of the standard
                // parse already applied above.
                logicResult = ResponseParser.getInstance().parseStatus(obj);
                JSONObject promptData = obj.optJSONObject("data");
                if (promptData != null) {
                    // A prompt_msg in data replaces the message; without it, the parsed message is
                    // kept as the default.
                    logicResult.setMessage(promptData.optString("prompt_msg", logicResult.getMessage()));
                }
                if (logicResult.isSuccess()) {
                    logicCallback(logicResult, 2);
                } else {
                    logicCallback(logicResult, 3);
                }
                break;
            case 3:
                if (logicResult.isSuccess()) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        // -1 marks a missing apply_id. Because 0 is accepted, only a negative or
                        // absent id falls through to code 7.
                        int applyId = data.optInt("apply_id", -1);
                        if (applyId >= 0) {
                            logicResult.setArg1(applyId);
                            logicCallback(logicResult, 6);
                            return;
                        }
                    }
                }
                // Reached on server failure, on a missing data object, or on a negative apply_id.
                logicCallback(logicResult, 7);
                break;
            case 2:
                handleLeadEntity(obj);
                break;
            default:
                super.onResponseJson(obj, requestId);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int requestId) {
        switch (requestId) {
            case 1:
                // LOCAL errors get the fixed text 验证失败; every other error uses the common error
                // string.
                logicCallback(error.getType() == VolleyError.TYPE.LOCAL ? "验证失败" : getCommonErrString(error), 3);
                break;
            case 3:
                logicCallback(getCommonErrString(error), 7);
                break;
            case 2:
                logicCallback(getCommonErrString(error), 5);
                break;
            default:
                super.onErrorResponse(error, requestId);
                break;
        }
    }

    private void handleLeadEntity(JSONObject obj) {
        LogicResult logicResult = ResponseParser.getInstance().parseStandard(obj);
        if (logicResult.isSuccess()) {
            JSONObject dataObject = obj.optJSONObject("data");
            if (dataObject != null) {
                InductedFilterMaps filterMaps = new InductedFilterMaps();
                // Stored under the names the forms (ModifyActivity, BasicInfoFragment) read them by:
                // types from the genre map, areas from the type map, genres from the extra map and
                // identities from the area map.
                filterMaps.setAreaMap(handleShareEntity(dataObject.optJSONObject("musician_identity")));
                filterMaps.setExtraMap(handleShareEntity(dataObject.optJSONObject("musician_genre")));
                filterMaps.setTypeMap(handleShareEntity(dataObject.optJSONObject("musician_area")));
                filterMaps.setGenreMap(handleShareEntity(dataObject.optJSONObject("musician_type")));
                logicResult.setReturnObject(filterMaps);
                logicCallback(logicResult, 4);
                return;
            }
        }
        // Failure, or success without a data object, is reported as code 5.
        logicCallback(logicResult, 5);
    }

    /**
     * 按键排序后，返回以值为键、键为值的映射
     */
    private Map<String, String> handleShareEntity(JSONObject object) {
        // The TreeMap sorts ids as strings, so "10" comes before "2". A null object, or one with
        // no names, yields an empty map.
        Map<String, String> tmp = new TreeMap<>();
        if (object != null) {
            JSONArray keys = object.names();
            if (keys != null && keys.length() > 0) {
                for (int i = 0; i < keys.length(); i++) {
                    String key = keys.optString(i);
                    tmp.put(key, object.optString(key));
                }
            }
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (String key : tmp.keySet()) {
            // Inverts each pair so the label becomes the key and the id the value, kept in sorted
            // id order. For example, {"2":"Pop","1":"Rock"} yields Rock→1, Pop→2. If two ids share
            // a label, the later id replaces the value but keeps the first entry's position.
            result.put(tmp.get(key), key);
        }
        tmp.clear();
        return result;
    }

}
