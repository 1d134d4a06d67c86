/*
 * Shows a preview of replies under a comment: at most two reply rows, plus one "more" row when
 * replies remain beyond those shown. getItemCount and getItemViewType decide which positions are
 * reply rows and which is the "more" row, and createTempletHolder inflates the matching layout.
 * Both row kinds forward clicks to the shared clickListener. The "more" count is computed from the
 * list size and totalCount.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyCommentEntity;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.widget.ReplysView;

import java.util.ArrayList;

public class CmyTwoCommentAdapter extends TempletRecyclerViewAdapter<CmyCommentEntity> {


    private View.OnLongClickListener longClickListener;
    private View.OnClickListener clickListener;
    /**
     * Reply total reported by the caller, which can exceed the number of loaded entries; it
     * decides whether the "more" row appears and what count it shows.
     */
    private int totalCount;//原评论总数

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTempletHolder(parent, viewType);
    }

    public void setLongClickListener(View.OnLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public CmyTwoCommentAdapter(Context context, ArrayList<CmyCommentEntity> data, String recyclerName, int totalCount) {
        super(context, data, recyclerName);
        this.totalCount = totalCount;
    }


    @Override
    public void bindViewHolder(TempletViewHolder holder, int itemViewType) {
        // The "more" row skips the base binding, so no entity is bound to it; its text depends
        // only on adapter-wide counts.
        if (holder instanceof MoreViewHolder) {
            ((MoreViewHolder) holder).bindView(itemViewType);
        } else {
            super.bindViewHolder(holder, itemViewType);
        }
    }

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        TempletViewHolder tempViewHolder = null;
        // Unknown view types fall through to case 1 and get a reply row.
        switch (viewType) {
            default:
            case 1:
                tempViewHolder = new CommentViewHolder2(inflater.inflate(R.layout.item_cmy_two_comment_view, parent, false));
                break;
            case 2:
                tempViewHolder = new MoreViewHolder(inflater.inflate(R.layout.item_cmy_two_comment_more, parent, false));
                break;
        }
        return tempViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A position is a reply row only if it is below 2 and has a loaded entry. With one entry,
        // position 0 is a reply row and position 1 is the "more" row.
        if (position < 2 && position <= super.getItemCount() - 1) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int getItemCount() {//最多返回三个
        // With 5 loaded and totalCount 5, the list is larger than 2, so 3 rows show. With 2 loaded
        // and totalCount 2, there is nothing more, so just 2 rows show.
        if (hasMoreComments()) {
            return getVisibleCount();
        } else {
            return super.getItemCount();
        }
    }

    private boolean hasMoreComments() {
        return totalCount > super.getItemCount() || super.getItemCount() > 2;
    }

    private int getVisibleCount() {
        // Shows at most two reply rows plus the "more" row. With 0 loaded and totalCount 3, only
        // the "more" row shows.
        return 1 + (super.getItemCount() >= 2 ? 2 : super.getItemCount());
    }

    private class CommentViewHolder2 extends TempletViewHolder<CmyCommentEntity> {
        private ReplysView replysView;//回复

        public CommentViewHolder2(View itemView) {
            super(itemView);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void initViews(View itemView) {
            replysView = (ReplysView) itemView.findViewById(R.id.replys);
            // The long-click listener is read once, when the views are set up. A listener set
            // later does not reach rows that already exist.
            itemView.setOnLongClickListener(longClickListener);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The click listener is read at click time, so it may be set or replaced after
                    // rows are created; while it is null, clicks do nothing.
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }

        @Override
        protected void bindView(int itemViewType) {
            replysView.setCmyCommentText(data);
            // Tagging the row with its entity lets the shared listeners find which comment was
            // clicked from the view.
            itemView.setTag(data);
        }
    }

    private class MoreViewHolder extends TempletViewHolder<CmyCommentEntity> {
        private TextView moreText;

        public MoreViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void setupListeners() {
        }

        @Override
        protected void initViews(View itemView) {
            moreText = (TextView) itemView.findViewById(R.id.more_tv);
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (clickListener != null) {
                        clickListener.onClick(v);
                    }
                }
            });
        }

        @Override
        protected void bindView(int itemViewType) {
            // If more entries are loaded than totalCount, the count is the loaded entries minus
            // the two shown.
            if (CmyTwoCommentAdapter.this.data.size() > totalCount) {
                moreText.setText(String.format("更多%s条回复", CmyTwoCommentAdapter.this.data.size() - 2));
            } else {
                // The count is totalCount minus the rows shown. For example, totalCount 4 with 1
                // entry loaded gives "更多3条回复".
                moreText.setText(String.format("更多%s条回复", totalCount - (CmyTwoCommentAdapter.this.data.size() <= 2 ? CmyTwoCommentAdapter.this.data.size() : 2)));
            }

        }
    }
}
