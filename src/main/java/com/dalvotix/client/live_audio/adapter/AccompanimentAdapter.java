/*
 * Shows AccompanimentEntity search results in rows built in code, two text lines each: the file
 * name, then the singer and a label worked out from the state and progress. Tapping a finished
 * result hands its hash key to AudioAccompanimentActivity when that is the context. Any other tap
 * passes the entity to DownLoadAccSongManager.add.
 */
package com.dalvotix.client.live_audio.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.live_audio.entity.AccompanimentEntity;
import com.dalvotix.client.live_audio.service.DownLoadAccSongManager;
import com.dalvotix.client.live_audio.ui.AudioAccompanimentActivity;

import java.util.List;

/**
 * The accompaniment search results: name, singer and download state. A downloaded result is
 * chosen as the accompaniment; any other is downloaded.
 */
public class AccompanimentAdapter extends RecyclerView.Adapter<AccompanimentAdapter.ResultHolder> {
    private final Context context;
    private final List<AccompanimentEntity> items;

    public AccompanimentAdapter(Context context, List<AccompanimentEntity> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // Converts 12 dp to pixels, e.g. 36 px at density 3.0.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        TextView infoView = new TextView(context);
        row.addView(nameView);
        row.addView(infoView);
        return new ResultHolder(row, nameView, infoView);
    }

    @Override
    public void onBindViewHolder(ResultHolder holder, int position) {
        final AccompanimentEntity entity = items.get(position);
        holder.nameView.setText(entity.getFileName());
        String state;
        // State 5 shows the finished label, and state 2 with a known size shows a percentage. Any
        // other positive state shows the waiting label, and 0 or below shows nothing.
        if (entity.getState() == 5) {
            state = "已下载";
        } else if (entity.getState() == 2 && entity.getFileSize() > 0) {
            // Integer percent, e.g. 3,000 of 12,000 bytes read gives 25; multiplying by 100L keeps
            // the product in long arithmetic.
            state = "下载中 " + (entity.getHaveRead() * 100L / entity.getFileSize()) + "%";
        } else if (entity.getState() > 0) {
            state = "等待下载";
        } else {
            state = "";
        }
        // Without a singer only the label shows; with one, two spaces separate it from the label.
        holder.infoView.setText((entity.getSingerName() == null ? "" : entity.getSingerName() + "  ") + state);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read when the row is tapped, not when it was bound; selection
                // passes a null path.
                if (entity.getState() == 5 && context instanceof AudioAccompanimentActivity) {
                    ((AudioAccompanimentActivity) context).selectAccompaniment(entity.getHashKey(), null);
                } else {
                    DownLoadAccSongManager.add(entity);
                }
            }
        });
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView infoView;

        ResultHolder(View itemView, TextView nameView, TextView infoView) {
            super(itemView);
            this.nameView = nameView;
            this.infoView = infoView;
        }
    }
}
