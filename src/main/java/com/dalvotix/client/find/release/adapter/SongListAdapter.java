/*
 * Shows songs for picking and lets each row play or pause its song. onCreateViewHolder always
 * builds a LocalSongViewHolder, and onBindViewHolder casts back to that type, so a subclass
 * overriding createSongViewHolder must still return one. Binding runs through bindItem. It gives
 * the song to the row's ChooseHelper, fills the name and uploader text, resolves the song's
 * selection state against SelectedSongs and sets the play controls from PlayerController.
 * LocalSongViewHolder adds a local-file icon on top.
 */
package com.dalvotix.client.find.release.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.skin.SkinManager;
import com.dalvotix.client.R;
import com.dalvotix.client.community.util.SelectedSongs;
import com.dalvotix.client.find.release.helper.ChooseHelper;
import com.dalvotix.client.model.Song;

import java.util.ArrayList;

/**
 * 选歌列表适配器
 */
public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder>{

	public ArrayList<Song> songs;
	public Activity activity;
	protected LayoutInflater inflater;
	
	
	public SongListAdapter(ArrayList<Song> songs, Activity activity){
		this.songs=songs;
		this.activity=activity;
		inflater = LayoutInflater.from(activity);
	}
	
	/**
     * 歌曲条目的ViewHolder
     */
    public class SongViewHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {

        /**
         * Each holder owns its ChooseHelper, bound once to the row view; bindItem only swaps the
         * song it acts on.
         */
        public ChooseHelper helper;
        public TextView userView;
        public TextView nameView;
        public ImageView playButton;
        public  ProgressBar loadingBar;

        public SongViewHolder(View itemView) {
            super(itemView);
            helper = new ChooseHelper(activity);
            helper.bindClick(itemView);
            playButton = (ImageView) itemView.findViewById(R.id.iv_play);
            loadingBar = (ProgressBar) itemView.findViewById(R.id.pb_loading);
            
            nameView = (TextView) itemView.findViewById(R.id.play_name);
            userView = (TextView) itemView.findViewById(R.id.play_user);
            
            playButton.setOnClickListener(this);
        }

        /**
         * 根据歌曲数据设置UI
         * 
         * @param position
         */
        public void bindItem(int position) {

            Song song = songs.get(position);
            helper.setSong(song);
            // The song is stored as the play button's tag so onClick can find it without a
            // position.
            playButton.setTag(song);
            // 设置名字
            nameView.setText(song.getName());
            userView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            this.itemView.setTag(song);
            
            bindUserText(song);

            // A download state of -10 is resolved here: it becomes 1 if SelectedSongs already
            // holds the song, 0 otherwise. The song object itself is updated, so later binds skip
            // the lookup.
            if (song.getDownloadState() == -10) {
				if (SelectedSongs.getInstance().containsSong(song)) {
					song.setDownloadState(1);
				}else {
					song.setDownloadState(0);
				}
				
			}
            // State 1 greys the name with b_color_t3; any other state uses b_color_t1.
            if (song.getDownloadState() == 1) {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
            } else {
                nameView.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
            }
            updatePlayState(song);

        }

        private void bindUserText(Song song) {
        	
        	// Prefers the uploader's name and falls back to the singer when there is no user or
        	// the name is empty. For example, status 0 with user name "A" gives "A  审核中".
        	if (song.getUser()!=null && !TextUtils.isEmpty(song.getUser().getName())) {
        		userView.setText(song.getUser().getName() + statusSuffix(song));
			}else {
				userView.setText(song.getSinger() + statusSuffix(song));
			}
            
        }

        private String statusSuffix(Song song) {
            // Only statuses -2, -4 and 0 get a suffix, each starting with two spaces; every other
            // status adds nothing.
            switch (song.getStatus()) {
                case -2:
                    return "  已隐藏";
                case -4:
                    return "  不通过";
                case 0:
                    return "  审核中";
                default:
                    return "";
            }
        }


        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_play) {
                Song s = (Song) v.getTag();
                // Songs with an id of 0 or below are not played and the tap is ignored.
                if (s.getId() <= 0) {
                    return;
                }
                if (s != null) {
                    Song queuedSong = PlayerController.getQueuedSong();
                    // Tapping the queued song pauses it when it is playing, resumes it when paused
                    // and re-adds it otherwise. Tapping any other song adds it through
                    // addSongWithNotify.
                    if (queuedSong != null && queuedSong.equals(s)) {
                        if (PlayerController.isPlaying()) {
                            PlayerController.pause();
                            return;
                        } else if (PlayerController.isPaused()) {
                            PlayerController.playCurrent();
                            return;
                        } else {
                            PlayerController.addSongWithNotify(s);
                            return;
                        }
                    }
                    PlayerController.addSongWithNotify(s);
                }

            }
        }

        // 更新播放UI
        public void updatePlayState(Song s) {
            // Only songs with a positive id show controls. The button is selected while this song
            // is queued and playing. It is swapped for the loading bar while the song is queued
            // and the play mode is 3.
            if (s.getId() > 0) {
                Song current = PlayerController.getQueuedSong();
                if (PlayerController.isPlaying() && current !=null && current.equals(s)) {
                    playButton.setSelected(true);
                } else
                    playButton.setSelected(false);
                if (current!=null && current .equals(s) && (PlayerFacade.getPlayMode()==3)) {
                	playButton.setVisibility(View.GONE);
                	loadingBar.setVisibility(View.VISIBLE);
                }else {
                	playButton.setVisibility(View.VISIBLE);
                	loadingBar.setVisibility(View.GONE);
				}
            }else {
            	// INVISIBLE rather than GONE keeps this row's layout the same as that of playable
            	// rows.
            	playButton.setVisibility(View.INVISIBLE);
            	loadingBar.setVisibility(View.INVISIBLE);
			}
            
        }

    }

	
	@Override
	public void onBindViewHolder(SongViewHolder holder, int position) {
		// The cast relies on createSongViewHolder returning a LocalSongViewHolder.
		bindSongViewHolder((LocalSongViewHolder)holder, position);
	}

	@Override
	public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createSongViewHolder(parent, viewType);
	}
	
	public LocalSongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
		
		return new LocalSongViewHolder(inflater.inflate(R.layout.choose_song_item_layout, parent, false));
		
	}
	
	public void bindSongViewHolder(LocalSongViewHolder holder, int position){
		holder.bindItem(position);
	}
	
	@Override
	public int getItemCount() {
		// A null or empty list counts as zero rows.
		if (songs!=null && songs.size()>0) {
			return songs.size();
		}else {
			return 0;
		}
	}
	
	public class LocalSongViewHolder extends SongViewHolder {
		Drawable localIcon ;

		public LocalSongViewHolder(View itemView) {
            super(itemView);
			// Each holder loads its own icon. setBounds is needed because setCompoundDrawables
			// draws with the drawable's own bounds.
			localIcon = ResourcesCompat.getDrawable(activity.getResources(),R.mipmap.song_local_icon, null);
			localIcon.setBounds(0, 0, localIcon.getMinimumWidth(), localIcon.getMinimumHeight());
		}
		
		@Override
    	public void bindItem(int position) {
			super.bindItem(position);
			// The icon is cleared for songs that are not local, because holders are reused across
			// rows.
			if (songs.get(position).isLocal()) {
				nameView.setCompoundDrawables(localIcon, null, null, null);
			}else {
				nameView.setCompoundDrawables(null, null, null, null);
			}
		}

    }


}
