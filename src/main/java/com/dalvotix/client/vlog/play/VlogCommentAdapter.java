/*
 * Turns one comment entity into a flat RecyclerView list: a hot-comment title row and the hot
 * comments, then a new-comment title row and the new comments, with each title shown only when its
 * list is non-empty. getItemCount and getItemViewType derive the rows from commentEntity,
 * createItemViewHolder inflates a holder per row type, and bindViewHolder maps a row position back
 * to an index in the matching list. While commentEntity is null the count is 0, so the other row
 * methods only run once setCommentEntity has supplied one. Each comment row shows its replies in a
 * nested list, and tapping a reply opens a reply screen chosen by the type of source.
 */
package com.dalvotix.client.vlog.play;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.login.LoginActivity;
import com.dalvotix.client.login.LoginPanel;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.musicbox.adapter.CommentAdapter2;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.vlog.VlogEntity;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.LogoutDialog;

public class VlogCommentAdapter extends TempletRecyclerViewAdapter3 {
    private FragmentManager fragmentManager;
    /**
     * Built on the first showLoginDialog call that gets past the login check, then reused by later
     * calls.
     */
    private LogoutDialog loginDialog;

    private PublishComments publishComments = new PublishComments();
    private CommentEntity commentEntity = null;
    /**
     * Decides which reply screen a reply tap opens: a VlogEntity or a Song; with null or any other
     * type the tap does nothing.
     */
    private Object source;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by createItemViewHolder is a TempletBaseVH2, so the cast holds for the
        // types 1 to 5 that getItemViewType produces.
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Only stores the entity; the list shows the new rows only after the adapter is told its data
     * changed.
     */
    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public void setSource(Object source) {
        this.source = source;
    }

    public VlogCommentAdapter(PathInfo pathInfo, FragmentManager fragmentManager) {
        super(pathInfo, null);
        this.fragmentManager = fragmentManager;
    }

    /**
     * View types: 1 is the hot title, 3 a hot comment, 2 the new title that follows hot comments,
     * 5 the new title as the first row when there are no hot comments, and 4 a new comment.
     */
    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1: {
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return new CommnetTitleViewHolder(viewItem, "热门评论", R.drawable.hot_6990, 6, -2, this);
            }
            case 2:
            case 5: {
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                // The new-comment title gets the same extra arguments as the hot title only when
                // it is the first row (type 5), that is, when there are no hot comments.
                if (viewType == 2) {
                    return new CommnetTitleViewHolder(viewItem, "最新评论", R.drawable.comment_6990, this);
                }
                return new CommnetTitleViewHolder(viewItem, "最新评论", R.drawable.comment_6990, 6, -2, this);
            }
            case 3: {
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentHotViewHolder(viewItem, this);
            }
            case 4: {
                View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentNewViewHolder(viewItem, this);
            }
        }
        // Any view type other than 1 to 5 yields no holder.
        return null;
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // Position-to-index mapping, with 3 hot comments: row 0 is the title, rows 1 to 3 are hot
        // indexes 0 to 2, row 4 is the new title, and row 5 maps to new index 5 - 2 - 3 = 0. With
        // no hot comments, row 0 is the title and row 1 maps to new index 0.
        if (holder instanceof CommentHotViewHolder) {
            ((CommentHotViewHolder) holder).bindComments(this.commentEntity.getHotComments().get(0 + position - 1));
        } else if (holder instanceof CommentNewViewHolder) {
            if (this.commentEntity.getHotComments().size() > 0) {
                ((CommentNewViewHolder) holder).bindComments(this.commentEntity.getCommentses().get(0 + position - 2 - this.commentEntity.getHotComments().size()));
            } else {
                ((CommentNewViewHolder) holder).bindComments(this.commentEntity.getCommentses().get(0 + position - 1));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 hot and 4 new comments the count is 8: position 0 gives 1, positions 1 and 2 give
        // 3, position 3 gives 2, and positions 4 to 7 give 4. If there are hot comments but no new
        // ones, the count stops at hot size + 1, so type 2 is never reached. The -1 case only
        // arises when both lists are empty, where the count is 0.
        if (this.commentEntity.getHotComments().size() > 0) {
            if (position == 0) {
                return 1;
            } else if (position < 0 + this.commentEntity.getHotComments().size() + 1) {
                return 3;
            } else if (position == 0 + this.commentEntity.getHotComments().size() + 1) {
                return 2;
            } else {
                return 4;
            }
        } else if (this.commentEntity.getCommentses().size() > 0) {
            if (position == 0) {
                return 5;
            } else {
                return 4;
            }
        } else {
            return -1;
        }
    }


    @Override
    public int getItemCount() {
        if (this.commentEntity == null) {
            return 0;
        }
        // Each non-empty list adds its size plus one title row.
        int count = 0;
        if (this.commentEntity.getCommentses().size() > 0) {
            count = count + this.commentEntity.getCommentses().size() + 1;
        }
        if (this.commentEntity.getHotComments().size() > 0) {
            count = count + this.commentEntity.getHotComments().size() + 1;
        }
        return count;
    }

    /**
     * Returns early when the view is non-null and LoginPanel.requireLogin returns true; otherwise
     * it shows the dialog. Because the dialog is built only once, both buttons keep using the view
     * captured on that first build.
     */
    public void showLoginDialog(View view) {
        if (view != null && LoginPanel.requireLogin(view.getContext()))
            return;
        if (loginDialog == null) {
            loginDialog = new LogoutDialog(view.getContext()).setCancelText("取消").setExitText("登录").setMessage("该操作要登录才能使用哦!");
            loginDialog.setCancelListener(new LogoutDialog.CancelListener() {
                @Override
                public void leftClick() {
                    loginDialog.cancel();
                }
            }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                @Override
                public void rightClick() {
                    Intent loginIntent = new Intent(view.getContext(), LoginActivity.class);
                    view.getContext().startActivity(loginIntent);
                    loginDialog.cancel();
                }
            });
        }
        loginDialog.show();
    }


    /**
     * Extends the reply package's holder of the same simple name, adding a nested RecyclerView for
     * a comment's replies.
     */
    class CommentViewHolder extends com.dalvotix.client.reply.CommentViewHolder {
        RecyclerView replyRecyclerView;

        public CommentViewHolder(View itemV, PathInfo pathInfo) {
            super(itemV, pathInfo);
            replyRecyclerView = (RecyclerView) itemV.findViewById(R.id.disong_comment_item_recyclerview);
            // The decoration adds a 6dp bottom space between replies; it is added once, when the
            // holder is created, so rebinding a recycled holder does not stack decorations.
            replyRecyclerView.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6)));
        }

        /**
         * The else branch hides the reply list, so a recycled holder that showed replies before
         * does not keep them visible.
         */
        public void bindComments(Comments bean) {
            showComment(bean);
            if (bean.getReplys() != null && bean.getReplys().size() > 0) {
                showReplies(bean);
            } else {
                replyRecyclerView.setVisibility(View.GONE);
            }
        }

        private void showReplies(final Comments bean) {
            replyRecyclerView.setVisibility(View.VISIBLE);
            // A fresh reply adapter and layout manager are set on every bind, which replaces
            // whatever the recycled holder showed before.
            CommentAdapter2 adapter = new CommentAdapter2();
            adapter.setData(bean.getReplys(), bean);
            adapter.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments comments) {
                    // For a VlogEntity, the tapped reply and the entity go as extras to
                    // VlogReplyDialogActivity; when the host is VlogPlayerActivity it also plays
                    // the dialog enter animation and is marked with setToReply(true). For a Song,
                    // the song id as a string, its type, its user id and the fixed value 1 go to
                    // ActivityUtils.
                    if (source != null) {
                        if (source instanceof VlogEntity) {
                            Intent intentReply = new Intent(getContext(), VlogReplyDialogActivity.class);
                            intentReply.putExtra("key_comments", comments);
                            intentReply.putExtra("key_object", (VlogEntity) source);
                            startActivity(intentReply);
                            if (getContext() instanceof VlogPlayerActivity) {
                                VlogPlayerActivity vlogPlayerActivity = (VlogPlayerActivity) getContext();
                                vlogPlayerActivity.overridePendingTransition(R.anim.dialog_enter, 0);
                                vlogPlayerActivity.setToReply(true);
                            }
                        } else if (source instanceof Song) {
                            final Song mEntity = (Song) source;
                            if (mEntity != null)
                                ActivityUtils.toCommentReplyActivity(getContext(), String.valueOf(mEntity.getId()), mEntity.getType(), mEntity.getUserId(), 1, comments);
                        }
                    }

                    // Reports the click as handled whatever the source was.
                    return true;
                }
            });
            // The comment's show-all flag is passed to the reply adapter.
            adapter.setShowAll(bean.isShowAll());
            replyRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            replyRecyclerView.setAdapter(adapter);
        }

    }

    /**
     * Used for type 3 rows; it adds nothing to the base holder, so hot rows get no last-row
     * padding.
     */
    class CommentHotViewHolder extends CommentViewHolder {


        public CommentHotViewHolder(View viewItem, PathInfo pathInfo) {
            super(viewItem, pathInfo);
        }

    }

    class CommentNewViewHolder extends CommentViewHolder {

        public CommentNewViewHolder(View itemV, PathInfo pathInfo) {
            super(itemV, pathInfo);
        }

        /**
         * Besides the inherited bind, pads the last row of the whole adapter: with a count of 8,
         * only position 7 gets 24dp of bottom padding.
         */
        @Override
        public void bind(Replys bean, int position) {
            super.bind(bean, position);
            KGLog.d("padding AAA", "position == getItemCount() - 1:" + (position == VlogCommentAdapter.this.getItemCount() - 1));
            // Extra bottom padding for the last item in the list
            if (position == VlogCommentAdapter.this.getItemCount() - 1) {
                itemView.findViewById(R.id.asView).setPadding(0, 0, 0, DisplayUtil.dip2px(getContext(), 24));

            } else {
                // Resets the padding, because a recycled holder may have been the last row before.
                itemView.findViewById(R.id.asView).setPadding(0, 0, 0, 0);
            }
        }


    }

}
