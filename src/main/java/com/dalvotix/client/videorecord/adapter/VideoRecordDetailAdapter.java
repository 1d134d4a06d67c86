/*
 * Lays out a video record's comments as one flat list: an optional hot section (a title row plus
 * hot comments), then a newest section (a title row plus new comments). getItemViewType,
 * getItemCount and the offset helpers all derive positions from the same CommentEntity, so rows
 * only line up after the adapter is notified that setCommentEntity changed it. Comment rows bind
 * the user, time, like and send state, cached rich text and nested replies. Most user actions are
 * reported by posting CommentEvent or CommentTarget objects to EventBus, while reply clicks go to
 * the listener given to setReplyListener. Long press needs a login and otherwise shows a reusable
 * login dialog.
 */
package com.dalvotix.client.videorecord.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.adapter.CommentsBaseVH;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.videorecord.entity.CommentEvent;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

public class VideoRecordDetailAdapter extends BasePathAdapter {

    /**
     * Row kinds; newViewHolder switches on these, and any value that matches no case falls to the
     * no-data layout.
     */
    private static final int TYPE_TITLE_HOT = 1;
    private static final int TYPE_TITLE_NEW = 2;
    private static final int TYPE_CONTENT_HOT = 3;
    private static final int TYPE_CONTENT_NEW = 4;
    private static final int TYPE_EMPTY = 5;

    /**
     * Null until set; getItemCount and getItemViewType both treat null like two empty lists.
     */
    private CommentEntity commentEntity = null;
    private CommentAdapter2.CommentClickListener replyListener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public VideoRecordDetailAdapter(PathInfo pathInfo) {
        super(pathInfo);
    }

    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public void setReplyListener(CommentAdapter2.CommentClickListener replyListener) {
        this.replyListener = replyListener;
    }

    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        View view;
        BaseViewHolder viewHolder = null;
        // default is written first but still only catches values that match no case, which here
        // includes TYPE_EMPTY.
        switch (viewType) {
            default:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.djsong_comment_list_no_data_view, parent, false);
                ignoreView(view);
                viewHolder = new VideoRecordDetailAdapter.NoDataViewHolder(view, this);
                break;
            case TYPE_TITLE_HOT:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.adapter_comment_list_title_view, parent, false);
                ignoreView(view);
                // The title text and icon are fixed when the holder is created, so its bindData
                // has nothing to do.
                viewHolder = new VideoRecordDetailAdapter.TitleViewHolder(view, "热门评论", R.drawable.hot_6990, this);
                break;
            case TYPE_TITLE_NEW:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.adapter_comment_list_title_view, parent, false);
                ignoreView(view);
                viewHolder = new VideoRecordDetailAdapter.TitleViewHolder(view, "最新评论", R.drawable.comment_6990, this);
                break;
            case TYPE_CONTENT_HOT:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                ignoreView(view);
                viewHolder = new VideoRecordDetailAdapter.CommentHotViewHolder(view, this);
                break;
            case TYPE_CONTENT_NEW:
                view = LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                ignoreView(view);
                viewHolder = new VideoRecordDetailAdapter.CommentNewViewHolder(view, this);
                break;
        }
        return viewHolder;
    }

    /**
     * Only comment rows need binding; the list index is the adapter position minus the rows before
     * that section. With 2 hot and 3 new comments, rows 1 and 2 map to hot indexes 0 and 1, and
     * rows 4 to 6 map to new indexes 0 to 2 through an offset of 4.
     */
    public void bindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof VideoRecordDetailAdapter.CommentHotViewHolder)
            ((VideoRecordDetailAdapter.CommentHotViewHolder) holder).bindComment(commentEntity.getHotComments().get(position - getHeaderCount()));
        else if (holder instanceof VideoRecordDetailAdapter.CommentNewViewHolder)
            ((VideoRecordDetailAdapter.CommentNewViewHolder) holder).bindComment(this.commentEntity.getCommentses().get(position - getNewCommentsOffset()));
    }

    @Override
    public int getItemViewType(int position) {
        // Without hot comments the list is the new title at 0 followed by new comments; the
        // ternary's condition is always false in this branch, so the title test reduces to
        // position == 0.
        if (commentEntity == null || commentEntity.getHotComments().size() <= 0) {
            if (commentEntity == null || commentEntity.getCommentses().size() <= 0) {
                return TYPE_EMPTY;
            }
            return position == (commentEntity.getHotComments().size() > 0 ? 1 : 0) ? TYPE_TITLE_NEW : TYPE_CONTENT_NEW;
        } else if (position == 0) {
            return TYPE_TITLE_HOT;
        } else {
            if (position < commentEntity.getHotComments().size() + 1) {
                return TYPE_CONTENT_HOT;
            }
            if (position == commentEntity.getHotComments().size() + 1) {
                return TYPE_TITLE_NEW;
            }
            return TYPE_CONTENT_NEW;
        }
    }

    private int getNewCommentsOffset() {
        // Rows before the first new comment: the hot title, the H hot comments and the new title,
        // or only the new title when there are no hot comments.
        if (this.commentEntity.getHotComments().size() > 0) {
            return getHeaderCount() + 1 + this.commentEntity.getHotComments().size();
        }
        return getHeaderCount();
    }

    private int getHeaderCount() {
        // The single title row at the top of whichever section comes first.
        return 1;
    }

    @Override
    public int getItemCount() {
        // Each non-empty list adds its size plus one title row: 2 hot and 3 new give 3 + 4 = 7; 2
        // hot and 0 new give 3, with no new title row.
        int ret = 0;
        if (commentEntity != null && commentEntity.getCommentses().size() > 0) {
            ret += commentEntity.getCommentses().size() + 1;
        }
        if (commentEntity != null && commentEntity.getHotComments().size() > 0) {
            ret += commentEntity.getHotComments().size() + 1;
        }
        // Zero when there is no entity or both lists are empty, so no row is laid out in those
        // cases.
        return commentEntity != null && (commentEntity.getHotComments().size() != 0 || commentEntity.getCommentses().size() != 0) ? ret : 0;
    }

    /**
     * Built on first use and reused by later calls.
     */
    private LogoutDialog dialog;

    public void showLoginDialog(final View view) {
        // When requireLogin returns true for the view's context, the method stops before any
        // dialog.
        if (view != null && LoginPanel.requireLogin(view.getContext())) {
            return;
        }
        if (dialog == null) {
            // The listeners capture the view from this first call, so on later calls the login
            // screen is started from that first view's context.
            dialog = new LogoutDialog(view.getContext()).setCancelText("取消")
                    .setExitText("登录").setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            dialog.cancel();
                        }
                    }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            Intent intent = new Intent(view.getContext(), LoginActivity.class);
                            view.getContext().startActivity(intent);
                            dialog.cancel();
                        }
                    });
        }
        dialog.show();
    }

    private void openVisitorPage(Context v, Comments comments) {
        // The visitor page receives both the numeric user id and the whole serializable user;
        // SourcePathHelper starts it with this adapter passed along.
        Intent intent = new Intent();
        intent.setClass(v, VisitorActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("com.dalvotix.client.userId", comments.getUser().getId());
        bundle.putSerializable("com.dalvotix.client.userInfo", comments.getUser());
        intent.putExtras(bundle);
        SourcePathHelper.startActivityWithPath(intent, this, v);
    }

    /**
     * Binds one top-level comment; hot and new rows share this binding through empty subclasses,
     * which lets bindViewHolder tell them apart by type.
     */
    class CommentViewHolder extends CommentsBaseVH {

        private View userLayout;
        private TextView nameView;
        private TextView ipView;
        private TextView timeView;
        private FrescoDraweeView avatarView;
        private ImageView vipIcon;
        private ReplysView contentView;
        private LinearLayout likeLayout;
        private ImageView likeIcon;
        private ImageView resendIcon;
        private TextView likeCountView;
        private RecyclerView repliesView;

        public CommentViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            userLayout = itemView.findViewById(R.id.commentUserLayout);
            ignoreView(userLayout);
            repliesView = (RecyclerView) itemView.findViewById(R.id.disong_comment_item_recyclerview);
            // Added once per holder in the constructor; adding it in bindComment would stack
            // another 6dp space on a recycled row at each rebind.
            repliesView.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6.0f)));
            repliesView.getBackground();
            vipIcon = (ImageView) itemView.findViewById(R.id.user_v);
            contentView = (ReplysView) itemView.findViewById(R.id.msg);
            timeView = (TextView) itemView.findViewById(R.id.time);
            likeLayout = (LinearLayout) itemView.findViewById(R.id.likeLayout);
            likeIcon = (ImageView) itemView.findViewById(R.id.like_iv);
            resendIcon = (ImageView) itemView.findViewById(R.id.anew);
            likeCountView = (TextView) itemView.findViewById(R.id.like_tv);
            nameView = (TextView) itemView.findViewById(R.id.user_name);
            this.ipView = (TextView) itemView.findViewById(R.id.tv_ip_from);
            avatarView = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
        }

        public void bindComment(final Comments comments) {

            bindMedal(comments.getUser());

            // The comment is stored on these views under one tag key, so the like, click and
            // long-press listeners read the comment from the view they are attached to.
            likeLayout.setTag(R.id.djsong_comment_item, comments);
            contentView.setTag(R.id.djsong_comment_item, comments);
            itemView.setTag(R.id.djsong_comment_item, comments);
            // The avatar URL is requested through ToolUtils.getPhoto at a 150x150 size.
            avatarView.setCustomImgUrl(ToolUtils.getPhoto(comments.getUser().getPhoto(), 150, 150));

            HonorPicLoader.loadHonorPic(comments.getUser().getBigv(), vipIcon);

            nameView.setText(comments.getUser().getName());
            timeView.setText(comments.getCreateTime());
            // The IP line is changed only when this layout has the view and the config allows it;
            // otherwise its visibility stays as the layout or an earlier bind left it.
            if (this.ipView != null && ConfigManager.shouldShowIpRegion()) {
                if (TextUtils.isEmpty(comments.getIpRegion())) {
                    this.ipView.setVisibility(View.GONE);
                } else {
                    this.ipView.setVisibility(View.VISIBLE);
                    this.ipView.setText("IP归属地:" + comments.getIpRegion());
                }
            }
            // 0/2: sent, 1: sending, 3: send failed
            switch (comments.getState()) {
                case 0:
                case 2:
                    likeLayout.setVisibility(View.VISIBLE);
                    resendIcon.setVisibility(View.GONE);
                    break;
                // While sending, the icon shows a loading image and its click listener is removed,
                // so a tap does nothing.
                case 1:
                    likeLayout.setVisibility(View.GONE);
                    resendIcon.setVisibility(View.VISIBLE);
                    resendIcon.setImageResource(R.drawable.massage_icon_loading);
                    resendIcon.setOnClickListener(null);
                    break;
                // A failed send turns the icon into a retry button that posts event type 107 with
                // this comment.
                case 3:
                    likeLayout.setVisibility(View.GONE);
                    resendIcon.setVisibility(View.VISIBLE);
                    resendIcon.setImageResource(R.drawable.massage_icon_error);
                    resendIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CommentEvent event = new CommentEvent();
                            event.setEventType(107);
                            event.setComments(comments);
                            EventBus.getDefault().post(event);
                        }
                    });
                    break;

            }

            // A state outside 0 to 3 changes neither view, so the previous binding's visibility
            // decides whether the like UI below is set up.
            if (likeLayout.getVisibility() == View.VISIBLE) {
                // Liked and not-liked rows differ in icon and count color, both taken from the
                // skin manager so they follow the active skin.
                if (comments.isPraise()) {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_28beb4_icon));
                    likeCountView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                } else {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_a0a0a0_icon));
                    likeCountView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                }
                showLikeCount(comments);
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A like tap is reported to analytics and posted as a CommentTarget of
                        // type 101 carrying the tagged comment.
                        MvAnalytics.reportCommentLike();
                        CommentTarget target = new CommentTarget();
                        target.setType(101);
                        target.setComments((Comments) view.getTag(R.id.djsong_comment_item));
                        EventBus.getDefault().post(target);
                    }
                });
            }

            // The cache key joins content and id, so identical text on two comments is cached
            // under separate keys.
            String key = comments.getContent() + comments.getId();
            CharSequence sequence = ReplysView.findCachedText(key, contentView);
            // Only on a cache miss is the content converted into a spannable sized to the view's
            // span height, then shown and stored; on a hit nothing more happens here.
            if (sequence == null) {
                sequence = ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(), comments.getContent(), contentView.getSpanHeight());
                contentView.setTextSafe(sequence, sequence.toString());
                ReplysView.cacheAndShow(key, sequence, contentView);
            }

            // A null reply list and an empty one both hide the nested list.
            if (comments.getReplys() != null && comments.getReplys().size() > 0) {
                showReplies(comments);
            } else {
                repliesView.setVisibility(View.GONE);
            }

            bindActions(comments);


        }

        private void showReplies(Comments comments) {
            repliesView.setVisibility(View.VISIBLE);
            // A new CommentAdapter2 and layout manager are created on every bind that has replies;
            // reply clicks are forwarded to replyListener when one is set, and the click counts as
            // handled either way.
            CommentAdapter2 commentAdapter2 = new CommentAdapter2();
            commentAdapter2.setData(comments.getReplys(), comments);
            commentAdapter2.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments comments) {
                    if (replyListener != null) {
                        replyListener.onCommentClick(comments);
                    }
                    return true;
                }
            });
            repliesView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            repliesView.setAdapter(commentAdapter2);
        }

        public void showLikeCount(Comments comments) {
            // The formatted count is shown unless it is empty or "0", so a comment with no likes
            // shows the icon with no number.
            String likeCount = ToolUtils.getFormatNumber(comments.getPraiseCount());
            if (!(TextUtils.isEmpty(likeCount) || "0".equals(likeCount))) {
                likeCountView.setText(ToolUtils.getFormatNumber(comments.getPraiseCount()));
            } else {
                likeCountView.setText("");
            }
        }


        private void bindActions(final Comments comment) {
            // An avatar tap opens the visitor page for the comment captured at this bind.
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVisitorPage(v.getContext(), comment);
                }
            });
            // When logged in, a long press posts event type 104 for the tagged comment; otherwise
            // the login dialog opens.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!MyApplication.getInstance().isLogin) {
                        showLoginDialog(v);
                        // The long press is consumed so the click handler does not also fire.
                        return true;
                    }
                    KGLog.d("一级长按事件");
                    CommentEvent event = new CommentEvent();
                    event.setEventType(104);
                    event.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                    EventBus.getDefault().post(event);
                    return true;
                }
            });
            // A plain tap posts event type 102 with the tagged comment, without any login check.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommentEvent event = new CommentEvent();
                    event.setEventType(102);
                    event.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                    EventBus.getDefault().post(event);
                }
            });
        }

    }


    class CommentHotViewHolder extends CommentViewHolder {
        public CommentHotViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }

    class CommentNewViewHolder extends CommentViewHolder {
        public CommentNewViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }

    /**
     * Wraps the shared title holder, which gets its title text and icon once at construction.
     */
    class TitleViewHolder extends BaseViewHolder {

        CommnetTitleViewHolder titleHolder;

        public TitleViewHolder(View itemView, String title, int icon, PathInfo pathInfo) {
            super(itemView, pathInfo);
            titleHolder = new CommnetTitleViewHolder(itemView, title, icon, pathInfo);

        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Row for the no-data layout, with nothing to bind.
     */
    class NoDataViewHolder extends BaseViewHolder {
        public NoDataViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }


    public static void ignoreView(View view){}
}
