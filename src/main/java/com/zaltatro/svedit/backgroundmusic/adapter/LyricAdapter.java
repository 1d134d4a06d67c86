/*
 * Feeds lyric rows to a ListView-style list, reusing convertView and keeping the row holder in the
 * view's fx_item_tag slot. Rows inside the inclusive range highlightStart to highlightEnd get one
 * color, and all other rows get another. getStartMs and getEndMs return row timing, and the last
 * row's end can be replaced by lastEndMs.
 */
package com.zaltatro.svedit.backgroundmusic.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.svedit.backgroundmusic.cutmusic.lyric.SvLyricItemEntity;

public class LyricAdapter extends BaseEntityAdapter<SvLyricItemEntity> {

    private int highlightStart = -1;
    private int highlightEnd = -1;
    /**
     * Zero means no override of the last row's end time.
     */
    private long lastEndMs;

    public long getStartMs(int position) {
        return getItem(position).mRowStartMs;
    }

    public long getEndMs(int position) {
        // Only the last index can return lastEndMs, and only when it is non-zero. For three rows,
        // position 2 uses lastEndMs if it is set, while positions 0 and 1 always use mRowEndMs.
        if (position == (getItems().size() - 1)) {
            if (lastEndMs != 0) {
                return lastEndMs;
            }
            return getItem(position).mRowEndMs;
        }
        return getItem(position).mRowEndMs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LyricItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sv_cut_music_with_lyric_item,
                parent, false);
            holder = new LyricItemHolder(convertView);
        } else {
            // A reused view already carries its holder, which the holder constructor stored under
            // fx_item_tag.
            holder = (LyricItemHolder) convertView.getTag(R.id.fx_item_tag);
        }
        holder.bind(getItem(position));
        holder.position = position;

        applyHighlight(position, holder);
        // setTag(Object) writes a different slot from the keyed fx_item_tag, so the holder lookup
        // is unaffected.
        convertView.setTag("tag" + position);
        return convertView;
    }

    public void applyHighlight(int position, LyricItemHolder holder) {
        if (holder == null) {
            return;
        }

        // Both bounds are inclusive. With the defaults of -1, no real row falls in the range.
        if (highlightStart <= position && position <= highlightEnd) {
            holder.lyricText.setTextColor(Color.parseColor("#FFFFDD22"));
        } else {
            holder.lyricText.setTextColor(Color.parseColor("#7FFFFFFF"));
        }
    }

    public static class LyricItemHolder {
        TextView lyricText;
        int position;

        public LyricItemHolder(View convertView) {
            lyricText = (TextView) convertView.findViewById(R.id.sv_lyric_txt);
            // Stores the holder so getView can fetch it when the view is reused.
            convertView.setTag(R.id.fx_item_tag, this);
        }

        public void bind(SvLyricItemEntity entity) {
            if (entity != null) {
                lyricText.setText(entity.mRowLyric);
            }
        }
    }

}
