/*
 * Binds a community post's playing song into a compact card with a cover, title, second line and
 * play button, and drives the shared player from it. bindView hands the post's song entity to
 * songLockHelper, and both click handlers later take the Song to play from that helper. playSong
 * chooses between queueing the post's songs, pausing and resuming. updatePlayState reads the
 * global player to show the play icon, the pause icon or the spinner, and both click handlers call
 * it right after acting on the player.
 */
package com.dalvotix.client.community.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalratia.wsing.base.contract.PathInfo;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.visitor.stats.VisitorSongStats;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

public class MusicianPostVH extends BasePostVH {

    private LinearLayout songLayout;
    private RelativeLayout songItemLayout;
    private TextView musicView;
    private TextView songNameView;
    private TextView singerView;
    private RelativeLayout playLayout;
    private FrescoDraweeView playBgView;
    private ImageView playButton;
    private ProgressBar loadingView;
    /**
     * Built over songLayout in initViews; bindView gives it the post's song entity and the click
     * handlers take the Song to play from it.
     */
    private SongLockHelper songLockHelper;


    public MusicianPostVH(View view, PostEventListener listener, String sourceFrom, PathInfo path) {
        super(view, path);
        setEventListener(listener);
        setFromPage(sourceFrom);
    }

    @Override
    protected void initViews(View convertView) {
        super.initViews(convertView);

        songLayout = (LinearLayout) convertView.findViewById(R.id.layourt_sorce);
        songItemLayout = (RelativeLayout) convertView.findViewById(R.id.layout_song_item);
        musicView = (TextView) convertView.findViewById(R.id.musicTv);
        songNameView = (TextView) convertView.findViewById(R.id.song_name);
        singerView = (TextView) convertView.findViewById(R.id.tv_singer);
        playLayout = (RelativeLayout) convertView.findViewById(R.id.playLayout);
        playBgView = (FrescoDraweeView) convertView.findViewById(R.id.play_bg);
        playButton = (ImageView) convertView.findViewById(R.id.play);
        loadingView = (ProgressBar) convertView.findViewById(R.id.loading_song);
        songLockHelper = new SongLockHelper(songLayout);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        songItemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) return;
                Song song = songLockHelper.attachPlaySong();
                markPlayPage(song);
                ToolUtils.toMusicDetailOrPlayer(v.getContext(), song);
                if (!song.equals(PlayerController.fetchCurrentSong())) {
                    playSong(song, false);
                }
                updatePlayState(song);
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data == null) return;
                Song song = songLockHelper.attachPlaySong();
                markPlayPage(song);
                playSong(song, true);
                updatePlayState(song);
            }
        });
    }

    @Override
    protected void bindView(int position) {
        super.bindView(position);
        // A post without a playing song returns here, and the views keep whatever an earlier bind
        // set.
        if (data.getPlayingSong() == null) return;
        Post.SongBean songBean = data.getPlayingSongBean();
        SendSongEntity entity = new SendSongEntity();
        songLockHelper.setSongEntity(entity.createsendPostSong(songBean, data));


        // UGC songs use a bundled icon as the cover; other songs use their photo, or the user
        // image when the photo is empty.
        if (data.getPlayingSong().isPostUGC()) {
            playBgView.setImageResId(R.mipmap.sing_player_icon);
        } else {
            playBgView.setImageURI(TextUtils.isEmpty(data.getPlayingSong().getPhoto()) ? data.getPlayingSong().getUserImg() : data.getPlayingSong().getPhoto());
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) songLayout.getLayoutParams();
        // Two or more songs give an 87dp card with a layered background and 13dp top and right
        // padding; one song or a null list gives 74dp, a plain shape and no padding.
        if (((Post) data).getSongs() != null && ((Post) data).getSongs().size() > 1) {
            params.height = DisplayUtil.dip2px(itemView.getContext(), 87);
            songLayout.setBackgroundResource(R.drawable.layer_list_community_music_bg);
            songLayout.setPadding(0, DisplayUtil.dip2px(itemView.getContext(), 13), DisplayUtil.dip2px(itemView.getContext(), 13), 0);
        } else {
            params.height = DisplayUtil.dip2px(itemView.getContext(), 74);
            songLayout.setBackgroundResource(R.drawable.shape_community_music_bg);
            songLayout.setPadding(0, 0, 0, 0);
        }
        songLayout.setLayoutParams(params);

        updatePlayState(data.getPlayingSong());
        // When the song has an alias, the alias is the title and the second line names the post's
        // user as sharer instead of the singer.
        songNameView.setText(!ToolUtils.isEmpty(data.getPlayingSong().getAlias()) ? data.getPlayingSong().getAlias() : data.getPlayingSong().getName());
        singerView.setText(!ToolUtils.isEmpty(data.getPlayingSong().getAlias()) ? "分享者:" + data.getUser().getName() : data.getPlayingSong().getSinger());
    }

    /**
     * Reports the play, then either queues the post's songs starting at s or controls the song
     * that is already current. The tab index is reported as is, except that 5 becomes 6 for a
     * viewer who is logged out or is not the post's user. For example, a logged-out user on tab 5
     * reports 6, while the post's user on tab 5 reports 5.
     */
    private void playSong(Song s, boolean playNext) {
        markPlayPage(s);
        int index = CommunityStats.getPostTabIndex(tag);
        //添加访客的判断，
        boolean isVisitor = index == 5 && (!MyApplication.getInstance().isLogin || data.getUser_id() != UserApi.getUserId());
        CommunityStats.reportMusicPlay(isVisitor ? 6 : index);
        Song playsong = MyApplication.getInstance().getCurrentPlaySong();
        if (playsong == null || !playsong.equals(s)) {
            if (TextUtils.equals(fromPage, "from_post_visitor")) {
                if (data != null) {
                    VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()), "播放");
                }
            }
            // The post's whole song list is queued with s as the start index, so playback can go
            // on to the post's other songs.
            int indexOfplay = ((Post) data).getPostSongs().indexOf(s);
            PlayerController.addSongs(((Post) data).getPostSongs(), indexOfplay);
        } else {
            // When this song is already current, the play button (playNext) pauses it while it
            // plays, and a paused one resumes. Otherwise the post's list is queued again.
            if (PlayerController.isPlaying() && playNext) {
                PlayerController.pause();
            } else if (PlayerController.isPaused()) {
                PlayerController.playCurrent();
            } else {
                if (TextUtils.equals(fromPage, "from_post_visitor")) {
                    if (data != null) {
                        VisitorSongStats.reportSongXxTypeAlt(String.valueOf(data.getPost_id()), "播放");
                    }
                }
                int indexOfplay = ((Post) data).getPostSongs().indexOf(s);
                PlayerController.addSongs(((Post) data).getPostSongs(), indexOfplay);
            }
        }
    }

    /**
     * Pause or spinner show only when the current song equals this one and came from this same
     * post; the same song played from another post leaves this card on the play icon. State 5
     * shows pause, 3 the spinner, and any other state the play icon.
     */
    private void updatePlayState(Song song) {
        if (song == null) return;
        Song currPlay = MyApplication.getInstance().getCurrentPlaySong();
        if (currPlay != null && currPlay.getPost_id() == data.getPost_id() && currPlay.equals(song)) {
            int pState = PlayerController.getPlayerState();
            switch (pState) {
                case 5:
                    showPauseIcon();
                    break;
                case 3:
                    showLoading();
                    break;
                default:
                    showPlayIcon();
                    break;
            }
        } else {
            showPlayIcon();
        }
    }

    private void showPlayIcon() {
        loadingView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.play_dynamic_44_6999);
    }

    private void showPauseIcon() {
        loadingView.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.VISIBLE);
        playButton.setImageResource(R.drawable.pause_dynamic_44_6999);
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space, so the layout does not shift while
     * loading.
     */
    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

}
