/*
 * Shows a list of MV entries in a RecyclerView, with each cover sized to half the screen width
 * after side margins. Binding copies the title, user name, cover, duration and, unless the display
 * mode is 1, a formatted play count into the row. A tap looks up the row's current adapter
 * position in the shared list and opens the detail screen for that entry's id. It then sends a
 * click report chosen by display mode, followed by one more report. The list and mode are fixed at
 * construction, and the adapter holds the context only weakly.
 */
package com.dalvotix.client.mv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvotix.client.R;
import com.dalvotix.client.mv.stats.MvStatistics;
import com.dalvotix.client.mv.entity.MVEntity;
import com.dalvotix.client.myhome.visitor.MyHomeReportUtils;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.StatusBarHelper;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * mv列表视图，按显示模式决定是否显示播放数
 */
public class FirstPageMvAdapter2 extends RecyclerView.Adapter {
    private List<MVEntity> mvList;
    private float itemWidth;
    private float itemHeight;
    /**
     * Held weakly so the adapter does not keep the context alive; the click handler reads it at
     * tap time and may pass null once it has been collected.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Compared with 1 and 2 both when binding and when reporting clicks; any other value takes the
     * default paths.
     */
    private final int displayMode;

    public FirstPageMvAdapter2(Context context, List<MVEntity> list, int displayMode) {
        this.contextRef = new WeakReference<>(context);
        this.displayMode = displayMode;
        // Half of the screen width less 26 dip of margin: on a 1080 pixel screen where the margin
        // converts to 78 pixels this gives 501, and the height below gives 300.6. Both are
        // truncated to int when the cover is requested.
        itemWidth = (ToolUtils.getWidth(context) - ToolUtils.dip2px(context, 13*2f)) / 2f;
        itemHeight = itemWidth * 3 / 5;
        // The list is stored by reference, so getItemCount and the click handler see later changes
        // made to it by the caller.
        this.mvList = list;
    }

    public FirstPageMvHolder inflateHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fristpage_mv_info_more, parent, false);
        return new FirstPageMvHolder(inflate);
    }

    public void bindHolder(FirstPageMvHolder holder, int position) {
        holder.bindEntity(mvList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FirstPageMvHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return mvList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Delegates to the default, so every row shares one view type and the cast in
        // onBindViewHolder always holds.
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    public class FirstPageMvHolder extends RecyclerView.ViewHolder {
        private TextView titleTv, timeUserTv, playNumTv, durationTv;
        private FrescoDraweeView coverView;
        private ImageView playIcon;
        private long lastCLickTime = 0;

        FirstPageMvHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.title_tv);
            timeUserTv = itemView.findViewById(R.id.time_user_tv);
            playNumTv = itemView.findViewById(R.id.mv_play_num_tv);
            coverView = itemView.findViewById(R.id.mv_img);
            durationTv = itemView.findViewById(R.id.duration);
            playIcon = itemView.findViewById(R.id.play_iv);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than captured at bind, so a row that has moved opens
                    // the right entry. The bounds check also rejects -1, which RecyclerView
                    // returns for a row that has no position.
                    int position = getAdapterPosition();
                    if (mvList != null && position < mvList.size() && position >= 0) {
                        MVEntity entity = mvList.get(position);
                        if (entity != null) {
                            ActivityUtils.toMvDetail(contextRef.get(), entity.getId());
                            if (displayMode == 2){
                                MvStatistics.reportFirstPageMvClickModeTwo();
                            }else if (displayMode == 1){
                                MvStatistics.reportFirstPageMvClickModeOne();
                            }else {
                                MvStatistics.reportFirstPageMvClick();
                            }
                            // Sent after the mode-specific report, on every tap that finds a
                            // non-null entry.
                            MyHomeReportUtils.reportMyHomeCollectionMvTabPlay();
                        }
                    }
                }
            });
        }

        public void bindEntity(MVEntity entity) {
            // Reapplied on each bind, giving every row a 22 dip top margin.
            StatusBarHelper.setMargins(itemView, 0, ToolUtils.dip2px(itemView.getContext(),22), 0,0);
            if (entity != null) {
                titleTv.setText(entity.getTitle());
                if (entity.getUser() != null) {
                    timeUserTv.setText(entity.getUser().getName());
                }else {
                    timeUserTv.setText("");
                }
                // getPhoto receives the precomputed item width and height in pixels along with the
                // cover URL.
                coverView.setCustomImgUrl(ToolUtils.getPhoto(entity.getCover_url(), (int) itemWidth, (int) itemHeight));

                // An empty duration clears the text. A non-empty duration must be
                // numeric, because parseLong here is outside any try.
                if (!TextUtils.isEmpty(entity.getDuration())) {
                    durationTv.setText(ToolUtils.stringForTime(Long.parseLong(entity.getDuration())));
                } else {
                    durationTv.setText("");
                }
                // 模式1不显示播放数
                if (displayMode == 1){
                    playIcon.setVisibility(View.GONE);
                    playNumTv.setVisibility(View.GONE);
                }else {
                    playIcon.setVisibility(View.VISIBLE);
                    playNumTv.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(entity.getPlay())) {
                        // A non-empty play string goes through parseLong before formatting; an
                        // empty one clears the text.
                        playNumTv.setText(ToolUtils.getFormatNumber(Long.parseLong(entity.getPlay())));
                    } else {
                        playNumTv.setText("");
                    }
                }
            }
        }
    }
}
