/*
 * Detail model for a circle. It extends Plate with counters, ranking, top posts, sign-in, activity
 * and membership fields, and implements ShareContent to supply a link, image, texts and type codes
 * for sharing. The share methods build their strings from the inherited title and id plus
 * member_name. The rest of the class is plain accessors, and FromPlate builds an instance from a
 * bare Plate.
 */
package com.dalvotix.client.community.entity;

import android.text.TextUtils;

import com.zaltatro.common.share3.ShareContent;
import com.dalvotix.client.community.active.entity.CircleActive;

import java.util.List;

public class CmyInfoListDetailEntity extends Plate implements ShareContent {

    private long week_popularity;
    private int musician_id;
    private long update_time;
    private int attend_cnt;
    private CmyInfoRedRankEntity rank_list;
    private String description;
    private String member_name;
    private List<CmyInfoHotEntity> top_fine_post;
    private boolean apply_support;
    private int apply_id;
    private int in_week_order;
    private SignIn signIn;
    private int in_group_order;
    private String group_name;

    /**
     * Copies only id, image, title and is_attend. Every field declared in this class stays at
     * zero, false or null, so getters such as getDescription or getRank_list return null until
     * set.
     */
    public static CmyInfoListDetailEntity FromPlate(Plate plate){
        CmyInfoListDetailEntity entity = new CmyInfoListDetailEntity();
        entity.id = plate.id;
        entity.image = plate.image;
        entity.title = plate.title;
        entity.is_attend = plate.is_attend;
        return entity;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public CmyInfoRedRankEntity getRank_list() {
        return rank_list;
    }

    public void setRank_list(CmyInfoRedRankEntity rank_list) {
        this.rank_list = rank_list;
    }

    public List<CmyInfoHotEntity> getTop_fine_post() {
        return top_fine_post;
    }

    public void setTop_fine_post(List<CmyInfoHotEntity> top_fine_post) {
        this.top_fine_post = top_fine_post;
    }

    public int getIn_group_order() {
        return in_group_order;
    }

    public int getIn_week_order() {
        return in_week_order;
    }

    public void setIn_week_order(int in_week_order) {
        this.in_week_order = in_week_order;
    }

    public void setIn_group_order(int in_group_order) {
        this.in_group_order = in_group_order;
    }

    public String getGroup_name() {
        return group_name;
    }

    public void setGroup_name(String group_name) {
        this.group_name = group_name;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public SignIn getSignIn() {
        return signIn;
    }

    public void setSignIn(SignIn signIn) {
        this.signIn = signIn;
    }


    public int getApply_id() {
        return apply_id;
    }


    public int getAttend_cnt() {
        return attend_cnt;
    }

    public void setAttend_cnt(int attend_cnt) {
        this.attend_cnt = attend_cnt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<CircleActive> getJoin_activity() {
        return join_activity;
    }

    public void setJoin_activity(List<CircleActive> join_activity) {
        this.join_activity = join_activity;
    }

    private List<CircleActive> join_activity;


    public void setApply_id(int apply_id) {
        this.apply_id = apply_id;
    }

    public boolean isApply_support() {
        return apply_support;
    }

    public void setApply_support(boolean apply_support) {
        this.apply_support = apply_support;
    }



    public int getMusician_id() {
        return musician_id;
    }

    public void setMusician_id(int musician_id) {
        this.musician_id = musician_id;
    }

    @Override
    public String getShareWebpageUrl() {
        // Fills the inherited SHARE_URL_FORMAT with the plate id through String.format. The share
        // content and copy texts both embed this same link, so changing the format changes all
        // three.
        return String.format(SHARE_URL_FORMAT, getId());
    }

    @Override
    public String getShareBitmapUrl() {
        return image;
    }

    @Override
    public String getShareContent() {
        // Returns the same string as getShareCopyContent: an invitation naming the title inside
        // 《》, followed by the share link.
        return String.format("快来《%s》和小伙伴们一起玩耍吧~ %s", getTitle(), getShareWebpageUrl());
    }

    @Override
    public String getShareTitle() {
        return String.format("邀请你关注圈子:%s", getTitle());
    }

    @Override
    public String getShareSubtitleTitle() {
        // TextUtils.isEmpty treats null and an empty name alike, and both fall back to the generic
        // 小伙伴们 wording. Otherwise the member name takes its place; for example, title A and member
        // B give 快来《A》和B一起玩耍吧~.
        if(TextUtils.isEmpty(getMember_name())){
            return String.format("快来《%s》和小伙伴们一起玩耍吧~", getTitle());
        }
        return String.format("快来《%s》和%s一起玩耍吧~", getTitle(), getMember_name());
    }

    @Override
    public String getShareMusicUrl() {
        return "";
    }

    @Override
    public String getShareCopyContent() {
        return String.format("快来《%s》和小伙伴们一起玩耍吧~ %s", getTitle(), getShareWebpageUrl());
    }

    public long getWeek_popularity() {
        return week_popularity;
    }

    public void setWeek_popularity(long week_popularity) {
        this.week_popularity = week_popularity;
    }

    @Override
    public int getShareType() {
        // Both type getters return fixed values that ignore every field of the object.
        return 120;
    }

    @Override
    public int getInShareType() {
        return 4;
    }
}
