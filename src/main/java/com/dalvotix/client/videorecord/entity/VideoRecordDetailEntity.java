/*
 * Holds the full detail of one video as read from a JSON response, and supplies the text, links
 * and image a share action needs. fromJson maps the JSON onto the fields by name through GsonUtil.
 * It then overwrites user with SongParser's parse of the "user" object. Only for status
 * STATUS_ADOPT, it passes mv_url through toUrl so the URL carries an mvId query parameter. The
 * share getters build their strings from title, cover_url, user and id, and take the URL format
 * and app name from ShareContent. toVideoRecordEntity turns a detail into a VideoRecordEntity that
 * holds only the id.
 */
package com.dalvotix.client.videorecord.entity;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.common.share3.ShareContent;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;
import com.dalvotix.client.model.User;
import com.dalvotix.client.parser.SongParser;
import com.dalvotix.client.util.GsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class VideoRecordDetailEntity implements ShareContent, Serializable {

    private int id;
    private String title;
    private String inspiration;
    private String source;
    /**
     * duration, size, bitrate and play are Strings here, while VideoRecordEntity keeps duration as
     * a long. Values are not converted between the two classes.
     */
    private String duration;
    private String cover_url;
    private String file_ext;
    private String hash;
    private String size;
    private int resolution_x;
    private int resolution_y;
    private String bitrate;
    private String play;
    private int like;

    private int comment;
    private int collect;

    private long popularity;

    private int status;
    private int user_id;

    private long create_time;
    private int share;
    private int screen_type;
    private int template_id;
    private int topic_id;
    private String topic_name;

    /**
     * The JSON mapper fills this field from the "user" key, but fromJson then replaces it with the
     * SongParser result.
     */
    @SerializedName("user")
    private User user;
    private int isCollect;
    private String mv_url;

    private int shoottogether;

    private VideoModel tpl_info;
    private int isLike;

    /**
     * obj must be non-null, because obj.toString() is called first. A mapping failure is not
     * caught here and propagates to the caller.
     */
    public static VideoRecordDetailEntity fromJson(JSONObject obj) {
        VideoRecordDetailEntity entity = GsonUtil.getInstall().fromJson(obj.toString(), VideoRecordDetailEntity.class);
        // optJSONObject yields null when "user" is missing or is not an object, and that null is
        // what parseUser receives.
        User user = SongParser.parseUser(obj.optJSONObject("user"));
        entity.setUser(user);
        // mv_url is rewritten only for STATUS_ADOPT (0). For any other status, the URL stays
        // exactly as the JSON gave it.
        if (entity.getStatus() == VideoRecordStatus.STATUS_ADOPT) {
            entity.setMv_url(toUrl(entity.getMv_url(), entity.getId()));
        }
        return entity;
    }

    public static String toUrl(String src, int mvid) {
        if (!TextUtils.isEmpty(src)) {
            Uri srcUri = Uri.parse(src);
            // An empty value, as in "?mvId=", counts as absent, so a second mvId is appended after
            // it.
            String oldMvId = srcUri.getQueryParameter("mvId");
            if (TextUtils.isEmpty(oldMvId)) {
                // buildUpon keeps the existing path and query, and appendQueryParameter encodes
                // the new value and adds it after any other parameters.
                Uri.Builder builder = srcUri.buildUpon();
                builder.appendQueryParameter("mvId", String.valueOf(mvid));
                src = builder.build().toString();
            }
        }
        return src;
    }

    public String getMv_url() {
        return mv_url;
    }

    public int getShoottogether() {
        return shoottogether;
    }

    public void setShoottogether(int shoottogether) {
        this.shoottogether = shoottogether;
    }

    public VideoModel getTpl_info() {
        return tpl_info;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public void setTpl_info(VideoModel tpl_info) {
        this.tpl_info = tpl_info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInspiration() {
        return inspiration;
    }

    public void setInspiration(String inspiration) {
        this.inspiration = inspiration;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCover_url() {
        return cover_url;
    }

    public void setCover_url(String cover_url) {
        this.cover_url = cover_url;
    }

    public String getFile_ext() {
        return file_ext;
    }

    public void setFile_ext(String file_ext) {
        this.file_ext = file_ext;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public int getResolution_x() {
        return resolution_x;
    }

    public void setResolution_x(int resolution_x) {
        this.resolution_x = resolution_x;
    }

    public int getResolution_y() {
        return resolution_y;
    }

    public void setResolution_y(int resolution_y) {
        this.resolution_y = resolution_y;
    }

    public String getBitrate() {
        return bitrate;
    }

    public void setBitrate(String bitrate) {
        this.bitrate = bitrate;
    }

    public String getPlay() {
        return play;
    }

    public void setPlay(String play) {
        this.play = play;
    }

    public int getLike() {
        return like;
    }

    public void setLike(int like) {
        this.like = like;
    }

    public int getComment() {
        return comment;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public int getCollect() {
        return collect;
    }

    public void setCollect(int collect) {
        this.collect = collect;
    }

    public long getPopularity() {
        return popularity;
    }

    public void setPopularity(long popularity) {
        this.popularity = popularity;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getShare() {
        return share;
    }

    public void setShare(int share) {
        this.share = share;
    }

    public int getScreen_type() {
        return screen_type;
    }

    public void setScreen_type(int screen_type) {
        this.screen_type = screen_type;
    }

    public int getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(int template_id) {
        this.template_id = template_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public void setMv_url(String mv_url) {
        this.mv_url = mv_url;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    /**
     * Only id is copied, and every other field of the result keeps its default. Because
     * VideoRecordEntity.equals compares ids alone, the result still equals any full entity with
     * the same id.
     */
    public VideoRecordEntity toVideoRecordEntity() {
        VideoRecordEntity e = new VideoRecordEntity();
        e.setId(id);
        return e;
    }

    @Override
    public String getShareWebpageUrl() {
        // Inserts the id into the shared format, so two details with the same id share the same
        // page URL.
        return String.format(shareWebpageUrlFormat, getId());
    }

    @Override
    public String getShareBitmapUrl() {
        // The cover image doubles as the share thumbnail, and null is returned when no cover was
        // set.
        return getCover_url();
    }

    @Override
    public String getShareMusicUrl() {
        // Videos have no music link, so an empty string is returned rather than null.
        return "";
    }

    @Override
    public String getShareContent() {
        // Fills three placeholders in order: title, the share page URL, and the app name from
        // ShareContent. A null title is printed as "null" by String.format.
        return String.format("分享视频：%s  %s  (查看更多视频， 尽在5sing音乐：%s )"
                , getTitle(), getShareWebpageUrl(), shareAppName);
    }

    @Override
    public String getShareTitle() {
        return String.format("视频：%s", getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // Falls back to the literal "TA" when no user was parsed, and getShareCopyContent reuses
        // the same fallback.
        return getUser() != null ? getUser().getName() : "TA";
    }

    @Override
    public String getShareCopyContent() {
        return String.format("分享 %s 的视频  %s （ 更多好视频， 尽在5sing音乐:%s ）"
                , getUser() != null ? getUser().getName() : "TA", getShareWebpageUrl(), shareAppName);
    }

    @Override
    public int getInShareType() {
        // Fixed type codes, the same pair VideoRecordEntity returns, so both classes are handled
        // alike by the share flow.
        return 6;
    }

    @Override
    public int getShareType() {
        return 115;
    }
}
