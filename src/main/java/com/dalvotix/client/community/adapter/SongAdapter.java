/*
 * Shows the songs shared in a post and drives playback from each row. setSongs keeps the song
 * beans and builds a parallel play list of converted songs. Each bind converts its bean again with
 * the same sharer flag, hands a send-song entity to a lock helper, and sets the cover, title and
 * subtitle. Taps take the song to play from the lock helper, then go through PlayerController,
 * which loads this adapter's play list when a different song is chosen.
 */
package com.dalvotix.client.community.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.community.CommunityStats;
import com.dalvotix.client.community.entity.Post;
import com.dalvotix.client.community.entity.SendSongEntity;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Post.SongBean> songs = new ArrayList<>();
    private int sharerFlag;
    private User sharer;
    /**
     * Built in setSongs, in the same order as songs; togglePlayback looks up the tapped song in it
     * with indexOf, which relies on Song.equals.
     */
    private ArrayList<Song> playList;
    private class SongViewHolder extends RecyclerView.ViewHolder {
        private Post.SongBean songBean;
        private Song song;
        private LinearLayout sourceLayout;
        private RelativeLayout songItemLayout;
        private TextView musicText;
        private TextView songNameText;
        private TextView singerText;
        private RelativeLayout playLayout;
        private FrescoDraweeView playBg;
        private ImageView playIcon;
        private ProgressBar loadingBar;
        private SongLockHelper lockHelper;

        public SongViewHolder(View itemView) {
            super(itemView);

            sourceLayout = (LinearLayout) itemView.findViewById(R.id.layourt_sorce);
            songItemLayout = (RelativeLayout) itemView.findViewById(R.id.layout_song_item);
            musicText = (TextView) itemView.findViewById(R.id.musicTv);
            songNameText = (TextView) itemView.findViewById(R.id.song_name);
            singerText = (TextView) itemView.findViewById(R.id.tv_singer);
            playLayout = (RelativeLayout) itemView.findViewById(R.id.playLayout);
            playBg = (FrescoDraweeView) itemView.findViewById(R.id.play_bg);
            playIcon = (ImageView) itemView.findViewById(R.id.play);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.loading_song);

            lockHelper = new SongLockHelper(sourceLayout);

            songItemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap opens the song's detail or player. It starts playback only if this
                    // song is not the one PlayerController reports as current; a current song is
                    // left playing or paused as it is.
                    Song attachPlaySong = lockHelper.attachPlaySong();
                    ToolUtils.toMusicDetailOrPlayer(v.getContext(), attachPlaySong);
                    if(!attachPlaySong.equals(PlayerController.fetchCurrentSong())){
                        togglePlayback(attachPlaySong,true);
                    }
                    updateButtonState(attachPlaySong);
                }
            });

            playIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play button calls togglePlayback with isPlayNext true, so a playing
                    // current song is paused.
                    Song song = lockHelper.attachPlaySong();
                    togglePlayback(song,true);
                    updateButtonState(song);
                }
            });
        }

        public void bind(int position) {
            songBean = songs.get(position);
            // Converted with the flag stored by the last setSongs, matching the conversion used to
            // build playList.
            song = songBean.toMusicSong(sharerFlag);
            SendSongEntity sendSongEntity = new SendSongEntity();
            lockHelper.setSongEntity(sendSongEntity.createsendPostSong(songBean, sharerFlag));

            // User-made songs show a fixed player icon; others show the song photo, falling back
            // to the user image when the photo is empty.
            if (song.isPostUGC()) {
                playBg.setImageResId(R.mipmap.sing_player_icon);
            } else {
                playBg.setImageURI(TextUtils.isEmpty(song.getPhoto()) ? song.getUserImg() : song.getPhoto());
            }
            updateButtonState(song);


            songNameText.setText(!ToolUtils.isEmpty(song.getAlias()) ? song.getAlias() : song.getName());
            // With an alias, the subtitle is the sharer prefix plus the sharer's name, or empty if
            // there is no sharer. Without an alias, it is the singer, or the song user's name if
            // the singer is empty.
            singerText.setText(!ToolUtils.isEmpty(song.getAlias()) ? sharer != null ? "分享者:" + sharer.getName() : "" : !TextUtils.isEmpty(song.getSinger()) ? song.getSinger() : song.getUser().getName());
        }

        private void togglePlayback(final Song song,boolean isPlayNext) {
            CommunityStats.reportMusicPlay(7);
            Song nowSong=MyApplication.getInstance().getCurrentPlaySong();
            // If this is the application's current song, it pauses when playing with isPlayNext,
            // else resumes when paused, else reloads the play list at this song. A different song
            // always loads the play list starting at its index.
            if(nowSong!=null&&nowSong.equals(song)){//同一首歌
                if(PlayerController.isPlaying()&&isPlayNext){
                    PlayerController.pause();
                }else {
                    if(PlayerController.isPaused()){
                        PlayerController.playCurrent();
                    }else{
                        PlayerController.addSongs(playList,playList.indexOf(song));
                    }
                }
            }
            else {
                PlayerController.addSongs(playList, playList.indexOf(song));
            }
        }

        private void updateButtonState(final Song song){
            if (song == null) return;
            Song nowSong=MyApplication.getInstance().getCurrentPlaySong();
            // Only the current song reflects player state: state 5 shows the pause icon, 3 the
            // loading bar, and any other the play icon; every other row shows the play icon.
            if(nowSong!=null&&nowSong.equals(song)) {
                int state= PlayerController.getPlayerState();
                switch (state){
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
            }else{
                showPlayIcon();
            }
        }

        private void showPlayIcon(){
            // INVISIBLE rather than GONE keeps the play area's layout fixed while switching
            // between the icon and the spinner.
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.local_play);
        }

        private void showPauseIcon(){
            loadingBar.setVisibility(View.INVISIBLE);
            playIcon.setVisibility(View.VISIBLE);
            playIcon.setImageResource(R.drawable.local_pause);
        }

        private void showLoading(){
            loadingBar.setVisibility(View.VISIBLE);
            playIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setSongs(List<Post.SongBean> songs, int sharerFlag) {
        this.songs = songs;
        // A new list is made on every call, so an empty or null songs leaves an empty play list.
        playList=new ArrayList<>();
        if(songs!=null&&songs.size()>0){
            for(int i=0;i<songs.size();i++){
                playList.add(songs.get(i).toMusicSong(sharerFlag));
            }
        }
        this.sharerFlag = sharerFlag;
    }

    public void setSharer(User sharer) {
        this.sharer = sharer;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_song_part,
                parent, false);
        return new SongViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((SongViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }
}
