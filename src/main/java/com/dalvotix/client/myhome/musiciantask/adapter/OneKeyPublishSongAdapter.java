/*
 * Shows songs in a RecyclerView for one-key publishing, with a header row above them for
 * selection. Position 0 is a header (view type 1) with a select-all box, a cancel action, a song
 * count and tips the user can dismiss. Every later position is a song row (type 0) that maps to
 * data index position-1. Both holders share the adapter's selectedPositions list and allSelected
 * flag. Each change calls notifyDataSetChanged, so the header and the rows rebind from that shared
 * state.
 */
package com.dalvotix.client.myhome.musiciantask.adapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.jalratia.wsing.template.common.adapter.TempletRecyclerViewAdapter3;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.listener.DebouncedClickListener;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.prefs.PrefsHelper;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

import master.flame.danmaku.manager.VerticalCenterImageSpan;

public class OneKeyPublishSongAdapter extends TempletRecyclerViewAdapter3 {

    /**
     * Backs the header checkbox. The header sets it, and cancel or deselecting any row clears it.
     * Selecting every row one by one does not set it.
     */
    private boolean allSelected;
    /**
     * One builder reused by every song row, cleared at the start of each setCountText call.
     */
    private SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
    /**
     * Holds data indices (adapter position minus 1), not adapter positions.
     */
    private ArrayList<Integer> selectedPositions = new ArrayList<>();
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header or song holder is chosen from viewType in createItemViewHolder.
        return createItemViewHolder(parent,viewType);
    }

    public OneKeyPublishSongAdapter(PathInfo pathInfo, ArrayList data) {
        super(pathInfo, data);
    }

    // position 0 is the header, songs follow from position 1
    @Override
    public int getItemCount() {
        // Empty data gives zero items, which hides the header as well. Otherwise the header is
        // added to the base count, so a base count of 5 gives 6 rows.
        if (data.size()>0){
            return super.getItemCount()+1;
        }else {
            return 0;
        }
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller's changes alter what rows show on
     * their next bind.
     */
    public ArrayList<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    @Override
    public Object getItem(int position) {
        // The header has no backing item.
        if (position == 0){
            return null;
        }else {
            // Shifts past the header, so position 3 reads data index 2.
            return super.getItem(position-1);
        }
    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 builds a song row. The adapter itself is passed as the holder's
        // PathInfo.
        if (viewType != 1){
            return new VH(inflate2(R.layout.adapter_item_one_key_publish_song,parent,false),this);
        }
        return new HeadVH(inflate2(R.layout.adapter_item_one_key_publish_song_head,parent,false),this);
    }
    private void clearSelection() {
        // Leaves allSelected untouched, so callers reset it before calling.
        selectedPositions.clear();
        notifyDataSetChanged();
    }

    private void selectAll() {
        // Clearing first keeps the list free of duplicates. With 3 songs the result is [0, 1, 2].
        selectedPositions.clear();
        if (data != null){
            for (int i = 0; i < data.size(); i++) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
    }
    @Override
    public int getItemViewType(int position) {
        if (position == 0){
            return 1;
        }else {
            return 0;
        }
    }
    class VH extends TempletBaseVH2<Song>  {
        private ImageView checkBox;
        private TextView playNameView;
        private TextView playUserView;
        private TextView typeImageView;

        public VH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View convertView) {
            checkBox = convertView.findViewById(R.id.checkbox);
            playNameView = convertView.findViewById(R.id.play_name);
            playUserView = convertView.findViewById(R.id.play_user);
            typeImageView = convertView.findViewById(R.id.type_img);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The box is toggled first, and the list is then synced to its new state. The
                    // contains checks keep each index in the list at most once.
                    checkBox.setSelected(!checkBox.isSelected());
                    if (checkBox.isSelected()){
                        if (!selectedPositions.contains(getAdapterPosition()-1)){
                            selectedPositions.add(getAdapterPosition()-1);
                        }
                    }else {
                        // Deselecting any row turns off select-all, so the header box unchecks on
                        // the next rebind.
                        allSelected = false;
                        if (selectedPositions.contains(getAdapterPosition()-1)){
                            // The Integer cast calls remove(Object), not remove(int). Deselecting
                            // index 2 removes the value 2, not the third element.
                            selectedPositions.remove((Integer) (getAdapterPosition()-1));
                        }
                    }
                    // A full refresh also rebinds the header, so its cancel button and checkbox
                    // follow the change.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Here data is this holder's Song, which shadows the adapter's list. HeadVH reaches
            // that list through OneKeyPublishSongAdapter.this.
            playNameView.setText(data.getName());
            setCountText(playUserView,data.getCreatTime()+"     ",String.format(" %s", ToolUtils.getFormatNumber(data.getPlayCount())), data);
            // A recycled view may still be GONE from an earlier bind, so it is made visible before
            // the kind check.
            typeImageView.setVisibility(View.VISIBLE);
            // Only kinds 1 to 3 show a type label; every other kind hides it.
            switch (data.getSongKindInt()){
                case 1:
                case 2:
                case 3:
                    typeImageView.setText(data.getStrType());
                    break;
                default:
                    typeImageView.setVisibility(View.GONE);
                    break;
            }
            // The checkbox is rebuilt from the shared list on each bind, so a recycled row never
            // keeps another song's selection.
            if (selectedPositions.contains(getAdapterPosition()-1)){
                checkBox.setSelected(true);
            }else {
                checkBox.setSelected(false);
            }
        }


        /**
         * Builds the given text, then a single space drawn as an icon, then playCount at 11dp. The
         * highlighted icon is used only when a song is playing and its key equals this row's key.
         * A null current song gives the normal icon.
         */
        private void  setCountText(TextView playUserInfoView,String text,String playCount,Song data){
            Song playingSong = MyApplication.getInstance().getCurrentPlaySong();
            infoBuilder.clear();
            playUserInfoView.setPadding(0, 0, 0, 0);
            infoBuilder.append(text);
            SpannableString iconS = new SpannableString(" ");
            Drawable d2 =SkinManager.getInstance().getDrawable(playingSong!=null && playingSong.getKey().equals(data.getKey())?R.drawable.mywork_list_palycount_pre_icon:R.drawable.mywork_list_palycount_icon);
            // An image span needs bounds to draw, so the icon is sized to a 10dp square.
            d2.setBounds(0, 0, ToolUtils.dip2px(playUserInfoView.getContext(), 10), ToolUtils.dip2px(playUserInfoView.getContext(), 10));
            VerticalCenterImageSpan span2 = new VerticalCenterImageSpan(d2);
            iconS.setSpan(span2, 0, iconS.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoBuilder.append(iconS);
            SpannableString sizeS = new SpannableString(playCount);
            // The true flag makes 11 a dp size, not pixels.
            AbsoluteSizeSpan span1 = new AbsoluteSizeSpan(11,true);
            sizeS.setSpan(span1, 0, sizeS.length() , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            infoBuilder.append(sizeS);
            playUserInfoView.setText(infoBuilder);
        }
    }
    class HeadVH extends TempletBaseVH2 {
        private RelativeLayout checkLayout;
        private ImageView checkBox;
        private TextView cancelView;
        private TextView songCountView;
        private ImageView closeTipsView;
        private RelativeLayout tipsLayout;

        public HeadVH(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
        }

        @Override
        protected void initViews(View convertView) {
            checkLayout = convertView.findViewById(R.id.check_layout);
            checkBox = convertView.findViewById(R.id.checkbox);
            cancelView = convertView.findViewById(R.id.cancle);
            songCountView = convertView.findViewById(R.id.song_count);
            closeTipsView = convertView.findViewById(R.id.close_tips);
            tipsLayout = convertView.findViewById(R.id.tips_layout);
            // tips stay hidden once they have been closed three times
            if (PrefsHelper.getInt(getContext(),"close_onekeypublish_tips",0)>=3){
                tipsLayout.setVisibility(View.GONE);
            }
        }

        @Override
        protected void setupListeners() {
            closeTipsView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    tipsLayout.setVisibility(View.GONE);
                    // Each close adds one to the stored count. After the third close, later header
                    // holders start with the tips hidden.
                    int close = PrefsHelper.getInt(getContext(),"close_onekeypublish_tips",0);
                    PrefsHelper.putInt(getContext(),"close_onekeypublish_tips",close+1);
                }
            });
            checkLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    checkBox.setSelected(!checkBox.isSelected());
                    // The flag follows the new box state. selectAll and clearSelection then
                    // refresh every row.
                    allSelected = checkBox.isSelected();
                    if (allSelected){
                        selectAll();
                    }else {
                        clearSelection();
                    }
                }
            });
            cancelView.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Cancel clears both the flag and the list, leaving no row selected.
                    allSelected = false;
                    clearSelection();
                }
            });
        }

        @Override
        protected void bindView(int position) {
            // Cancel is shown only while at least one row is selected.
            if (selectedPositions != null && selectedPositions.size()>0){
                cancelView.setVisibility(View.VISIBLE);
            }else {
                cancelView.setVisibility(View.GONE);
            }
            if (allSelected){
                checkBox.setSelected(true);
            }else {
                checkBox.setSelected(false);
            }
            // Shows the total number of songs, not the number selected, so 12 songs shows "( 共12首
            // )".
            songCountView.setText("( 共"+OneKeyPublishSongAdapter.this.data.size()+"首 )");
        }
    }

}
