/*
 * Lists an album's songs in a RecyclerView, with an optional trailing row of the same artist's
 * other albums or, when the album has no songs, an empty-album notice followed by that albums row.
 * The song list, the other-albums list and the current-playing song together decide the row count,
 * each row's type and how song rows are highlighted. Tapping a song runs the sale-status check,
 * then starts playback of the whole list from that row and opens the detail or player screen. A
 * shared click gate and a one-shot animation flag tie the tap handler to the next bind of the
 * playing row.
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
import com.dalvotix.client.album.AlbumStatistics;
import com.dalvotix.client.album.entity.Album;
import com.dalvotix.client.album.b.AlbumInfo;
import com.dalvotix.client.dialog.BuyAlbumDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.dj.adapter.SonglistSongAdapter;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.adapter.SpaceItemDecoration;
import com.dalvotix.client.myhome.ui.OtherWorksActivity;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.ViewFlipperImpl;

import java.util.ArrayList;

/**
 * Row types are 1 for a song, 0 for the other-albums grid and 3 for the no-data notice.
 */
public class AlbumSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Song> songs;
    private Album album;
    private SongMenuDialog2 menuDialog;
    /**
     * Shared by every song row, so one tap blocks taps on all rows until the delayed reset runs.
     */
    private boolean clickEnabled = true;
    private SonglistSongAdapter.SongActionCallback songCallback;
    /**
     * Set by a successful play tap and cleared after the playing row's icon has animated once.
     */
    private boolean shouldAnimate;
    ArrayList<AlbumInfo> albums;
    private BuyAlbumDialog copyrightDialog;
    private ConfirmDialog msgDialog;
    private ConfirmDialog tipDialog;
    private Callback listener;

    /**
     * A null song list is replaced by an empty one, so the constructor never leaves songs null.
     */
    public AlbumSongAdapter(Context context, ArrayList<Song> samples, Album album) {
        this.context = context;
        this.songs = samples == null ? new ArrayList<Song>() : samples;
        this.album = album;
    }

    /**
     * Row count and types both depend on this list, hence the full refresh.
     */
    public void setAlbums(ArrayList<AlbumInfo> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    public void setSongCallback(SonglistSongAdapter.SongActionCallback songCallback) {
        this.songCallback = songCallback;
    }

    /**
     * Example: 5 songs and 4 albums give 6 rows; 0 songs and 4 albums give 2 rows (notice plus
     * albums); 5 songs and no albums give 5; both empty give 0.
     */
    @Override
    public int getItemCount() {
        if (songs == null || songs.isEmpty()) {
            if (albums == null || albums.isEmpty()) {
                return 0;
            } else {
                return 2;
            }
        } else {
            if (albums == null || albums.isEmpty()) {
                return songs.size();
            } else {
                return songs.size() + 1;
            }
        }
    }

    /**
     * With songs, the index equal to the song count is the albums row and every lower index is a
     * song. Without songs, index 0 is the notice and index 1 falls through to 0, the albums row.
     */
    @Override
    public int getItemViewType(int position) {
        int type = 0;
        if (songs != null && songs.size() > 0) {
            if (position == songs.size()) {
                type = 0;
            } else {
                type = 1;
            }
        } else if (albums != null && albums.size() > 0) {
            if (position == 0) {
                type = 3;
            }
        }
        return type;
    }

    /**
     * Any type other than 0 or 3 gets a song row, which keeps this in step with getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new HotAlbumHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_other_album, parent, false));
        } else if (viewType == 3) {
            return new NoDataHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_album_no_data, parent, false));
        } else {
            return new SongHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.mylist_song_adapter, parent, false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Song rows only occur at indices below the song count, so position indexes songs
        // directly.
        if (holder instanceof SongHolder) {
            Song song = songs.get(position);
            SongHolder songHolder = (SongHolder) holder;
            // Prefers the song's own user name, then the attached user's name; if neither is set
            // the text is not changed here.
            if (!TextUtils.isEmpty(song.getUserName())) {
                songHolder.userText.setText(song.getUserName());
            } else if (song.getUser() != null && !TextUtils.isEmpty(song.getUser().getName())) {
                songHolder.userText.setText(song.getUser().getName());
            }
            songHolder.nameText.setText(song.getName());

            // 当前播放状态
            if (MyApplication.getInstance().getCurrentPlaySong() != null)
                KGLog.d("FarmDailyRecommentSongActivity2", MyApplication.getInstance().getCurrentPlaySong().getName());
            // The playing song is matched by key, not by object identity, so a copy of the same
            // song still highlights.
            if (MyApplication.getInstance().getCurrentPlaySong() != null
                    && MyApplication.getInstance().getCurrentPlaySong().getKey().equals(song.getKey())) {
                songHolder.nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                songHolder.userText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
                // 高亮显示
                songHolder.playIcon.setVisibility(View.VISIBLE);
                // Only runs the scale animation when shouldAnimate was set by a play tap, and then
                // clears it, so later rebinds of the same row stay still.
                animateScale(songHolder.playIcon);
                SpannableString ss = new SpannableString(String.valueOf(position));
                if (position != 1 && position != 2 && position != 3) {
                    ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    ss.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // 非播放状态
                songHolder.nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
                songHolder.userText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
                songHolder.playIcon.setVisibility(View.INVISIBLE);
                SpannableString ss = new SpannableString(String.valueOf(position));
            }
            // 下载状态
            if (song.getDownloadState() == -10) {
                song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
            }
            // Some row layouts may lack the state icon, so the download display is skipped when it
            // is absent.
            if (songHolder.stateIcon != null) {
                // State 12 shows the icon and keeps full opacity; any other state dims the texts
                // to 0.6 while the device is offline.
                if (song.getDownloadState() == 12) {
                    songHolder.stateIcon.setVisibility(View.VISIBLE);
                    songHolder.nameText.setAlpha(1f);
                    songHolder.userText.setAlpha(1f);
                } else {
                    songHolder.stateIcon.setVisibility(View.GONE);
                    if (!MyApplication.isConnectivity) {// 当前没有网络
                        songHolder.nameText.setAlpha(0.6f);
                        songHolder.userText.setAlpha(0.6f);
                    } else {
                        songHolder.nameText.setAlpha(1f);
                        songHolder.userText.setAlpha(1f);
                    }
                }
            }
        } else if (holder instanceof HotAlbumHolder) {
            ((HotAlbumHolder) holder).refresh();
        }
    }

    /**
     * The tip dialog is built once with a single button and reused; only its message changes per
     * call.
     */
    private void showTip(String s) {
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(context);
            tipDialog.setSingleButton(true).setRightText("");
        }
        tipDialog.setMessage(s);
        tipDialog.show();
    }

    /**
     * Returns true when a dialog was shown and playback must not start, false when the song may
     * play. Sale status -1 shows the tip, 1 shows the song's own message, 2 shows the purchase
     * dialog unless the song is already bought, and any other value allows play.
     */
    public boolean checkSaleStatus(Song song) {
        switch (song.getSaleStatus()) {
            case -1:
                showTip("");
                return true;
            case 1:
                if (msgDialog == null) {
                    msgDialog = new ConfirmDialog(context);
                    msgDialog.setSingleButton(true).setRightText("");
                }
                msgDialog.setMessage(song.getMsg());
                msgDialog.show();
                return true;
            case 2:
                if (song.isBuy()) {
                    return false;
                } else {
                    // Built lazily with this adapter's album id and cover and then reused, so it
                    // keeps the values from its first creation.
                    if (copyrightDialog == null) {
                        copyrightDialog = new BuyAlbumDialog(context, album.getId(), album.getCover());
                        copyrightDialog.setCanceledOnTouchOutside(true);
                    }
                    copyrightDialog.setMessage("应版权方要求，该资源购买后即可畅享");
                    copyrightDialog.show();
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Grows the view's height from 0.2 to full scale linearly over 300 ms.
     */
    private void animateScale(final View view) {
        if (shouldAnimate) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.2f, 1f});
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(300L);
            animator.start();
            shouldAnimate = false;
        }
    }

    public void setListener(Callback listener) {
        this.listener = listener;
    }

    /**
     * Shows up to a grid of the other albums and, when more than three exist, a way to open the
     * full list.
     */
    public class HotAlbumHolder extends RecyclerView.ViewHolder {
        private LinearLayout hotLayout;
        private ImageView closeIcon;
        private RecyclerView recyclerView;
        private AlbumListAdapter2 adapter;

        public HotAlbumHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
            hotLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the other-works screen for the album's user with work type 16, only
                    // when more than three albums exist and the album has a user.
                    if (album != null && album.getUser() != null && albums.size() > 3) {
                        AlbumStatistics.reportOtherAlbumMore();
                        Intent intent = new Intent(v.getContext(), OtherWorksActivity.class);
                        intent.putExtra("WORK_TYPE", 16);
                        intent.putExtra("USER_ID", album.getUser().getId());
                        intent.putExtra("USER_NAME", album.getUser().getName());
                        v.getContext().startActivity(intent);
                    }
                }
            });
            // Nested grid of three columns with 5 dp spacing converted to pixels for the current
            // display.
            adapter = new AlbumListAdapter2(false);
            recyclerView.setAdapter(adapter);
            recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
            recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dip2px(context, 5f)));
        }

        private void bindViews(View itemView) {
            hotLayout = (LinearLayout) itemView.findViewById(R.id.hot_layout);
            closeIcon = (ImageView) itemView.findViewById(R.id.hot_album_close_iv);
            recyclerView = (RecyclerView) itemView.findViewById(R.id.item_recyclerview);
            // Keeps the nested list from taking focus away from the outer list.
            recyclerView.setFocusable(false);
            recyclerView.setFocusableInTouchMode(false);
        }

        /**
         * Pushes the adapter's current album list into the nested grid. The close icon appears
         * only with more than three albums, matching the click rule above.
         */
        public void refresh() {
            adapter.setAlbums(albums);
            adapter.notifyDataSetChanged();
            if (albums.size() <= 3) {
                closeIcon.setVisibility(View.GONE);
            } else {
                closeIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row for one song: name, user, play indicator, download state and a more-options button.
     */
    public class SongHolder extends RecyclerView.ViewHolder {
        public ImageView stateIcon;
        TextView userText;
        TextView nameText;
        View playIcon;
        ImageView moreButton;

        private final View rootView;

        public SongHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            bindViews(itemView);
            bindClicks();
            // Hidden at creation; onBindViewHolder decides its visibility per song.
            if (stateIcon != null) {
                stateIcon.setVisibility(View.GONE);
            }
        }

        private void bindClicks() {
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition maps the tap back to the song list, so taps work after the
                    // list shifts without a rebind.
                    Song song = songs.get(getLayoutPosition());
                    if (song != null) {
                        if (menuDialog == null) {
                            // The context must be an Activity here. The menu is created with the
                            // first tapped song and later reused via setSong.
                            menuDialog = new SongMenuDialog2((Activity) context, song, "") {
                            };
                            menuDialog.setCallback(new SongMenuDialog2.Callback() {
                                @Override
                                public void onCallBack(Song song, int action) {
                                    // Every listed action is reported to statistics; 1002 also
                                    // reports changed songs and 1009 a changed playlist to the
                                    // song callback.
                                    switch (action) {
                                        case 1001:
                                            AlbumStatistics.reportMoreOperation("");
                                            break;
                                        case 1002:
                                            AlbumStatistics.reportMoreOperation("");
                                            if (songCallback != null) {
                                                songCallback.onSongsChanged();
                                            }
                                            break;
                                        case 1003:
                                            AlbumStatistics.reportMoreOperation("");
                                            break;
                                        case 1004:
                                            AlbumStatistics.reportMoreOperation("");
                                            break;
                                        case 1006:
                                            AlbumStatistics.reportMoreOperation("");
                                            break;
                                        case 1009:
                                            AlbumStatistics.reportMoreOperation("");
                                            if (songCallback != null) {
                                                songCallback.onPlaylistChanged();
                                            }
                                            break;
                                    }
                                }
                            });
                        } else {
                            menuDialog.setSong(song);
                        }
                        menuDialog.show();
                    }
                }
            });
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gate drops repeated taps; both branches reopen it 1000 ms later through
                    // the row view.
                    if (clickEnabled) {
                        clickEnabled = false;
                        Song song = songs.get(getLayoutPosition());
                        AlbumStatistics.reportPlayClick();
                        // A true result means a dialog was shown, so playback and navigation are
                        // skipped.
                        if (!checkSaleStatus(song)) {
                            // Plays the whole song list starting at the tapped row, then flags the
                            // animation for the next bind of the playing row.
                            PlayerController.play(songs, getLayoutPosition(), true);
                            if (songCallback != null) {
                                songCallback.onPlaylistChanged();
                            }
                            shouldAnimate = true;
                            // 跳转到歌曲详情或播放器页面
                            ToolUtils.toMusicDetailOrPlayer(context, songs.get(getLayoutPosition()));
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickEnabled = true;
                                }
                            }, 1000);
                        } else {
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    clickEnabled = true;
                                }
                            }, 1000);
                        }
                    }
                }
            });
        }

        private void bindViews(View itemView) {
            stateIcon = (ImageView) itemView.findViewById(R.id.downloadState);
            playIcon = itemView.findViewById(R.id.play_icon);
            moreButton = (ImageView) itemView.findViewById(R.id.play_more);
            nameText = (TextView) itemView.findViewById(R.id.play_name);
            userText = (TextView) itemView.findViewById(R.id.play_user);
        }
    }

    /**
     * Placeholder row for an album without songs, showing a fixed message on the flipper's first
     * child.
     */
    public class NoDataHolder extends RecyclerView.ViewHolder {
        private TextView noDataText;
        ViewFlipperImpl flipper;

        public NoDataHolder(View itemView) {
            super(itemView);
            this.flipper = (ViewFlipperImpl) itemView.findViewById(R.id.data_error);
            noDataText = (TextView) itemView.findViewById(R.id.no_data_tv);
            noDataText.setText("这张专辑暂时没有歌曲哦");
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setEnabled(false);
            flipper.setDisplayedChild(0);
            // An empty handler consumes taps so they do nothing on this row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 仅拦截点击
                }
            });
        }
    }

    public interface Callback {
    }
}
