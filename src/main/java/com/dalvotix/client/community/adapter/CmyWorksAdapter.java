/*
 * Shows a list of community works, each a recorded piece with its poster's name and avatar. The
 * adapter reads the post and the record out of each entry and hands both to one holder. The holder
 * fills a record play-state view and links the user block to that user's visitor page.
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

public class CmyWorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty so that a null list passed to the constructor still gives a count of zero.
     */
    private List<CmyWorksEntity> works = new ArrayList<>();

    public CmyWorksAdapter(List<CmyWorksEntity> works) {
        if (works != null) {
            // The caller's list is held by reference, so later edits to it change what the adapter
            // reports.
            this.works = works;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_community_works_record,
                parent, false);
        return new CmyWorksViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CmyWorksViewHolder h = (CmyWorksViewHolder) holder;
        h.bind(works.get(position).getPost(), works.get(position).getRecordBean(), position);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    private class CmyWorksViewHolder extends RecyclerView.ViewHolder {
        private RecordPlayStateView playStateView;
        private TextView userName;
        private FrescoDraweeView userIcon;
        private LinearLayout userInfoLayout;

        public CmyWorksViewHolder(View itemView) {
            super(itemView);
            playStateView = (RecordPlayStateView) itemView.findViewById(R.id.recordPlayStateView);
            // Tags the play view with a fixed string naming the works screen, once per holder,
            // since holders are reused across rows.
            playStateView.setTAG("CommunityWorksFragment_Record");
            userName = (TextView) itemView.findViewById(R.id.user_name_tv);
            userIcon = (FrescoDraweeView) itemView.findViewById(R.id.user_icon);
            userInfoLayout = (LinearLayout) itemView.findViewById(R.id.user_info_layout);
        }

        public void bind(final Post post, RecordEntity record, int position) {
            playStateView.setEntity(record);
            userName.setText(post.getUser().getName());
            userIcon.setImageURI(post.getUser().getPhoto());
            // A fresh listener is set on each bind so that the click captures the post of the row
            // now shown, not one from an earlier bind of this recycled holder.
            userInfoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtils.toVisitorActivity(v.getContext(), post.getUser_id(), null);
                }
            });
        }
    }
}
