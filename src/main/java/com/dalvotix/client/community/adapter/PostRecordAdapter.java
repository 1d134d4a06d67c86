/*
 * Lists a post's voice records, one RecordPlayStateView per row, and writes the owning post id
 * into each record as it is bound. The caller supplies the post id and the record list, and
 * getItemCount treats a null list as zero rows. Every row except the last is also handed the
 * record that follows it.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.widget.RecordPlayStateView;

import java.util.ArrayList;
import java.util.List;

public class PostRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private int postId;
    private List<Post.RecordBean> records = new ArrayList<>();

    /**
     * Read at bind time and copied into each bound record; it stays 0 until set.
     */
    public void setPostId(int postId) {
        this.postId = postId;
    }

    /**
     * Swaps the list by reference without notifying, so the caller must refresh the adapter
     * afterwards; null is accepted and shows no rows.
     */
    public void setRecords(List<Post.RecordBean> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmy_post_detail_record, parent, false);
        return new PostRecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((PostRecordViewHolder) viewHolder).bind(position);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    private class PostRecordViewHolder extends RecyclerView.ViewHolder {

        private RecordPlayStateView playStateView;

        public PostRecordViewHolder(View itemView) {
            super(itemView);
            playStateView = itemView.findViewById(R.id.recordPlayStateView);
            playStateView.setFrom("FromPostDetail");
            playStateView.setTAG("CommunityDetailActivity");
        }

        /**
         * With three records, positions 0 and 1 get their own record plus the next one, and
         * position 2, the last, gets only its own.
         */
        public void bind(int position) {
            Post.RecordBean bean = records.get(position);
            bean.setPostId(postId);
            if (position == records.size() - 1) {
                playStateView.setEntity(bean);
            } else {
                playStateView.setEntities(bean, (RecordEntity) records.get(position + 1));
            }
        }
    }
}
