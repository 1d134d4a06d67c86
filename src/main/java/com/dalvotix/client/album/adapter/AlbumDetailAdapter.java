/*
 * Feeds a RecyclerView for one album's page. It shows one row per song, then a single row of up to
 * three other albums. When the album has no songs but other albums exist, it shows a no-songs
 * placeholder followed by that album row instead. getItemCount and getItemViewType both work out
 * the rows from songs and albums, onCreateViewHolder picks a holder by view type, and
 * onBindViewHolder fills it in. Tapping a song first goes through checkSaleStatus, which may show
 * a dialog and block playback; otherwise the whole song list plays from that row, and
 * pendingAnimation marks the playing row to animate on its next bind.
 */
package com.dalvotix.client.album.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.album.AlbumDetailStatistics;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dialog.BuyAlbumDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.adapter.SonglistSongAdapter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.adapter.SpaceItemDecoration;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.ViewFlipperImpl;

import java.util.ArrayList;

public class AlbumDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Other albums shown in the trailing row; null until setAlbums is called, and the same list
     * reference is handed to the inner grid adapter.
     */
    ArrayList<AlbumInfo> albums;
    private BuyAlbumDialog copyrightDialog;
    private LogoutDialog tipDialog;
    /**
     * Shared by every song row, so one tap locks all rows until the 1000 ms task posted by the row
     * click handler sets it back to true.
     */
    private boolean clickEnabled = true;
    private ArrayList<Song> songs;
    /**
     * Set after a row starts playback and cleared by startIntroAnimation, so only the next bind of
     * the playing row animates its play icon.
     */
    private boolean pendingAnimation;
    private AlbumAdapterListener listener;
    /**
     * The album this page shows; its code and cover feed the buy dialog, its code becomes the play
     * source, and its user drives the link to more works.
     */
    private AlbumInfo album;
    private SongMenuDialog2 songMenuDialog;
    private LogoutDialog songMsgDialog;
    private SonglistSongAdapter.SongActionCallback songActionListener;

    public AlbumDetailAdapter(Context context, ArrayList<Song> songs,AlbumInfo album) {
        this.context = context;
        // A null list becomes empty, so the later size checks and get calls on songs never see
        // null.
        this.songs = songs == null ? new ArrayList<>() : songs;
        this.album=album;
    }

    private Context context;


    /**
     * Rebinds every row because both the count and the view types change depending on whether
     * albums is empty.
     */
    public void setAlbums(ArrayList<AlbumInfo> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setSongActionListener(SonglistSongAdapter.SongActionCallback songActionListener) {
        this.songActionListener = songActionListener;
    }

    @Override
    public int getItemCount() {
        // Worked cases: 5 songs and no albums gives 5; 5 songs plus albums gives 6, the sixth
        // being the album row; no songs but albums gives 2, the placeholder plus the album row;
        // neither gives 0.
        int count;
        if (songs == null || songs.isEmpty()) {
            if (albums == null || albums.isEmpty()) {
                count = 0;
            } else {
                count = 2;
            }
        } else {
            if (albums == null || albums.isEmpty()) {
                count = songs.size();
            } else {
                count = songs.size() + 1;
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {

        // With songs, the position just past the last song (songs.size(), e.g. 5 for five songs)
        // is the album row, type 0, and every other position is a song, type 1.
        if (songs != null && songs.size() > 0) {
            if (position == songs.size()) {
                return 0;
            } else {
                return 1;
            }
        } else if (albums != null && albums.size() > 0) {
            if (position == 0) {
                return 3;
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 falls through to the final branch, so any type other than 0 or 3 gets a song row.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_other_album, parent, false);
            return new OtherAlbumViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album_no_data, parent, false);
            return new EmptyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mylist_song_adapter, parent, false);
            return new SongViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof SongViewHolder) {
            // Only positions below songs.size() reach here, because getItemViewType gives song
            // types to those positions alone.
            final Song item = songs.get(position);
            SongViewHolder songViewHolder = (SongViewHolder) holder;
            //  歌曲作者名称
            if (!TextUtils.isEmpty(item.getUserName())) {
                songViewHolder.userText.setText(item.getUserName());
            } else {
                // Falls back to the nested user's name; when neither name is set, setText is not
                // called at all.
                if (item.getUser() != null && !TextUtils.isEmpty(item.getUser().getName())) {
                    songViewHolder.userText.setText(item.getUser().getName());
                }
            }
            //   歌曲名称
            songViewHolder.nameText.setText(item.getName());
            if (MyApplication.getInstance().getCurrentPlaySong() != null)
                KGLog.d("FarmDailyRecommentSongActivity2", MyApplication.getInstance().getCurrentPlaySong().getName());
            //  当前正在播放的歌曲
            if (MyApplication.getInstance().getCurrentPlaySong() != null &&MyApplication.getInstance().getCurrentPlaySong().getKey().equals(item.getKey())) {
                songViewHolder.nameText
                        .setTextColor(
                                SkinManager
                                        .getInstance()
                                        .getInteger(R.color.b_color_c8));
                songViewHolder.userText
                        .setTextColor(
                                SkinManager
                                        .getInstance()
                                        .getInteger(R.color.b_color_c8));
                songViewHolder.playIcon.setVisibility(View.VISIBLE);
                // The animation runs only while pendingAnimation is set; see startIntroAnimation.
                startIntroAnimation(songViewHolder.playIcon);
                SpannableString ss = new SpannableString(
                        String.valueOf(position));
                if ((position == 1) || (position == 2) || (position == 3)) {
                    ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                songViewHolder.nameText
                        .setTextColor(SkinManager.getInstance().getInteger(
                                R.color.b_color_t1));
                songViewHolder.userText
                        .setTextColor(SkinManager.getInstance().getInteger(
                                R.color.b_color_t3));
                songViewHolder.playIcon.setVisibility(View.INVISIBLE);
                SpannableString ss = new SpannableString(
                        String.valueOf(position));
            }
            // A state of -10 triggers a database lookup by key, and the result is stored on the
            // song so later binds skip the query unless it again returns -10.
            if (item.getDownloadState() == -10) {
                item.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), item.getKey()));
            }
            // findViewById leaves this null in layouts without downloadState, and then the whole
            // block is skipped.
            if (songViewHolder.downloadStateIcon != null) {
                // State 12 shows the icon at full opacity; any other state hides it and dims both
                // texts to 0.6 while the application reports no connectivity.
                if (item.getDownloadState() == 12) {
                    songViewHolder.downloadStateIcon.setVisibility(View.VISIBLE);
                    songViewHolder.nameText.setAlpha(1f);
                    songViewHolder.userText.setAlpha(1f);
                } else {
                    songViewHolder.downloadStateIcon.setVisibility(View.GONE);
                    if (!MyApplication.getInstance().isConnectivity) {
                        songViewHolder.nameText.setAlpha(0.6f);
                        songViewHolder.userText.setAlpha(0.6f);
                    } else {
                        songViewHolder.nameText.setAlpha(1f);
                        songViewHolder.userText.setAlpha(1f);
                    }
                }
            }
        } else if (holder instanceof OtherAlbumViewHolder) {
            ((OtherAlbumViewHolder) holder).refresh();
        }

    }

    /**
     * One dialog with its buttons hidden is built on first use and then reused, with only its
     * title changing per call.
     */
    private void showTip(String msg) {
        if (tipDialog == null) {
            tipDialog = new LogoutDialog(context);
            tipDialog.hideButtons(true).setExitButtonText("");
        }

        tipDialog.setTitle(msg);
        tipDialog.show();
    }


    /**
     * Returns true when a dialog was shown and the tap must not start playback, and false when the
     * song may play. Sale status -1 shows the tip, 1 shows the song's own message, 2 shows the buy
     * dialog unless isBuy is true, and every other status plays.
     */
    public boolean checkSaleStatus(Song song) {
        boolean result;
        switch (song.getSaleStatus()) {
            case -1:
                showTip("");
                result = true;
                break;
            case 2:
                if (song.isBuy()) {
                    result = false;
                    break;
                }
                if (copyrightDialog == null) {
                    // Built once with this adapter's album code and cover; later calls reuse it
                    // and only reset the message.
                    copyrightDialog = new BuyAlbumDialog(context, album.getAlbumCode(), album.getCover());
                    copyrightDialog.setCanceledOnTouchOutside(true);
                }
                copyrightDialog.setMessage("应版权方要求，该资源购买后即可畅享");
                copyrightDialog.show();
                result = true;
                break;
            //否则提示出错信息
            case 1:
                if (songMsgDialog == null) {
                    songMsgDialog = new LogoutDialog(context);
                    songMsgDialog.hideButtons(true).setExitButtonText("");
                }
                songMsgDialog.setTitle(song.getMsg());
                songMsgDialog.show();
                result = true;
                break;

            default:
                result = false;
        }
        return result;
    }

    /**
     * Grows the view's scaleY from 0.2 to 1 linearly over 300 ms, then clears pendingAnimation so
     * that rebinding the same row does not replay it.
     */
    private void startIntroAnimation(View v) {
        if (!pendingAnimation)
            return;
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(v, "scaleY",
                new float[]{0.2f, 1});
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.setDuration(300L);
        objectAnimator.start();
        pendingAnimation = false;
    }

    public void setListener(AlbumAdapterListener listener) {
        this.listener = listener;
    }

    public interface AlbumAdapterListener {

    }

    /**
     * Row for one song; its click handlers look up the song by layout position in the adapter's
     * songs list.
     */
    public class SongViewHolder extends RecyclerView.ViewHolder {
        TextView userText;
        View playIcon;
        TextView nameText;
        /**
         * 更多按钮
         */
        ImageView moreButton;

        public ImageView downloadStateIcon;
        private final View rootView;

        /**
         * rootView must be assigned and findViews must run before bindClickListeners, which
         * dereferences moreButton and rootView.
         */
        public SongViewHolder(View view) {
            super(view);
            this.rootView = view;
            findViews(view);
            bindClickListeners();
            if (downloadStateIcon != null) {
                downloadStateIcon.setVisibility(View.GONE);
            }

        }

        private void bindClickListeners() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at tap time, so the song matches the row as it is
                    // currently laid out.
                    Song song = songs.get(getLayoutPosition());
                    if(song==null){
                        return;
                    }
                    // The menu is created once, with the first tapped song and its callback; later
                    // taps only swap the song through setSong.
                    if (songMenuDialog == null) {
                        songMenuDialog = new SongMenuDialog2(
                                (Activity) context,
                                song,
                                "") {
                        };

                        songMenuDialog.setCallback(new SongMenuDialog2.Callback() {
                            @Override
                            public void onCallBack(Song song, int result) {
                                // Every listed result is reported; 1002 also tells
                                // songActionListener that the songs changed, and 1009 that the
                                // playlist changed.
                                switch (result) {
                                    case 1001:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        break;
                                    case 1002:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        if (songActionListener != null) {
                                            songActionListener.onSongsChanged();
                                        }
                                        break;
                                    case 1003:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        break;
                                    case 1004:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        break;
                                    case 1006:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        break;
                                    case 1009:
                                        AlbumDetailStatistics.reportMoreOperation("");
                                        if (songActionListener != null) {
                                            songActionListener.onPlaylistChanged();
                                        }
                                        break;
                                }
                            }
                        });
                    } else {
                        songMenuDialog.setSong(song);
                    }
                    songMenuDialog.show();
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drops taps while another tap's 1000 ms lock is active, across all rows.
                    if(!clickEnabled){
                        return;
                    }
                    clickEnabled = false;
                    Song song = songs.get(getLayoutPosition());
                    AlbumDetailStatistics.reportPlayClick();
                    // A blocked song still re-arms clicks after 1000 ms before returning; without
                    // that, every row would stay locked.
                    if(checkSaleStatus(song)){
                        rootView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                clickEnabled = true;
                            }
                        },1000);
                        return;
                    }
                    // Queues the whole list starting at the tapped row and records the album code
                    // as the play source. It then sets pendingAnimation so the row animates when
                    // it is next bound as the playing song.
                    PlayerController.playSongList(songs, getLayoutPosition(), true);
                    MyApplication.getInstance().currentSongFrom = album.getAlbumCode();
                    if (songActionListener != null) {
                        songActionListener.onPlaylistChanged();
                    }
                    pendingAnimation = true;

                    ToolUtils.toMusicDetailOrPlayer(context,songs.get(getLayoutPosition()));
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickEnabled = true;
                        }
                    },1000);
                }
            });

        }

        private void findViews(View view) {
            downloadStateIcon = (ImageView) view.findViewById(R.id.downloadState);
            playIcon = view.findViewById(R.id.play_icon);
            moreButton = (ImageView) view.findViewById(R.id.play_more);
            nameText = (TextView) view.findViewById(R.id.play_name);
            userText = (TextView) view.findViewById(R.id.play_user);

        }
    }

    /**
     * Row holding a three-column grid of other albums. AlbumListAdapter2 caps the grid at three,
     * so both the more link and closeButton only matter when there are more than three albums.
     */
    public class OtherAlbumViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout hotLayout;
        private ImageView closeButton;
        private RecyclerView recyclerView;
        private AlbumListAdapter2 innerAdapter;

        public OtherAlbumViewHolder(View view) {
            super(view);
            bindViews(view);
            hotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the other works page needs the album's user and more than three
                    // albums; otherwise the tap does nothing.
                    if (album != null && album.getAlbumUser() != null) {
                        if (albums.size() > 3) {
                            AlbumDetailStatistics.reportOtherAlbumMore();

                            Intent intent = new Intent(v.getContext(), OtherWorksActivity.class);
                            // The extras pass work type 9 together with the album user's id and
                            // name to OtherWorksActivity.
                            intent.putExtra("WORK_TYPE", 9);
                            intent.putExtra("USER_ID", album.getAlbumUser().getId());
                            intent.putExtra("USER_NAME", album.getAlbumUser().getName());
                            v.getContext().startActivity(intent);
                        }


                    }
                }
            });
            innerAdapter = new AlbumListAdapter2(false);
            recyclerView.setAdapter(innerAdapter);
            // Three columns with 5 dp spacing, converted to pixels for the current screen density.
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 5)));
        }

        private void bindViews(View view) {
            hotLayout = (LinearLayout) view.findViewById(R.id.hot_layout);
            closeButton = (ImageView) view.findViewById(R.id.hot_album_close_iv);
            recyclerView = (RecyclerView) view.findViewById(R.id.item_recyclerview);
            // Keeps the nested grid from taking focus.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }

        public void refresh() {
            // The inner adapter's setAlbums does not notify, so this explicit notifyDataSetChanged
            // is what redraws the grid.
            innerAdapter.setAlbums(albums);
            innerAdapter.notifyDataSetChanged();
            if (albums.size() <= 3) {
                closeButton.setVisibility(View.GONE);
            } else {
                closeButton.setVisibility(View.VISIBLE);
            }


        }
    }


    /**
     * Placeholder row shown at position 0 when the album has no songs; it sets a fixed message
     * saying the album has no songs yet and shows the flipper's first child.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {
        ViewFlipperImpl flipper;
        private TextView emptyText;

        public EmptyViewHolder(View view) {
            super(view);

            flipper = (ViewFlipperImpl) view.findViewById(R.id.data_error);
            emptyText = ((TextView) view.findViewById(R.id.no_data_tv));
            emptyText.setText("这张专辑暂时没有歌曲哦");
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setEnabled(false);
            flipper.setDisplayedChild(0);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

}
