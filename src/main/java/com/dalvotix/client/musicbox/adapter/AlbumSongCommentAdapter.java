/*
 * Feeds a RecyclerView with an album's comment page. The rows are a header card for the song list,
 * an optional block for the comment just posted, a hot-comments block and a latest-comments block,
 * each block with its own title row, or a single empty-state row when both lists are empty.
 * getItemCount and getItemViewType work out the row layout from commentEntry and currentComments.
 * createHolder maps each integer view type to a layout and holder, and bindData maps an adapter
 * position back to an index in the right list. Comment rows post CommentEvent2 or CommentTarget on
 * the default EventBus for taps, long presses, likes and retries, with the comment read back from
 * a view tag; only setCurrentComments refreshes the list.
 */
package com.dalvotix.client.musicbox.adapter;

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
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.musicbox.AlbumEvents;
import com.dalvotix.client.musicbox.event.CommentEvent2;
import com.dalvotix.client.musicbox.event.CommentTarget;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ConfigManager;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.FrescoDraweeView;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ReplysView;
import com.ypy.eventbus.EventBus;

public class AlbumSongCommentAdapter extends BasePathAdapter {

    /**
     * Read by the header row, both when it is bound and later when it is tapped.
     */
    private DJSongList songList;
    private int albumType;
    private PublishComments publishComments = new PublishComments();
    /**
     * When non-null, this comment gets its own title and row right after the header, which shifts
     * every later row down by two.
     */
    private Comments currentComments;
    /**
     * Holds the hot and latest lists; while it is null the adapter reports zero rows, so the
     * view-type and binding code that dereference it is never reached.
     */
    private CommentEntity commentEntry = null;

    /**
     * Decides what a tap on a reply row returns; when it is unset, the listener built in
     * bindReplys returns true.
     */
    private CommentAdapter2.CommentClickListener replyFilter;

    /**
     * albumType is only passed on when the header is tapped, to open the album detail screen.
     */
    public AlbumSongCommentAdapter(int albumType, PathInfo pathInfo) {
        super(pathInfo);
        this.albumType = albumType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindData((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Does not call notifyDataSetChanged, so the new lists show only after something else
     * refreshes the adapter, such as setCurrentComments.
     */
    public void setCommentEntry(CommentEntity commentEntry) {
        this.commentEntry = commentEntry;
    }

    public void setPublishComments(PublishComments publishComments) {
        this.publishComments = publishComments;
    }

    /**
     * Setting null removes the two current-comment rows; the immediate refresh keeps getItemCount
     * and the view types in step with the new row layout.
     */
    public void setCurrentComments(Comments currentComments) {
        this.currentComments = currentComments;
        notifyDataSetChanged();
    }

    public void setSongList(DJSongList songList) {
        this.songList = songList;
    }

    public void setReplyFilter(CommentAdapter2.CommentClickListener replyFilter) {
        this.replyFilter = replyFilter;
    }

    /**
     * Every holder gets this adapter as its PathInfo. Type 106 (the empty-state row) and any
     * unknown type fall to NoDataViewHolder. Hot and latest titles share one layout and differ
     * only in the drawable; the current-comment title reuses the latest-comment drawable.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 101: //顶部信息
                View topView = LayoutInflater.from(parent.getContext()).inflate(R.layout.albumsong_comment_list_top_view, parent, false);
                return new TopViewHolder(topView, this);

            case 102: //热门评论标题
                View hotTitleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return  new TitleViewHolder(hotTitleView, "", R.drawable.hot_6990, this);

            case 104: //热门评论
                View hotView = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentHotViewHolder(hotView, this);

            case 103: //最新评论标题
                View titleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return  new TitleViewHolder(titleView, "", R.drawable.comment_6990, this);

            case 105: //最新评论
                View commentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentNewViewHolder(commentView, this);

            case 107: //当前评论标题
                View publishTitleView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return  new TitleViewHolder(publishTitleView, "", R.drawable.comment_6990, this);

            case 108: //当前评论
                View publishView = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentCurrentViewHolder(publishView, this);

            default:
                View noDataView = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_no_data_view, parent, false);
                return new NoDataViewHolder(noDataView, this);
        }
    }

    /**
     * The holder's class decides which list is indexed, so the arithmetic here must match
     * getItemViewType. Hot rows follow the header and the hot title, so their index is position -
     * 2 - publishOffset. Example with no current comment, 2 hot and 3 latest: hot rows 2 and 3 map
     * to 0 and 1. Title and empty rows bind nothing.
     */
    public void bindData(BaseViewHolder holder, int position) {
        int publishOffset=0;
        // The current comment takes positions 1 and 2 (its title and itself), pushing every list
        // row down by two.
        if (currentComments != null) publishOffset = 2;
        int top = 0; //顶部信息
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).bindSongList(songList);
        } else if (holder instanceof CommentHotViewHolder) {
            ((CommentHotViewHolder) holder).bindComment(commentEntry.getHotComments().get(position - 2 -publishOffset));
        } else if (holder instanceof CommentNewViewHolder) {
            if(commentEntry.getHotComments().size()>0){
                // With hot comments, the header, hot title, hot rows and latest title come first.
                // With 2 hot and no current comment, position 5 gives 5 - 2 - 2 - 0 - 0 - 1 = 0.
                int itemPos = position - 2 - commentEntry.getHotComments().size() - top - publishOffset - 1 ;   //计算实际显示的数量，是从1开始的
                ((CommentNewViewHolder) holder).bindComment(commentEntry.getCommentses().get(itemPos));
            }else{
                // Without hot comments only the header and the latest title precede the rows. With
                // a current comment, position 4 gives 4 - 0 - 2 - 2 = 0.
                int itemPos = position - top - 2 - publishOffset;   //计算实际显示的数量，是从1开始的
                ((CommentNewViewHolder) holder).bindComment(commentEntry.getCommentses().get(itemPos));
            }

        }else if (holder instanceof CommentCurrentViewHolder) {
            ((CommentCurrentViewHolder) holder).bindComment(currentComments);
        }
    }

    /**
     * Rows run as: header at 0, then the current title and comment at 1 and 2 if set, then the hot
     * title and rows if any, then the latest title and rows. type and offset stay zero, so they
     * change no comparison.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (position == 0) {
            return 101;
        }
        int offset = 0;
        int publishOffset=0;
        if (currentComments != null) {
            publishOffset = 2;
            if (position == 1) {
                return 107;
            }else if (position == 2){
                return 108;
            }
        }
        // Example with a current comment and 2 hot comments: the hot title is at 3 and the hot
        // rows are at 4 and 5 (below 2 + 2 + 2 = 6). The latest title is at 6 and every later
        // position is a latest row.
        if (commentEntry.getHotComments().size() > 0){
            int hotPos = 1 + type ;   //占位
            if (position == hotPos + offset + publishOffset) {
                return 102;
            } else if (position < 2 + commentEntry.getHotComments().size() + type + offset +publishOffset) {
                return 104;
            } else if (position == 2 + commentEntry.getHotComments().size() + type + offset + publishOffset) {
                // If the latest list is empty, getItemCount ends before this position, so no
                // latest title appears after the hot rows.
                return 103;
            } else {
                return 105;
            }
        }else{
            if (commentEntry.getCommentses().size() > 0){
                int newPos = 1 + type;   //占位
                if (position == newPos + offset +publishOffset) {
                    return 103;
                } else {
                    return 105;
                }
            }else{
                // Reached only when both lists are empty. getItemCount covers this case with one
                // extra row after the header, or after the current-comment block when it is
                // present.
                return 106; //无数据
            }
        }
    }

    /**
     * Must mirror getItemViewType: 1 for the header, 2 more for a current comment, and each
     * non-empty list counts its size plus a title. Example: no current comment, 2 hot and 3 latest
     * gives 1 + 4 + 3 = 8.
     */
    @Override
    public int getItemCount() {
        if(commentEntry == null) return 0;
        int count = 1; //首位增加一个占位viewtype
        if (currentComments != null) {
            count=3;
        }
        if (commentEntry.getCommentses().size() > 0) {
            count = count + commentEntry.getCommentses().size() + 1;  //+1表示标题
        }
        if (commentEntry.getHotComments().size() > 0) {
            count = count + commentEntry.getHotComments().size() + 1;  //+1表示标题
        }
        // When both lists are empty the extra row is the empty-state view.
        if(commentEntry == null || ((commentEntry.getHotComments().size() == 0) && (commentEntry.getCommentses().size() == 0))){
            return count + 1;
        }
        return count;

    }


    /**
     * Shows the song list's creator name, title and photo; a null list leaves the views as they
     * were.
     */
    class TopViewHolder extends BaseViewHolder {

        TextView sourceText;
        TextView albumNameText;
        FrescoDraweeView albumHeadImg;

        public TopViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            sourceText = itemView.findViewById(R.id.source_tv);
            albumNameText = itemView.findViewById(R.id.djsong_name_tv);
            albumHeadImg = itemView.findViewById(R.id.djsong_head_img);

        }

        public void bindSongList(DJSongList data){
            if(data == null) return;

            // The click reads the adapter's songList field at tap time, not the data argument
            // bound here.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toAlbumDetailActivity(v.getContext(), songList.getId(), albumType);
                }
            });

            sourceText.setText(data.getCreator().getName());
            albumNameText.setText(data.getName());
            albumHeadImg.setImageURI(data.getPhotoUrl());
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Shared layout and binding for every kind of comment row; the subclasses add nothing and
     * exist only so bindData can tell which list to index.
     */
    class CommentViewHolder extends CommentsBaseVH {

        TextView timeText;
        LinearLayout likeLayout;
        ImageView likeIcon;
        ImageView anewIcon;
        TextView likeCountText;
        TextView userNameText;
        TextView ipFromText;
        FrescoDraweeView userIcon;
        RecyclerView replyRecyclerView;   //回复列表
        ReplysView replysView;
        private ImageView userVipIcon;

        public CommentViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            replyRecyclerView = itemView.findViewById(R.id.disong_comment_item_recyclerview);
            // The decoration is added once per holder here, not on each bind, so the 6 dp bottom
            // space between replies does not stack up when the holder is reused.
            replyRecyclerView.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(this.getContext(), 6F)));
            userVipIcon = itemView.findViewById(R.id.user_v);
            replysView = itemView.findViewById(R.id.msg);
            timeText = itemView.findViewById(R.id.time);
            likeLayout = itemView.findViewById(R.id.likeLayout);
            likeIcon = itemView.findViewById(R.id.like_iv);
            anewIcon = itemView.findViewById(R.id.anew);
            likeCountText = itemView.findViewById(R.id.like_tv);
            userNameText = itemView.findViewById(R.id.user_name);
            ipFromText = itemView.findViewById(R.id.tv_ip_from);
            userIcon = itemView.findViewById(R.id.user_icon);
        }


        public void bindComment(Comments comment) {
            bindMedal(comment.getUser());  //绑定徽章

            // The comment is stored as a tag on the three views whose listeners read it back, so a
            // listener always sees the comment from the latest bind.
            likeLayout.setTag(R.id.djsong_comment_item,comment);
            replysView.setTag(R.id.djsong_comment_item,comment);
            itemView.setTag(R.id.djsong_comment_item, comment);
            userIcon.setCustomImgUrl(ToolUtils.getPhoto(comment.getUser().getPhoto(), 150, 150));
            HonorPicLoader.loadHonorPic(comment.getUser().getBigv(), userVipIcon);
            userNameText.setText(comment.getUser().getName());
            timeText.setText(comment.getCreateTime());
            // When the text view is absent or region display is off, its visibility stays as the
            // recycled view had it.
            if (ipFromText != null && ConfigManager.shouldShowIpRegion()) {
                if(TextUtils.isEmpty(comment.getIpRegion())){
                    ipFromText.setVisibility(View.GONE);
                }else {
                    ipFromText.setVisibility(View.VISIBLE);
                    ipFromText.setText("" + comment.getIpRegion());
                }
            }
            // States 0 and 2 show the like bar. State 1 shows a loading icon with its click
            // cleared. State 3 shows an error icon whose tap posts event type 107 for this
            // comment. Any other state keeps the visibility from the previous bind.
            int state = comment.getState();
            switch (state) {
                case 0:
                    likeLayout.setVisibility(View.VISIBLE);
                    anewIcon.setVisibility(View.GONE);
                    break;
                case 1:
                    likeLayout.setVisibility(View.GONE);
                    anewIcon.setVisibility(View.VISIBLE);
                    anewIcon.setImageResource(R.drawable.massage_icon_loading);
                    anewIcon.setOnClickListener(null);
                    break;

                case 2:
                    likeLayout.setVisibility(View.VISIBLE);
                    anewIcon.setVisibility(View.GONE);
                    break;
                case 3:
                    likeLayout.setVisibility(View.GONE);
                    anewIcon.setVisibility(View.VISIBLE);
                    anewIcon.setImageResource(R.drawable.massage_icon_error);
                    anewIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommentEvent2 event = new CommentEvent2();
                            event.setEventType(107);
                            event.setComments(comment);
                            EventBus.getDefault().post(event);
                        }
                    });
                    break;
            }
            // Like binding runs only while the bar is visible: in states 0 and 2, or in a state
            // the switch left unchanged.
            if (likeLayout.getVisibility() == View.VISIBLE){
                // isPraise is overwritten on every bind. It is true only when the comment's userId
                // equals the current user id as a string; an empty userId counts as false.
                if (TextUtils.isEmpty(comment.getUserId()) || !comment.getUserId().equals(String.valueOf(UserApi.getUserId()))) {
                    comment.setIsPraise(false);
                } else {
                    comment.setIsPraise(true);
                }
                if (comment.isPraise()) {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_28beb4_icon));
                    likeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                }else {
                    likeIcon.setImageDrawable(SkinManager.getInstance().getDrawable(R.drawable.good_a0a0a0_icon));
                    likeCountText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                }
                // A zero or negative count shows no number rather than 0.
                if (comment.getPraiseCount() <= 0){
                    likeCountText.setText("");
                }else {
                    likeCountText.setText(comment.getPraiseCount() + "");
                }
                //点赞  事件
                likeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Posts a CommentTarget of type 101 carrying the tagged comment; nothing
                        // else happens here on a like tap.
                        CommentTarget target = new CommentTarget();
                        target.setType(101);
                        target.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                        EventBus.getDefault().post(target);
                    }
                });
            }

            // The cache key joins content and id, so two comments with the same text still get
            // separate entries. The spannable text is built, set and stored only on a cache miss.
            String key = (comment.getContent() + comment.getId());
            CharSequence sequence = ReplysView.findCachedText(key, replysView);
            if (sequence == null) {
                sequence = ToolUtils.convertNormalStringToSpannableString(MyApplication.getContext(), comment.getContent(), replysView.getSpanHeight());
                replysView.setTextSafe(sequence, sequence.toString());
                ReplysView.cacheAndShow(key,sequence,replysView);
            }

            // Rows without replies hide the reply list, so a recycled row never shows another
            // comment's replies.
            if (comment.getReplys() != null && comment.getReplys().size() > 0) {
                bindReplys(comment);
            } else {
                replyRecyclerView.setVisibility(View.GONE);
            }
            bindClickListeners(comment);
        }

        // 显示该评论的回复列表
        private void bindReplys(final Comments data) {
            // A new CommentAdapter2 and a new LinearLayoutManager are made on every bind, so
            // nothing from the previous comment's replies carries over.
            this.replyRecyclerView.setVisibility(View.VISIBLE);
            CommentAdapter2 replyAdapter = new CommentAdapter2();
            replyAdapter.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments replys) {
                    // Reply taps go to the adapter's replyFilter when it is set; otherwise the
                    // listener returns true.
                    if(replyFilter != null){
                        return replyFilter.onCommentClick(replys);
                    }
                    return true;
                }
            });
            replyAdapter.setData(data.getReplys(), data);
            replyRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            replyRecyclerView.setAdapter(replyAdapter);
        }

        private void bindClickListeners(final Comments comment) {
            userIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVisitorActivity(v.getContext(), comment);
                }
            });

            // Returning true in both branches consumes the long press, so the click listener below
            // does not also fire. Logged-out users get the login prompt instead of event 104.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(!MyApplication.getInstance().isLogin){
                        showLoginDialog(v);
                        return true;
                    }else {
                        KGLog.d("一级长按事件");
                        CommentEvent2 event = new CommentEvent2();
                        event.setEventType(104);
                        event.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                        EventBus.getDefault().post(event);
                    }return true;
                }
            });

            // A tap records an album comment-input event, then posts type 102 with the tagged
            // comment.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlbumEvents.reportAlbumCommentInput("");
                    CommentEvent2 event = new CommentEvent2();
                    event.setEventType(102);
                    event.setComments((Comments) v.getTag(R.id.djsong_comment_item));
                    EventBus.getDefault().post(event);
                }
            });
        }


    }


    /**
     * Built on first use and reused for later prompts, so it keeps the context of the view it was
     * first built from.
     */
    private LogoutDialog loginDialog;

    /**
     * LoginPanel.requireLogin is asked first; when it returns true, the method returns without
     * showing the dialog.
     */
    public void showLoginDialog(final View view) {
        if (view != null) {
            if (LoginPanel.requireLogin(view.getContext())) return;
        }
        if (loginDialog == null)
            loginDialog = new LogoutDialog(view.getContext())
                    .setCancelText("")
                    .setExitText("")
                    .setTitle("该操作要登录才能使用哦!")
                    .setCancelListener(new LogoutDialog.CancelListener() {
                        @Override
                        public void leftClick() {
                            loginDialog.cancel();
                        }
                    })
                    .setConfirmListener(new LogoutDialog.ConfirmListener() {
                        @Override
                        public void rightClick() {
                            // Confirm opens LoginActivity from the same view's context, then
                            // dismisses the dialog.
                            Intent intent = new Intent(view.getContext(), LoginActivity.class);
                            view.getContext().startActivity(intent);
                            loginDialog.cancel();
                        }
                    });
        loginDialog.show();
    }

    /**
     * Opens the commenter's visitor page, passing the user's numeric id and the whole serializable
     * user object in the extras.
     */
    private void startVisitorActivity(Context context, Comments comment) {
        Intent intent2MyHome = new Intent();
        intent2MyHome.setClass(context, VisitorActivity.class);
        Bundle bundle2MyHome = new Bundle();
        bundle2MyHome.putInt("com.dalvotix.client.userId", comment.getUser().getId());
        bundle2MyHome.putSerializable("com.dalvotix.client.userInfo", comment.getUser());
        intent2MyHome.putExtras(bundle2MyHome);
        context.startActivity(intent2MyHome);
    }

    /**
     * Exists only so bindData's instanceof check binds currentComments to this row.
     */
    class CommentCurrentViewHolder extends CommentViewHolder {

        public CommentCurrentViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }
    /**
     * Exists only so bindData indexes the hot list for this row.
     */
    class CommentHotViewHolder extends CommentViewHolder {

        public CommentHotViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }

    /**
     * Exists only so bindData indexes the latest list for this row.
     */
    class CommentNewViewHolder extends CommentViewHolder {

        public CommentNewViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }


    /**
     * The row's content is handed to CommnetTitleViewHolder at creation, with an empty title and
     * the drawable chosen in createHolder; bindData has nothing to update.
     */
    class TitleViewHolder extends BaseViewHolder {

        CommnetTitleViewHolder titleViewHolder;
        public TitleViewHolder(View itemView, String title, int type, PathInfo pathInfo) {
            super(itemView, pathInfo);
            titleViewHolder = new CommnetTitleViewHolder(itemView, title, type, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }


    /**
     * Used for type 106 and any unknown type; the row has no data to bind.
     */
    class NoDataViewHolder extends BaseViewHolder {

        public NoDataViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }
}
