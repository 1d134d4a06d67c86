/*
 * Builds and sends the circle-activity requests. Each public method forms a URL by appending a
 * fixed "circle/circlemain?action=..." module to ApiUrls.apiBaseUrl and gathers its arguments as
 * string fields. It runs those fields through UrlSigner.passThroughParams and hands the URL,
 * fields, request code and tag to HttpRequestHelper.request. The class holds no state apart from
 * its single instance, so the calls can be made in any order. The JsonResponseListener2 given to
 * each call receives the result, and the request code and tag let one listener tell the calls
 * apart.
 */
package com.dalvotix.client.community.active.api;

import android.text.TextUtils;

import com.jalratia.wsing.json.HttpRequestHelper;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.UrlSigner;
import com.dalvotix.client.ApiUrls;

import java.util.LinkedHashMap;

/**
 * 圈子活动接口
 */
public class CircleActivityApi {

    /**
     * Holder idiom: the nested class is initialised only when getInstance first reads INSTANCE,
     * and the JVM runs that initialisation once, so the instance is created lazily without
     * explicit locking.
     */
    private static class SingletonHolder {

        public static CircleActivityApi INSTANCE = new CircleActivityApi();
    }

    public static CircleActivityApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 活动列表
     *
     * @param type 圈子id，作为block_id提交
     */
    public void getActivityList(String type, int pageIndex, int pageSize, int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/activity_list";
        String url = ApiUrls.apiBaseUrl + module;
        // A LinkedHashMap keeps insertion order, so block_id, page_index and page_size reach
        // UrlSigner in the order they are put here. type goes in unchanged as the block_id value,
        // while the int page values become decimal text, e.g. pageIndex 2 becomes "2".
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("block_id", type);
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

    /**
     * 创建活动
     */
    public void createActivity(String title, String memo, String bg_img_url, String block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/create_activity";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // No argument is checked here; a null title, memo, image URL or block id is placed in the
        // map unchanged.
        params.put("title", title);
        params.put("memo", memo);
        params.put("bg_img_url", bg_img_url);
        params.put("block_id", block_id);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }


    /**
     * 大v申请创建圈子接口
     *
     * @param musician_id 音乐人id
     * @param apply_reason 申请理由
     * @param block_id  圈子id
     */
    public void applySupportCircle(int musician_id,String apply_reason,String block_id, int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/apply_support_circle";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // musician_id arrives as an int and is converted with String.valueOf, while block_id is
        // already a String and goes in as given.
        params.put("musician_id", String.valueOf(musician_id));
        params.put("apply_reason", apply_reason);
        params.put("block_id", block_id);
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }


    /**
     * 圈子首页活动推荐接口
     */
    public void getIndexActivity(int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/get_index_activity";
        String url = ApiUrls.apiBaseUrl + module;
        // This endpoint takes no fields, so null is passed in place of a map; the next two methods
        // do the same.
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(null, url), requestCode, tag);
    }

    /**
     * 明日之星入口
     */
    public void getFamousIndex(int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/famous_index";
        String url = ApiUrls.apiBaseUrl + module;
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(null, url), requestCode, tag);
    }



    /**
     * 已关注圈子列表接口
     */
    public void getAttendSupportBlockList(int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/attend_support_block_list";
        String url = ApiUrls.apiBaseUrl + module;
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(null, url), requestCode, tag);
    }


    /**
     * 推荐大v圈子列表
     */
    public void getRecommendFamousBlockList(int pageIndex,int pageSize,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/get_recommand_famous_block_list";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }


    /**
     * 活动详情帖子列表
     */
    public void getActivityDetailList(int activity_id,int sort_type,int page_index,int page_size,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/activity_detail_list";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Each int argument becomes its decimal text, so activity_id 42 and page_index 1 are sent
        // as "42" and "1".
        params.put("activity_id", String.valueOf(activity_id));
        params.put("sort_type", String.valueOf(sort_type));
        params.put("page_index", String.valueOf(page_index));
        params.put("page_size", String.valueOf(page_size));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }


    /**
     * 圈子明日之星
     * @param pageIndex	页码
     * @param pageSize	数量
     * @param day 为空时不提交
     */
    public void listFamousWeekRank(int pageIndex,int pageSize,String day,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/list_famous_week_rank";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        // TextUtils.isEmpty is true for both null and "", so in either case the day field is left
        // out entirely rather than sent blank; the page fields are always sent.
        if(!TextUtils.isEmpty(day)){
            params.put("day", day);

        }

        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }



    /**
     * 活动详情
     * @param id 活动id
     */
    public void getActivityDetail(int id,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/activity_detail";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // The int id is sent under the key activity_id, the same key that getActivityDetailList,
        // deleteActivity and setActivityCircleTop use.
        params.put("activity_id", String.valueOf(id));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }



    /**
     * 圈主删除活动
     * @param id 活动id
     */
    public void deleteActivity(int id,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/delete_activity";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        params.put("activity_id", String.valueOf(id));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }



    /**
     * 圈主置顶/取消置顶活动
     * @param id 活动id
     */
    public void setActivityCircleTop(int id,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/activity_circle_top";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // The same call serves both to pin and to unpin: only activity_id is sent, with no field
        // saying which way to go.
        params.put("activity_id", String.valueOf(id));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }



    /**
     * 圈子粉丝列表接口
     */
    public void getCircleFansList(int block_id,int pageIndex,int pageSize,int requestCode, String tag, JsonResponseListener2 listener) {
        String module = "circle/circlemain?action=circle/circle_fans_list";
        String url = ApiUrls.apiBaseUrl + module;
        LinkedHashMap<String, String> params = new LinkedHashMap<>();

        // Unlike getActivityList, which takes block_id as a String, this method takes an int and
        // converts it, so callers holding the circle id as text must parse it first.
        params.put("block_id", String.valueOf(block_id));
        params.put("page_index", String.valueOf(pageIndex));
        params.put("page_size", String.valueOf(pageSize));
        HttpRequestHelper.request(listener, url, UrlSigner.passThroughParams(params, url), requestCode, tag);
    }

}
