/*
 * Shows lyric rows in a RecyclerView using a three-level coloring. Inside the inclusive range
 * highlightStart to highlightEnd, the playing row gets one color and the other rows get a second;
 * rows outside the range get a third. The range setters do not redraw. setPlayingPosition does a
 * full redraw only when the value actually changes. Timing accessors match LyricAdapter, with
 * lastEndMs overriding the last row's end when non-zero.
 */
package com.zaltatro.svedit.backgroundmusic.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.app.R;
import com.zaltatro.common.adapter.BaseRecyclerAdapter;
import com.zaltatro.svedit.backgroundmusic.cutmusic.lyric.SvLyricItemEntity;

public class LyricRecyclerAdapter extends BaseRecyclerAdapter<SvLyricItemEntity> {

    private int playingPosition = -1;
    private int highlightStart = -1;
    private int highlightEnd = -1;
    private long lastEndMs;

    public long getStartMs(int position) {
        return getItem(position).mRowStartMs;
    }

    public long getEndMs(int position) {
        // Only the last index can return lastEndMs, and only when it is non-zero; every other row
        // uses mRowEndMs.
        if (position == (getData().size() - 1)) {
            if (lastEndMs != 0) {
                return lastEndMs;
            }
            return getItem(position).mRowEndMs;
        }
        return getItem(position).mRowEndMs;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is routed through bindItem so the holder's position is set first.
        bindItem((BaseRecyclerAdapter.BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Nothing is redrawn here; rows take the new range on their next bind.
     */
    public void setHighlightEnd(int highlightEnd) {
        this.highlightEnd = highlightEnd;
    }

    public void setHighlightStart(int highlightStart) {
        this.highlightStart = highlightStart;
    }

    @Override
    public void bindItem(final BaseRecyclerAdapter.BaseViewHolder holder, final int position) {
        // bindData reads position for its tag and highlight, so it is set before delegating to the
        // base binding.
        holder.position = position;
        super.bindItem(holder, position);
    }

    public BaseRecyclerAdapter.BaseViewHolder<SvLyricItemEntity> createHolder(ViewGroup parent, int viewType) {
        return new LyricRecyclerHolder(LayoutInflater.from(parent.getContext()).inflate(
            R.layout.sv_cut_music_with_lyric_item, parent, false));
    }

    public void applyHighlight(int position, LyricRecyclerHolder holder) {
        if (holder == null) {
            return;
        }

        if (highlightStart <= position && position <= highlightEnd) {
            // For example, with a range of 2 to 5 and playing row 3, row 3 gets the first color,
            // rows 2, 4 and 5 get the second, and every other row gets the third.
            if (playingPosition == position) {
                holder.lyricText.setTextColor(Color.parseColor("#00bbb3"));
            } else {
                holder.lyricText.setTextColor(Color.parseColor("#FFFFFFFF"));
            }

        } else {
            holder.lyricText.setTextColor(Color.parseColor("#3DFFFFFF"));
        }
    }

    public boolean setPlayingPosition(int playingPosition) {
        // Negative positions are rejected and leave the current value unchanged.
        if (playingPosition < 0) {
            return false;
        }
        // Returns true only when the value changed and the rows were redrawn. Repeating the same
        // position skips the full redraw.
        if (playingPosition != this.playingPosition) {
            this.playingPosition = playingPosition;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }

    public class LyricRecyclerHolder extends BaseRecyclerAdapter.BaseViewHolder<SvLyricItemEntity> {
        TextView lyricText;

        public LyricRecyclerHolder(View convertView) {
            super(convertView);
            lyricText = (TextView) convertView.findViewById(R.id.sv_lyric_txt);
            // Lyric rows are made non-clickable.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }

        @Override
        public void bindData(SvLyricItemEntity entity) {
            if (entity != null) {
                lyricText.setText(entity.mRowLyric);
            }
            // The tag uses the holder's position, which bindItem set just before.
            itemView.setTag("tag" + position);
            applyHighlight(position, this);
        }
    }

}
