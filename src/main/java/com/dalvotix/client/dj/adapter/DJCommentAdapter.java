/*
 * Lays out a song list's comments as up to two sections, hot comments and newest comments, each
 * led by a title row. getItemCount and getItemViewType derive the rows from the hot and newest
 * lists in the CommentEntity. bindViewHolder turns an adapter position back into an index in the
 * matching list. Each comment row shows its replies in a nested list, and tapping a reply opens
 * DJReplyActivity with that reply and the current djSong.
 */
package com.dalvotix.client.dj.adapter;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.reply.DJReplyActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;

public class DJCommentAdapter extends TempletRecyclerViewAdapter3 {

    private PublishComments publishComments = new PublishComments();
    /**
     * Null until setCommentEntity. getItemCount returns 0 while it is null, so no row reaches
     * getItemViewType or bindViewHolder, which use it without a check.
     */
    private CommentEntity commentEntity = null;
    /**
     * Only read when a reply is tapped, so it must be set before replies become clickable.
     */
    private DJSongList djSong;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Routes the framework call to the typed bindViewHolder below.
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public DJCommentAdapter(PathInfo pathInfo) {
        super(pathInfo,null);
    }

    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public void setPublishComments(PublishComments publishComments) {
        this.publishComments = publishComments;
    }

    public void setDjSong(DJSongList djSong) {
        this.djSong = djSong;
    }

    /**
     * Types come from getItemViewType; any other value, including -1, yields null.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view;

        switch (viewType) {

            case 1: {    // 热门评论 标题
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_comment_list_title_view, viewGroup, false);
                return new CommnetTitleViewHolder(view, "热门评论", R.drawable.hot_6990, 6, -2,this);
            }

            case 2:
            case 5: {    // 最新评论 标题

                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_comment_list_title_view, viewGroup, false);
                // Decided by the view type: 5 is the newest title when it is the first row.
                if (viewType == 2) {
                    return new CommnetTitleViewHolder(view, "最新评论", R.drawable.comment_6990,this);
                } else {
                    return new CommnetTitleViewHolder(view, "最新评论", R.drawable.comment_6990, 6, -2,this);
                }

            }
            // Hot and newest rows share one layout; the two holder classes only let bindViewHolder
            // tell which list to index.
            case 3: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.djsong_comment_list_comment_view, viewGroup, false);
                return new CommentHotViewHolder(view, this);
            }
            case 4: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.djsong_comment_list_comment_view, viewGroup, false);
                return new CommentNewViewHolder(view, this);
            }

        }
        return null;
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // A hot row at position p uses index p - 1, skipping the hot title at position 0.
        if (holder instanceof CommentHotViewHolder) {
            ((CommentHotViewHolder)holder).bind(commentEntity.getHotComments().get(position - 1));
        }else if (holder instanceof CommentNewViewHolder){
            // Example with 3 hot comments: row 0 is the hot title, rows 1 to 3 are hot, row 4 is
            // the newest title, and row 5 maps to 5 - 2 - 3 = 0. With no hot comments the newest
            // title is row 0, so row 1 maps to index 0.
            if (commentEntity.getHotComments().size() > 0) {
                ((CommentNewViewHolder)holder).bind(commentEntity.getCommentses().get(position - 2 - commentEntity.getHotComments().size()));
            } else {
                ((CommentNewViewHolder)holder).bind(commentEntity.getCommentses().get(position - 1));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // The hot section comes first when it is non-empty. Otherwise the newest title uses type
        // 5. Type -1 arises only when both lists are empty, and then getItemCount is 0, so it is
        // never requested.
        if (commentEntity.getHotComments().size() > 0) {  // 热门评论
            if (position == 0) { // 热门评论标题
                type = 1;
            } else if (position < commentEntity.getHotComments().size() + 1) {    // 热门评论
                type = 3;
            } else if (position == commentEntity.getHotComments().size() + 1) {    // 最新评论标题
                type = 2;
            } else {   // 最新评论
                type = 4;
            }
        } else if (commentEntity.getCommentses().size() > 0) {  // 最新评论
            if (position == 0) {  // 最新评论标题
                type = 5;
            } else { // 最新评论
                type = 4;
            }
        } else {
            type = -1;
        }
        return type;
    }
    @Override
    public int getItemCount() {
        if (commentEntity == null) {
            return 0;
        }
        int count = 0;
        // Each non-empty list adds one title row plus its comments. With 3 hot and 4 newest that
        // gives (1 + 4) + (1 + 3) = 9 rows.
        if (commentEntity.getCommentses().size() > 0) {
            count = count + 1 + commentEntity.getCommentses().size();
        }
        if (commentEntity.getHotComments().size() > 0) {
            count = count + 1 + commentEntity.getHotComments().size();
        }
        return count;
    }
    /**
     * Shared by hot and newest rows. The reply list and its decoration are set up once per holder,
     * not once per bind.
     */
    class CommentViewHolder extends com.dalvotix.client.reply.CommentViewHolder {
        RecyclerView replyRecyclerView;
        public CommentViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            replyRecyclerView = (RecyclerView) itemView.findViewById(R.id.disong_comment_item_recyclerview);
            // The 6dp spacing is converted to pixels for this device before the decoration is
            // built.
            replyRecyclerView.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6.0F)));
        }
        public void bind(Comments item) {
            showComment(item);
            // Null or empty replies hide the nested list, so a recycled holder never shows another
            // comment's replies.
            if (item.getReplys() != null && item.getReplys().size() > 0) {
                bindReplies(item);
            } else {
                replyRecyclerView.setVisibility(View.GONE);
            }
        }
        private void bindReplies(Comments item) {
            replyRecyclerView.setVisibility(View.VISIBLE);
            // A new CommentAdapter2 and LinearLayoutManager are created on every bind with
            // replies.
            CommentAdapter2 commentAdapter = new CommentAdapter2();
            commentAdapter.setData(item.getReplys(), item);
            commentAdapter.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments curComment) {
                    // The clicked reply travels under "key_comments" and the adapter's djSong
                    // under "key_dj"; the handler then returns true.
                    Intent intent = new Intent(itemView.getContext(), DJReplyActivity.class);
                    intent.putExtra("key_comments", curComment);
                    intent.putExtra("key_dj",djSong);
                    itemView.getContext().startActivity(intent);
                    return true;
                }
            });
            commentAdapter.setShowAll(item.isShowAll());
            replyRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            replyRecyclerView.setAdapter(commentAdapter);
        }
    }

    class CommentHotViewHolder extends CommentViewHolder  {
        public CommentHotViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }

    class CommentNewViewHolder extends CommentViewHolder {

        public CommentNewViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }
    }
}
