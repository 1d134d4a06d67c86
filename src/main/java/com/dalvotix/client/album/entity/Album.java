/*
 * Holds one album as the client uses it and builds it from server JSON in fromJson, which reads
 * every key with an opt call so missing keys fall back to defaults instead of failing. Other code
 * reads it back: the album request helper sends getId, getAlbumId and the owner's id as query
 * values, and the detail request marks an ended sale by setting status to -1. The Shareable
 * methods return fixed null and 0 values and read no field.
 */
package com.dalvotix.client.album.entity;

import com.zaltatro.common.share.model.Shareable;
import com.dalvotix.client.model.User;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Album implements Shareable, Serializable {

    private int kind;
    /**
     * Filled from "id"; fromJson leaves "" rather than null when the key is missing, and
     * requestSongs then sends albumId instead.
     */
    private String id;
    private String title;
    private String cover;
    private String createTime;
    private int total;
    /**
     * Zero and non-zero take different paths: requestCollect sends isDigital 0 when this is 0 and
     * 1 otherwise, and requestSongs sends it only when id is empty.
     */
    private int albumId;
    private String memo;
    private long comments;
    /**
     * Filled by optDouble, so a missing "price" key leaves NaN here, not 0.
     */
    private double price;
    private int shares;
    private int collects;
    private String videoHash;
    private boolean losslessDownload;//IsLosslessDownlowd 1
    /**
     * Read with optBoolean, unlike the 0/1 integer flags around it, so only a JSON boolean true
     * sets it; an integer 1 leaves it false.
     */
    private boolean isNull;
    private long endTime;
    private String type;
    private String company;
    private String tag;
    private String genre;
    private String userOwnerGood;
    private String saleNumber;//SaleNumber
    private String language;
    private int saleType;
    private String videoCover;
    private boolean losslessAudition;
    private long shelfTime;
    private String releaseTime;
    private String userBuyNum;
    private long startTime;
    /**
     * Never null after fromJson, which builds a User even when the "user" object is absent;
     * requestOtherAlbums reads its id without a check.
     */
    private User user;
    private String videoUrl;
    private boolean collect;
    /**
     * Copied from "status" by fromJson; AlbumDetailRequest overwrites it with -1 when the server
     * answers with return code 200048.
     */
    private int status;
    private boolean buy;
    private String recommandTime;

    public String getRecommandTime() {
        return recommandTime;
    }

    public void setRecommandTime(String recommandTime) {
        this.recommandTime = recommandTime;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getAlbumId() {
        return albumId;
    }

    public void setAlbumId(int albumId) {
        this.albumId = albumId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Every Shareable method returns null or 0 and reads no field, so share callers get no title,
     * text, links or type from an album.
     */
    @Override
    public String getShareWebpageUrl() {
        return null;
    }

    @Override
    public String getShareMusicUrl() {
        return null;
    }

    @Override
    public String getShareBitmapUrl() {
        return null;
    }

    @Override
    public String getShareContent() {
        return null;
    }

    @Override
    public String getShareTitle() {
        return null;
    }

    @Override
    public String getShareSubtitleTitle() {
        return null;
    }

    @Override
    public String getShareCopyContent() {
        return null;
    }

    @Override
    public int getShareType() {
        return 0;
    }

    @Override
    public int getInShareType() {
        return 0;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getCollects() {
        return collects;
    }

    public void setCollects(int collects) {
        this.collects = collects;
    }

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public void setLosslessDownload(boolean losslessDownload) {
        this.losslessDownload = losslessDownload;
    }

    public void setNull(boolean aNull) {
        isNull = aNull;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setUserOwnerGood(String userOwnerGood) {
        this.userOwnerGood = userOwnerGood;
    }

    public String getSaleNumber() {
        return saleNumber;
    }

    public void setSaleNumber(String saleNumber) {
        this.saleNumber = saleNumber;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setSaleType(int saleType) {
        this.saleType = saleType;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public void setLosslessAudition(boolean losslessAudition) {
        this.losslessAudition = losslessAudition;
    }

    public void setShelfTime(long shelfTime) {
        this.shelfTime = shelfTime;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getUserBuyNum() {
        return userBuyNum;
    }

    public void setUserBuyNum(String userBuyNum) {
        this.userBuyNum = userBuyNum;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBuy() {
        return buy;
    }

    public void setBuy(boolean buy) {
        this.buy = buy;
    }

    /**
     * Throws JSONException only when data is not valid JSON object text; each field then takes its
     * key's value or the opt default: "" for strings, 0 for int and long, NaN for price. Key
     * casing differs from key to key (camelCase "title", capitalised "Company", snake case
     * "user_owner_good"), so each key must match the server's spelling exactly.
     */
    public static Album fromJson(String data) throws JSONException {
        JSONObject jsonObject = new JSONObject(data);
        Album album = new Album();
        album.setKind(jsonObject.optInt("kind"));
        album.setId(jsonObject.optString("id"));
        album.setTitle(jsonObject.optString("title"));
        album.setCover(jsonObject.optString("cover"));
        album.setCreateTime(jsonObject.optString("createTime"));
        album.setTotal(jsonObject.optInt("total"));
        album.setAlbumId(jsonObject.optInt("albumId"));
        album.setMemo(jsonObject.optString("memo"));
        album.setComments(jsonObject.optLong("comments"));
        album.setPrice(jsonObject.optDouble("price"));
        album.setShares(jsonObject.optInt("shares"));
        album.setCollects(jsonObject.optInt("collects"));
        album.setVideoHash(jsonObject.optString("VideoHash"));
        // A flag is true only when the key holds 1: "IsLosslessDownlowd": 1 gives true, while 0, 2
        // or a missing key give false; IsLosslessAudition, isCollect and isBuy follow the same
        // rule.
        album.setLosslessDownload(jsonObject.optInt("IsLosslessDownlowd") == 1);
        album.setNull(jsonObject.optBoolean("IsNull"));
        album.setEndTime(jsonObject.optLong("EndTime"));
        album.setType(jsonObject.optString("type"));
        album.setCompany(jsonObject.optString("Company"));
        album.setTag(jsonObject.optString("Tag"));
        album.setGenre(jsonObject.optString("Genre"));
        album.setUserOwnerGood(jsonObject.optString("user_owner_good"));
        album.setSaleNumber(jsonObject.optString("SaleNumber"));
        album.setLanguage(jsonObject.optString("Language"));
        album.setSaleType(jsonObject.optInt("SaleType"));
        album.setVideoCover(jsonObject.optString("VideoCover"));
        album.setLosslessAudition(jsonObject.optInt("IsLosslessAudition") == 1);
        album.setShelfTime(jsonObject.optLong("ShelfTime"));
        album.setReleaseTime(jsonObject.optString("ReleaseTime"));
        album.setUserBuyNum(jsonObject.optString("UserBuyNum"));
        album.setStartTime(jsonObject.optLong("StartTime"));
        JSONObject userdata = jsonObject.optJSONObject("user");
        // An absent or non-object "user" is swapped for an empty object, so the User below is
        // still created, with id 0 and empty strings.
        if (userdata == null) userdata = new JSONObject();
        User user = new User();
        // The owner keys "ID", "I", "NN" and "Bigv" are the same ones AlbumSongsRequest.parseSong
        // reads for a song's user.
        user.setId(userdata.optInt("ID"));
        user.setPhoto(userdata.optString("I"));
        user.setName(userdata.optString("NN"));
        user.setBigv(userdata.optInt("Bigv"));
        album.setUser(user);
        album.setVideoUrl(jsonObject.optString("videoUrl"));
        album.setCollect(jsonObject.optInt("isCollect") == 1);
        album.setStatus(jsonObject.optInt("status"));
        album.setBuy(jsonObject.optInt("isBuy") == 1);
        album.setRecommandTime(jsonObject.optString("RecommandTime"));
        return album;
    }
}
