/*
 * Feeds a RecyclerView with one title header at position 0 followed by the Replys list, so every
 * list index is shifted by getHeaderCount. getItemViewType picks header or reply for a position,
 * onCreateViewHolder builds the matching holder, and bindViewHolder fills reply rows from getReply
 * together with the shared parent Comments.
 */
package com.dalvotix.client.reply;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;

import java.util.ArrayList;

public class CommonReplyAdapter extends TempletRecyclerViewAdapter3<Replys> {
    /**
     * Parent comment handed to every reply row through showReply.
     */
    private Comments comments;

    public CommonReplyAdapter(PathInfo pathInfo, ArrayList<Replys> data, Comments comments) {
        super(pathInfo, data);
        this.comments = comments;
    }

    @Override
    public int getItemCount() {
        // Adds the header row to the reply count, so 3 replies give 4 items.
        return super.getItemCount() + getHeaderCount();
    }

    public int getReplyCount() {
        // Counts replies only, without the header; 0 when there is no list.
        return data == null ? 0 : data.size();
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 viewHolder, int position) {
        // The title header needs no binding
        if (!(viewHolder instanceof CommnetTitleViewHolder) && viewHolder instanceof CommentViewHolder) {
            // Position 0 always gets the title holder, so getReply here never takes its null
            // branch.
            viewHolder.bind(getReply(position), position);
            ((CommentViewHolder) viewHolder).showReply(getReply(position), comments);
        }
    }

    public Replys getReply(int position) {
        if (position == 0) {
            return null;
        }
        // With the single header, position 3 maps to data index 2.
        return data.get(position - getHeaderCount());
    }

    @Override
    public TempletBaseVH2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType 0 comes only from position 0 in getItemViewType.
        if (viewType == 0) {
            return new CommnetTitleViewHolder(inflate3(parent, R.layout.adapter_comment_list_title_view, false), "全部回复", R.drawable.comment_6990, this);
        } else {
            return new CommentViewHolder(inflate3(parent, R.layout.base_reply_comment_item, false), this);
        }
    }

    public int getHeaderCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public Replys getItem(int position) {
        return getReply(position);
    }
}
