package com.dalvotix.client.mv.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.utils.DateUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.WorksAdapter;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;

/**
 * Lists the user's own radio works as Song rows. It builds on TempletRecyclerViewAdapter3, which
 * drives each VH through initViews, setupListeners and bindView. A row tap hands the adapter's
 * whole data list to PlayerController and opens the song's detail or player screen. The delete
 * icon forwards the row's Song to the listener set by setListener. The time line shows a relative
 * age plus an 11dp status label for statuses -4, -3, -2 and 0, and only the age for any other
 * status. The title turns to the highlight colour when the row is the current player song.
 */
public class MyWorkRadioAdapter extends TempletRecyclerViewAdapter3 {

    private WorksAdapter.SongMoreListener listener5;
    /**
     * One builder is shared by every holder of this adapter; each text setter clears it before
     * appending.
     */
    private SpannableStringBuilder builder = new SpannableStringBuilder();

    public MyWorkRadioAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVH(parent, viewType);
    }

    public void setListener(WorksAdapter.SongMoreListener listener) {
        this.listener5 = listener;
    }

    public TempletBaseVH2 createVH(ViewGroup parent, int viewType) {
        // The adapter is passed as the holder's PathInfo.
        return new VH(inflate2(R.layout.item_work_radio, parent, false), MyWorkRadioAdapter.this);
    }

    public class VH extends TempletBaseVH2<Song> {

        private TextView titleView, timeView, playNumView;
        private FrescoDraweeView coverView;
        private ImageView deleteView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View root) {
            titleView = (TextView) root.findViewById(R.id.title_tv);
            timeView = (TextView) root.findViewById(R.id.time_user_tv);
            playNumView = (TextView) root.findViewById(R.id.mv_play_num_tv);
            coverView = (FrescoDraweeView) root.findViewById(R.id.mv_img);
            deleteView = (ImageView) root.findViewById(R.id.delete_iv);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Hands the whole data list to the player, not only this song.
                    // DebouncedClickListener filters rapid repeat taps.
                    PlayerController.playSongList(MyWorkRadioAdapter.this.data, viewType, true);
                    // Inside VH the bare name data is the holder's bound Song, while the line
                    // above reaches the adapter's list through MyWorkRadioAdapter.this.
                    ToolUtils.toMusicDetailOrPlayer(getContext(), data);
                }
            });
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener5 != null) {
                        // Passes this row's Song; with no listener set, the tap is ignored.
                        listener5.onSongMore(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int positionInAdapter) {
            // Colours are applied on every bind so that recycled rows drop the playing highlight
            // of an earlier song.
            applyTitleColor();
            // The creation time is turned into a timestamp that is measured against
            // System.currentTimeMillis to give the relative age text.
            long time = ToolUtils.getServierTime("" + data.getCreatTime());
            titleView.setText(data.getName());
            switch (data.getStatus()) {
                case -4:
                    // 不通过
                    setSpannedText(timeView, DateUtil.twoDateDistance(getContext(), time, System.currentTimeMillis()) + "     ", "  不通过", data);
                    break;
                case -3:
                    // Unlike the other cases, this status puts an extra leading space before the
                    // age text.
                    setSpannedText(timeView, " " + DateUtil.twoDateDistance(getContext(), time, System.currentTimeMillis()) + "     ", "  运营隐藏", data);
                    break;
                case -2:
                    setSpannedText(timeView, DateUtil.twoDateDistance(getContext(), time, System.currentTimeMillis()) + "     ", "  已隐藏", data);
                    break;
                case 0:
                    // 0 审核中
                    setSpannedText(timeView, DateUtil.twoDateDistance(getContext(), time, System.currentTimeMillis()) + "     ", "  审核中", data);
                    break;
                // Any status other than -4, -3, -2 and 0 shows only the age text on this line; the
                // play count is shown in playNumView below.
                default:
                    setPlainText(timeView, DateUtil.twoDateDistance(getContext(), time, System.currentTimeMillis()) + "     ", String.format(" %s次", ToolUtils.getFormatNumber(data.getPlayCount())), data);
                    break;
            }
            playNumView.setText(ToolUtils.getFormatNumber(data.getPlayCount()));

            // The song's own photo is preferred, and the user's photo is used when the song has
            // none.
            if (!TextUtils.isEmpty(data.getPhoto())) {
                coverView.setImageURI(data.getPhoto());
            } else if (data.getUser() != null) {
                coverView.setImageURI(data.getUser().getPhoto());
            }
        }


        /**
         * 时间文字后接 11dp 的状态文字
         */
        private void setSpannedText(TextView goalView, String text1, String text2, Song data) {
            // Clearing is required because the builder is shared; without it, text from the
            // previous row would be prepended. Padding is reset to zero on each call.
            builder.clear();
            goalView.setPadding(0, 0, 0, 0);
            builder.append(text1);
            SpannableString spanText = new SpannableString(text2);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
            // The size span covers the whole label, and true marks 11 as dip units.
            spanText.setSpan(sizeSpan, 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(spanText);
            goalView.setText(builder);
        }

        /**
         * 只显示时间文字
         */
        private void setPlainText(TextView goalView, String text1, String text2, Song data) {
            builder.clear();
            goalView.setPadding(0, 0, 0, 0);
            builder.append(text1);
            goalView.setText(builder);
        }

        public void applyTitleColor() {
            Song songCurrent = PlayerController.fetchCurrentSong();
            // Songs are matched by key, not by id. A match colours both title and time with c8;
            // otherwise the title uses t1 and the time uses t3.
            if (songCurrent != null && songCurrent.getKey().equals(data.getKey())) {// 正在播放
                titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                timeView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
            } else {
                titleView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                timeView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            }
        }

    }

}
