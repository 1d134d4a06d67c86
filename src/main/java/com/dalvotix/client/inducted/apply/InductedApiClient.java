package com.dalvotix.client.inducted.apply;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * 音乐人入驻相关接口请求
 */

public class InductedApiClient {

    /**
     * Holder idiom: the instance is created on the first call, and JVM class initialization makes
     * that creation happen once even across threads.
     */
    public static InductedApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 加载关键字搜索的歌曲列表信息
     *
     * @param k        关键词
     * @param pn       页码
     * @param ps       每页数量
     */
    public void searchSongs(final String k, int pn, int ps, JsonResponseListener2 listener, int requestId, String tag) {
        String rawUrl = ApiUrls.apiBaseUrl + "go/search";
        // LinkedHashMap keeps the parameters in insertion order.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("k", k);
        params.put("t", "0");
        params.put("filterType", "0");
        params.put("pn", String.valueOf(pn));
        params.put("ps", String.valueOf(ps));
        params.put("ps", String.valueOf(ps));
        params.put("sortType", "0");
        // Only k, pn and ps vary per call. The type, filter and sort values are fixed, and results
        // are limited to song type "yc".
        params.put("filterSongType", "yc");
        HttpRequestHelper.request(listener, rawUrl, params, requestId, tag);
    }


    /**
     * 获取音乐人地区、身份、类型、风格的枚举数据
     *
     * @param listener
     */
    public void getMusicianEnum(JsonResponseListener2 listener, int requestId, String tag) {
        String rawUrl = ApiUrls.apiBaseUrl + "user/getMusicianEnum";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // No parameters are sent, but the empty map is still passed to the helper.
        HttpRequestHelper.get(listener, rawUrl, params, requestId, tag);
    }


    /**
     * 申请入驻音乐人
     *
     * @param musicianName    音乐人姓名
     * @param musicianImage   音乐人头像
     * @param identity        音乐人身份
     * @param musicianType    音乐人类型
     * @param area            分区号
     * @param genre           风格标签号
     * @param musicianInfo    音乐人简介
     * @param cellPhone       手机号码
     * @param cellCode        验证码
     * @param singsEmail      申请人邮箱
     * @param claimedSongType 认领歌曲类型，为空时不传
     * @param claimedSongId   认领歌曲id，大于0时才传
     * @param provedAtt       证明附件，为空时不传
     * @param listener
     * @param requestId
     * @param tag
     */
    public void applySettleMusician(String musicianName, String musicianImage, String identity, String musicianType, String area, String genre, String musicianInfo, String cellPhone, String cellCode, String singsEmail, String claimedSongType, int claimedSongId, String provedAtt, JsonResponseListener2 listener, int requestId, String tag) {
        String rawUrl = ApiUrls.apiBaseUrl + "user/applySettleMusician";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", musicianName);
        params.put("avatar", musicianImage);
        params.put("identity", identity);
        params.put("area", area);
        params.put("musician_type", musicianType);
        params.put("genre", genre);
        params.put("intro", musicianInfo);
        params.put("mobile", cellPhone);
        params.put("captcha", cellCode);
        params.put("email", singsEmail);
        // Optional fields are left out of the request instead of being sent empty.
        if (!TextUtils.isEmpty(claimedSongType)) {
            params.put("claimed_song_type", claimedSongType);
        }
        // A song id of 0 or below means no claimed song, so the key is omitted.
        if (claimedSongId > 0) {
            params.put("claimed_song_id", String.valueOf(claimedSongId));
        }
        if (!TextUtils.isEmpty(provedAtt)) {
            params.put("proved_att", provedAtt);
        }
        HttpRequestHelper.request(listener, rawUrl, params, requestId, tag);
    }


    /**
     * 更新音乐人信息
     *
     * @param musicianName  音乐人姓名
     * @param musicianImage 音乐人头像
     * @param musicianType  音乐人类型
     * @param area          分区号
     * @param genre         风格标签号
     * @param musicianInfo  音乐人简介
     * @param singsEmail    申请人邮箱
     * @param listener      返回回调
     * @param requestId     请求id
     * @param tag           网络标识
     */
    public void updateMusicianInfo(String musicianName, String musicianImage, String musicianType, String area, String genre, String musicianInfo, String singsEmail, JsonResponseListener2 listener, int requestId, String tag) {
        // Unlike applySettleMusician, this sends no identity, mobile or captcha.
        String rawUrl = ApiUrls.apiBaseUrl + "user/updateMusicianInfo";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("name", musicianName);
        params.put("avatar", musicianImage);
        params.put("area", area);
        params.put("musician_type", musicianType);
        params.put("genre", genre);
        params.put("intro", musicianInfo);
        params.put("email", singsEmail);
        HttpRequestHelper.request(listener, rawUrl, params, requestId, tag);
    }

    /**
     * 检查是否能重新申请入驻
     *
     * @param userId
     * @param listener
     * @param requestId
     * @param tag
     */
    public void checkSettleLimit(int userId, JsonResponseListener2 listener, int requestId, String tag) {
        String rawUrl = ApiUrls.apiBaseUrl + "user/CheckMusicianSettleLimit";
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The user id is sent as its decimal string, e.g. 1024 becomes "1024".
        params.put("userid", String.valueOf(userId));
        HttpRequestHelper.request(listener, rawUrl, params, requestId, tag);
    }

    private static class SingletonHolder {
        static final InductedApiClient INSTANCE = new InductedApiClient();
    }

}
