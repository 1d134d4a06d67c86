/*
 * Gson fills the fields from the reply, accepting "pid" or "id" for the set id and four spellings
 * for the big-V flag. Most getters return fields as stored; getLabels splits the tag text and
 * isCollect turns the collect flag into a boolean. Identity rests on pid alone, so two sets with
 * the same id are equal in sets and maps whatever their other fields hold. The sharing side shares
 * the owner's page rather than the set: the link comes from user_id, the picture falls back from
 * the cover to the owner's avatar, and the copy text names the owner and the title.
 */
package com.dalvotix.client.myhome.visitor.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.model.Song;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's lead-song set (主打歌), as Gson reads it from the server: id, title, cover, memo, the
 * comma-joined tags, counts, the owner and the songs. Two sets are equal when their ids are.
 */
public class LeadEntity implements ShareContent, Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * With the alternate name, a reply that sends only "id" still fills pid.
     */
    @SerializedName(value = "pid", alternate = {"id"})
    private int pid;
    private String title;
    private String cover_img;
    private String memo;
    private String tag;
    private int song_num;
    private int max_set_num;
    private int collect;
    private int collect_num;
    private int share_num;
    private long create_time;
    private int user_id;
    private String nick_name;
    private String img;
    @SerializedName(value = "bigV", alternate = {"Bigv", "bigv", "BigV"})
    private int bigV = -100;
    private ArrayList<Song> songs;

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover_img() {
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Tags joined with commas (MyHomeApi.joinTags).
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The tags split from the comma-joined tag text; null when there are none.
     */
    public List<String> getLabels() {
        // An empty or null tag gives null, not an empty list, so callers must check for null.
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        // Example: "pop,rock" gives ["pop", "rock"]. split drops trailing empty strings, so "pop,"
        // gives ["pop"], but ",pop" gives ["", "pop"]. The result is copied into an ArrayList so
        // callers may add or remove items; the list from Arrays.asList alone is fixed-size.
        return new ArrayList<>(Arrays.asList(tag.split(",")));
    }

    public int getSong_num() {
        return song_num;
    }

    public void setSong_num(int song_num) {
        this.song_num = song_num;
    }

    public int getMax_set_num() {
        return max_set_num;
    }

    public void setMax_set_num(int max_set_num) {
        this.max_set_num = max_set_num;
    }

    /**
     * Collected by the current user: the server's collect flag is 1.
     */
    public boolean isCollect() {
        // Any value other than 1, including 0, reads as not collected.
        return collect == 1;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getBigV() {
        return bigV;
    }

    public void setBigV(int bigV) {
        this.bigV = bigV;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LeadEntity)) return false;
        // Only pid is compared; title, songs and counts play no part.
        return pid == ((LeadEntity) o).pid;
    }

    @Override
    public int hashCode() {
        // Returns pid, so sets that are equal by id also hash alike, as HashSet and HashMap need.
        return pid;
    }

    // ---------------------------------------------------------------- sharing: the owner's page

    @Override
    public String getShareMusicUrl() {
        // No music link: the share is a web page, not a track.
        return null;
    }

    @Override
    public String getShareWebpageUrl() {
        // USER_SHARE_URL comes from ShareContent; user_id fills its format placeholder, so the
        // link points to the owner's page, not to this set.
        return String.format(USER_SHARE_URL, user_id);
    }

    @Override
    public String getShareBitmapUrl() {
        // Example: with cover_img null or empty the owner's avatar img is used; otherwise the
        // cover is used.
        return TextUtils.isEmpty(cover_img) ? img : cover_img;
    }

    @Override
    public int getShareType() {
        return 104;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    @Override
    public String getShareTitle() {
        return title;
    }

    @Override
    public String getShareSubtitleTitle() {
        return nick_name;
    }

    @Override
    public String getShareContent() {
        // Same text as the copy content.
        return getShareCopyContent();
    }

    @Override
    public String getShareCopyContent() {
        // The owner's nickname and the title go into the two angle brackets and the page link goes
        // at the end; a null nickname or title prints as "null".
        return String.format("我正在听 <%s> 的主打歌:<%s>,你也快来听听吧。%s", nick_name, title, getShareWebpageUrl());
    }
}
