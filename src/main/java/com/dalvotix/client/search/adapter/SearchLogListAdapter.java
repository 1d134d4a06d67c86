package com.dalvotix.client.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.search.stats.SearchUmengReport;

import java.util.ArrayList;

/**
 * The search history for a ListView (SearchLogAdapter is its RecyclerView form): one row a log
 * with a delete button that removes the log from SearchLogHistory and tells the listener.
 */
public class SearchLogListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<String> logs;
    private LogChangeListener listener;

    public SearchLogListAdapter(Context context, ArrayList<String> logs) {
        this.context = context;
        setData(logs);
    }

    public void setData(ArrayList<String> logs) {
        this.logs = logs == null ? new ArrayList<String>() : logs;
        notifyDataSetChanged();
    }

    public void setOnLogChangeListener(LogChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return logs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_log2, parent, false);
        }
        final String log = logs.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(log);
        convertView.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchLogHistory.getInstance().deleteLog(position);
                logs.remove(log);
                notifyDataSetChanged();
                SearchUmengReport.onHistoryDeleteClick(context);
                if (listener != null) {
                    listener.onLogChanged(log, logs.size());
                }
            }
        });
        return convertView;
    }

    public interface LogChangeListener {
        void onLogChanged(String delLog, int logCount);
    }
}
