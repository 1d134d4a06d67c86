/*
 * Holds one arranger item, built either from a local provider row or field by field, and exposes
 * it to the two sharing interfaces. Identity rests only on id: equals and hashCode compare nothing
 * else, so two entities with null ids are equal. The share getters build their text and links from
 * title, nickname, user image, id and kgurl, so those fields must be set before the item is
 * shared.
 */
package com.dalvotix.client.arranger.entity;

import com.zaltatro.common.share.model.Shareable;
import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.util.ToolUtils;

public class ArrangerEntity implements Shareable, ShareContent {
    private String id;
    private String title;
    private String introduce;
    private String style;
    /**
     * Audio location; ArrangerDbUtils.queryArrangers fills it with the local file path, and
     * getShareMusicUrl returns it.
     */
    private String kgurl;
    private long add_time;
    String nickName;
    String userImg;


    public String getUserImg() {
        return userImg;
    }

    public void setUserImg(String userImg) {
        this.userImg = userImg;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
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

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getKgurl() {
        return kgurl;
    }

    public void setKgurl(String kgurl) {
        this.kgurl = kgurl;
    }

    public long getAdd_time() {
        return add_time;
    }

    public void setAdd_time(long add_time) {
        this.add_time = add_time;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ArrangerEntity that = (ArrangerEntity) o;

        // Null-safe id comparison; entities loaded by queryArrangers never get an id, so they all
        // compare equal to one another.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }

    @Override
    public String getShareWebpageUrl() {
        // The page link is the inherited format constant filled in with the id.
        return String.format(ARRANGER_URL_FORMAT, getId());
    }

    @Override
    public String getShareMusicUrl() {
        return getKgurl();
    }

    @Override
    public String getShareBitmapUrl() {
        return ToolUtils.getBigPhoto(getUserImg());
    }

    @Override
    public String getShareContent() {
        // Joins the nickname, title, app link constant and page URL into one message; a null
        // nickname or title appears as the text null.
        return "我正在5sing听"+ getNickName() + "的灵感："+ getTitle()+",你也快来听听吧。（更多好音乐,下载5sing app: "+ SHARE_APP_URL +"）"+getShareWebpageUrl();
    }

    @Override
    public String getShareTitle() {
        return getTitle();
    }

    @Override
    public String getShareSubtitleTitle() {
        return getNickName();
    }

    @Override
    public String getShareCopyContent() {
        // getShareContent already ends with the page URL.
        return getShareContent();
    }

    @Override
    public int getShareType() {
        // Fixed codes that every instance returns, whatever its field values.
        return 110;
    }

    @Override
    public int getInShareType() {
        return 5;
    }

}
