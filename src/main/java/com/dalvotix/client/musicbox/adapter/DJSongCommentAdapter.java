/*
 * Turns a DJ song list's comments into one flat RecyclerView list of typed rows: a header row for
 * the song list, an optional current-comment title and row, a hot-comments title and rows, a
 * new-comments title and rows, or a single no-data row when both comment lists are empty.
 * getItemCount, getItemViewType and bindItem each recompute row offsets from the same state:
 * whether currentComments is set, and the sizes of the hot and new lists in commentEntity. Only
 * setCurrentComments refreshes the list, so after the other setters the caller must trigger a
 * refresh itself. While commentEntity is null the list has zero rows.
 */
package com.dalvotix.client.musicbox.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.adapter.CommentsBaseVH;
import com.dalvotix.client.dj.DjListDetailActivity2;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.PublishComments;
import com.dalvotix.client.play.entity.CommentEntity;
import com.dalvotix.client.reply.CommnetTitleViewHolder;
import com.dalvotix.client.reply.DJReplyActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.widget.BottomSpaceDecoration;
import com.dalvotix.client.widget.FrescoDraweeView;

public class DJSongCommentAdapter extends BasePathAdapter {

    /**
     * Every holder comes from createItemViewHolder, whose return type is BaseViewHolder, so this
     * cast holds. All binding goes through bindItem rather than the holders' own empty bindData.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Feeds the header row and is passed to the reply screen when a reply is tapped.
     * bindDjSongList ignores a null value.
     */
    private DJSongList djSongList;
    /**
     * When non-null, adds two rows (a title and the comment) right after the header and shifts
     * every hot and new row down by two.
     */
    private Comments currentComments;//评论对象
    private PublishComments publishComments = new PublishComments();
    /**
     * Holds the hot and new comment lists. While it is null, getItemCount reports no rows, so the
     * RecyclerView has nothing to type or bind, even though getItemViewType and bindItem read it
     * without a null check.
     */
    private CommentEntity commentEntity = null;

    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public void setPublishComments(PublishComments publishComments) {
        this.publishComments = publishComments;
    }

    public void setDjSongList(DJSongList djSongList) {
        this.djSongList = djSongList;
    }

    public void setCurrentComments(Comments currentComments) {
        this.currentComments = currentComments;
        // Refreshes every row, because adding or removing the two current-comment rows moves every
        // position below them.
        notifyDataSetChanged();
    }

    public DJSongCommentAdapter(PathInfo pathInfo) {
        super(pathInfo);
    }

    /**
     * View type codes. NO_DATA has no case of its own in createItemViewHolder and is served by the
     * default branch, as is any unknown type.
     */
    static final int TOP_VIEW = 101;
    static final int HOT_TITLE = 102;
    static final int NEW_TITLE = 103;
    static final int HOT_COMMENT = 104;
    static final int NEW_COMMENT = 105;
    static final int NO_DATA = 106;
    static final int CURRENT_TITLE = 107;
    static final int CURRENT_COMMENT = 108;

    //根据类型创建对应的ViewHolder
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Hot, new and current comment rows share one layout but get distinct holder subclasses.
        // bindItem tells these apart with instanceof to pick the list each row reads from.
        switch (viewType) {
            case TOP_VIEW: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_top_view, parent, false);
                return new TopViewHolder(view, this);
            }
            case HOT_TITLE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return new TitleViewHolder(view, "热门评论", R.drawable.hot_6990, this);
            }
            case NEW_TITLE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return new TitleViewHolder(view, "最新评论", R.drawable.comment_6990, this);
            }
            case HOT_COMMENT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentHotViewHolder(view, this);
            }
            case NEW_COMMENT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentNewViewHolder(view, this);
            }
            case CURRENT_TITLE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_comment_list_title_view, parent, false);
                return new TitleViewHolder(view, "当前评论", R.drawable.comment_6990, this);
            }
            case CURRENT_COMMENT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_comment_view, parent, false);
                return new CommentCurrentViewHolder(view, this);
            }
            default: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.djsong_comment_list_no_data_view, parent, false);
                return new NoDataViewHolder(view, this);
            }
        }
    }

    public void bindItem(BaseViewHolder holder, int position) {
        // Offset of the hot and new sections: two extra rows when a current comment sits between
        // the header and the hot section, otherwise none.
        int top_item = 0;
        //position代表当前位置，以评论数据填充列表
        if (currentComments != null) {
            top_item = 2;
        } else {
            top_item = 0;
        }
        // The holder's class, not the view type, decides what data it gets. Title and no-data
        // holders receive nothing here.
        if (holder instanceof TopViewHolder) {
            ((TopViewHolder) holder).bindDjSongList(djSongList);
        } else if (holder instanceof CommentHotViewHolder) {
            ((CommentHotViewHolder) holder).bindComment(commentEntity.getHotComments().get(position - 2 - top_item));//减去前面置顶选项
        } else if (holder instanceof CommentNewViewHolder) {
            // Example with a current comment, 2 hot and 3 new: the header is row 0, the current
            // title and comment rows 1 and 2, the hot title 3, hot rows 4–5, the new title 6 and
            // new rows 7–9. Hot row 4 binds index 4-2-2=0, and new row 7 binds 7-3-2-2=0, the 3
            // covering the header and both section titles. Without hot comments the new title
            // takes the hot title's place, so only 2 is subtracted.
            if (commentEntity.getHotComments().size() > 0) {
                int index = position - 3 - commentEntity.getHotComments().size() - top_item;//减去前面置顶选项
                ((CommentNewViewHolder) holder).bindComment(commentEntity.getCommentses().get(index));
            } else {//没有热门评论时候
                ((CommentNewViewHolder) holder).bindComment(commentEntity.getCommentses().get(position - 2 - top_item));//减去前面置顶选项和最新标示
            }
        } else if (holder instanceof CommentCurrentViewHolder) {
            ((CommentCurrentViewHolder) holder).bindComment(currentComments);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Row 0 is always the header, whatever else is present.
        if (position == 0) {
            return TOP_VIEW;
        }
        int top_item = 0;
        // Positions 1 and 2 belong to the current comment. The checks below then shift by two
        // through top_item.
        if (currentComments != null) {
            if (position == 1) {
                return CURRENT_TITLE;
            }
            if (position == 2) {
                return CURRENT_COMMENT;
            }
            top_item = 2;
        }

        // Hot rows run from 2+top_item up to size+1+top_item. For example, 2 hot comments without
        // a current comment give title 1, hot rows 2–3, new title 4 and new rows from 5 on.
        if (commentEntity.getHotComments().size() > 0) {
            if (position == 1 + top_item) {
                return HOT_TITLE;
            } else if (position < commentEntity.getHotComments().size() + 2 + top_item) {
                return HOT_COMMENT;
            } else if (position == commentEntity.getHotComments().size() + 2 + top_item) {
                return NEW_TITLE;
            } else {
                return NEW_COMMENT;
            }
        } else {//没有热门评论时候
            if (commentEntity.getCommentses().size() > 0) {
                if (position == 1 + top_item) {
                    return NEW_TITLE;
                } else {
                    return NEW_COMMENT;
                }
            } else {
                // Reached only at position 1+top_item, since getItemCount allows exactly one row
                // after the header section when both lists are empty.
                return NO_DATA;
            }
        }
    }

    @Override
    public int getItemCount() {
        if (commentEntity == null)
            return 0;
        // Counts the header, two current-comment rows, each non-empty section plus its title, and
        // a no-data row when both sections are empty. For example, no current comment, 0 hot and 3
        // new gives 1+(3+1)=5.
        int count = 1;
        if (currentComments != null) {
            count += 2;
        }
        if (commentEntity.getCommentses().size() > 0) {
            count += (commentEntity.getCommentses().size() + 1);
        }
        if (commentEntity.getHotComments().size() > 0) {
            count += (commentEntity.getHotComments().size() + 1);
        }
        if (commentEntity == null || commentEntity.getHotComments().size() == 0 && commentEntity.getCommentses().size() == 0) {
            count += 1;
        }
        return count;
    }

    /**
     * Header row showing the song list's creator, name and photo. Tapping it opens
     * DjListDetailActivity2 with the list as a Serializable extra.
     */
    class TopViewHolder extends BaseViewHolder {

        TextView sourceTv;
        TextView nameTv;
        ImageView iconIv;
        FrescoDraweeView headImg;

        public TopViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            sourceTv = (TextView) itemView.findViewById(R.id.source_tv);
            nameTv = (TextView) itemView.findViewById(R.id.djsong_name_tv);
            iconIv = (ImageView) itemView.findViewById(R.id.djsong_iv);
            headImg = (FrescoDraweeView) itemView.findViewById(R.id.djsong_head_img);

        }

        public void bindDjSongList(DJSongList djSongList) {
            // A null list returns early and leaves the row as previously bound, including any
            // earlier click listener.
            if (djSongList == null)
                return;
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the adapter's field at click time rather than the bound parameter, so
                    // a later setDjSongList changes which list opens.
                    if (DJSongCommentAdapter.this.djSongList == null) {
                        return;
                    }
                    KGLog.d("top onClick...");
                    Intent intent = new Intent(itemView.getContext(), DjListDetailActivity2.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("djsonglist_bundle_data", DJSongCommentAdapter.this.djSongList);
                    intent.putExtras(bundle);
                    intent.putExtra("DJComment", "Scout");
                    itemView.getContext().startActivity(intent);
                }
            });
            sourceTv.setText("by " + djSongList.getCreator().getName());
            nameTv.setText(djSongList.getName());
            headImg.setImageURI(djSongList.getPhotoUrl());
        }

        /**
         * Left empty because the header content arrives through bindDjSongList, called from
         * bindItem.
         */
        @Override

        public void bindData(int pos) {

        }
    }

    class TitleViewHolder extends BaseViewHolder {
        CommnetTitleViewHolder commentTitleHolder;

        public TitleViewHolder(View itemView, String name, int imgDrawable, PathInfo pathInfo) {
            // Title rows use width 26 and top 2, handed unchanged to CommnetTitleViewHolder along
            // with the title text and icon.
            this(itemView, name, imgDrawable, (int) 26, 2, pathInfo);
        }

        public TitleViewHolder(View itemView, String name, int imgDrawable, int width, int top, PathInfo pathInfo) {
            super(itemView, pathInfo);
            commentTitleHolder = new CommnetTitleViewHolder(itemView, name, imgDrawable, width, top, pathInfo);
        }

        @Override
        public void bindData(int position) {

        }
    }

    /**
     * Base for hot, new and current comment rows: replyViewHolder shows the comment itself, and
     * replyRecyclerView lists its replies.
     */
    class CommentViewHolder extends CommentsBaseVH {

        com.dalvotix.client.reply.CommentViewHolder replyViewHolder;

        RecyclerView replyRecyclerView;

        public CommentViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
            replyRecyclerView = (RecyclerView) view.findViewById(R.id.disong_comment_item_recyclerview);
            // Added once in the constructor, because adding a decoration on each bind would stack
            // extra 6 dp gaps on recycled rows.
            replyRecyclerView.addItemDecoration(new BottomSpaceDecoration(DisplayUtil.dip2px(getContext(), 6)));
            replyViewHolder = new com.dalvotix.client.reply.CommentViewHolder(view, pathInfo);
        }

        public void bindComment(Comments comment) {
            replyViewHolder.showComment(comment);
            // The reply list must be hidden when there are no replies, since a recycled row may
            // still show an earlier comment's replies.
            if (null != comment.getReplys() && comment.getReplys().size() > 0) {
                bindReplies(comment);
            } else {
                replyRecyclerView.setVisibility(View.GONE);
            }
        }

        private void bindReplies(Comments comment) {
            replyRecyclerView.setVisibility(View.VISIBLE);
            // A fresh adapter and layout manager are set on every bind, so nothing from a
            // previously bound comment carries over.
            CommentAdapter2 commentAdapter = new CommentAdapter2();
            commentAdapter.setListener(new CommentAdapter2.CommentClickListener() {
                @Override
                public boolean onCommentClick(Comments comment) {
                    // Uses the Comments object passed back by CommentAdapter2, which shadows the
                    // outer comment, and sends it to DJReplyActivity together with the song list.
                    // Returning true reports the click as handled.
                    Intent intent = new Intent(itemView.getContext(), DJReplyActivity.class);
                    intent.putExtra("key_comments", comment);
                    intent.putExtra("key_dj", djSongList);
                    itemView.getContext().startActivity(intent);
                    return true;
                }
            });
            commentAdapter.setData(comment.getReplys(), comment);
            replyRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            replyRecyclerView.setAdapter(commentAdapter);
        }

        /**
         * Left empty because bindComment, called from bindItem, does the binding.
         */
        @Override
        public void bindData(int pos) {

        }
    }

    /**
     * This subclass and the two below add no code. Their types exist so that bindItem can choose
     * the new list, currentComments or the hot list.
     */
    class CommentNewViewHolder extends CommentViewHolder {

        public CommentNewViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }
    }

    class CommentCurrentViewHolder extends CommentViewHolder {

        public CommentCurrentViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

    }

    class CommentHotViewHolder extends CommentViewHolder {

        public CommentHotViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }
    }

    /**
     * Row shown when both comment lists are empty. Its layout carries all the content, so nothing
     * is bound.
     */
    class NoDataViewHolder extends BaseViewHolder {

        public NoDataViewHolder(View view, PathInfo pathInfo) {
            super(view, pathInfo);
        }

        @Override
        public void bindData(int pos) {

        }
    }

}
