/*
 * Backs a ListView of song search results. getView creates or reuses a SongViewHolder and binds
 * the name with the search keyword highlighted, the uploader or singer, a download mark, and the
 * play or loading state read from the playback service. Rows respond in three ways. A row tap
 * plays the whole list from that position and opens the song detail. The play icon pauses, resumes
 * or starts that song. A tap on play_view posts a SongItem event and finishes the activity,
 * handing the chosen song to whoever subscribes.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.find.release.event.SongItem;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

@Deprecated
public class SongListAdapter2 extends BaseAdapter implements View.OnClickListener {

    private boolean needRefresh;
    public ArrayList<Song> songs;
    private LayoutInflater inflater;
    public Activity activity;
    private String channelName;
    /**
     * 当前正在播放的歌曲
     */
    public Song playingSong;
    /**
     * 播放歌曲监听
     */
    public SongListAdapter.OnSongActionListener playListener;
    /**
     * 歌曲操作按钮监听
     */
    public SongListAdapter.OnSongActionListener operateListener;
    /**
     * 关键字，用于高亮显示关键字
     */
    private String keyword = "";
    /**
     * 简洁模式：隐藏歌手名
     */
    public boolean simpleMode = false;
    /**
     * 播放全部歌曲点击事件监听
     */
    private View.OnClickListener playAllListener = new View.OnClickListener() {
        // Notifies the listener with the whole list before playback starts at index 0, then opens
        // the player screen.
        @Override
        public void onClick(View v) {
            if (playListener != null) {
                playListener.onSongsPlayed(songs);
            }
            PlaybackServiceUtil.playAllMusic(songs, 0, true);
            markNeedRefresh();
            ActivityUtils.toPlayerActivity(activity);
        }
    };

    /**
     * 点击歌曲item监听
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Read from the tag keyed by the layout id, which getView rewrites on every bind, so
            // it holds the row's current position and song.
            SongViewHolder holder = (SongViewHolder) v
                    .getTag(R.layout.list_item_search_song);
            if (holder == null)
                return;
            int position = holder.position;
            // Drops taps whose position is past the end of the list, which can happen if the list
            // shrank after the row was bound.
            if (position >= songs.size()) {
                return;
            }
            // Playback starts before the listener is told. If a listener is set but the holder's
            // song is null, the method returns without opening the detail page.
            PlaybackServiceUtil.playAllMusic(songs, position, true);
            markNeedRefresh();
            if (playListener != null) {
                Song song = holder.song;
                if (song == null)
                    return;
                playListener.onSongPlayed(song, position);
            }

            openSongDetail(songs.get(position));
        }
    };

    public SongListAdapter2(Activity activity, ArrayList<Song> songs,
                            String channelName, Handler playerHandler) {
        this.songs = songs;
        this.activity = activity;
        this.channelName = channelName;
        // The inflater is created once from the activity and reused for every new row.
        inflater = LayoutInflater.from(activity);
    }

    public void setOperateListener(SongListAdapter.OnSongActionListener operateListener) {
        this.operateListener = operateListener;
    }

    /**
     * 歌曲菜单操作监听
     */
    public SongMenuDialog2.Callback menuActionListener;

    public void setMenuActionListener(SongMenuDialog2.Callback menuActionListener) {
        this.menuActionListener = menuActionListener;
    }

    public void setPlayListener(SongListAdapter.OnSongActionListener playListener) {
        this.playListener = playListener;
    }

    @Override
    public int getCount() {
        return songs == null ? 0 : songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    public Song getSong(int position) {
        // No bounds check; the position must be valid for the current list.
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * get current playing song from playback service.
     */
    public void refreshPlayingSong() {
        // Caches the service's current song and redraws every row.
        playingSong = PlaybackServiceUtil.getPlayerSong();
        notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Song song = songs.get(position);

        SongViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_search_song,
                    null);
            viewHolder = new SongViewHolder();
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.play_name);
            viewHolder.userText = (TextView) convertView
                    .findViewById(R.id.play_user);
            viewHolder.downloadIcon = (ImageView) convertView
                    .findViewById(R.id.downloadState);

            viewHolder.playIcon = (ImageView) convertView
                    .findViewById(R.id.iv_player);
            viewHolder.playView = (View) convertView
                    .findViewById(R.id.play_view);
            viewHolder.loadingBar = (ProgressBar) convertView
                    .findViewById(R.id.pb_item_channel_songlist);

            // Hidden when the row is created; bindSongInfo decides its visibility on every bind.
            if (viewHolder.downloadIcon != null) {
                viewHolder.downloadIcon.setVisibility(View.GONE);
            }
            // Applied only when a row view is first inflated, so changing simpleMode later affects
            // only newly created rows.
            if (simpleMode) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                // A 4dp top margin converted to pixels for the name, which fills the row once the
                // user line is hidden.
                params.topMargin = ToolUtils.dip2px(activity, 4);
                viewHolder.nameText.setLayoutParams(params);
                viewHolder.userText.setVisibility(View.GONE);
            }

            // Listeners are attached once per created view. Because each click reads its song or
            // holder from a tag, the same listeners serve every song the recycled view shows.
            viewHolder.playIcon.setOnClickListener(this);
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SongViewHolder) convertView.getTag();
        }
        // Tags and holder fields are refreshed on every call, because the view may be a recycled
        // one that showed another song.
        viewHolder.playIcon.setTag(song);
        viewHolder.position = position;
        viewHolder.song = song;
        convertView.setTag(R.layout.list_item_search_song, viewHolder);
        bindSongInfo(viewHolder, position, song);
        updatePlayState(viewHolder, song);
        viewHolder.playView.setTag(song);
        viewHolder.playView.setOnClickListener(this);

        return convertView;
    }

    public void updatePlayState(SongViewHolder viewHolder, Song song) {

        // Songs with an id of zero or less hide both the play icon and the spinner; INVISIBLE
        // keeps their space in the layout.
        if (song.getId() > 0) {
            Song song2 = PlayerController.getCurrentSong();
            // The icon is marked selected only when the service is playing and its current song
            // equals this row's song.
            if (PlaybackServiceUtil.isPlaying()) {
                if (song2 != null && song2.equals(song)) {
                    viewHolder.playIcon.setSelected(true);
                } else {
                    viewHolder.playIcon.setSelected(false);
                }
            } else {
                viewHolder.playIcon.setSelected(false);
            }

            // When this row's song is the current one and getState returns 3, the spinner takes
            // the play icon's place; otherwise the icon shows and the spinner is hidden.
            if (song2 != null && song.equals(song2)
                    && PlaybackServiceUtil.getState() == 3) {
                viewHolder.playIcon.setVisibility(View.GONE);
                viewHolder.loadingBar.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playIcon.setVisibility(View.VISIBLE);
                viewHolder.loadingBar.setVisibility(View.GONE);
            }

        } else {
            viewHolder.playIcon.setVisibility(View.INVISIBLE);
            viewHolder.loadingBar.setVisibility(View.INVISIBLE);
        }
    }

    public void bindSongInfo(SongViewHolder viewHolder, int position,
                             Song song) {
        viewHolder.nameText.setText(highlightText(song.getName()));
        if (!simpleMode) {
            // Fallback order is the song's user name, then the attached user's name, then the
            // singer. In simple mode the line is hidden and not set.
            if (!TextUtils.isEmpty(song.getUserName())) {
                viewHolder.userText.setText(song.getUserName());
            } else {
                if (song.getUser() != null
                        && !TextUtils.isEmpty(song.getUser().getName())) {
                    viewHolder.userText.setText(song.getUser().getName());
                } else {
                    viewHolder.userText.setText(song.getSinger());
                }
            }
        }
        // 绑定下载状态
        if (song.getDownloadState() == -10) {
            int downState = KGDBDownloadOperation.queryDownloadState(
                    MyApplication.getContext(), song.getKey());
            song.setDownloadState(downState);
        }
        if (viewHolder.downloadIcon != null) {
            // State 12 shows the download mark at full opacity. Other states hide it and dim the
            // text to 0.6 while the app reports no connectivity.
            if (song.getDownloadState() == 12) {
                viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setAlpha(1.0f);
                viewHolder.userText.setAlpha(1.0f);
            } else {
                viewHolder.downloadIcon.setVisibility(View.GONE);

                if (!MyApplication.getInstance().isConnectivity) {
                    viewHolder.nameText.setAlpha(0.6f);
                    viewHolder.userText.setAlpha(0.6f);
                } else {
                    viewHolder.nameText.setAlpha(1f);
                    viewHolder.userText.setAlpha(1f);
                }
            }
        }
    }

    public void markNeedRefresh() {
        needRefresh = true;
    }

    /**
     * Position and song are rewritten on each getView, so click handlers always see the row's
     * current data.
     */
    public class SongViewHolder {
        public TextView nameText;
        public TextView userText;
        public ImageView downloadIcon;

        View playView;
        ImageView playIcon;
        ProgressBar loadingBar;

        public int position;
        public Song song;
    }

    /**
     * 播放按钮切换播放状态，点击歌曲则发送选中事件并关闭页面
     */
    @Override
    public void onClick(View v) {
        // Tapping the play icon of the song that is both the service's song and the controller's
        // current song pauses it if playing, resumes it if paused, and otherwise plays it again.
        // Any other song is started directly.
        if (v.getId() == R.id.iv_player) {
            Song song = (Song) v.getTag();
            if (song.getId() <= 0 || song == null) {
                return;
            }
            Song curSong = PlayerController.getCurrentSong();
            Song playingSong = PlaybackServiceUtil.getPlayerSong();
            if (playingSong != null && playingSong.getId() == song.getId()
                    && curSong != null && song.getId() == curSong.getId()) {
                if (PlaybackServiceUtil.isPlaying()) {
                    PlaybackServiceUtil.pause();
                } else if (PlaybackServiceUtil.isPauseing()) {
                    PlaybackServiceUtil.play();
                } else {
                    PlayerController.playSong(playingSong);
                }
            } else {
                PlayerController.playSong(song);
            }
        } else if (v.getId() == R.id.play_view) {
            // Hands the chosen song over through EventBus and then closes the activity.
            final Song song = (Song) v.getTag();
            EventBus.getDefault().post(new SongItem(song));
            activity.finish();
        }
    }

    /**
     * 跳转到播放界面(音乐详情)
     */
    public void openSongDetail(Song song) {
        ToolUtils.toMusicDetailOrPlayer(activity, song);
    }

    /**
     * 设置搜索关键词
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 高亮显示关键字
     */
    private Spanned highlightText(String text) {
        // Empty or null text gives an empty Spanned.
        if (TextUtils.isEmpty(text)) {
            return Html.fromHtml("");
        }
        if (TextUtils.isEmpty(keyword)) {
            // Without a keyword the text is only parsed as HTML.
            return Html.fromHtml(text);
        } else {
            // Every case-sensitive match of the keyword is wrapped in a coloured font tag. For
            // example, "Love Song" with keyword "Love" becomes a coloured "Love" followed by "
            // Song".
            return Html.fromHtml(text.replace(keyword,
                    "<font color=\"#1bbbb0\">" + keyword + "</font>"));
        }

    }


}
