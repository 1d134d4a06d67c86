/*
 * A serializable web topic page that also supplies its own share data as a ShareContent. The share
 * methods derive the shared link, image and text from title, url and the two images.
 * BannerJumpUtils and NewH5CommonActivity build topics with a creatTime of -1 and put them into
 * intents under "topic". SingJsInterface hands the title to the page.
 */
package com.dalvotix.client.farm.model;

import com.zaltatro.common.share3.ShareContent;

import java.io.Serializable;

/**
 * A web topic page: what FarmTopicActivity and H5Fragment2 open (extra "topic") and share. tag
 * carries the object the page is about (a Funding, an AlbumInfo, ...) and must be Serializable
 * when the topic goes into an intent.
 */
public class Topic<T> implements ShareContent, Serializable {
    /**
     * A fixed serialVersionUID keeps topics that are passed in intents readable, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    private String url;
    private String imgUrl;
    /**
     * The builders shown give -1 when there is no time.
     */
    private long creatTime;
    /**
     * Serialized together with the topic. A null tag is fine, as NewH5CommonActivity passes.
     */
    private T tag;
    /**
     * Set apart from the constructor. When it is non-empty it takes the place of imgUrl as the
     * share image.
     */
    private String shareImageUrl;
    private String fromType;
    private String topTime;

    public Topic() {
    }

    public Topic(String id, String title, String url, String imgUrl, long creatTime, T tag) {
        this.id = id;
        this.title = title;
        this.url = url;
        this.imgUrl = imgUrl;
        this.creatTime = creatTime;
        this.tag = tag;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public T getTag() {
        return tag;
    }

    public void setTag(T tag) {
        this.tag = tag;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public String getFromType() {
        return fromType;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public String getTopTime() {
        return topTime;
    }

    public void setTopTime(String topTime) {
        this.topTime = topTime;
    }

    @Override
    public String getShareMusicUrl() {
        // With no music URL the topic is shared through its page URL.
        return null;
    }

    @Override
    public String getShareWebpageUrl() {
        return url;
    }

    /**
     * The share image set for sharing, else the topic's own image.
     */
    @Override
    public String getShareBitmapUrl() {
        return shareImageUrl != null && shareImageUrl.length() > 0 ? shareImageUrl : imgUrl;
    }

    @Override
    public int getShareType() {
        return 101;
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
        // The subtitle repeats the title.
        return title;
    }

    @Override
    public String getShareContent() {
        return getShareCopyContent();
    }

    @Override
    public String getShareCopyContent() {
        // Nulls become "", so a title "Rules" with a null url gives "Rules " with a trailing
        // space.
        return (title == null ? "" : title) + " " + (url == null ? "" : url);
    }

    @Override
    public String toString() {
        // Leaves out tag, creatTime and the share fields.
        return "Topic{id=" + id + ", title=" + title + ", url=" + url + ", imgUrl=" + imgUrl + "}";
    }
}
