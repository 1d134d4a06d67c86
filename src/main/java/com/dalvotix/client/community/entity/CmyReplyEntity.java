/*
 * Serializable model for one reply to a post, carrying text, optional images or an audio
 * recording, the author, nested comments, counters and ids. As a RecordEntity it supplies an audio
 * URL and length, built from the post and reply ids plus the recording hash. getViewType picks one
 * of three layout codes from the content that is present. equals and hashCode give value semantics
 * over most fields.
 */
package com.dalvotix.client.community.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvotix.client.ApiUrls;
import com.dalvotix.client.model.User;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;

public class CmyReplyEntity implements RecordEntity,Serializable {

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    private int Status;
    private String record_hash;
    private String content;
    private int IsNull;
    private long create_time;
    private int reply_id;
    /**
     * Nested comments; equals and hashCode walk this whole list, so their cost grows with the
     * thread length.
     */
    private ArrayList<CmyCommentEntity> comment;
    private User user;
    private int comment_cnt;
    private int like_cnt;
    private int level;
    private ArrayList<PostImage> images;
    private int post_user_id;
    private int block_id;
    private int user_id;
    private int is_like;

    public void setIp_region(String ip_region) {
        this.ip_region = ip_region;
    }

    /**
     * record_len is returned both by getRecord_len and by the RecordEntity method getRecordLen, so
     * either reads the same value.
     */
    private long record_len;
    private String ip_region;

    public String getIp_region() {
        return ip_region;
    }

    private int post_id;

    public int getPost_id() {
        return post_id;
    }

    public void setPost_id(int post_id) {
        this.post_id = post_id;
    }

    public int getPost_user_id() {
        return post_user_id;
    }

    public void setPost_user_id(int post_user_id) {
        this.post_user_id = post_user_id;
    }

    public int getBlock_id() {
        return block_id;
    }

    public void setBlock_id(int block_id) {
        this.block_id = block_id;
    }

    public ArrayList<PostImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<PostImage> images) {
        this.images = images;
    }

    public int getComment_cnt() {
        return comment_cnt;
    }

    public void setComment_cnt(int comment_cnt) {
        this.comment_cnt = comment_cnt;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public ArrayList<CmyCommentEntity> getComment() {
        return comment;
    }

    public void setComment(ArrayList<CmyCommentEntity> comment) {
        this.comment = comment;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public long getRecord_len() {
        return record_len;
    }

    @Override
    public String getPath() {
        // Starts from the API base URL plus a fixed path and action query, then Uri.Builder
        // appends each further parameter with its value percent-encoded. For example, post 5,
        // reply 9 and hash ab give …action=circle/audio_url&post_id=5&reply_id=9&hash=ab&type=2.
        Uri.Builder builder = Uri.parse(ApiUrls.apiBaseUrl+"circle/circlemain?" + "action=circle/audio_url").buildUpon();
        builder.appendQueryParameter("post_id", String.valueOf(post_id));
        builder.appendQueryParameter("reply_id",String.valueOf(reply_id));
        builder.appendQueryParameter("hash",record_hash);
        builder.appendQueryParameter("type",String.valueOf(2));
        return builder.build().toString();
    }

    @Override
    public long getRecordLen() {
        return record_len;
    }

    public void setRecord_len(long record_len) {
        this.record_len = record_len;
    }

    public String getRecord_hash() {
        return record_hash;
    }

    public void setRecord_hash(String record_hash) {
        this.record_hash = record_hash;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIsNull() {
        return IsNull;
    }

    public void setIsNull(int isNull) {

        IsNull = isNull;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getLike_cnt() {
        return like_cnt;
    }

    public void setLike_cnt(int like_cnt) {
        this.like_cnt = like_cnt;
    }

    /**
     * Status, ip_region and post_id are left out of the comparison. comment, record_hash, content,
     * user and images may be null on either object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means a subclass instance never equals a
        // CmyReplyEntity, and the reverse.
        if (o == null || getClass() != o.getClass()) return false;

        CmyReplyEntity that = (CmyReplyEntity) o;

        if (user_id != that.user_id) return false;
        if (is_like != that.is_like) return false;
        if (record_len != that.record_len) return false;
        if (IsNull != that.IsNull) return false;
        if (create_time != that.create_time) return false;
        if (reply_id != that.reply_id) return false;
        if (comment_cnt != that.comment_cnt) return false;
        if (like_cnt != that.like_cnt) return false;
        if (level != that.level) return false;
        if (post_user_id != that.post_user_id) return false;
        if (block_id != that.block_id) return false;
        // List equality compares elements in order using CmyCommentEntity.equals, and the matching
        // hashCode uses CmyCommentEntity.hashCode. Each nested comment therefore needs non-null
        // content, nicknames and image for these comparisons.
        if (comment != null ? !comment.equals(that.comment) : that.comment != null) return false;
        if (record_hash != null ? !record_hash.equals(that.record_hash) : that.record_hash != null) return false;
        if (content != null ? !content.equals(that.content) : that.content != null) return false;
        if (user != null ? !user.equals(that.user) : that.user != null) return false;
        return images != null ? images.equals(that.images) : that.images == null;

    }

    @Override
    public int hashCode() {
        // Covers exactly the fields used by equals, so equal replies hash alike. A null one of the
        // same five fields counts as 0.
        int result = comment != null ? comment.hashCode() : 0;
        result = 31 * result + user_id;
        result = 31 * result + is_like;
        result = 31 * result + (int) (record_len ^ (record_len >>> 32));
        result = 31 * result + (record_hash != null ? record_hash.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + IsNull;
        result = 31 * result + (int) (create_time ^ (create_time >>> 32));
        result = 31 * result + reply_id;
        result = 31 * result + comment_cnt;
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + like_cnt;
        result = 31 * result + level;
        result = 31 * result + (images != null ? images.hashCode() : 0);
        result = 31 * result + post_user_id;
        result = 31 * result + block_id;
        return result;
    }
    public int getViewType(){
        // Checks run in a fixed order, so one code wins when several kinds of content exist. A
        // non-empty record_hash gives TYPE_COMMENT_RECORD even if images are present. Otherwise at
        // least one image gives TYPE_COMMENT_PICS, and anything else, including a null image list,
        // gives TYPE_COMMENT_WORD. For example, a reply with hash ab and two images returns 102.
        if(!TextUtils.isEmpty(record_hash)){
            return TYPE_COMMENT_RECORD;
        }else if(getImages()!=null && getImages().size()>0){
            return TYPE_COMMENT_PICS;
        }else{
            return TYPE_COMMENT_WORD;
        }
    }

    /**
     * Layout codes returned by getViewType; the three values are distinct, so each content kind
     * maps to exactly one code.
     */
    public static final int TYPE_COMMENT_WORD = 100;
    public static final int TYPE_COMMENT_PICS = 101;
    public static final int TYPE_COMMENT_RECORD = 102;
    /**
     * Source-retention annotation with no members; it is dropped from the class file and has no
     * effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface Reply_View_Type{

    }
}
