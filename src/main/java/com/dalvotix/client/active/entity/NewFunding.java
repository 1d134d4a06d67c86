/*
 * Data holder for a newer crowdfunding project record that implements ShareContent the same way
 * Funding does, but reads title, detail_url and a list of covers. The cover field holds JSON array
 * text; getCoverList parses it on demand and caches the result in cover_list, and
 * getShareBitmapUrl reads the first entry of that cache. Because the cache is built only while it
 * is null, changing cover afterwards does not refresh a list that has already been built.
 * setCover_list can replace the cache directly.
 */
package com.dalvotix.client.active.entity;

import android.text.TextUtils;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.activity.SerializableMarker;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新的人气众筹专辑
 */
public class NewFunding implements ShareContent, SerializableMarker {

    private int id;
    private String title;
    private String short_title;
    private float target_price;
    private float total_amount;
    private int total_support;
    private String cover;
    /**
     * The cache filled by getCoverList or setCover_list; it stays null until one of them runs, or
     * while cover is empty.
     */
    private ArrayList<String> cover_list;
    private String draft_url;
    private String brief_intro;
    private String cf_starttime;
    private String cf_endtime;
    private String rate;
    private String conduct_city;
    private String conduct_city_name;
    private int leftday;
    private UserinfoBean userinfo;
    private String update_time;
    private String create_time;
    private String detail_url;
    private int status;
    private String type;

    /**
     * This top-level user id is separate from the one inside userinfo, and nothing here keeps the
     * two in step.
     */
    private int user_id;
    private boolean is_support;

    /**
     * 将 cover 中的 JSON 数组解析为封面列表，只解析一次
     */
    public ArrayList<String> getCoverList() {
        // The cache is built only while it is null. After that, every call returns the same list,
        // even if cover has changed since.
        if (cover_list == null){
            if (!TextUtils.isEmpty(cover)){
                // The list is created before parsing. A JSONException therefore caches an empty
                // list, and the text is never parsed again.
                cover_list = new ArrayList<>();
                try {
                    // The text goes through ToolUtils.StrReplace before it reaches the JSON
                    // parser, so the parser sees the replaced text, not the raw field.
                    JSONArray jsonArray = new JSONArray(ToolUtils.StrReplace(cover));
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // For example, cover ["a.jpg","b.jpg"] yields the list a.jpg, b.jpg in
                            // array order; non-string elements are kept in their text form.
                            cover_list.add(jsonArray.optString(i));
                        }
                    }
                } catch (JSONException e) {
                    // On a parse failure the error is only printed, and the empty list built above
                    // is returned.
                    e.printStackTrace();
                }
            }
        }
        // The result is null when cover is null or empty. In that case the next call checks cover
        // again.
        return cover_list;
    }

    @Override
    public String getShareWebpageUrl() {
        return getDetail_url();
    }

    @Override
    public String getShareBitmapUrl() {
        // Calls getCoverList up to three times, but after the first build each call returns the
        // cached list. With covers a.jpg and b.jpg this returns a.jpg; with no covers it returns
        // an empty string instead of null.
        return getCoverList() != null && !getCoverList().isEmpty() ? getCoverList().get(0) : "";
    }

    @Override
    public String getShareMusicUrl() {
        return null;
    }

    @Override
    public String getShareSubtitleTitle() {
        // The same fixed promotional subtitle as Funding, returned for every project.
        return "5sing音乐众筹，为你实现音乐梦想！";
    }

    @Override
    public String getShareContent() {
        // Appends the inherited SHARE_CONTENT_SUFFIX to the copy text, so both texts change
        // together.
        return getShareCopyContent() + SHARE_CONTENT_SUFFIX;
    }

    @Override
    public String getShareTitle() {
        return getTitle();
    }

    @Override
    public String getShareCopyContent() {
        // For title "T" and detail_url "u", the result is the fixed prefix followed by "<T> u "
        // with a trailing space; a null field appears as the text null.
        return String.format("5sing音乐众筹：<%s> %s ", getTitle(), getDetail_url());
    }

    @Override
    public int getInShareType() {
        // The fixed codes returned here and in getShareType match Funding's, so both record kinds
        // share one share category.
        return 4;
    }

    @Override
    public int getShareType() {
        return 106;
    }

    /**
     * Nested holder for the project owner's id, nickname and picture; it has no logic.
     */
    public static class UserinfoBean {

        private int user_id;
        private String nickname;
        private String pic;

        public int getUser_id() {
            return user_id;
        }

        public void setUser_id(int user_id) {
            this.user_id = user_id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getCf_starttime() {
        return cf_starttime;
    }

    public void setCf_starttime(String cf_starttime) {
        this.cf_starttime = cf_starttime;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public boolean isIs_support() {
        return is_support;
    }

    public void setIs_support(boolean is_support) {
        this.is_support = is_support;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The getter and setter come before the field declaration; Java permits this.
     */
    public int getIs_success() {
        return is_success;
    }

    public void setIs_success(int is_success) {
        this.is_success = is_success;
    }

    private int is_success;

    public int getTotal_support() {
        return total_support;
    }

    public void setTotal_support(int total_support) {
        this.total_support = total_support;
    }

    public String getCf_endtime() {
        return cf_endtime;
    }

    public void setCf_endtime(String cf_endtime) {
        this.cf_endtime = cf_endtime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getShort_title() {
        return short_title;
    }

    public void setShort_title(String short_title) {
        this.short_title = short_title;
    }

    public String getConduct_city() {
        return conduct_city;
    }

    public void setConduct_city(String conduct_city) {
        this.conduct_city = conduct_city;
    }

    public float getTarget_price() {
        return target_price;
    }

    public void setTarget_price(float target_price) {
        this.target_price = target_price;
    }

    public String getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }


    public float getTotal_amount() {
        return total_amount;
    }

    public void setTotal_amount(float total_amount) {
        this.total_amount = total_amount;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public String getBrief_intro() {
        return brief_intro;
    }

    public void setBrief_intro(String brief_intro) {
        this.brief_intro = brief_intro;
    }

    public String getConduct_city_name() {
        return conduct_city_name;
    }

    public void setConduct_city_name(String conduct_city_name) {
        this.conduct_city_name = conduct_city_name;
    }

    public int getLeftday() {
        return leftday;
    }

    public void setLeftday(int leftday) {
        this.leftday = leftday;
    }

    public UserinfoBean getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserinfoBean userinfo) {
        this.userinfo = userinfo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns the raw cache without parsing cover, so it is null until getCoverList or
     * setCover_list has run; use getCoverList to get parsed covers.
     */
    public List<String> getCover_list() {
        return cover_list;
    }

    /**
     * Replaces the cache. From then on getCoverList returns this list and no longer parses cover.
     */
    public void setCover_list(ArrayList<String> cover_list) {
        this.cover_list = cover_list;
    }

    public String getDraft_url() {
        return draft_url;
    }

    public void setDraft_url(String draft_url) {
        this.draft_url = draft_url;
    }




}
