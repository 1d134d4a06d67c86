/*
 * Holds one DJ song list's data, filled by Gson through the SerializedName mappings, by the
 * compact JSON keys in parse, or by the constructors. It is Serializable so it can travel in
 * Intents and Bundles, as the adapter's openDetail does. It implements ShareContent by building
 * titles, text and a web URL from its id, name and creator. Some getters transform stored values:
 * the name goes through ToolUtils.StrReplace, and the description goes through
 * StringUtil.changeSign, with null read as an empty string. Equality depends only on the id.
 */
package com.dalvotix.client.dj.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class DJSongList implements ShareContent, Serializable {
    /**
     * Kept at 1L; getSerialversionuid returns the same literal, so the two must change together.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Gson maps the JSON key named in each SerializedName onto the field below it; unannotated
     * fields use their own names.
     */
    @SerializedName("target_id")
    private String id;
    private String kind;
    @SerializedName("title")
    private String name;
    @SerializedName("memo")
    private String describe;
    private String photoUrl;
    @SerializedName("plays")
    private long listenersCount;
    @SerializedName("songs_num")
    private int songCount;
    private User creator;
    private String createTime;
    private boolean isSelect;
    private String img_url;
    private String RecommandTime;
    private ArrayList<String> labels;
    private int dynaicType;
    private String audio;
    private long comments;
    private long collects;
    private long shares;
    private long hits;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * In the adapter, -1 marks an unavailable list: it is dimmed, cannot be picked and is sent to
     * onUnavailableClick.
     */
    private int status;

    public void setIsCollected(int isCollected) {
        this.isCollected = isCollected;
    }

    public int getIsCollected() {
        return isCollected;
    }

    private int isCollected;

    public String getRecommandTime() {
        return RecommandTime;
    }

    public void setRecommandTime(String recommandTime) {
        RecommandTime = recommandTime;
    }

    public ArrayList<String> getLabels() {
        return labels;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels=labels;
    }

    public int getDynaicType() {
        return dynaicType;
    }

    public void setDynaicType(int dynaicType) {
        this.dynaicType=dynaicType;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio=audio;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments=comments;
    }

    public long getCollects() {
        return collects;
    }

    public void setCollects(long collects) {
        this.collects=collects;
    }

    public long getShares() {
        return shares;
    }

    public void setShares(long shares) {
        this.shares=shares;
    }

    public long getHits() {
        return hits;
    }

    public void setHits(long hits) {
        this.hits=hits;
    }

    public String getKind() {
        return kind;
    }

    /**
     * Joins labels with |, dropping the trailing separator: [a, b] gives a|b, an empty list gives
     * an empty string, and a null list gives null.
     */
    public String getLabelString(){
        if(labels==null)return null;
        StringBuilder sb=new StringBuilder();
        for(int i=0;i<labels.size();i++){
            sb.append(labels.get(i));
            sb.append("|");
        }
        // Guards the empty-list case, where deleting would start at index -1.
        if(sb.length()>0){
            sb.delete(sb.length()-1,sb.length());
        }
        return sb.toString();
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public DJSongList(String name, String id) {
        super();
        this.name = name;
        this.id = id;
    }

    public DJSongList(String id) {
        super();
        this.id = id;
    }

    public DJSongList(String name, String id, String describe, String photoUrl, long listenersCount, User creator) {
        super();
        this.name = name;
        this.id = id;
        this.describe = describe;
        this.photoUrl = photoUrl;
        this.listenersCount = listenersCount;
        this.creator = creator;
    }

    public DJSongList() {
        super();
    }

    public static final String JSON = "json";
    public static final String NAME = "name";
    public static final String ID = "id";
    public static final String _ID = "_id";
    public static final String SIZE = "size";
    public static final String PHOTO = "photo";
    public static final String USER_ID = "user_id";
    public static final String WRITETIME = "writeTime";

    /**
     * Returns the name as changed by ToolUtils.StrReplace, so it may differ from what setName
     * stored.
     */
    public String getName() {
        return ToolUtils.StrReplace(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescribe() {
        return describe == null ? "" : StringUtil.changeSign(describe);
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    /**
     * An empty value or one specific placeholder address is replaced with a fixed default cover
     * address, and other values are stored as given. Gson fills fields directly without calling
     * setters, so JSON-loaded photoUrl values skip this substitution.
     */
    public void setPhotoUrl(String photoUrl) {
        if (TextUtils.isEmpty(photoUrl)) {
            this.photoUrl = "https://cdn.example/public/images/app/SCCover@2x.png";
        } else if (photoUrl.equals("https://cdn.example/images/nophoto.jpg")) {
            this.photoUrl = "https://cdn.example/public/images/app/SCCover@2x.png";
        } else {
            this.photoUrl = photoUrl;
        }
    }

    public long getListenersCount() {
        return listenersCount;
    }

    public void setListenersCount(long listenersCount) {
        this.listenersCount = listenersCount;
    }

    public User getCreator() {
        return creator;
    }

    public void setCreator(User creator) {
        this.creator = creator;
    }

    public int getSongCount() {
        return songCount;
    }

    public void setSongCount(int songCount) {
        this.songCount = songCount;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    /**
     * Only the id is compared, so two objects with the same id but different names or counts are
     * equal, and list lookups such as contains or indexOf match by id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null) return false;
        if (!(o instanceof DJSongList)) return false;
        DJSongList obj = (DJSongList) o;
        if (!getId().equals(obj.getId())) return false;
        return true;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Reads the compact keys ID, T, P, H and E; optString, optLong and optInt return an empty
     * string or 0 for missing keys, so a missing P becomes the default cover through setPhotoUrl
     * and a missing E gives a song count of 0.
     */
    public static DJSongList parse(JSONObject obj) {
        DJSongList songlist = new DJSongList();
        songlist.setId(obj.optString("ID"));
        songlist.setName(obj.optString("T"));
        songlist.setPhotoUrl(obj.optString("P"));
        songlist.setListenersCount(obj.optLong("H"));
        songlist.setSongCount(obj.optInt("E"));
        return songlist;
    }

    @Override
    public String getShareWebpageUrl() {
        // SONG_LIST_URL_FORMAT is not declared here, so it comes through ShareContent; the id
        // fills its placeholder.
        return String.format(SONG_LIST_URL_FORMAT, getId());
    }

    @Override
    public String getShareBitmapUrl() {
        return getPhotoUrl();
    }

    @Override
    public String getShareMusicUrl() {

        return null;
    }

    @Override
    public int getShareType() {
        return 104;
    }

    @Override
    public String getShareContent() {
        // Appends SHARE_CONTENT_SUFFIX to the copy text, so the web URL appears in both.
        return getShareCopyContent() + SHARE_CONTENT_SUFFIX;
    }

    @Override
    public String getShareTitle() {
        return "歌单:" + getName();
    }

    @Override
    public String getShareSubtitleTitle() {
        // Empty string without a creator, so the share text shows an empty creator slot rather
        // than null.
        if (getCreator() != null)
            return getCreator().getName();
        return "";
    }

    @Override
    public String getShareCopyContent() {
        // Fills the format with creator name, list name and web URL, in that order.
        return String.format("我正在5sing听 <%s> 制作的歌单:<%s>,你也快来听听吧。%s", getShareSubtitleTitle(), getName(), getShareWebpageUrl());
    }

    public static long getSerialversionuid() {
        return 1L;
    }

    @Override
    public int getInShareType() {
        return 4;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
