/*
 * Lists past search keywords in a RecyclerView, each row with a name and a delete icon. Tapping a
 * row posts a SearchEvent for its keyword on the default EventBus and reports the click. Tapping
 * the delete icon first removes the entry from the SearchLogHistory singleton by adapter position.
 * It then removes the keyword from the adapter's own list, animates the removal and calls an
 * optional OnLogDeleteListener. Each holder caches the keyword from its last bind, so both
 * listeners act on the row shown.
 */
package com.dalvotix.client.search.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.search.request.SearchLogHistory;
import com.dalvotix.client.search.entity.SearchEvent;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchLogAdapter extends RecyclerView.Adapter<SearchLogAdapter.SearchLogViewHolder> {

    private final LayoutInflater inflater;
    private ArrayList<String> logs;
    /**
     * Optional; the delete handler checks it for null, so leaving it unset only skips the
     * callback.
     */
    private OnLogDeleteListener listener;
    public SearchLogAdapter(LayoutInflater inflater, ArrayList<String> logs) {
        this.inflater = inflater;
        setLogs(logs);
    }

    public void setLogs(ArrayList<String> logs) {
        if (logs == null) {
            this.logs = new ArrayList<>();
        } else {
            this.logs = logs;
        }
    }

    public SearchLogViewHolder createHolder(ViewGroup parent, int viewType) {
        return new SearchLogViewHolder(inflater.inflate(R.layout.item_search_log2, parent, false));
    }

    public void bindHolder(SearchLogViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    @Override public SearchLogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override public void onBindViewHolder(SearchLogViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void setListener(OnLogDeleteListener listener) {
        this.listener = listener;
    }

    public class SearchLogViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private ImageView deleteView;
        private String keyword;

        public SearchLogViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_name);
            deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than saved in bind, because
                    // positions shift after earlier rows are removed. The same index is used for
                    // the history store and for notifyItemRemoved, so the store and logs must keep
                    // the same order.
                    int position = getAdapterPosition();
                    SearchLogHistory.getInstance().deleteLog(position);
                    // List.remove(Object) drops the first entry equal to keyword, matching by
                    // value rather than by the index used above.
                    logs.remove(keyword);
                    notifyItemRemoved(position);
                    SearchUmengReport.onHistoryDeleteClick(MyApplication.getContext());
                    if (listener != null) {
                        // The listener receives the position the row had before it was removed.
                        listener.onDelete(keyword, position);
                    }
                    SearchUmsReport.reportFirstClick();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchUmengReport.onHistoryClick(MyApplication.getContext());
                    EventBus.getDefault().post(new SearchEvent(keyword, 0));
                    SearchUmsReport.reportHistoryKeywordClick(keyword);
                }
            });
        }

        public void bind(int position) {
            keyword = logs.get(position);
            textView.setText(keyword);
        }
    }

    public interface OnLogDeleteListener {
        void onDelete(String keyword, int position);
    }
}
