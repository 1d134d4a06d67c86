/*
 * Shows a song list in a RecyclerView: a "play all" header row first, then one row per song. The
 * header's title uses the total from setSongCount. Tapping the header queues the whole list from
 * the first song, and its select button opens the multi-select playlist dialog. A song row is
 * highlighted when its key matches the application's current song. Tapping a row starts playback
 * at that song, and its more and ring buttons lead to the song menu dialog or the
 * onSongMoreClicked hook. Both holder classes read the adapter's songs, callback and clickEnabled
 * fields directly, and subclasses change behaviour through onSongClicked, onSongMoreClicked,
 * isMoreHidden and canPlayOnClick.
 */
package com.dalvotix.client.adapter;

import android.app.Activity;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalratia.wsing.template.common.adapter.BasePathAdapter;
import com.jalratia.wsing.template.common.adapter.BasePathVH;
import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

public class BaseComSongAdapter extends BasePathAdapter<RecyclerView.ViewHolder> {

    /**
     * Kept as the reference passed in, so changes the caller makes to this list appear after
     * refresh, and playback is started with this same list.
     */
    public ArrayList<Song> songs;
    public Activity activity;
    protected LayoutInflater inflater;
    private Handler handler;
    private MultiSelectSongListDialog.MultiSelectListener playlistListener;
    public SongMenuDialog2.Callback songMenuListener;
    public MultiSelectSongListDialog playlistDialog;
    /**
     * Set by markPlayed whenever playback starts from this adapter; resetPlayed clears it when a
     * row bound as the current song is drawn.
     */
    private boolean played;
    public SongMenuDialog2 songMenuDialog;
    public boolean expanded = false;
    /**
     * Shown in the header title only; it is independent of songs.size(), and zero or less gives
     * the plain title with no count.
     */
    protected int songCount = 0;// 歌曲总数的数量
    public SongListAdapter.OnSongActionListener callback;
    /**
     * Debounce flag shared by the header and every song row: an accepted tap clears it and a
     * Runnable posted 1000 ms later sets it back, so any tap on any row within that second is
     * dropped.
     */
    public boolean clickEnabled = true;
    //头部分
    protected int headerCount = 1;

    public void setPlaylistListener(MultiSelectSongListDialog.MultiSelectListener playlistListener) {
        this.playlistListener = playlistListener;
    }

    /**
     * When true, ViewHolder.bindData makes each row's ring view visible if the row layout has one.
     */
    protected boolean showCheckBox = false;

    public void setShowCheckBox(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
    }

    public BaseComSongAdapter(PathInfo pathInfo, ArrayList<Song> songs, Activity activity) {
        super(pathInfo);
        this.songs = songs;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    /**
     * Only this constructor stores a Handler; the other one leaves it null.
     */
    public BaseComSongAdapter(PathInfo pathInfo, ArrayList<Song> songs, Activity activity, Handler handler) {
        super(pathInfo);
        this.songs = songs;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.handler = handler;
    }

    // 刷新播放界面
    public void refresh() {
        // Rebinds every row, so each row re-reads the current song for its highlight and the
        // header re-reads songCount.
        notifyDataSetChanged();
    }

    public void markPlayed() {
        this.played = true;
    }

    /**
     * Clears the flag set by markPlayed; ViewHolder.bindData calls it for the row that holds the
     * current song.
     */
    public void resetPlayed(View icon) {
        if (!this.played) return;
        this.played = false;
    }


    public void setSongMenuListener(SongMenuDialog2.Callback songMenuListener) {
        this.songMenuListener = songMenuListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the header from getItemViewType; it is inflated without a parent, and the
        // adapter itself is passed as the holder's PathInfo.
        if (viewType == 0)
            return new HeadViewHolder(inflater.inflate(R.layout.mylist_song_head, null), this);
        if (viewType == 1)
            return new ViewHolder(inflater.inflate(R.layout.mylist_song_adapter, parent, false), this);
        // Any other type yields null; getItemViewType only returns 0 or 1.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        if (viewholder instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) viewholder;
            holder.bindData(position);
        } else if (viewholder instanceof HeadViewHolder) {
            HeadViewHolder holder = (HeadViewHolder) viewholder;
            holder.bindData(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; each later position is a song at index position minus
        // headerCount.
        if (position == 0) {
            return 0;
        } else return 1;
    }


    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives zero rows, so the header disappears too; otherwise there is
        // one row per song plus headerCount, e.g. 3 songs give 4 rows.
        return (songs != null && songs.size() > 0) ? (songs.size() + headerCount) : 0;
    }

    /**
     * showMore decides whether the playlist dialog shows its delete layout and receives a
     * multi-select listener. showDownload and showDelete are private and have no setters, so the
     * download and add-to-songlist layouts are shown.
     */
    private boolean showMore = false;
    private boolean showDownload = true;
    private boolean showDelete = true;

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }

    public boolean isShowDownload() {
        return showDownload;
    }

    public boolean isShowDelete() {
        return showDelete;
    }

    public class HeadViewHolder extends BasePathVH {


        private TextView titleText;

        private ImageView selectButton;
        private ImageView iconView;

        public HeadViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);
            selectButton = (ImageView) itemView.findViewById(R.id.play_select);
            // Lets the callback see the whole list first, then opens the multi-select playlist
            // dialog.
            selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null)
                        callback.onMoreClicked(songs);
                    showPlaylistDialog();
                }
            });
            iconView = (ImageView) itemView.findViewById(R.id.play_icon);
            titleText = (TextView) itemView.findViewById(R.id.play_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap within a second of an accepted tap on any row is ignored. Otherwise
                    // the shared flag is cleared and reset through the icon view's message queue.
                    if (clickEnabled) {
                        clickEnabled = false;
                        iconView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                    } else return;

                    // Queues the whole list starting at index 0, then opens the play screen and
                    // notifies the callback.
                    PlayerFacade.playList(songs, 0, true);
                    markPlayed();
                    ToolUtils.toPlayActivity(activity);
                    if (callback != null) callback.onSongsPlayed(songs);
                }
            });
        }

        public void bindData(int position) {
            // Uses songCount rather than songs.size(), so the title shows whatever total was
            // passed to setSongCount.
            titleText.setText(buildPlayAllTitle(songCount));
        }
    }

    public class ViewHolder extends BasePathVH {

        public TextView nameText;
        public TextView userText;
        public View playIcon;
        public ImageView moreButton;
        /**
         * Adapter position saved by bindData; the row tap handler uses it, while the more and ring
         * buttons read getAdapterPosition at click time.
         */
        public int position;
        public View setRingView;

        public ViewHolder(View itemView, PathInfo pathInfo) {
            super(itemView, pathInfo);

            playIcon = itemView.findViewById(R.id.play_icon);
            setRingView = itemView.findViewById(R.id.setRing);
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            nameText = (TextView) itemView.findViewById(R.id.play_name);
            userText = (TextView) itemView.findViewById(R.id.play_user);
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is
                    // detached or mid-update, giving index -2, which the range check rejects.
                    int index = getAdapterPosition() - headerCount;
                    if (index < songs.size() && index >= 0) {

                        Song song = songs.get(index);
                        if (song == null) return;
                        showSongMenu(song);

                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickEnabled) {
                        clickEnabled = false;
                        moreButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        }, 1000);
                    } else return;


                    // Uses the position stored at bind time; e.g. position 3 with one header
                    // selects songs[2].
                    int index = position - headerCount;
                    if (index >= songs.size()) return;

                    markPlayPages(getOuter().songs);
                    // Queues the whole list but starts playback at the tapped song.
                    PlayerFacade.playList(songs, index, true);

                    // Subclass hook, empty here; it runs before the callback and the detail
                    // screen.
                    onSongClicked(songs.get(index));
                    markPlayed();
                    if (callback != null) {
                        if (index < songs.size() && index >= 0) {
                            Song song = songs.get(index);
                            // A null song ends the handler here, which also skips the detail
                            // screen below.
                            if (song == null) return;
                            callback.onSongPlayed(song, index);
                        }
                    }
                    // canPlayOnClick returns true here, so a tap also opens the detail or player
                    // screen through ToolUtils unless a subclass overrides it.
                    if (canPlayOnClick()) {
                        if (index < songs.size() && index >= 0) {
                            openSongDetail(getOuter().songs.get(index));
                        }
                    }
                }
            });
            // The ring view is optional in the layout, so its listener is only attached when the
            // view exists.
            if (setRingView != null)
                setRingView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int index = getAdapterPosition() - headerCount;
                        if (index < songs.size() && index >= 0) {

                            Song song = songs.get(index);
                            if (song == null) return;
                            onSongMoreClicked(song);
                        }
                    }
                });
        }

        /**
         * These forwarders share names with the adapter's methods, so calls inside the holder
         * resolve to them and then reach the adapter's overridable versions.
         */
        public void openSongDetail(Song song) {
            BaseComSongAdapter.this.openSongDetail(song);
        }

        public void showSongMenu(Song song) {

            BaseComSongAdapter.this.showSongMenu(song);
        }

        public void onSongMoreClicked(Song song) {
            BaseComSongAdapter.this.onSongMoreClicked(song);
        }

        /**
         * Reads the song at position minus headerCount. For the second line it uses userName, then
         * the user's name, then the singer, taking the first that applies.
         */
        public void bindData(int position) {
            if (setRingView != null && showCheckBox)
                setRingView.setVisibility(View.VISIBLE);

            this.position = position;
            Song song = songs.get(position - headerCount);
            nameText.setText(song.getName());
            if (!TextUtils.isEmpty(song.getUserName())) {
                userText.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                userText.setText(song.getUser().getName());
            } else {
                userText.setText(song.getSinger());
            }

            Song curSong = MyApplication.getInstance().getCurrentPlaySong();
            // Matches by key rather than by instance, so another Song object for the playing track
            // is still highlighted. Matching rows get colour c8 and a visible play icon. Other
            // rows get t2/t3 and an INVISIBLE icon, which still takes up its space.
            if (curSong != null && curSong.getKey().equals(song.getKey())) {

                nameText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                userText.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
                playIcon.setVisibility(View.VISIBLE);
                resetPlayed(playIcon);

            } else {

                nameText.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
                userText.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
                playIcon.setVisibility(View.INVISIBLE);
            }
            // isMoreHidden returns false here; a subclass overrides it to remove the more button
            // from its rows.
            if (isMoreHidden()) {
                moreButton.setVisibility(View.GONE);

            }
        }

        final BaseComSongAdapter getOuter() {
            return BaseComSongAdapter.this;
        }
    }

    /**
     * For a positive count the title is, e.g. for 12, "全部播放 (共12首)" (11 chars). Spans run from
     * index 5, just after the four-character label and its space, to the end, so only "(共12首)"
     * gets skin colour t3 and 13 dp text converted to pixels. A count of zero or less yields the
     * bare label with no spans.
     */
    public static SpannableStringBuilder buildPlayAllTitle(int songCount) {

        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (songCount <= 0) {
            builder.append("全部播放");

        } else {
            String titleText = String.format("全部播放 (共%s首)",
                    songCount);
            builder.append(titleText);
            int color = SkinManager.getInstance().getInteger(
                    R.color.b_color_t3);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(ToolUtils.dip2px(MyApplication.getContext(), 13.0F));
            builder.setSpan(colorSpan, 5, titleText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(sizeSpan, 5, titleText.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public void openSongDetail(Song song) {
        ToolUtils.toMusicDetailOrPlayer(activity, song);
    }

    /**
     * The dialog is created once and reused, with only its song swapped. Both callbacks are
     * reassigned on every call so later listener changes take effect, and the adapter itself
     * serves as the comment callback.
     */
    public void showSongMenu(Song song) {
        if (songMenuDialog == null) songMenuDialog = new SongMenuDialog2(activity, song, "");
        else songMenuDialog.setSong(song);
        if (callback != null)
            callback.onHeaderPlayed();
        songMenuDialog.setCallback(this.songMenuListener);
        songMenuDialog.setCommentCallback(this);
        songMenuDialog.show();
    }

    public void onSongClicked(Song song) {

    }

    public void setCallback(SongListAdapter.OnSongActionListener callback) {
        this.callback = callback;
    }

    /**
     * Takes effect on the header only when it is next bound, e.g. after refresh.
     */
    public void setSongCount(int songCount) {
        this.songCount = songCount;

    }

    /**
     * Configures the dialog only when creating it, so later setShowMore calls do not affect an
     * existing dialog. The song list is reassigned on every call. The listener is the activity if
     * it implements MultiSelectListener, otherwise the one from setPlaylistListener. The dialog is
     * shown only when the list is non-empty.
     */
    public void showPlaylistDialog() {
        if (songs != null) {
            if (playlistDialog == null) {
                playlistDialog = new MultiSelectSongListDialog(activity);
                if (isShowMore()) {
                    playlistDialog.setDeleteLayoutVisibility(View.VISIBLE);
                    if (activity instanceof MultiSelectSongListDialog.MultiSelectListener) {
                        playlistDialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
                    } else {
                        playlistDialog.setMultiSelectListener(playlistListener);
                    }
                } else playlistDialog.setDeleteLayoutVisibility(View.GONE);

                if (isShowDownload()) playlistDialog.setDownloadLayoutVisibility(View.VISIBLE);
                else playlistDialog.setDownloadLayoutVisibility(View.GONE);

                if (isShowDelete()) playlistDialog.setAddSonglistLayoutVisibility(View.VISIBLE);
                else playlistDialog.setAddSonglistLayoutVisibility(View.GONE);

                if (isShowMore()) playlistDialog.setDeleteLayoutVisibility(View.VISIBLE);
                else playlistDialog.setDeleteLayoutVisibility(View.GONE);
            }
            playlistDialog.setSongs(songs);
        }
        if (songs.size() > 0) {
            playlistDialog.show();
        }
    }


    protected boolean isMoreHidden() {

        return false;
    }

    /**
     * Hook for the ring button; does nothing here.
     */
    public void onSongMoreClicked(Song song) {
    }

    protected boolean canPlayOnClick() {
        return true;
    }


}
