/*
 * Lists download records straight from a cursor over the downloads table. Each bind moves the
 * cursor to the row and rebuilds a DownloadFile through DownloadProviderHelper.fromCursor. Rows
 * are laid out in code, with the file name on one line and the singer plus a state label on the
 * next. refresh requeries the same cursor in place. A tap on a finished file selects its key and
 * path in AudioAccompanimentActivity; any other tap asks DownLoadAccSongManager to download the
 * key.
 */
package com.dalvotix.client.live_audio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.client.live_audio.accsong.provider.DownloadProviderHelper;
import com.dalvotix.client.live_audio.service.DownLoadAccSongManager;
import com.dalvotix.client.live_audio.ui.AudioAccompanimentActivity;
import com.zaltatro.download.DownloadFile;

/**
 * The downloaded and downloading accompaniments, one row per record of the cursor: name, singer
 * and state. A finished row is chosen as the accompaniment; any other row goes on downloading.
 */
public class DownloadAccAdapter extends RecyclerView.Adapter<DownloadAccAdapter.RecordHolder> {
    private final Context context;
    /**
     * This class neither opens nor closes the cursor; once closed, it shows no rows.
     */
    private final Cursor cursor;

    public DownloadAccAdapter(Context context, Cursor cursor) {
        this.context = context;
        this.cursor = cursor;
    }

    /** Reads the records again and redraws the rows. */
    @SuppressWarnings("deprecation")
    public void refresh() {
        if (cursor != null && !cursor.isClosed()) {
            // requery is deprecated, but it reloads this cursor in place, so the same object keeps
            // serving later binds.
            cursor.requery();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView nameView = new TextView(context);
        TextView infoView = new TextView(context);
        row.addView(nameView);
        row.addView(infoView);
        return new RecordHolder(row, nameView, infoView);
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        // A position beyond the cursor's rows leaves the holder showing whatever it held before.
        if (!cursor.moveToPosition(position)) {
            return;
        }
        // The record is a snapshot taken at bind time; the click acts on that snapshot until the
        // row is bound again.
        final DownloadFile file = DownloadProviderHelper.fromCursor(cursor);
        holder.nameView.setText(file.getFileName());
        holder.infoView.setText((file.getUserName() == null ? "" : file.getUserName() + "  ") + stateText(file));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.getState() == 5 && context instanceof AudioAccompanimentActivity) {
                    ((AudioAccompanimentActivity) context).selectAccompaniment(file.getKey(), file.getFilePath());
                } else {
                    DownLoadAccSongManager.download(file.getKey());
                }
            }
        });
    }

    /**
     * State 12 is the failed mark AccDownloadObserver writes and 4 gets the stopped label; states
     * without a case, such as 1, show the waiting label.
     */
    private static String stateText(DownloadFile file) {
        switch (file.getState()) {
            case 5:
                return "已下载";
            case 2:
                long size = file.getFileSize();
                // With 512 of 2,048 bytes read the label ends in 25%; a size of 0 gives no percent
                // and avoids dividing by zero.
                return size > 0 ? "下载中 " + (file.getHaveRead() * 100 / size) + "%" : "下载中";
            case 12:
                return "下载失败";
            case 4:
                return "已暂停";
            default:
                return "等待下载";
        }
    }

    static class RecordHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView infoView;

        RecordHolder(View itemView, TextView nameView, TextView infoView) {
            super(itemView);
            this.nameView = nameView;
            this.infoView = infoView;
        }
    }
}
