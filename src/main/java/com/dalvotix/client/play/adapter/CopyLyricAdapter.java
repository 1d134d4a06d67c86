/*
 * Shows lyric lines as tappable rows that toggle a selection mark. The set of chosen row positions
 * lives in the adapter and every view holder shares it. Each line is split by pixel width against
 * the row's text paint, so a long line spills into a second text view instead of wrapping. A tap
 * flips the row's membership in the set, restyles the row at once and reports the new selection
 * size to an optional listener.
 */
package com.dalvotix.client.play.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseViewHolder;
import com.dalvotix.client.play.util.TextLineSplitter;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CopyLyricAdapter extends BasePathAdapter {

    private String logTag = "CopyLyricAdapter";
    private Context context;
    private ArrayList<String> lyrics;

    /** 选中的位置 */
    private Set<Integer> selectedPositions;
    /**
     * Pixel width one lyric piece may take: screen width minus 77dp. It is computed once in the
     * constructor, so a later resize does not change it.
     */
    private int lineWidth;
    /**
     * Taken from the first bound row's lyric text view and then reused to measure every row, so
     * all rows are split with that one paint.
     */
    private TextPaint paint;

    public CopyLyricAdapter(Context context, ArrayList<String> lyrics, PathInfo pathInfo) {
        super(pathInfo);
        this.context = context;
        this.lyrics = lyrics;
        this.lineWidth = ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 77.0F);
        // Starts empty so bindData can check membership before any tap.
        this.setSelectedPositions(new HashSet<Integer>());
    }

    /**
     * checkCallBack receives the number of selected rows after each tap, not a row position.
     */
    public interface OnSelectionChangedListener {

        void checkCallBack(int position);
    }

    private OnSelectionChangedListener listener;

    public void setListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    public BaseViewHolder createLyricHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.adapter_copy_lyric_item, null);
        return new LyricViewHolder(view, this);
    }

    public void bindLyricHolder(BaseViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindLyricHolder((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createLyricHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // A null lyric list shows no rows.
        return lyrics == null ? 0 : lyrics.size();
    }

    private class LyricViewHolder extends BaseViewHolder {

        private ImageView hoopImage;
        private TextView lyricText,lyricText2;

        public LyricViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            this.hoopImage = (ImageView) itemView.findViewById(R.id.hoopimageview);
            this.lyricText = (TextView) itemView.findViewById(R.id.lyrictextview);
            this.lyricText2 = (TextView) itemView.findViewById(R.id.lyrictextview2);
            // The clickListener field initializer runs right after super() and before the rest of
            // this body, so the field is already set here.
            itemView.setOnClickListener(clickListener);
        }

        @Override
        public void bindData(int position) {
            String lrcLine = lyrics.get(position);
            // Applied on every bind because rows are recycled. Without it a reused view would keep
            // the previous row's mark and background.
            updateSelection(selectedPositions.contains(position));

            if(paint == null){
                paint = lyricText.getPaint();
            }

            // The split is by measured width, and only the first two pieces are shown. A line
            // about one and a half row widths long gives two pieces: the first goes in lyricText
            // and the rest in lyricText2, which is made visible.
            String[] lrcLines = TextLineSplitter.splitLine(lrcLine, lineWidth, paint);
            if(lrcLines != null && lrcLines.length > 0){
                if(lrcLines[0] != null){
                    lyricText.setText(lrcLines[0]);
                }
                if(lrcLines.length > 1){
                    KGLog.d(logTag, "第二行:" + lrcLines[1]);
                    lyricText2.setVisibility(View.VISIBLE);
                    lyricText2.setText(lrcLines[1]);
                }else{
                    KGLog.d(logTag, "第二行 null");
                    lyricText2.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Selected rows show the check image on a plain color fill. Unselected rows hide the image
         * with INVISIBLE, so the text keeps its place, and get the drawable background back.
         */
        private void updateSelection(boolean selected) {
            if (selected) {
                hoopImage.setVisibility(View.VISIBLE);
                hoopImage.setImageResource(R.drawable.play_lyric_copy_ok_d);
                itemView.setBackgroundColor(context.getResources().getColor(R.color.share_lyric_selected_item_color));
            } else {
                hoopImage.setVisibility(View.INVISIBLE);
                itemView.setBackgroundResource(R.drawable.copy_select_bg);
            }
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Selection is keyed by adapter position, so the set holds indices into the lyrics
                // list.
                int position = getAdapterPosition();
                if (selectedPositions.contains(position)) {
                    selectedPositions.remove(position);
                    updateSelection(false);
                } else {
                    selectedPositions.add(position);
                    updateSelection(true);
                }
                // Reports the size after the toggle. With rows 2 and 5 selected, tapping row 5
                // removes it and sends 1.
                if (listener != null)
                    listener.checkCallBack(selectedPositions.size());
            }
        };
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Replaces the set outright without refreshing bound rows. Their marks change only when they
     * are bound again.
     */
    public void setSelectedPositions(Set<Integer> selectedPositions) {
        this.selectedPositions = selectedPositions;
    }
}
