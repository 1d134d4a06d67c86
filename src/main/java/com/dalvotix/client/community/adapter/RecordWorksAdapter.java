/*
 * Shows recorded works, each row holding a RecordPlayStateView for the work's record plus the
 * posting user's name and photo. The list is kept by reference from construction, and a null
 * argument leaves an empty list in place, so getItemCount can read its size directly. Tapping a
 * row's user area opens the visitor screen for that post's user id.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.CmyWorksEntity;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.widget.RecordPlayStateView;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class RecordWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CmyWorksEntity> records = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so later changes to it appear only once the adapter
     * is notified.
     */
    public RecordWorksAdapter(List<CmyWorksEntity> records) {
        if (records != null) {
            this.records = records;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_record, parent, false);
        holder = new RecordViewHolder(view);
        return holder;
    }

    /**
     * The post and the record for a row both come from the same list entry.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((RecordViewHolder) holder).bind(records.get(position).getPost(), records.get(position).getRecordBean(), position);
    }


    @Override
    public int getItemCount() {
        return records.size();
    }

    private class RecordViewHolder extends RecyclerView.ViewHolder {

        private RecordPlayStateView playStateView;
        private TextView userName;
        private FrescoDraweeView userIcon;
        private LinearLayout userInfoLayout;

        /**
         * The play view's tag is set once per holder and stays with it through every recycle.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            playStateView = itemView.findViewById(R.id.recordPlayStateView);
            playStateView.setTAG("CommunityWorksFragment_Record");
            userName = itemView.findViewById(R.id.user_name_tv);
            userIcon = itemView.findViewById(R.id.user_icon);
            userInfoLayout = itemView.findViewById(R.id.user_info_layout);
        }

        /**
         * A new click listener is set on every bind so that it captures this row's post, not the
         * post of a row this recycled holder showed earlier.
         */
        public void bind(final Post post, RecordEntity recordEntity, int position) {
            playStateView.setEntity(recordEntity);
            userName.setText(post.getUser().getName());
            userIcon.setImageURI(post.getUser().getPhoto());
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toVisitorActivity(v.getContext(), post.getUser_id(), null);
                }
            });
        }
    }
}
