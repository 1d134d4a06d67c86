/*
 * Shows recorded clips as rows, each drawn by a RecordPlayStateView that receives the row's entity
 * on every bind. The view is set up once per holder. Tapping a row's clear icon sends a type 2
 * callback with the row position through one shared ItemHolder. Unlike the song list, that
 * callback carries the row's view rather than its entity.
 */
package com.dalvotix.client.community.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalratia.wsing.template.common.adapter.ItemHolder;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter;
import com.jalratia.wsing.template.common.adapter.TempletViewHolder;
import com.dalvotix.client.R;
import com.dalvotix.client.community.entity.RecordEntity;
import com.dalvotix.client.community.entity.SendRecordEntity;
import com.dalvotix.client.community.widget.RecordPlayStateView;
import com.dalvotix.client.listener.DebouncedClickListener;

import java.util.ArrayList;

public class SendRecordAdapter extends TempletRecyclerViewAdapter<SendRecordEntity> {


    public SendRecordAdapter(Context context, ArrayList datas, String TAG) {
        super(context, datas, TAG);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every viewType gets the same RecordViewHolder.
        return createTempletHolder(parent, viewType);
    }

    /**
     * One holder reused for every clear click; each callback overwrites its position, data and
     * type.
     */
    private ItemHolder callbackData = new ItemHolder();

    @Override
    public TempletViewHolder createTempletHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(inflater.inflate(R.layout.item_send_record, parent, false));
    }

    private class RecordViewHolder extends TempletViewHolder<SendRecordEntity> {
        private RecordPlayStateView recordPlayStateView;
        private ImageView cleanIcon;

        public RecordViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initViews(View view) {
            recordPlayStateView = (RecordPlayStateView) view.findViewById(R.id.recordPlayStateView);
            cleanIcon = (ImageView) view.findViewById(R.id.contentRecordClean);
            // Both settings are made once per holder in initViews, so they last through every
            // later rebind of that row.
            recordPlayStateView.setFrom("FromPostDetail");
            recordPlayStateView.displayEnabled = false;
        }

        @Override
        protected void setupListeners() {
            cleanIcon.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View view) {
                    if (listener != null) {
                        callbackData.setPosition(getAdapterPosition());
                        // The callback data is the row's RecordPlayStateView, not the entity, so
                        // the listener works on the view it is given.
                        callbackData.setData(recordPlayStateView);
                        callbackData.setType(2);
                        listener.itemCallBack(callbackData);
                    }
                }
            });
        }


        @Override
        protected void bindView(int position) {
            // The cast expects each item to be a RecordEntity; the view is re-pointed at that
            // entity on every bind.
            recordPlayStateView.setEntity((RecordEntity) data);
        }

    }

}
