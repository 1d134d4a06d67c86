/*
 * Describes one song-list category as a serializable bean whose identity is its style string.
 * equals and hashCode compare only style, so two instances with the same style are treated as one
 * element in sets and lists whatever their other fields hold. getStyle_name falls back to style
 * when no display name is set. isEmpty and isBzType derive flags from the stored integer fields.
 * The public string constants are names kept alongside the type and are not read by the code here.
 */
package com.dalvotix.client.classify.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 歌单类型，比如：流行，摇滚
 */
public class Type implements Serializable {

    public static final String FILE_NAME = "classify_type";

    public static final String SUBSCRIPT_FILE_NAME = "subscript_classify_type";

    public static final String HOME_FILE_NAME = "home_classify_type";

    public static final String LOG_FILE_NAME = "classify_log";

    public static final String RULE_TEXT_FILE_NAME = "classify_rule";



    private String style;
    private String style_name;
    private String style_en;

    private int main_tag;
    private int sub_tag;
    private int advert_id;
    private int musican_exist;

    public int getHot_song_exist() {
        return hot_song_exist;
    }

    public void setHot_song_exist(int hot_song_exist) {
        this.hot_song_exist = hot_song_exist;
    }

    public int getMusican_exist() {
        return musican_exist;
    }

    public void setMusican_exist(int musican_exist) {
        this.musican_exist = musican_exist;
    }

    private String rankImage;
    private String white;


    private String pic;
    private String img;
    private long like;
    private int hot_song_exist;



    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getStyle_name() {
        // TextUtils.isEmpty treats both null and "" as empty. With style "pop" and style_name "",
        // this returns "pop"; with style_name "Pop Music", it returns "Pop Music".
        if(!TextUtils.isEmpty(style_name)){
            return style_name;
        }
        return style;
    }

    public void setStyle_name(String style_name) {
        this.style_name = style_name;
    }

    public String getStyle_en() {
        return style_en;
    }

    public void setStyle_en(String style_en) {
        this.style_en = style_en;
    }

    public int getMain_tag() {
        return main_tag;
    }

    public void setMain_tag(int main_tag) {
        this.main_tag = main_tag;
    }

    public int getSub_tag() {
        return sub_tag;
    }

    public void setSub_tag(int sub_tag) {
        this.sub_tag = sub_tag;
    }

    public int getAdvert_id() {
        return advert_id;
    }

    public void setAdvert_id(int advert_id) {
        this.advert_id = advert_id;
    }

    public String getRankImage() {
        return rankImage;
    }

    public void setRankImage(String rankImage) {
        this.rankImage = rankImage;
    }

    public String getWhite() {
        return white;
    }

    public void setWhite(String white) {
        this.white = white;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setLike(long like) {
        this.like = like;
    }

    public long getLike() {
        return like;
    }

    public int getNew_song_exist() {
        return new_song_exist;
    }

    public void setNew_song_exist(int new_song_exist) {
        this.new_song_exist = new_song_exist;
    }

    public int getSonglist_exist() {
        return songlist_exist;
    }

    public void setSonglist_exist(int songlist_exist) {
        this.songlist_exist = songlist_exist;
    }

    private int new_song_exist;
    private int songlist_exist;
    private int is_new;//1为新


    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    private String des;
    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Type type = (Type) o;

        // Equality depends on style alone. Two Types with style "rock" are equal even when their
        // names, tags or flags differ, and two Types whose style is null are also equal. Any field
        // added to the identity must change hashCode as well.
        return style != null ? style.equals(type.style) : type.style == null;

    }

    @Override
    public int hashCode() {
        // Matches equals: equal styles give equal hashes, and a null style hashes to 0.
        return style != null ? style.hashCode() : 0;
    }

    @Override
    public String toString() {
        // Prints only style, so two Types that differ only in their other fields print the same
        // text.
        return "Type{" +
                "style='" + style + '\'' +
                '}';
    }

    public boolean isEmpty(){
        // A category counts as empty unless at least one of the four content flags is exactly 1.
        // For example, flags 0,0,2,0 still give true, because only the value 1 counts as present.
        return !(songlist_exist ==1 || hot_song_exist==1 || new_song_exist==1 || musican_exist==1) ;
    }

    public boolean isBzType(){
        // True only when advert_id is exactly 42. Every other id, including the default 0, gives
        // false.
        return advert_id == 42;
    }
}
