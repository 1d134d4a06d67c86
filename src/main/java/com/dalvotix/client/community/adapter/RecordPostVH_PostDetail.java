/*
 * Extends the shared post holder with a list of records under the post, shown only when the post
 * carries at least one record.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalratia.wsing.base.contract.PathInfo;
import com.dalvotix.client.R;

public class RecordPostVH_PostDetail extends BasePostVH {

    private RecyclerView recordList;
    private RecordAdapter recordAdapter;

    public RecordPostVH_PostDetail(View itemView, PostEventListener pel,String source, PathInfo iPath) {
        super(itemView, iPath);
        // The listener and source page are stored on the base holder before any bind.
        this.setEventListener(pel);
        this.setFromPage(source);
    }

    @Override
    protected void initViews(View itemView) {
        super.initViews(itemView);
        this.recordList = itemView.findViewById(R.id.record_rv);
    }

    @Override
    protected void bindView(int position) {
        super.bindView(position);
        // Null or empty records hide the list.
        if (data.getRecords() != null && data.getRecords().size() > 0) {
            recordList.setVisibility(View.VISIBLE);
            // Adapter and layout manager are created on the first bind that has records and reused
            // when the holder is rebound for another post.
            if (recordAdapter == null) {
                recordAdapter = new RecordAdapter();
                recordList.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
                recordList.setAdapter(recordAdapter);
            }
            // Each bind resets the post id and records, so a reused adapter shows only the current
            // post's data.
            recordAdapter.setPostId(data.getPost_id());
            recordAdapter.setRecords(data.getRecords());
            recordAdapter.notifyDataSetChanged();
        } else {
            recordList.setVisibility(View.GONE);
        }

    }

}
