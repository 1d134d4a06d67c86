/*
 * List adapter for a song list in which each row shows a song and its user. The row whose key
 * matches the playing song is highlighted, and tapping a row plays the whole list from that row.
 * getView caches a SongViewHolder in each row's tag, and bindViews wires the row click and the
 * more button. The same songs list feeds the counts, playback, the more and multi-select dialogs
 * and the listener callbacks. A one-second clickEnabled lock spaces out play clicks, and
 * needAnimation lets the play icon scale in once after a play starts.
 */
package com.dalvotix.client.myhome.visitor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.R;
import com.dalvotix.client.adapter.BaseSongAdapter;
import com.dalvotix.client.adapter.SongListAdapter;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.SongMoreDialog;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.Collection;

public class SongAdapter<T extends Song> extends BaseSongAdapter implements
		View.OnClickListener {
	/**
	 * This same list object is handed to playback, the dialogs and the listeners, cast to
	 * ArrayList<Song>.
	 */
	private ArrayList<T> songs = new ArrayList<T>();
	public Context context;
	public Activity activity;
	public MultiSelectSongListDialog songMenu;
	private LayoutInflater inflater;
	private SongMoreDialog songMoreWindow;

	/**
	 * Shared by both play listeners. While it is false further play clicks do nothing, and it
	 * turns true again one second after each accepted click.
	 */
	private boolean clickEnabled = true;
	/**
	 * Set when a play starts and cleared by the first animateScale call. Only the first playing
	 * row bound afterwards animates.
	 */
	private boolean needAnimation;

	public SongAdapter(Activity context) {
		this.context = context;
		this.activity = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	@Override
	public int getCount() {
		return songs.size();
	}
	
	/**
	 * Each change calls notifyDataSetChanged so the list redraws. removeSong removes only the
	 * first element equal to the argument.
	 */
	public void addSongs(Collection<? extends T> songs) {
		this.songs.addAll(songs);
		notifyDataSetChanged();
	}
	
	public void clearSongs() {
		songs.clear();
		notifyDataSetChanged();
	}

	public void removeSong(T song) {
		songs.remove(song);
		notifyDataSetChanged();
	}

	public SongListAdapter.SongActionListener songListListener;
	public SongMenuDialog2.Callback songActionListener;

	public void setSongActionListener(SongListAdapter.SongActionListener listener) {
		songListListener = listener;
	}
	
	public void setOnSongActionListener(SongMenuDialog2.Callback listener) {
		songActionListener = listener;
	}

	public T getSong(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position is used as the id, so ids shift when songs are added or removed.
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.play_more:
				// The tag holds the row's song, set in bind. The dialog is built once with the
				// first song tapped, and setSong switches it on later taps.
				Song song = (Song)v.getTag();
				if (song != null) {
					if (songMoreWindow == null) {
						songMoreWindow = new SongMoreDialog(activity, song);
					}
					if (songListListener != null) {
						songListListener.onEmpty();
					}
					songMoreWindow.setMoreCallback(songActionListener);
					songMoreWindow.setSong(song);
					songMoreWindow.show();
				}
				break;
			default :
				if (songListListener != null) {
					// Any other view using this listener opens the multi-select dialog, after the
					// listener is handed the list.
					songListListener.onAddSongs((ArrayList<Song>)songs);
				}

				if (songs != null) {
					// The delete, download and add-to-list panels are set only when the dialog is
					// first created. Later answers from canDelete, canDownload or canAddToSonglist
					// do not change an existing dialog.
					if (songMenu == null) {
						songMenu = new MultiSelectSongListDialog(activity);
						//添加多选面板
						if(canDelete()){
							songMenu.setDeleteLayoutVisibility(View.VISIBLE);
							if(activity instanceof MultiSelectSongListDialog.MultiSelectListener){
								songMenu.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
							}
						}else{
							songMenu.setDeleteLayoutVisibility(View.GONE);
						}
						//添加下载按钮
						if(canDownload()){
							songMenu.setDownloadLayoutVisibility(View.VISIBLE);
						}else{
							songMenu.setDownloadLayoutVisibility(View.GONE);
						}
						//添加加入列表按钮
						if(canAddToSonglist()){
							songMenu.setAddSonglistLayoutVisibility(View.VISIBLE);
						}else{
							songMenu.setAddSonglistLayoutVisibility(View.GONE);
						}
					}
					// The song list, unlike the panels, is passed in again on every open.
					songMenu.setSongs((ArrayList<Song>)songs);
				}

				// With an empty list the dialog is prepared but not shown.
				if (songs.size() > 0) {
					songMenu.show();
				}
				break;
		}
	}

	public void enableAnimation() {
		needAnimation = true;
	}

	private void animateScale(View view) {
		if (needAnimation) {
			// Scales the icon vertically from 20% to full height over 300 ms at constant speed.
			ObjectAnimator animator = ObjectAnimator.ofFloat(view, "scaleY", 0.2f, 1f);
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(300);
			animator.start();
			needAnimation = false;
		}
	}

	public Song playingSong;

	public void refreshPlayingSong() {
		// Reads the player's current song, then redraws so bind can recolour the rows.
		playingSong = PlaybackServiceUtil.getPlayerSong();
		notifyDataSetChanged();
	}

	private class SongViewHolder {
		SpannableStringBuilder builder = new SpannableStringBuilder();
		private TextView nameText;
		private TextView userText;

		public View itemView;
		public View playIcon;
		public ImageView moreButton;

		public void bindViews(View view) {
			nameText = (TextView) view.findViewById(R.id.play_name);
			userText = (TextView) view.findViewById(R.id.play_user);
			playIcon = view.findViewById(R.id.play_icon);
			moreButton = (ImageView) view.findViewById(R.id.play_more);

			moreButton.setOnClickListener(SongAdapter.this);
			view.setOnClickListener(songItemClickListener);
			itemView = view;
		}

		public void bind(int position) {
			// The more button's tag carries the song for onClick. The row's tag carries the
			// position for songItemClickListener.
			moreButton.setTag(getSong(position));
			itemView.setTag(position);
			T song = getSong(position);
			nameText.setText(song.getName());
			ToolUtils.getServierTime("" + getSong(position).getCreatTime());
			KGLog.d("hzd", song.getUser().getName() + "    "
					+ song.getUser().getName());
			userText.setText(song.getUserName());
			// Rows are matched by key, not by object, so a separate Song instance with the same
			// key is still highlighted.
			if (playingSong != null
					&& playingSong.getKey().equals(getSong(position).getKey())) {
				nameText.setTextColor(activity.getResources().getColor(
						R.color.green3));
				userText.setTextColor(activity.getResources().getColor(
						R.color.green3));
				playIcon.setVisibility(View.VISIBLE);
				animateScale(playIcon);
			} else {
				nameText.setTextColor(activity.getResources().getColor(
						R.color.text10));
				userText.setTextColor(activity.getResources().getColor(
						R.color.text9));
				playIcon.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView is inflated and gets a new holder in its tag. A recycled view reuses
		// the holder already in its tag.
		try {
			SongViewHolder holder;
			if (convertView == null) {
				holder = new SongViewHolder();
				convertView = inflater.inflate(R.layout.mylist_song_adapter,
						null);
				holder.bindViews(convertView);
				convertView.setTag(holder);
			} else {
				holder = (SongViewHolder) convertView.getTag();
			}
			holder.bind(position);
		} catch (Exception e) {
			e.printStackTrace();
			convertView = buildItemView(position, convertView, parent,
					R.layout.mylist_song_adapter);
		}
		return convertView;
	}

	private View buildItemView(int position, View convertView,
			ViewGroup parent, int layoutId) {
		convertView = inflater.inflate(layoutId, null);
		SongViewHolder holder;
		holder = new SongViewHolder();
		holder.bindViews(convertView);
		holder.bind(position);
		return convertView;
	}

	/**
	 * onPlayAll is called on every click, even when the lock blocks playback. An accepted click
	 * plays from index 0 and opens the play screen.
	 */
	private View.OnClickListener playAllClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (songListListener != null) {
				songListListener.onPlayAll((ArrayList<Song>) songs);
			}
			if (clickEnabled) {
				clickEnabled = false;

				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 1000L);
				PlaybackServiceUtil.playAllMusic(songs, 0, true);
				enableAnimation();
				ToolUtils.toPlayActivity(activity);
			}
		}
	};

	private View.OnClickListener songItemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the position set in bind. A position past the end of the list is ignored,
			// as is a click less than a second after the last accepted one.
			final int position = (Integer) v.getTag();
			if (position < songs.size() && clickEnabled) {
				clickEnabled = false;
				v.postDelayed(new Runnable() {
					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 1000L);
				// Queues the whole list and starts at the tapped row; tapping the third row, for
				// example, starts playback at index 2.
				PlaybackServiceUtil.playAllMusic(songs, position, true);
				enableAnimation();

				if (songListListener != null) {
					Song song = songs.get(position);
					if (song != null) {
						songListListener.onPlaySong(song,position);
					}
				}
			}
		}
	};
}
