/*
 * Lists bean log entries, each showing a change amount, a subject and a time. When mode is 1, each
 * row is also passed with its position to ToolUtils.setFirstMarginsInAdapter, using the values 30
 * and 18.
 */
package com.dalvotix.client.myhome.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.myhome.JdLog;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.List;

public class JdLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private int mode = 0;
    private List<JdLog> items = new ArrayList<>();

    /**
     * Keeps the caller's list reference. It must be non-null, because getItemCount calls size on
     * it.
     */
    public JdLogAdapter(List<JdLog> list) {
        this.items = list;
    }

    /**
     * Does not refresh the view, so the new mode applies only to rows bound afterwards.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JdLogHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jd_log, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((JdLogHolder) holder).bind(items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class JdLogHolder extends RecyclerView.ViewHolder {
        private TextView changeText;
        private TextView subjectText;
        private TextView timeText;

        public JdLogHolder(View itemView) {
            super(itemView);
            subjectText = (TextView) itemView.findViewById(R.id.tv_subject);
            timeText = (TextView) itemView.findViewById(R.id.tv_time);
            changeText = (TextView) itemView.findViewById(R.id.tv_changeNum);
        }

        public void bind(JdLog entry, int position) {
            // Only mode 1 calls the margin helper. Other modes leave the row's margins untouched.
            if (mode == 1) {
                ToolUtils.setFirstMarginsInAdapter(this.itemView, position, 30, 18);
            }

            changeText.setText(entry.getChangeNum());
            subjectText.setText(entry.getSubject());
            timeText.setText(entry.getAddTime());
        }
    }
}
