/*
 * Shows song search results, with an optional header row for one matched member when listType is 0
 * and a member has been set. getHeaderCount drives getItemCount, getItemViewType (2 for the
 * header, 1 for songs) and the index shift in getItem, so setListType and setCertainMember call
 * notifyDataSetChanged to keep positions consistent. Tapping a song plays the whole result list
 * from that index, opens the song, reports the tap and notifies songActionListener. The overflow
 * icon opens one SongMenuDialog2 that is reused across rows. Rows whose key matches the song read
 * by loadPlayingSong are highlighted, and both holder types write their secondary text through the
 * shared spanBuilder.
 */
package com.dalvotix.client.search.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.jalratia.wsing.template.common.adapter.TempletBaseVH2;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.CertainMember;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.search.session.item.SongClickEvent;
import com.dalvotix.client.search.stats.SearchUmengReport;
import com.dalvotix.client.search.stats.SearchUmsReport;
import com.dalvotix.client.ums.SourcePathHelper;
import com.dalvotix.client.util.SearchKeywordUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.BoldTextView;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

public class SearchSongRecyclerAdapter extends BaseSearchAdapter {

    /**
     * Used as the context when the song menu dialog is first built.
     */
    private Activity activity;
    /**
     * Shared by every song row: one tap blocks taps on all rows for 1000 ms.
     */
    private boolean clickEnabled = true;
    public SongMenuDialog2.Callback dialogListener;
    /**
     * Created on the first overflow tap and reused afterwards, with only its song swapped.
     */
    private SongMenuDialog2 menuDialog;
    public SongActionListener songActionListener;
    public CertainMember member;
    /**
     * A snapshot of the player's current song, refreshed only by loadPlayingSong and compared by
     * key in updateHighlight.
     */
    public Song playingSong;
    /**
     * Only listType 0 allows the member header and the type label; in openVisitor, values 0 to 3
     * each pick a source path.
     */
    private int listType;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((TempletBaseVH2) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    public interface SongActionListener {
        void onSongsUpdated(ArrayList<Song> songs);

        void onSongClick(Song song, int position);

        void onMenuOpen();
    }

    public SearchSongRecyclerAdapter(Activity activity,PathInfo info, ArrayList<Song> data) {
        super(info, data);
        this.activity = activity;
        // Reads the playing song at construction so the first bind can already highlight it.
        loadPlayingSong();
    }

    public void setListener(SongActionListener listener) {
        songActionListener = listener;
    }

    public void setDialogListener(SongMenuDialog2.Callback dialogListener) {
        this.dialogListener = dialogListener;
    }

    /**
     * Clears the member, so the header stays hidden after any type change until setCertainMember
     * is called again; for example, going to type 1 and back to 0 leaves no header.
     */
    public void setListType(int type){
        listType = type;
        member = null;
        notifyDataSetChanged();
    }

    /**
     * The header appears only if listType is 0 at the same time; the full rebind shifts every song
     * row by one.
     */
    public void setCertainMember(CertainMember data){
        member = data;
        notifyDataSetChanged();

    }

    public TempletBaseVH2 createItemViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is produced only for the header position, see getItemViewType.
        if (viewType == 2){
            return new CertainVH(inflate3(parent, R.layout.item_search_best_user, false), this);
        }else{
            return new VH(inflate3(parent, R.layout.search_song_adapter, false), this);
        }
    }

    @Override
    public void bindViewHolder(TempletBaseVH2 holder, int position) {
        if (getItemViewType(position) == 2){
            // The header is bound with a null item because CertainVH reads the adapter's member
            // field directly.
            holder.bind(null,position);
        }else{
            super.bindViewHolder(holder, position);
        }
    }

    @Override
    public Object getItem(int position) {
        // Shifts past the header: with a header, position 1 maps to data index 0. Position 0 would
        // map to -1, which is why bindViewHolder routes the header away before this is reached.
        return super.getItem(position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        // Null data gives no rows at all, even when a member header is set.
        return data == null ? 0 : getHeaderCount() + data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: listType 0 with a member gives 2 at position 0 and 1 everywhere else; with no
        // header every position is 1.
        if (getHeaderCount() == 1 && position == 0){
            return 2;
        }else{
            return 1;
        }
    }

    private class VH extends TempletBaseVH2<Song> {

        private LinearLayout tmpLayout, rightLayout, playView;
        private ImageView downloadStateIcon;
        private TextView playUser;
        private BoldTextView playName;
        private TextView typeImage;
        private ImageView playMoreIcon;
        private ImageView setRingIcon;
        private View playIcon;

        public VH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            rightLayout = (LinearLayout) view.findViewById(R.id.right_layout);
            setRingIcon = (ImageView) view.findViewById(R.id.setRing);
            playMoreIcon = (ImageView) view.findViewById(R.id.play_more);
            playView = (LinearLayout) view.findViewById(R.id.play_view);
            playName = (BoldTextView) view.findViewById(R.id.play_name);
            tmpLayout = (LinearLayout) view.findViewById(R.id.tmpLayout);
            typeImage = (TextView) view.findViewById(R.id.type_img);
            downloadStateIcon = (ImageView) view.findViewById(R.id.downloadState);
            playUser = (TextView) view.findViewById(R.id.play_user);
            playIcon = view.findViewById(R.id.play_icon);
        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!clickEnabled) {
                        return;
                    }
                    clickEnabled = false;
                    // Clicks are turned back on 1000 ms later through the clicked view's message
                    // queue.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    }, 1000);
                    // The header offset is removed; the bounds check also rejects NO_POSITION (-1)
                    // and positions left stale by a data change.
                    int position = getAdapterPosition() - getHeaderCount();
                    if (position >= 0 && position < SearchSongRecyclerAdapter.this.data.size()) {
                        // The entire result list is handed to the player, starting at the tapped
                        // index.
                        PlayerController.playSongList(SearchSongRecyclerAdapter.this.data, position, true);
                        // getOuter().data is the same list as SearchSongRecyclerAdapter.this.data.
                        openSongDetail((Song) getOuter().data.get(position));
                        Song song = (Song) SearchSongRecyclerAdapter.this.data.get(position);
                        markPlayPage(song);
                        SearchUmsReport.reportTypeClick(song.getStrType(), String.valueOf(song.getId()));
                        if (songActionListener != null) {
                            if (song == null)
                                return;
                            songActionListener.onSongClick(song, position);
                        }
                        // The listener receives the full list after each accepted tap, after
                        // onSongClick.
                        if (songActionListener != null) {
                            songActionListener.onSongsUpdated(SearchSongRecyclerAdapter.this.data);
                        }
                    }
                }
            });
            playMoreIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener hears about the menu before the dialog is shown.
                    if (songActionListener != null) {
                        songActionListener.onMenuOpen();
                    }
                    // The first tap builds the dialog with the activity and this row's song; later
                    // taps only swap the song in.
                    if (menuDialog == null) {
                        menuDialog = new SongMenuDialog2(activity, data);
                    } else {
                        menuDialog.setSong(data);
                    }
                    // Callback and path are set again on every open, so the latest dialogListener
                    // and this row's path are used.
                    menuDialog.setCallback(dialogListener);
                    menuDialog.setCommentCallback(pathInfo);
                    menuDialog.show();
                }

            });


        }

        @Override
        protected void bindView(int position) {

            playName.setText(SearchKeywordUtil.matcherSearchTitle(
                    SkinManager.getInstance().getInteger(R.color.b_color_c8),
                    data.getName(), keyword));
            // The type label appears only for listType 0; other types hide it entirely.
            if (listType == 0) {
                typeImage.setVisibility(View.VISIBLE);
                if ("".equals(data.getType())) {
                    typeImage.setText("");
                } else if ("".equals(data.getType())) {
                    typeImage.setText("");
                } else if ("".equals(data.getType())) {
                    typeImage.setText("");
                } else {
                    typeImage.setText("");
                }
            }else{
                typeImage.setVisibility(View.GONE);
            }
            // Without a user, the left part is empty but the formatted rq value is still shown.
            if (data.getUser()!=null){
                setSpannedText(playUser, String.format("", data.getUser().getName()), String.format("", ToolUtils.getFormatNumber(data.getRq())));

            }else {
                setSpannedText(playUser, "", String.format("", ToolUtils.getFormatNumber(data.getRq())));
            }
            // Re-run on every bind so a recycled row drops any highlight it had for a previous
            // song.
            updateHighlight(data);
        }

        /**
         * Compares the playing song's key with this row's key; if nothing is playing (playingSong
         * null), every row uses the normal colour t1.
         */
        public void updateHighlight(Song s) {
            if (playingSong != null && playingSong.getKey().equals(s.getKey())) {
                playUser.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                playName.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                // INVISIBLE instead of GONE keeps the icon's space, so the row layout does not
                // shift between the two states.
                playIcon.setVisibility(View.VISIBLE);
            } else {
                playName.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                playUser.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                playIcon.setVisibility(View.INVISIBLE);
            }
        }

        public void openSongDetail(Song song) {
            ToolUtils.toMusicDetailOrPlayer(getContext(), song);
        }

        /**
         * Gives access to the enclosing adapter from inside the holder.
         */
        final SearchSongRecyclerAdapter getOuter() {
            return SearchSongRecyclerAdapter.this;
        }

    }

    /**
     * Call again after playback changes; it rebinds every row so the highlight moves to the new
     * song.
     */
    public void loadPlayingSong() {
        playingSong = PlayerController.fetchCurrentSong();
        notifyDataSetChanged();
    }

    /**
     * Header row for the matched member; it binds from the adapter's member field, not from a list
     * item.
     */
    private class CertainVH extends TempletBaseVH2<Song> {

        private ImageView userIcon;
        private ImageView vIcon;
        private BoldTextView nameText;
        private TextView rqText;
        private RelativeLayout topicLayout;
        private ImageView icon;

        public CertainVH(View itemView, PathInfo path) {
            super(itemView, path);
        }

        @Override
        protected void initViews(View view) {
            topicLayout = (RelativeLayout) view.findViewById(R.id.rl_topic);
            userIcon = (ImageView) view.findViewById(R.id.iv_search_user_icon);
            vIcon = (ImageView) view.findViewById(R.id.user_v);
            nameText = (BoldTextView) view.findViewById(R.id.tv_search_user_name);
            rqText = (TextView) view.findViewById(R.id.tv_search_user_rq);
            icon = (ImageView) view.findViewById(R.id.imageView1);

        }

        @Override
        protected void setupListeners() {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the tap, opens the member's visitor page, reports the keyword, then
                    // posts a SongClickEvent carrying a Song built only from the member's name and
                    // ID.
                    SearchUmengReport.onEntryClick(getContext());
                    openVisitor();
                    SearchUmsReport.reportSuggestKeywordClick(keyword);
                    // The member is read at tap time, so it is the one set by the latest
                    // setCertainMember.
                    CertainMember member = SearchSongRecyclerAdapter.this.member;
                    Song song = new Song();
                    song.setName(member.getNN());
                    User user = new User();
                    user.setId(member.getID());
                    user.setName(member.getNN());
                    song.setUser(user);
                    EventBus.getDefault().post(new SongClickEvent(song, 6,0));
                }
            });


        }


        @Override
        protected void bindView(int position) {
            topicLayout.setVisibility(View.VISIBLE);
            // The avatar is loaded only when the image value is non-empty; otherwise the view
            // keeps whatever image it already has.
            if (!TextUtils.isEmpty(member.getI())) {
                ImageLoaderManager.getInstance().displayByType(ToolUtils.getPhoto(member.getI(),getContext()),userIcon,0, true);
            }
            HonorPicLoader.loadHonorPic(member.getBigV(), vIcon);
            nameText.setText(member.getNN());

            // The popularity shown is getFcrq plus getYcrq, formatted as one number.
            setSpannedText(rqText, "", "" + ToolUtils.getFormatNumber(member.getFcrq()+member.getYcrq()));
        }

        public void openVisitor(){
            Intent intent = new Intent();
            intent.setClass(getContext(), VisitorActivity.class);
            intent.putExtra("com.dalvotix.client.userId", member.getID());
            // The source path sent with the visitor intent is chosen by listType; values other
            // than 0 to 3 use the final return.
            SourcePathHelper.startActivityWithPath(intent, new PathInfo() {
                @Override
                public String getSourcePath() {
                    switch (listType){
                        case 0:
                            return "";
                        case 1:
                            return "";
                        case 2:
                            return "";
                        case 3:
                            return "";
                    }
                    return "";
                }

                @Override
                public String getPrePath() {
                    return "";
                }

                @Override
                public String getOtherName() {
                    return "";
                }
            },getContext());
        }
    }

    /**
     * Builds text as s, a space, then s1 at 11dp; both holder types call it, and the shared
     * builder is cleared first.
     */
    public void setSpannedText(TextView v, String s, String s1) {
        spanBuilder.clear();
        v.setPadding(0, 0, 0, 0);
        spanBuilder.append(s);
        SpannableString two = new SpannableString(" ");
        spanBuilder.append(two);
        two = new SpannableString(s1);
        two.setSpan(new AbsoluteSizeSpan(11, true), 0, two.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanBuilder.append(two);
        v.setText(spanBuilder);
    }

    /**
     * One builder shared by all rows of this adapter; every use clears it before appending.
     */
    private SpannableStringBuilder spanBuilder = new SpannableStringBuilder();

    private int getHeaderCount(){
        // There is one header row only when listType is 0 and a member is set; otherwise there are
        // none.
        return listType ==0 && member != null ? 1 : 0;
    }
}
