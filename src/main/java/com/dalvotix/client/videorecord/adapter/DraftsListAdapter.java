/*
 * Shows a list of DraftInfo items, each as a cover image with a delete label in its top-end
 * corner. A delete tap passes the item to DeleteListener, and a cover tap reads the draft's JSON
 * file, parses it into a VideoModel and hands that to VideoRecordUtils with the activity. The
 * adapter never changes its list itself: removing an item is left to the listener's owner.
 */
package com.dalvotix.client.videorecord.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.util.GsonUtil;
import com.dalvotix.client.videorecord.utils.VideoRecordUtils;
import com.zaltatro.coolshot.file.FileUtils2;
import com.zaltatro.coolshot.maven.draft.DraftInfo;
import com.zaltatro.coolshot.maven.mv.entity.VideoModel;

import java.io.File;
import java.util.List;

/**
 * The 合拍 drafts box, two to a row: each draft shows its cover and a delete button; tapping the
 * cover reopens the draft's video model on the publish screen.
 */
public class DraftsListAdapter extends RecyclerView.Adapter<DraftsListAdapter.DraftHolder> {

    /**
     * Gets the holder's current adapter position at tap time and the bound item. The adapter does
     * not remove the row, so the receiver must update the list and notify the adapter.
     */
    public interface DeleteListener {
        void onDelete(int position, DraftInfo item);
    }

    private final Context context;
    /**
     * Raw list: onBindViewHolder casts each element to DraftInfo, so anything else throws
     * ClassCastException. A null list counts as empty.
     */
    private final List items;
    private final DeleteListener deleteListener;
    /**
     * Used only to open the edit screen. The context builds the views.
     */
    private final Activity activity;

    public DraftsListAdapter(Context context, List items, DeleteListener deleteListener, Activity activity) {
        this.context = context;
        this.items = items;
        this.deleteListener = deleteListener;
        this.activity = activity;
    }

    /** The JSON of the video model saved in the draft file, or null when it cannot be read. */
    public static String extractDraftJson(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        return FileUtils2.readText(file, "UTF-8");
    }

    @Override
    public DraftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        FrameLayout cell = new FrameLayout(context);
        // Half the screen width at a 9:16 portrait ratio. For a width of 1080, 540 * 16 / 9 gives
        // 960. The halving is integer division, so a width of 1081 also gives 540.
        int height = (int) (parent.getResources().getDisplayMetrics().widthPixels / 2 * 16f / 9f);
        cell.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cover.setBackgroundColor(Color.DKGRAY);
        cell.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        TextView delete = new TextView(context);
        delete.setText("删除");
        delete.setTextColor(Color.WHITE);
        // Turns 8dp into pixels: at density 3.0 that is 24px.
        int padding = (int) (8 * parent.getResources().getDisplayMetrics().density);
        delete.setPadding(padding, padding, padding, padding);
        // It is added after the cover, so the FrameLayout draws it on top of the image.
        cell.addView(delete, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return new DraftHolder(cell, cover, delete);
    }

    @Override
    public void onBindViewHolder(final DraftHolder holder, int position) {
        final DraftInfo item = (DraftInfo) items.get(position);
        // Setting null for an empty thumb clears the bitmap a recycled holder still shows. A
        // failed decode also gives null, leaving the dark gray background. The decode runs on the
        // main thread at every bind.
        holder.cover.setImageBitmap(TextUtils.isEmpty(item.thumb) ? null : BitmapFactory.decodeFile(item.thumb));
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, so earlier
                // removals do not shift it. NO_POSITION, seen while the row is being removed, is
                // ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && deleteListener != null) {
                    deleteListener.onDelete(pos, item);
                }
            }
        });
        holder.cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null modelPath, an unreadable file, empty JSON or a null parse result all make
                // the tap do nothing.
                String json = item.modelPath == null ? null : extractDraftJson(item.modelPath);
                if (!TextUtils.isEmpty(json)) {
                    VideoModel model = GsonUtil.getInstall().fromJson(json, VideoModel.class);
                    if (model != null) {
                        VideoRecordUtils.getInstance().startVideoEditDirect(activity, model);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Keeps the cover and delete views so binding needs no view lookups.
     */
    static class DraftHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView delete;

        DraftHolder(View itemView, ImageView cover, TextView delete) {
            super(itemView);
            this.cover = cover;
            this.delete = delete;
        }
    }
}
