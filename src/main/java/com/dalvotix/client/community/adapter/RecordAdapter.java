/*
 * Lists the voice records of one post in its detail screen. Each bound record is stamped with the
 * post id. Every record but the last is passed to its play view together with the record after it.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.widget.RecordPlayStateView;

import java.util.ArrayList;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Post.RecordBean> records = new ArrayList<>();
    private int postId;

    public void setPostId(int postId) {
        this.postId = postId;
    }

    /**
     * May be null; getItemCount then reports 0.
     */
    public void setRecords(List<Post.RecordBean> records) {
        this.records = records;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cmy_post_detail_record,
                parent, false);
        return new RecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {
        private RecordPlayStateView playStateView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            playStateView = (RecordPlayStateView) itemView.findViewById(R.id.recordPlayStateView);
            playStateView.setFrom("FromPostDetail");
            playStateView.setTAG("CommunityDetailActivity");
        }

        public void bind(int position) {
            Post.RecordBean record = records.get(position);
            // Written on each bind, so setPostId must be called before the list is shown for the
            // records to carry the right id.
            record.setPostId(postId);
            // With records A, B, C: A gets A and B, B gets B and C, and C, the last, is set alone.
            if (position == records.size() - 1) {
                playStateView.setEntity(record);
            } else {
                Post.RecordBean nextRecord = records.get(position + 1);

                playStateView.setEntities(record, nextRecord);
            }
        }
    }
}
