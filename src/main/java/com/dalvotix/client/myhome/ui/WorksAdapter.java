/*
 * Lists a user's songs in a RecyclerView, with an optional header row that plays the whole list.
 * sourceType decides whether the header exists (only for "leading_Guest") and whether the per-row
 * CD icon is shown. getHeaderOffset turns adapter positions into list indexes for getItem,
 * getItemCount and row taps. A row tap plays the list from that song and opens the detail or
 * player screen. The CD and more icons forward the song to listeners set from outside, and the
 * header's select icon calls back into the fragment. Highlighting uses a current song cached from
 * PlayerController and renewed by refreshCurrentSong. One click gate and one span builder are
 * shared by all holders.
 */
package com.dalvotix.client.myhome.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.fragments.WorksFragment;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

/**
 * 我的歌单 适配器
 */
public class WorksAdapter extends TempletRecyclerViewAdapter3 {
    private WorksFragment fragment;
    /**
     * Reused by every holder's text setters and cleared at the start of each call, so no text
     * carries over from one row to the next.
     */
    private SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
    private SongSelectListener songSelectListener;
    private SongMoreListener songMoreListener;
    private String sourceType;
    /**
     * Adapter-wide click gate. A play tap on any row or on the header closes it for 1000 ms, so a
     * second play tap anywhere in the list during that time is ignored.
     */
    private boolean clickEnabled = true;
    /**
     * Taken from PlayerController at construction and again in refreshCurrentSong. Each row
     * compares its key with this song to pick its text colours.
     */
    private Song currentSong;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TempletBaseVH2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public WorksAdapter(WorksFragment fragment, ArrayList<Song> datas, String sourceType) {
        super(fragment, datas);
        this.fragment = fragment;
        currentSong = PlayerController.fetchCurrentSong();
        this.sourceType = sourceType;
    }

    public void setListener(SongSelectListener l) {
        this.songSelectListener = l;
    }

    public void setSongMoreListener(SongMoreListener l){
        this.songMoreListener = l;
    }

    /**
     * Returns 1 when a header row occupies position 0, else 0. For example, with "leading_Guest"
     * and adapter position 3, the song comes from list index 2.
     */
    private int getHeaderOffset(){
        return "leading_Guest".equals(sourceType)?1:0;
    }

    @Override
    public int getItemViewType(int position) {
        if(getHeaderOffset() == 1 && position == 0){
            return 0;
        }
        return 1;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position-getHeaderOffset());
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows, so the header is hidden too. Otherwise, 5 songs with
        // a header give 6 rows.
        return data==null||data.size() == 0?0:data.size()+getHeaderOffset();
    }

    /**
     * Re-reads the playing song and rebinds every row, so only the song now playing gets the
     * highlight colours.
     */
    public void refreshCurrentSong() {
        currentSong = PlayerController.fetchCurrentSong();
        notifyDataSetChanged();
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // The adapter itself is passed as each holder's PathInfo.
        if(viewType == 0){
            return new HeadVH(inflate3(parent, R.layout.mylist_song_head, false), this);
        }
        return new VH(inflate3(parent, R.layout.adapter_item_works, false), this);
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        // The header row is not passed to the base bind; HeadVH needs no song and its bindView
        // does nothing.
        if(getItemViewType(position) != 0){
            super.bindViewHolder(holder, position);
        }
    }

    /**
     * Row for one song. Inside this holder the bare data field is the bound Song, while
     * WorksAdapter.this.data is the adapter's whole list.
     */
    private class VH extends TempletBaseVH2<Song> {
        private BoldTextView nameView;
        private TextView userView;
        private ImageView cdIconView;
        private ImageView moreView;

        public VH(View itemView, PathInfo pageInfo) {
            super(itemView, pageInfo);
        }

        @Override
        protected void initViews(View itemView) {
            nameView = (BoldTextView) itemView.findViewById(R.id.play_name);
            userView = (TextView) itemView.findViewById(R.id.play_user);
            cdIconView = (ImageView) itemView.findViewById(R.id.caIv);
            moreView = (ImageView) itemView.findViewById(R.id.play_more);
        }

        @Override
        protected void setupListeners() {
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(songMoreListener!=null){
                        // Forwards the bound song; with no listener set, the tap does nothing.
                        songMoreListener.onSongMore(data);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        clickEnabled = false;
                        // Posts on the tapped view to reopen the shared gate after one second.
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        // Same mapping as getItem; the check below drops taps whose position lies
                        // outside the list.
                        int position = getAdapterPosition() - getHeaderOffset();
                        if (position < 0 || position >= WorksAdapter.this.data.size()) return;
                        // Plays the adapter's whole list starting at the tapped song, then opens
                        // the screen for that same song.
                        PlayerController.playSongList(WorksAdapter.this.data, position, true);
                        ToolUtils.toMusicDetailOrPlayer(getContext(), data);
                    }
                }
            });
            cdIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(songSelectListener!=null){
                        songSelectListener.onSongSelect(data);
                    }
                }
            });
        }

        @Override
        protected void bindView(int position) {
            updateTextColors();
            // creatTime is turned into a string for ToolUtils.getServierTime. The result is the
            // start point for the DateUtil.twoDateDistance text shown in every branch below.
            long upTime = ToolUtils.getServierTime(data.getCreatTime() + "");
            nameView.setText(data.getName());
            // The icon is made INVISIBLE rather than GONE, so the row keeps the icon's space for
            // these sources.
            if("leading".equals(sourceType) || "leading_Guest".equals(sourceType) || "bz".equals(sourceType)){
                cdIconView.setVisibility(View.INVISIBLE);
            }else{
                cdIconView.setVisibility(View.VISIBLE);
            }
            // Statuses 0, -2, -3 and -4 show the distance text plus an 11 dp status label, and
            // setInfoText hides the CD icon whatever sourceType says. Any other status shows the
            // play count and keeps the visibility chosen above. The -3 text alone starts with one
            // extra leading space.
            switch (data.getStatus()) {
                case 0:// 正在 审核
                    setInfoText(userView, DateUtil.twoDateDistance(getContext(), upTime, System.currentTimeMillis()) + "     ", "  审核中", data);
                    break;
                case -2:// 作品 隐藏
                    setInfoText(userView, DateUtil.twoDateDistance(getContext(), upTime, System.currentTimeMillis()) + "     ", "  已隐藏", data);
                    break;
                case -3:// 运营隐藏
                    setInfoText(userView, " " + DateUtil.twoDateDistance(getContext(), upTime, System.currentTimeMillis()) + "     ", "  运营隐藏", data);
                    break;
                case -4:// 未 通过
                    setInfoText(userView, DateUtil.twoDateDistance(getContext(), upTime, System.currentTimeMillis()) + "     ", "  不通过", data);
                    break;
                default:
                    // Red icon for the main song, grey otherwise. It is visible only when
                    // sourceType allowed it above.
                    if (data.isMainSong()) {
                        cdIconView.setImageResource(R.drawable.cd_red_28x28);
                    } else {
                        cdIconView.setImageResource(R.drawable.cd_grey_28x28);
                    }
                    // The count is formatted by ToolUtils.getFormatNumber and appears after the
                    // play-count icon.
                    setPlayCountText(userView, DateUtil.twoDateDistance(getContext(), upTime,
                            System.currentTimeMillis()) + "     ",
                            String.format(" %s次", ToolUtils.getFormatNumber(data.getPlayCount()))
                            , data);
                    break;
            }
        }


        /**
         * Builds the distance text followed by mess2 at 11 dp, with padding reset to zero; the
         * song argument is not read.
         */
        private void setInfoText(TextView textView, String mess1, String mess2, Song song) {
            spanBuilder.clear();
            textView.setPadding(0, 0, 0, 0);
            spanBuilder.append(mess1);
            SpannableString tempSpanString = new SpannableString(mess2);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
            tempSpanString.setSpan(sizeSpan, 0, tempSpanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(tempSpanString);
            textView.setText(spanBuilder);
            // Also sets the icon to grey and overrides whatever visibility bindView chose.
            cdIconView.setImageResource(R.drawable.cd_grey_28x28);
            cdIconView.setVisibility(View.INVISIBLE);
        }

        private void setPlayCountText(TextView textView, String mess1, String mess2, Song song) {
            // Uses the application's current play song, not the cached currentSong, to pick the
            // highlighted icon. A null play song gives the plain icon.
            Song playingSong = MyApplication.getInstance().getCurrentPlaySong();
            spanBuilder.clear();
            textView.setPadding(0, 0, 0, 0);
            spanBuilder.append(mess1);

            // The icon is an image span laid over a single space, 10 dp square and vertically
            // centred, placed between the distance text and the count.
            SpannableString spaceSpannableString = new SpannableString(" ");
            Drawable drawable = SkinManager.getInstance().getDrawable((playingSong != null && playingSong.getKey().equals(song.getKey())) ? R.drawable.mywork_list_palycount_pre_icon : R.drawable.mywork_list_palycount_icon);
            drawable.setBounds(0, 0, ToolUtils.dip2px(textView.getContext(), 10), ToolUtils.dip2px(textView.getContext(), 10));
            VerticalCenterImageSpan centerImageSpan = new VerticalCenterImageSpan(drawable);
            spaceSpannableString.setSpan(centerImageSpan, 0, spaceSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(spaceSpannableString);

            SpannableString tempSpanString = new SpannableString(mess2);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(11, true);
            tempSpanString.setSpan(sizeSpan, 0, tempSpanString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanBuilder.append(tempSpanString);
            textView.setText(spanBuilder);
        }

        public void updateTextColors() {
            // Keys are compared, so a different Song object for the same track still matches. Rows
            // keep the colour they got at bind time until refreshCurrentSong rebinds them.
            if (currentSong!=null && currentSong.getKey().equals(data.getKey())) {
                nameView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_c8));
                userView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_c8));
            } else {
                nameView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_t1));
                userView.setTextColor(SkinManager.getInstance().getColorStateList(R.color.b_color_t3));
            }
        }

    }

    /**
     * Header row, created only for "leading_Guest". Tapping the name or the play icon plays the
     * list from its first song, and the select icon opens the fragment's multi-select dialog.
     */
    private class HeadVH extends TempletBaseVH2<Song>{

        private ImageView playIconView;
        private ImageView playSelectView;
        private BoldTextView playNameView;

        public HeadVH(View itemView, PathInfo pageInfo) {
            super(itemView, pageInfo);
        }

        @Override
        protected void bindView(int position) {
        }

        @Override
        protected void initViews(View itemView) {
            playIconView = (ImageView) itemView.findViewById(R.id.play_icon);
            playNameView = (BoldTextView) itemView.findViewById(R.id.play_name);
            playSelectView = (ImageView) itemView.findViewById(R.id.play_select);
        }

        @Override
        protected void setupListeners() {
            playNameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the adapter-wide gate with the song rows.
                    if (clickEnabled) {
                        clickEnabled = false;
                        v.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                        // Always starts the list at index 0.
                        PlayerController.playSongList(WorksAdapter.this.data, 0, true);
                        ToolUtils.toMusicDetailOrPlayer(getContext(),data);
                    }
                }
            });
            playIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Routes through the name's listener, so the icon obeys the same click gate.
                    playNameView.performClick();
                }
            });
            playSelectView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragment.showMultiSelectDialog();
                }
            });
        }

    }

    /**
     * Called with a row's song when its CD icon is tapped.
     */
    public interface SongSelectListener {
        void onSongSelect(Song song);
    }

    /**
     * Called with a row's song when its more icon is tapped.
     */
    public interface SongMoreListener{
        void onSongMore(Song song);
    }

}
