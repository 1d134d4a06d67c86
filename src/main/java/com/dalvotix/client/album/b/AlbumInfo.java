/*
 * Holds one album's data, built from a single JSON object by parseJson. parseJson reads every key
 * with org.json opt* calls, so a missing key leaves a default: 0, an empty string, false, or NaN
 * for price. Server flags that arrive as ints become booleans only when they equal exactly 1. The
 * nested "user" object becomes a User. getId/setId and getCoverUrl/setCoverUrl read and write the
 * same fields as getAlbumCode/setAlbumCode and getCover/setCover. The class implements
 * ShareContent, but each share method returns null or 0. The sale-text helpers combine saleType
 * and saleNumber.
 */
package com.dalvotix.client.album.b;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.model.User;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AlbumInfo implements ShareContent, Serializable {
    /**
     * Filled by parseJson from the "RecommandTime" key.
     */
    private String recommendTime;

    public String getRecommendTime() {
        return recommendTime;
    }

    public void setRecommendTime(String recommendTime) {
        this.recommendTime = recommendTime;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * The string id, filled from the JSON "id" key. It is separate from the int albumId, and
     * AlbumApi sends it as "id".
     */
    public String getAlbumCode() {
        return albumCode;
    }

    /** The album's "id" (albumCode) and cover under the names the album pages use. */
    public String getId() { return albumCode; }
    /**
     * setId and setAlbumCode write one field, so whichever is called last wins.
     */
    public void setId(String id) { this.albumCode = id; }
    public String getCoverUrl() { return cover; }
    public void setCoverUrl(String coverUrl) { this.cover = coverUrl; }

    public void setAlbumCode(String albumCode) {
        this.albumCode = albumCode;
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

    /**
     * Filled from "albumId". AlbumApi.requestCollect sends isDigital 0 when this is 0 and 1
     * otherwise.
     */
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

    /**
     * Filled from the "comments" key, not "commentCount".
     */
    public long getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(long commentCount) {
        this.commentCount = commentCount;
    }

    /**
     * optDouble yields NaN, not 0, when "price" is missing or not numeric, so check with
     * Double.isNaN before using it in arithmetic or display.
     */
    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    /**
     * Filled from "shares" but never read back, since there is no getter.
     */
    public void setShares(int shares) {
        this.shares = shares;
    }

    public int getCollects() {
        return collects;
    }

    public void setCollects(int collects) {
        this.collects = collects;
    }

    private int kind;
    private String albumCode;
    private String title;
    private String cover;
    private String createTime;
    private int total;
    private int albumId;
    private String memo;
    private long commentCount;
    private double price;
    private int shares;
    private int collects;


    private String videoHash;
    /**
     * True only when the payload's "IsLosslessDownlowd" equals 1; a missing key or any other
     * number gives false.
     */
    private boolean losslessDownload;
    /**
     * Unlike the int-coded flags, this is read with optBoolean from "IsNull".
     */
    private boolean isNull;
    /**
     * endTime, startTime and shelfTime are 0 when their keys are missing; releaseTime stays a
     * string.
     */
    private long endTime;
    private String type;
    private String company;
    private String tag;
    private String genre;
    private String ownerGood;
    /**
     * Kept as a string so the sale-text helpers can insert it exactly as received.
     */
    private String saleNumber;
    private String language;
    /**
     * Selects between the sale-amount text and the sale-count text through isShowSaleAmount.
     */
    private int saleType;
    private String videoCover;
    private boolean losslessAudition;
    private long shelfTime;
    private String releaseTime;
    private String userBuyNum;
    private long startTime;

    private boolean collected;
    /**
     * Server status, but AlbumDetailRequest overwrites it with -1 when the detail response carries
     * return code 200048.
     */
    private int status;
    private boolean bought;

    public void setVideoHash(String videoHash) {
        this.videoHash = videoHash;
    }

    public void setLosslessDownload(boolean losslessDownload) {
        this.losslessDownload = losslessDownload;
    }

    public void setIsNull(boolean isNull) {
        this.isNull = isNull;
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

    public void setOwnerGood(String ownerGood) {
        this.ownerGood = ownerGood;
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

    /* The server's SaleType says how SaleNumber reads: 1 taken as a money amount, else a count of copies. */
    public boolean isShowSaleAmount() {
        return saleType == 1;
    }

    /**
     * For example, saleNumber "1280" gives "已售 ¥1280"; a missing SaleNumber leaves nothing after
     * the ¥ sign.
     */
    public String getSaleAmountText() {
        return "已售 ¥" + saleNumber;
    }

    /**
     * For example, saleNumber "1280" gives "已售 1280 张". This is the text used when
     * isShowSaleAmount is false.
     */
    public String getSaleCountText() {
        return "已售 " + saleNumber + " 张";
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

    /**
     * Never null after parseJson, which always builds a User. An object made with the no-arg
     * constructor returns null until setAlbumUser is called, and AlbumApi.requestOtherAlbums
     * dereferences it.
     */
    public User getAlbumUser() {
        return albumUser;
    }

    public void setAlbumUser(User albumUser) {
        this.albumUser = albumUser;
    }

    /**
     * Stored from "videoUrl" but never read back, since there is no getter.
     */
    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    private User albumUser;

    private String videoUrl;
    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isBought() {
        return bought;
    }

    public void setBought(boolean bought) {
        this.bought = bought;
    }

    /**
     * Only the JSONObject constructor can throw, when data is not a JSON object text. Every field
     * read uses opt* calls, so a valid object with wrong or missing keys still returns an
     * AlbumInfo full of defaults.
     */
    public static AlbumInfo parseJson(String data) throws JSONException {
        JSONObject jsonObj = new JSONObject(data);
        AlbumInfo albumInfo = new AlbumInfo();
        albumInfo.setKind(jsonObj.optInt("kind"));
        // The JSON "id" goes into albumCode; the separate "albumId" key fills the int albumId.
        albumInfo.setAlbumCode(jsonObj.optString("id"));
        albumInfo.setTitle(jsonObj.optString("title"));
        albumInfo.setCover(jsonObj.optString("cover"));
        albumInfo.setCreateTime(jsonObj.optString("createTime"));
        albumInfo.setTotal(jsonObj.optInt("total"));
        albumInfo.setAlbumId(jsonObj.optInt("albumId"));
        albumInfo.setMemo(jsonObj.optString("memo"));
        albumInfo.setCommentCount(jsonObj.optLong("comments"));
        albumInfo.setPrice(jsonObj.optDouble("price"));
        albumInfo.setShares(jsonObj.optInt("shares"));
        albumInfo.setCollects(jsonObj.optInt("collects"));

        albumInfo.setVideoHash(jsonObj.optString("VideoHash"));
        // Each int flag maps 1 to true and anything else, including absence, to false; isCollect
        // and isBuy below follow the same rule.
        albumInfo.setLosslessDownload(jsonObj.optInt("IsLosslessDownlowd") == 1);
        albumInfo.setIsNull(jsonObj.optBoolean("IsNull"));
        albumInfo.setEndTime(jsonObj.optLong("EndTime"));
        albumInfo.setType(jsonObj.optString("type"));
        albumInfo.setCompany(jsonObj.optString("Company"));
        albumInfo.setTag(jsonObj.optString("Tag"));
        albumInfo.setGenre(jsonObj.optString("Genre"));
        albumInfo.setOwnerGood(jsonObj.optString("user_owner_good"));
        albumInfo.setSaleNumber(jsonObj.optString("SaleNumber"));
        albumInfo.setLanguage(jsonObj.optString("Language"));
        albumInfo.setSaleType(jsonObj.optInt("SaleType"));
        albumInfo.setVideoCover(jsonObj.optString("VideoCover"));
        albumInfo.setLosslessAudition(jsonObj.optInt("IsLosslessAudition") == 1);
        albumInfo.setShelfTime(jsonObj.optLong("ShelfTime"));

        albumInfo.setReleaseTime(jsonObj.optString("ReleaseTime"));
        albumInfo.setUserBuyNum(jsonObj.optString("UserBuyNum"));
        albumInfo.setStartTime(jsonObj.optLong("StartTime"));

        // The payload may lack a "user" object. If it is missing, optJSONObject returns null and
        // an empty object is used instead, so the album user gets default values.
        JSONObject userJsonObj = jsonObj.optJSONObject("user");
        if (userJsonObj == null) userJsonObj = new JSONObject();
        User user = new User();
        user.setId(userJsonObj.optInt("ID"));
        user.setPhoto(userJsonObj.optString("I"));
        user.setName(userJsonObj.optString("NN"));
        user.setBigv(userJsonObj.optInt("Bigv"));
        albumInfo.setAlbumUser(user);

        albumInfo.setVideoUrl(jsonObj.optString("videoUrl"));

        albumInfo.setCollected(jsonObj.optInt("isCollect") == 1);
        albumInfo.setStatus(jsonObj.optInt("status"));
        albumInfo.setBought(jsonObj.optInt("isBuy") == 1);

        // The key string must match the payload exactly; it differs in spelling from the field
        // name.
        albumInfo.setRecommendTime(jsonObj.optString("RecommandTime"));

        return albumInfo;

    }

    /**
     * Every share getter returns null and both share types return 0, so sharing code gets no
     * title, URLs or text from an album.
     */
    @Override
    public String getShareContent() {
        return null;
    }

    @Override
    public String getShareWebpageUrl() {
        return null;
    }

    @Override
    public String getShareBitmapUrl() {
        return null;
    }

    @Override
    public String getShareMusicUrl() {
        return null;
    }

    @Override
    public String getShareCopyContent() {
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
    public int getInShareType() {
        return 0;
    }

    @Override
    public int getShareType() {
        return 0;
    }
}
