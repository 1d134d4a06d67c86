/*
 * Feeds a RecyclerView for an MV detail page. The rows are a header with the uploader and MV info,
 * an optional horizontal row of other MVs, an optional pinned "current" comment with its title,
 * and then hot and latest comment sections or a single no-data row. The setters store data and
 * mostly call notifyDataSetChanged. getItemCount and getItemViewType work out the row layout from
 * which of mvList, comments and commentEntity are present, and bindItemViewHolder maps positions
 * back to list indexes using the same offsets. Taps are not handled here: they become MvState,
 * CommentEvent2 or CommentTarget objects posted on the default EventBus, and description
 * expand/collapse state lives in adapter fields that the header holder reads and writes.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.adapter.CommentsBaseVH;
import com.dalvotix.client.doki.DokiEventReport;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.entity.MVDetailEntity;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.mv.model.MvState;
import com.dalvotix.client.mv.ui.MoreActionPopup;
import com.dalvotix.client.mv.ui.custom_view.MvDescTextView;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MvDetailAdapter extends BasePathAdapter {
    /**
     * Row view types. The values only need to be distinct, because getItemViewType picks a type by
     * position and createItemViewHolder switches on it; their numeric order has no meaning.
     */
    static final int VIEW_ITEM_TYPE_INFO = 0x001;
    static final int VIEW_ITEM_TYPE_OTHER_MV = 0x002;

    private static final int VIEW_ITEM_TYPE_COMMENT_TITLE = 0x004;
    private static final int VIEW_ITEM_TYPE_COMMENT_HOT_TITLE = 0x003;
    private static final int VIEW_ITEM_TYPE_NEW_COMMENT = 0X006;

    private static final int VIEW_ITEM_TYPE_HOT_COMMENT = 0X005;
    private static final int VIEW_ITEM_TYPE_NO_COMMENT = 0X007;

    private static final int VIEW_ITEM_TYPE_NOW_COMMENT_TITLE = 0x008;
    private static final int VIEW_ITEM_TYPE_NOW_COMMENT = 0x009;


    /**
     * Handed to MvInfoAdapter when the other-MV row is created.
     */
    private Activity activity;
    /**
     * While this is null, getItemCount returns 0, so the whole list stays empty until
     * setDetailEntity is called.
     */
    private MVDetailEntity detailEntity;
    /**
     * A single comment shown in the current-comment row pair. When it is non-null, two rows are
     * added after the other-MV row and every later section shifts down by two.
     */
    private Comments comments;
    /**
     * Passed to the other-MV adapter as the selected id in OhterMvViewHolder.refresh.
     */
    private String mvId;
    private List<MVEntity> mvList = new ArrayList<>();
    /**
     * Created lazily by the first showMorePopup call, then reused by every later call.
     */
    private MoreActionPopup morePopup;
    /**
     * Holds the hot and latest comment lists. setCommentEntity does not notify, so the caller must
     * trigger a refresh for the rows to change.
     */
    private CommentEntity commentEntity =null;

    /**
     * Description state shared with MvUserInfoViewHolder. expandedHeight stays 0 until toggleDesc
     * or collapseDesc measures the intro, and bindItemViewHolder uses that 0 as its signal that
     * the header may still be rebound.
     */
    private boolean descExpanded = false;
    private int expandedHeight = 0;
    private int collapsedHeight = 0;

    public MvDetailAdapter(PathInfo pathInfo, Activity activity) {
        super(pathInfo);
        this.activity = activity;
    }

    /**
     * Once the header holder exists, this rebinds it directly instead of notifying, so the other
     * rows are not rebound. Before the first header is created, a full notify builds the list.
     */
    public void setDetailEntity(MVDetailEntity detailEntity) {
        this.detailEntity = detailEntity;
        if (userInfoHolder != null) {
            refreshUserInfo();
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Adding or removing this comment changes the row count by two and shifts every comment row
     * position, hence the full notify.
     */
    public void setComments(Comments comments) {
        this.comments = comments;
        notifyDataSetChanged();
    }

    public Comments getComments() {
        return comments;
    }

    /**
     * Does not notify; the new id only reaches the other-MV row the next time it is bound and
     * refresh runs.
     */
    public void setMvId(String mvId) {
        this.mvId = mvId;
    }

    public void refreshLikeState() {
        if (userInfoHolder != null) {
            userInfoHolder.refreshLikeState();
        }
    }

    public void refreshCollectState() {
        if (userInfoHolder != null) {
            userInfoHolder.refreshCollectState();
        }
    }

    /**
     * Does nothing until the header row has been created; otherwise it shrinks the description
     * only if it is currently expanded.
     */
    public void collapseDesc() {
        if (userInfoHolder != null) {
            userInfoHolder.collapseDesc();
        }
    }

    /**
     * The header holder that createItemViewHolder created most recently. It stays null until the
     * first bind pass creates position 0.
     */
    private MvUserInfoViewHolder userInfoHolder;

    /**
     * Notifies even when the list is null or empty. The first non-empty append inserts the
     * other-MV row at position 1 and shifts every later row by one.
     */
    public void appendMvList(List<MVEntity> list) {
        if(list!=null&&list.size()>0){
            mvList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<MVEntity> getMvList() {
        return mvList;
    }
    /**
     * Stores the list without notifying; callers rely on a later setComments, appendMvList or
     * notify to show it.
     */
    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the header. Position 1 is the other-MV row only when mvList has
        // items; otherwise it falls through to the comment checks below.
        if (position == 0)
            return VIEW_ITEM_TYPE_INFO;
        else if (position == 1) {
            // With an empty mvList this check fails and position 1 can still become the
            // current-comment title or a comment-section row further down.
            if (mvList != null && mvList.size() > 0) {
                return VIEW_ITEM_TYPE_OTHER_MV;
            }
        }
        // The pinned-comment pair sits directly after the fixed rows: positions 2 and 3 when the
        // other-MV row exists, or 1 and 2 without it.
        if (mvList != null && mvList.size() > 0){
            if(comments!=null&&position == 2) {
                return VIEW_ITEM_TYPE_NOW_COMMENT_TITLE;
            }
            if(comments!=null&&position == 3) {
                return VIEW_ITEM_TYPE_NOW_COMMENT;
            }
        }else {
            if(comments!=null&&position == 1) {
                return VIEW_ITEM_TYPE_NOW_COMMENT_TITLE;
            }
            if(comments!=null&&position == 2) {
                return VIEW_ITEM_TYPE_NOW_COMMENT;
            }
        }
        // When hot comments exist, the layout is: hot title, the hot comments, the latest title,
        // then the latest comments. With mvList and comments present and 2 hot comments, that
        // gives 4 hot title, 5–6 hot, 7 latest title, 8 onwards latest.
        if(commentEntity!=null&&commentEntity.getHotComments().size()>0) {
            if(position==getTitlePosition()){
                return VIEW_ITEM_TYPE_COMMENT_HOT_TITLE;
            }else if (position < (commentEntity.getHotComments().size() + getHotCommentStart())) {
                return VIEW_ITEM_TYPE_HOT_COMMENT;
            } else if (position == (commentEntity.getHotComments().size() + getHotCommentStart())) {
                return VIEW_ITEM_TYPE_COMMENT_TITLE;
            } else {
                return VIEW_ITEM_TYPE_NEW_COMMENT;
            }
        }else if(commentEntity!=null&&commentEntity.getCommentses().size()>0){
            if (position == getTitlePosition()) {
                return VIEW_ITEM_TYPE_COMMENT_TITLE;
            } else {
                return VIEW_ITEM_TYPE_NEW_COMMENT;
            }
        }
        // Reached when commentEntity is null or both of its lists are empty. This matches the
        // single extra row that getItemCount adds for that case.
        return VIEW_ITEM_TYPE_NO_COMMENT;
    }

    /**
     * The first row after the fixed rows. It is 1 for the header alone, plus 1 for the other-MV
     * row, plus 2 for the pinned-comment pair: 4, 2, 3 or 1.
     */
    public int getTitlePosition() {
        if (mvList != null && mvList.size() > 0){
            if(comments!=null){
                return 4;
            }
            return 2;
        }else {
            if(comments!=null){
                return 3;
            }
            return 1;
        }
    }
    /**
     * Index base for hot comments: the row after the hot title, so hot index = position −
     * (titlePosition + 1).
     */
    private int getHotCommentOffset() {
        return getTitlePosition() + 1;
    }

    /**
     * With hot comments, the latest comments start after the hot title, the hot rows and the
     * latest title. For title position 4 and 2 hot comments: offset = 1 + 2 + 5 = 8, so position 8
     * binds latest index 0. Without hot comments, the offset is titlePosition + 1.
     */
    private int getNewCommentOffset() {
        return commentEntity.getHotComments().size() > 0 ?
                1 + commentEntity.getHotComments().size() + getHotCommentOffset() : getHotCommentOffset();
    }
    /**
     * Same value as getHotCommentOffset. getItemViewType uses this name for the range check, and
     * binding uses the other one.
     */
    private int getHotCommentStart() {
        return getTitlePosition() + 1;
    }

    @Override
    public int getItemCount() {
        // Counts must agree with getItemViewType. For example, mvList non-empty, comments set, 2
        // hot and 3 latest comments gives 1 + 1 + 2 + (3 + 1) + (2 + 1) = 11 rows, positions 0–10.
        if (detailEntity == null) return 0;
        int count = 1;
        if (mvList != null && mvList.size() > 0) {
            count += 1;
        }
        if(comments!=null){
            count = count+2;
        }
        // Each non-empty comment list adds its own title row.
        if ( commentEntity!=null&& commentEntity.getCommentses().size()>0) {
            count += commentEntity.getCommentses().size() + 1;
        }
        if ( commentEntity!=null&& commentEntity.getHotComments().size()>0) {
            count += commentEntity.getHotComments().size() + 1;
        }
        // A null commentEntity or two empty lists adds exactly one no-data row.
        if (commentEntity == null || (commentEntity.getHotComments().size() == 0
                &&  commentEntity.getCommentses().size() == 0)) {
            count += 1;
        }
        return count;
    }


    /**
     * The three comment view types share one layout and differ only by holder class, and the three
     * title types differ only by their text and icon. Any unknown type falls to the no-data
     * holder.
     */
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case VIEW_ITEM_TYPE_INFO:
                // Keeps a reference so the public refresh and collapse methods can reach the
                // header without a rebind.
                return userInfoHolder = new MvUserInfoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_detail_info, parent, false), this);
            case VIEW_ITEM_TYPE_OTHER_MV:
                return new OhterMvViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mv_detail_ohter_mv, parent, false), this);
            case VIEW_ITEM_TYPE_NOW_COMMENT_TITLE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false), "当前评论", R.drawable.comment_6990, this);
            case VIEW_ITEM_TYPE_NOW_COMMENT:
                return new CommentNOWViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false), this);
            case VIEW_ITEM_TYPE_COMMENT_HOT_TITLE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false), "热门评论", R.drawable.hot_6990, this);
            case VIEW_ITEM_TYPE_COMMENT_TITLE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false), "最新评论", R.drawable.comment_6990, this);
            case VIEW_ITEM_TYPE_HOT_COMMENT:
                return new CommentHotViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false), this);
            case VIEW_ITEM_TYPE_NEW_COMMENT:
                return new CommentNewViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false), this);
            default:
                return new NoDataViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_no_data_view, parent, false), this);
        }
    }

    /**
     * Chooses the data source by holder class. The pinned comment row always shows the comments
     * field; hot and latest rows turn the position into a list index using the offsets above.
     * Title and no-data rows need no binding.
     */
    public void bindItemViewHolder(BaseViewHolder holder, int position) {
        // After the description has been measured once, expandedHeight is non-zero and a
        // notifyDataSetChanged no longer rebinds the header, so its text and measured layout are
        // left as they are. refreshUserInfo still rebinds it explicitly.
        if (holder instanceof MvUserInfoViewHolder && expandedHeight == 0) {
            ((MvUserInfoViewHolder) holder).bindUserInfo();
        } else if (holder instanceof OhterMvViewHolder) {
            ((OhterMvViewHolder) holder).refresh();
        } else if (holder instanceof CommentHotViewHolder) {
            ((CommentHotViewHolder) holder).bindComment(commentEntity.getHotComments().get(position - getHotCommentOffset()));
        }else if (holder instanceof CommentNOWViewHolder) {
            ((CommentNOWViewHolder) holder).bindComment(comments);
        } else if (holder instanceof CommentNewViewHolder) {
            ((CommentNewViewHolder) holder).bindComment(commentEntity.getCommentses().get(position - getNewCommentOffset()));

        }
    }

    /**
     * Safe to call before the header exists; it then does nothing.
     */
    public void refreshUserInfo() {
        if (userInfoHolder != null) {
            userInfoHolder.bindUserInfo();
        }
    }

    /**
     * Header row. It fills uploader and MV info from detailEntity, turns taps into MvState posts,
     * and animates the description between a fixed collapsed height and the measured height of the
     * full intro.
     */
    class MvUserInfoViewHolder extends BaseViewHolder implements View.OnClickListener {
        private TextView mvNameView;
        private FrescoDraweeView headImg;
        private TextView userNameView;
        private TextView playNumView;
        private TextView careButton;
        private TextView playTimeView;
        private MvDescTextView descView;
        private ViewGroup descLayout;
        private ImageView bigVIcon;
        private ImageView hideDescIcon;
        private ImageView parseIcon;
        private TextView parseNumView;
        private ImageView collectIcon;
        private TextView collectNumView;
        private ImageView commentIcon;
        private TextView commentNumView;
        private ImageView shareIcon;
        private TextView shareNumView;
        private LinearLayout dokiRankLayout;
        private TextView dokiRankNumView;
        private ImageView moreIcon;
        /**
         * Width available to the description text, used to measure the full intro offscreen.
         */
        private int descWidth;
        /**
         * The intro measured at descWidth. It is null until bindUserInfo runs, and toggleDesc and
         * collapseDesc read its height.
         */
        private StaticLayout introLayout;

        MvUserInfoViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            mvNameView = (TextView) itemView.findViewById(R.id.mv_name_tv);
            headImg = (FrescoDraweeView) itemView.findViewById(R.id.head_img);
            userNameView = (TextView) itemView.findViewById(R.id.user_name_tv);
            playNumView = (TextView) itemView.findViewById(R.id.play_nums_tv);
            careButton = (TextView) itemView.findViewById(R.id.care_btn);
            playTimeView = (TextView) itemView.findViewById(R.id.play_time_tv);
            descView = (MvDescTextView) itemView.findViewById(R.id.desc_tv);
            descLayout = (ViewGroup) itemView.findViewById(R.id.desc_root_layout);
            bigVIcon = (ImageView) itemView.findViewById(R.id.big_v);
            hideDescIcon = (ImageView) itemView.findViewById(R.id.hide_desc_tv);
            parseIcon = (ImageView) itemView.findViewById(R.id.parse_img);
            parseNumView = (TextView) itemView.findViewById(R.id.parse_num_tv);
            collectIcon = (ImageView) itemView.findViewById(R.id.collect_img);
            collectNumView = (TextView) itemView.findViewById(R.id.collect_num_tv);
            commentIcon = (ImageView) itemView.findViewById(R.id.comment_msg);
            commentNumView = (TextView) itemView.findViewById(R.id.comment_num_tv);
            shareIcon = (ImageView) itemView.findViewById(R.id.share_msg);
            shareNumView = (TextView) itemView.findViewById(R.id.share_num_tv);
            dokiRankLayout = (LinearLayout) itemView.findViewById(R.id.doki_rank_desc_layout);
            dokiRankNumView = (TextView) itemView.findViewById(R.id.doki_rank_num_tv);
            moreIcon = (ImageView) itemView.findViewById(R.id.more_btn);
            // Screen width from ToolUtils.getWidth, minus the left and right margins and a further
            // 30dp. This must match the description view's real width, or the measured expanded
            // height will not fit the text.
            descWidth = ToolUtils.getWidth(itemView.getContext()) - (itemView.getResources().getDimensionPixelOffset(R.dimen.b_size_left_margin)+itemView.getResources().getDimensionPixelOffset(R.dimen.b_size_right_margin)+itemView.getResources().getDimensionPixelOffset(R.dimen.dimen_30dp));
        }

        /**
         * Does nothing while detailEntity is null. User-dependent views are only touched when
         * getUser() is non-null.
         */
        void bindUserInfo() {
            if (detailEntity != null) {
                // 用户信息
                if (detailEntity.getUser() != null) {
                    // The rank badge shows only for a non-null number that is neither "0" nor the
                    // literal text "null". INVISIBLE rather than GONE keeps its space in the
                    // layout.
                    if (!TextUtils.equals("0", detailEntity.getUser().getCheeringNo())
                            && detailEntity.getUser().getCheeringNo() != null
                            && !TextUtils.equals("null", detailEntity.getUser().getCheeringNo())) {
                        dokiRankNumView.setText(String.format("NO.%s", detailEntity.getUser().getCheeringNo()));
                        dokiRankLayout.setVisibility(View.VISIBLE);
                    } else {
                        dokiRankLayout.setVisibility(View.INVISIBLE);
                    }
                    userNameView.setText(detailEntity.getUser().getName());
                    headImg.setImageURI(detailEntity.getUser().getPhoto());
                    HonorPicLoader.loadHonorPic(detailEntity.getUser().getBigv(), bigVIcon);
                    // The follow button shows only when follow is not 1, and it is hidden again
                    // below for the viewer's own MV.
                    if (detailEntity.getUser().getFollow() == 1) {
                        careButton.setVisibility(View.INVISIBLE);
                    } else {
                        careButton.setText("+关注");
                        careButton.setVisibility(View.VISIBLE);
                        careButton.setOnClickListener(this);
                    }
                    // Own MV means logged in and the uploader id equals UserApi.getUserId().
                    boolean mine = MyApplication.getInstance().isLogin && UserApi.getUserId() == detailEntity.getUser().getId();
                    if (mine) {
                        careButton.setVisibility(View.INVISIBLE);
                    }
                    userNameView.setOnClickListener(this);
                    headImg.setOnClickListener(this);
                }
                // Unlike the follow check, this compares ids without checking the login flag.
                if (detailEntity.getUser() != null && detailEntity.getUser().getId() == UserApi.getUserId()) {
                    moreIcon.setVisibility(View.GONE);
                } else {
                    moreIcon.setVisibility(View.VISIBLE);
                }
                mvNameView.setText(detailEntity.getTitle());
                // Measures the trimmed intro with the description view's own paint and line
                // spacing, so its height is what the text needs when fully expanded.
                introLayout = new StaticLayout(detailEntity.getIntro().trim(), descView.getPaint(), descWidth, Layout.Alignment.ALIGN_NORMAL, descView.getLineSpacingMultiplier(), descView.getLineSpacingExtra(), true);
                descView.setText(detailEntity.getIntro().trim());

                try {
                    // A numeric play count is formatted through ToolUtils.getFormatNumber. If
                    // parsing fails, the raw string is shown instead.
                    playNumView.setText(String.format("播放：%s次", ToolUtils.getFormatNumber(Long.parseLong(detailEntity.getPlay()))));
                } catch (Exception e) {
                    e.printStackTrace();
                    playNumView.setText(String.format("播放：%s次", detailEntity.getPlay()));
                }
                commentNumView.setText(orDefault(detailEntity.getComment(), "评论"));
                try {
                    // create_time is read as seconds and multiplied by 1000 to give milliseconds
                    // for the yyyy-MM-dd format. If it is not numeric, the raw value is shown.
                    String date = DateUtil.getFormatedTime("yyyy-MM-dd", Long.parseLong(detailEntity.getCreate_time()) * 1000);
                    playTimeView.setText(String.format("发布： %s", date));
                } catch (Exception e) {
                    e.printStackTrace();
                    playTimeView.setText(String.format("发布： %s", detailEntity.getCreate_time()));
                }
                // Icons are drawn through SkinManager so they follow the current skin; the red or
                // grey variant follows the 1/0 flags.
                collectIcon.setImageDrawable(SkinManager.getInstance().getDrawable((detailEntity.getIsCollect() == 1) ? R.drawable.like_fb7272_icon : R.drawable.like_a0a0a0_icon));
                collectNumView.setText(orDefault(detailEntity.getCollect(), "收藏"));
                parseIcon.setImageDrawable(SkinManager.getInstance().getDrawable((detailEntity.getIsLike() == 1) ? R.drawable.good_fb7272_icon : R.drawable.good_a0a0a0_icon));
                // With isLike 1 and a like count of "0" or empty, pickCount shows "1" instead of
                // the default label.
                parseNumView.setText(pickCount(detailEntity.getIsLike() == 1, detailEntity.getLike(), "赞"));
                shareNumView.setText(orDefault(detailEntity.getShare(), "分享"));
                parseIcon.setOnClickListener(this);
                parseNumView.setOnClickListener(this);
                collectIcon.setOnClickListener(this);
                collectNumView.setOnClickListener(this);
                commentIcon.setOnClickListener(this);
                commentNumView.setOnClickListener(this);
                shareIcon.setOnClickListener(this);
                shareNumView.setOnClickListener(this);
                hideDescIcon.setOnClickListener(this);
                dokiRankLayout.setOnClickListener(this);
                moreIcon.setOnClickListener(this);
            }
        }

        /**
         * Normalises a numeric string by parsing it as a long, so "007" becomes "7". Anything
         * unparsable, for example "1.2w", is returned unchanged after printing the stack trace.
         */
        private String toPlainNumber(String likeStr) {
            String likeStrTemp = likeStr;
            try {
                long likeNum = Long.parseLong(likeStr);
                likeStrTemp = String.valueOf(likeNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return likeStrTemp;
        }

        /**
         * Returns the count unless it is empty or "0". In that case it returns "1" when selected,
         * and defaultStr otherwise.
         */
        private String pickCount(boolean selected, String count, String defaultStr) {
            String countStr = defaultStr;
            if (!TextUtils.isEmpty(count) && !TextUtils.equals(count, "0")) {
                countStr = count;
            } else if(selected){
                countStr="1";
            }
            return countStr;
        }

        /**
         * Like pickCount without the selected case: an empty value or "0" shows the label instead
         * of a number.
         */
        private String orDefault(String count, String defaultStr) {
            String countStr = defaultStr;
            if (!TextUtils.isEmpty(count) && !TextUtils.equals(count, "0")) {
                countStr = count;
            }
            return countStr;
        }

        @Override
        public void onClick(View v) {
            // Follow, like, collect, share and comment taps only post MvState positions 3, 4, 5,
            // 15 and 7 for a listener elsewhere to act on. Expand/collapse and the more popup are
            // handled here.
            switch (v.getId()) {
                case R.id.head_img:
                    ActivityUtils.toVisitorActivity(v.getContext(), detailEntity.getUser().getId(), detailEntity.getUser(), this);
                    break;
                case R.id.care_btn:
                    postAction(3);
                    break;
                case R.id.parse_img:
                case R.id.parse_num_tv:
                    postAction(4);
                    break;
                case R.id.collect_img:
                case R.id.collect_num_tv:
                    postAction(5);
                    break;
                case R.id.share_msg:
                case R.id.share_num_tv:
                    postAction(15);
                    break;
                case R.id.comment_msg:
                case R.id.comment_num_tv:
                    postAction(7);
                    break;
                case R.id.hide_desc_tv:
                    toggleDesc();
                    break;
                case R.id.more_btn:
                    showMorePopup(v);
                    break;
                case R.id.doki_rank_desc_layout:
                    DokiEventReport.reportMvPlaySupport();
                    ActivityUtils.toCheeringMuiscian(this, 1);
                    break;
                default:
                    break;
            }
        }

        /**
         * The popup is kept in the adapter field, so it is created once and reused across binds
         * and holders. Its report callback posts MvState position 17.
         */
        private void showMorePopup(View v) {
            if (morePopup == null) {
                morePopup = new MoreActionPopup(getContext());
                morePopup.update();
                morePopup.setOnReportListener(new MoreActionPopup.OnReportListener() {
                    @Override
                    public void onReport() {
                        postAction(17);
                    }
                });
            }

            morePopup.showAsDropDown(v);
        }

        /**
         * Posts a fresh MvState whose position field carries the action code.
         */
        private void postAction(int state) {
            MvState mvState = new MvState();
            mvState.setPosition(state);
            EventBus.getDefault().post(mvState);
        }

        /**
         * Draws the opposite of getIsLike(): with isLike 1 it shows the grey icon, and pickCount's
         * selected flag is isLike != 1. The count string is normalised first.
         */
        private void refreshLikeState() {
            parseIcon.setImageResource(detailEntity.getIsLike() == 1 ? R.drawable.good_a0a0a0_icon : R.drawable.good_fb7272_icon);
            parseNumView.setText(pickCount(detailEntity.getIsLike() != 1, toPlainNumber(detailEntity.getLike()), "赞"));
        }

        /**
         * Also draws the opposite of getIsCollect(). Unlike likes, a zero count falls back to the
         * label and never to "1".
         */
        private void refreshCollectState() {
            collectIcon.setImageResource(detailEntity.getIsCollect() == 1 ? R.drawable.like_a0a0a0_icon : R.drawable.like_fb7272_icon);
            collectNumView.setText(orDefault(toPlainNumber(detailEntity.getCollect()), "收藏"));
        }

        /**
         * Shared by the arrow rotation and the height animation so they finish together.
         */
        private int animDuration = 350;

        /**
         * Re-measures both heights before animating, because bindUserInfo may have replaced
         * introLayout since the last toggle.
         */
        public void collapseDesc() {
            if (descExpanded) {
                collapsedHeight = ToolUtils.dip2px(descView.getContext(), 18);
                expandedHeight = introLayout.getHeight();

                descExpanded = false;
                ObjectAnimator anim = ObjectAnimator.ofFloat(hideDescIcon, "rotation", 0);
                anim.setDuration(animDuration);
                anim.start();
                animateDescHeight();
            }
        }

        /**
         * Collapsed height is fixed at 18dp and expanded height is the measured intro. At density
         * 3 with a 120px intro, expanding animates 54px → 120px over 350ms.
         */
        private void toggleDesc() {
            MvAnalytics.reportMore();
            collapsedHeight = ToolUtils.dip2px(descView.getContext(), 18);
            expandedHeight = introLayout.getHeight();
            if (descExpanded) {
                descExpanded = false;
                ObjectAnimator anim = ObjectAnimator.ofFloat(hideDescIcon, "rotation", 0);
                anim.setDuration(animDuration);
                anim.start();
                animateDescHeight();
            } else {
                // Multi-line mode is switched on before growing, so the text can wrap while the
                // view gets taller.
                descView.setSingleLine(false);
                descExpanded = true;
                ObjectAnimator anim = ObjectAnimator.ofFloat(hideDescIcon, "rotation", -180);
                anim.setDuration(animDuration);
                anim.start();
                animateDescHeight();

            }
        }

        /**
         * Animates the description's layout height frame by frame in the direction given by
         * descExpanded. On collapse, single-line mode returns only when the animation ends, so the
         * text is not cut to one line while the view is still tall.
         */
        private void animateDescHeight() {
            ValueAnimator heightAnim;
            if (descExpanded) {
                heightAnim = ValueAnimator.ofInt(collapsedHeight, expandedHeight);
            } else {
                heightAnim = ValueAnimator.ofInt(expandedHeight, collapsedHeight);
                heightAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs only at the natural end of the shrink, because the cancel callback
                        // is empty.
                        descView.setSingleLine(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
            // Each frame writes the animated value straight into the layout params. requestLayout
            // is needed because changing the params alone does not re-measure the view.
            heightAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    int h = (Integer) animator.getAnimatedValue();
                    descView.getLayoutParams().height = h;
                    descView.requestLayout();
                }
            });
            heightAnim.setDuration(animDuration);
            heightAnim.start();
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Row with a horizontal list of other MVs. It is created once per holder and shown only when
     * mvList has items.
     */
    class OhterMvViewHolder extends BaseViewHolder {
        private ImageView moreView;
        private RecyclerView mvListView;
        private MvInfoAdapter mvAdapter;


        OhterMvViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            moreView = (ImageView) itemView.findViewById(R.id.other_mv_tv);
            mvListView = (RecyclerView) itemView.findViewById(R.id.other_mv_list);
            // The more arrow is decided only when the holder is created: it shows for more than 5
            // MVs. Its debounced click posts MvState position 1.
            if (mvList.size() > 5) {
                moreView.setVisibility(View.VISIBLE);
                moreView.setOnClickListener(new DebouncedClickListener(1000) {
                    @Override
                    public void onDebouncedClick(View v) {
                        MvState mvState = new MvState();
                        mvState.setPosition(1);
                        EventBus.getDefault().post(mvState);
                    }
                });
            } else {
                moreView.setVisibility(View.INVISIBLE);
            }
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mvListView.setLayoutManager(layoutManager);
            // The adapter is built once with the mvList field; refresh only updates the selection
            // and notifies.
            mvAdapter = new MvInfoAdapter(mvList, activity);
            mvListView.setAdapter(mvAdapter);
            mvListView.setFocusable(false);
            mvListView.setFocusableInTouchMode(false);
        }

        /**
         * Called on every bind so the highlighted MV follows the current mvId.
         */
        void refresh() {
            mvAdapter.setSelectedId(mvId);
            mvAdapter.notifyDataSetChanged();
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Shared comment row used for the pinned, hot and latest comments. It fills author, time,
     * text, like state and replies, and turns taps into EventBus posts.
     */
    class CommentViewHolder extends CommentsBaseVH {

        RecyclerView replyRecycler;
        private ImageView vipIcon;
        ReplysView replysView;
        TextView timeView;
        LinearLayout likeLayout;
        ImageView likeIcon;
        ImageView retryIcon;
        TextView likeCountView;
        TextView userNameView;
        TextView ipFromView;
        FrescoDraweeView userIconView;

        public CommentViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            replyRecycler = (RecyclerView) view.findViewById(R.id.disong_comment_item_recyclerview);
            vipIcon = (ImageView) view.findViewById(R.id.user_v);
            replysView = (ReplysView) view.findViewById(R.id.msg);
            timeView = (TextView) view.findViewById(R.id.time);
            likeLayout = (LinearLayout) view.findViewById(R.id.likeLayout);
            likeIcon = (ImageView) view.findViewById(R.id.like_iv);
            retryIcon = (ImageView) view.findViewById(R.id.anew);
            likeCountView = (TextView) view.findViewById(R.id.like_tv);
            userNameView = (TextView) view.findViewById(R.id.user_name);
            ipFromView = (TextView) view.findViewById(R.id.tv_ip_from);
            userIconView = (FrescoDraweeView) view.findViewById(R.id.user_icon);
        }

        /**
         * Expects a comment with a non-null user, since the user's photo, badge and name are read
         * without checks.
         */
        public void bindComment(final Comments comments) {
            bindMedal(comments.getUser());
            // The comment is stored as a tag on the like area, text view and row. The like, click
            // and long-press listeners read it back from the view at tap time.
            likeLayout.setTag(R.id.djsong_comment_item, comments);
            replysView.setTag(R.id.djsong_comment_item, comments);
            itemView.setTag(R.id.djsong_comment_item, comments);
            userIconView.setCustomImgUrl(ToolUtils.getPhoto(comments.getUser().getPhoto(), 150, 150));
            HonorPicLoader.loadHonorPic(comments.getUser().getBigv(), vipIcon);
            userNameView.setText(comments.getUser().getName());
            timeView.setText(comments.getCreateTime());
            // IP region is only touched when the view exists in this layout and ConfigManager
            // allows it. Otherwise its visibility stays as the layout or a previous bind left it.
            if (ipFromView != null && ConfigManager.shouldShowIpRegion()) {
                if (TextUtils.isEmpty(comments.getIpRegion())) {
                    ipFromView.setVisibility(View.GONE);
                } else {
                    ipFromView.setVisibility(View.VISIBLE);
                    ipFromView.setText("IP归属地:" + comments.getIpRegion());
                }
            }
            // States 0 and 2 show the like area, state 1 shows a loading icon with no click, and
            // state 3 shows an error icon whose tap posts event 107 with this comment. Any other
            // value leaves visibility from the holder's previous bind.
            int state = comments.getState();
            switch (state) {
                case 0:
                    likeLayout.setVisibility(View.VISIBLE);
                    retryIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    likeLayout.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.VISIBLE);
                    retryIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.massage_icon_loading));
                    retryIcon.setOnClickListener(null);
                    break;
                case 2:
                    likeLayout.setVisibility(View.VISIBLE);
                    retryIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    likeLayout.setVisibility(View.GONE);
                    retryIcon.setVisibility(View.VISIBLE);
                    retryIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.massage_icon_error));
                    // Any other state clears or hides this listener; only state 3 sets it,
                    // capturing the bound comment.
                    retryIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentEvent2 commentEvent2 = new CommentEvent2();
                            commentEvent2.setEventType(107);
                            commentEvent2.setComments(comments);
                            EventBus.getDefault().post(commentEvent2);
                        }
                    });
                    break;
            }
            // Like styling and the like click are set only when the like area is visible.
            // Otherwise they keep whatever a recycled bind left.
            if (likeLayout.getVisibility() == View.VISIBLE) {
                if (comments.isPraise()) {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_28beb4_icon));
                    likeCountView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_a0a0a0_icon));
                    likeCountView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                }
                // A count of zero or less shows an empty string instead of "0".
                if (comments.getPraiseCount() <= 0) {
                    likeCountView.setText("");
                } else {
                    likeCountView.setText(String.valueOf(comments.getPraiseCount()));
                }
                // Posts a CommentTarget of type 101 carrying the tagged comment.
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MvAnalytics.reportCommentLike();
                        CommentTarget event = new CommentTarget();
                        event.setType(101);
                        event.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                        EventBus.getDefault().post(event);
                    }
                });
            }

            // Cache key is content followed by id, for example "hi" and 12 give "hi12". The
            // spannable conversion runs only on a cache miss, and its result is then stored under
            // that key.
            String key = comments.getContent() + comments.getId();
            CharSequence cachedText = ReplysView.findCachedText(key, replysView);
            if (cachedText == null) {
                CharSequence comment = ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(), comments.getContent(), replysView.getSpanHeight());
                replysView.setTextSafe(comment, comment.toString());
                ReplysView.cacheAndShow(key, comment, replysView);
            }


            // Replies get their own nested list; without replies that list is hidden so a recycled
            // row does not show stale replies.
            if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                bindReplies(comments);
            } else {
                replyRecycler.setVisibility(View.GONE);
            }
            bindActions(comments);
        }

        /**
         * Builds a new CommentAdapter2 and layout manager on every bind, so a reused row never
         * keeps replies from an earlier comment.
         */
        private void bindReplies(Comments comments) {
            replyRecycler.setVisibility(View.VISIBLE);
            CommentAdapter2 adapter = new CommentAdapter2();
            adapter.setData(comments.getReplys(), comments);
            adapter.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments comments) {
                    // Opens the reply screen with the MV id, the "dynamicSongList" label, the
                    // uploader id (or -1 without a user), type 2 and the tapped reply. It consumes
                    // the click even when detailEntity is null.
                    if (detailEntity != null) {
                        ActivityUtils.toCommentReplyActivity(getContext(), detailEntity.getId(), "dynamicSongList", detailEntity.getUser() != null ? detailEntity.getUser().getId() : -1, 2, comments);
                    }
                    return true;
                }
            });
            replyRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            replyRecycler.setAdapter(adapter);
        }

        /**
         * Avatar taps open the author's visitor page; long press and tap post CommentEvent2 types
         * 104 and 102 with the tagged comment.
         */
        private void bindActions(final Comments comments) {
            userIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitorPage(v.getContext(), comments, CommentViewHolder.this);
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // When logged out, the long press shows the login prompt; when logged in, it
                    // posts event 104. Either way it is consumed, so the click does not also fire.
                    if (!MyApplication.getInstance().isLogin) {
                        showLoginPrompt(v);
                        return true;
                    } else {
                        KGLog.d("一级长按事件");
                        CommentEvent2 commentEvent2 = new CommentEvent2();
                        commentEvent2.setEventType(104);
                        commentEvent2.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                        EventBus.getDefault().post(commentEvent2);
                        return true;
                    }
                }
            });

            // Plain tap posts event 102 whether or not the user is logged in.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentEvent2 commentEvent2 = new CommentEvent2();
                    commentEvent2.setEventType(102);
                    commentEvent2.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                    EventBus.getDefault().post(commentEvent2);
                }
            });
        }

    }

    /**
     * The three comment subclasses add nothing. They exist so bindItemViewHolder can tell by class
     * whether to bind the pinned comment, a hot one or a latest one.
     */
    class CommentNOWViewHolder extends CommentViewHolder {
        public CommentNOWViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }
    }

    class CommentHotViewHolder extends CommentViewHolder {
        public CommentHotViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }
    }


    class CommentNewViewHolder extends CommentViewHolder {
        public CommentNewViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }
    }

    /**
     * Placeholder row shown when there are no hot or latest comments; its layout is static.
     */
    class NoDataViewHolder extends BaseViewHolder {
        public NoDataViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Section header whose text and icon are fixed when it is created, because each title type
     * always gets the same pair.
     */
    class TitleViewHolder extends BaseViewHolder {
        public TitleViewHolder(View view, String title, int resId, PathInfo pathInfo) {
            super(view, pathInfo);
            TextView titleView = (TextView) view.findViewById(R.id.djsong_title_tv);
            titleView.setText(title);
            ImageView iconView = (ImageView) view.findViewById(R.id.djsong_title_iv);
            iconView.setImageResource(resId);
            // Sets the icon margins to 19dp top and 3dp bottom on its params right after
            // inflation, before the row is laid out.
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) iconView.getLayoutParams();
            mlp.topMargin = DisplayUtil.dip2px(getContext(), 19);
            mlp.bottomMargin = DisplayUtil.dip2px(getContext(), 3);
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * If LoginPanel.requireLogin returns true, that path handles the prompt and nothing else
     * happens here. Otherwise a confirm dialog offers a jump to LoginActivity.
     */
    public void showLoginPrompt(View view) {
        if (view != null && LoginPanel.requireLogin(view.getContext())) {
            return;
        }
        // The dialog is built once. Its listeners capture the view from this first call, so later
        // prompts start LoginActivity from that first view's context.
        if (popupDialog == null) {
            popupDialog = new LogoutDialog(view.getContext())
                    .setCancelText("取消")
                    .setExitText("登录")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            popupDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent i = new Intent(view.getContext(), LoginActivity.class);
                            view.getContext().startActivity(i);
                            popupDialog.cancel();
                        }
                    });
        }
        popupDialog.show();
    }

    /**
     * Lazily created by showLoginPrompt and kept for reuse.
     */
    private LogoutDialog popupDialog;

    /**
     * Opens the comment author's visitor page, passing the calling holder as the path info.
     */
    private void openVisitorPage(Context context, Comments comments, PathInfo pathInfo) {
        ActivityUtils.toVisitorActivity(context, comments.getUser().getId(), comments.getUser(), pathInfo);
    }
}
