/*
 * Shows songs with title and user name, marks the row whose key matches playingSong, and starts
 * playback from a tapped row or from the start of the list. The two play listeners share
 * clickEnabled, so a play from either ignores further play taps for one second. Each play sets the
 * one-shot animateEnabled flag, which the next bound row of the playing song consumes to scale its
 * icon in. Rows carry their position and song as view tags for the click handlers, and the more
 * button opens a per-song dialog while other clicks routed here open a multi-select dialog over
 * the list.
 */
package com.dalvotix.client.myhome.visitor;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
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

public class VisitorSongAdapter<T extends Song> extends BaseSongAdapter implements OnClickListener {
	
	/**
	 * Set by refreshPlayingSong from the player; rows are matched to it by getKey, and null leaves
	 * every row unhighlighted.
	 */
	public Song playingSong;//当前播放的Song
	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	public Activity activity;
	private LayoutInflater inflater;
	private SongMoreDialog songDialog;
	private boolean animateEnabled;
	private ArrayList<T> songs = new ArrayList<T>();
	public Context context;
	public SongListAdapter.OnSongActionListener adapterListener;
	public MultiSelectSongListDialog moreDialog;
	public SongMenuDialog2.Callback playCallback;
	/**
	 * Shared by both play listeners: a tap on either clears it and a delayed task restores it
	 * after 1000 ms, so taps in between start nothing.
	 */
	private boolean clickEnabled = true;//点击开关
	private OnClickListener playClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The listener is told before the debounce check, so it fires even for taps that start
			// no playback.
			if (adapterListener!=null) adapterListener.onSongsPlayed((ArrayList<Song>) songs);
			if (clickEnabled) {
				clickEnabled = false;
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 1000);
				PlayerFacade.playList(songs, 0, true);
				enableAnimation();
				ToolUtils.toPlayActivity(activity);
			}
		}
		
	};
	private OnClickListener itemClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the tag bindSong puts on each row; the bound check drops
			// taps on a row bound before the list shrank.
			final int position = (int) v.getTag(R.id.play_name);
			if (position>=songs.size()) {
				return;
			}
			if (clickEnabled) {
				clickEnabled = false;
				v.postDelayed(new Runnable() {

					@Override
					public void run() {
						clickEnabled = true;
					}
				}, 1000);
				PlayerFacade.playList(songs, position, true);
				enableAnimation();
				if (adapterListener!=null) {
					Song song = songs.get(position);
					if(song == null){
						// Playback has already started at this point, so a null entry only skips
						// the listener callback.
						return;
					}
					adapterListener.onSongPlayed(
							song, position);
				}
			}
		}
		
	};

	public VisitorSongAdapter(Activity context) {
		activity = context;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return songs.size();
	}
	public void addSongs(Collection<? extends T> songs){
		this.songs.addAll(songs);
		notifyDataSetChanged();
	}
	public void clearSongs(){
		this.songs.clear();
		notifyDataSetChanged();
	}
	public void removeSong(T song){
		songs.remove(song);
		notifyDataSetChanged();
	}
	public void setAdapterListener(SongListAdapter.OnSongActionListener adapterListener) {
		this.adapterListener = adapterListener;
	}
	public void setPlayCallback(SongMenuDialog2.Callback playCallback) {
		this.playCallback = playCallback;
	}
	public T getSong(int position){
		return songs.get(position);
	}
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.play_more){
			Song song = (Song)v.getTag();
			if (song == null) {
				return;
			}
			// The dialog is built once with the first song; later taps reuse it and swap the song
			// in through setSong.
			if (songDialog==null) {
				songDialog = new SongMoreDialog(activity, song);
			}
			if (adapterListener!=null) adapterListener.onHeaderPlayed();
			songDialog.setMoreCallback(playCallback);
			songDialog.setSong(song);
			songDialog.show();
			return;
		}else{
			if (adapterListener!=null) adapterListener.onMoreClicked((ArrayList<Song>) songs);
			if (songs != null) {
				// Section visibility is decided only when the dialog is first built, so later
				// changes to canDelete, canDownload or canAddToSonglist do not reach an existing
				// dialog.
				if (moreDialog==null) {
					moreDialog = new MultiSelectSongListDialog(activity);
					if (canDelete()) {
						moreDialog.setDeleteLayoutVisibility(View.VISIBLE);
						//为多选关联回调
						if (activity instanceof MultiSelectSongListDialog.MultiSelectListener) {
							moreDialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener) activity);
						}
					}else{
						moreDialog.setDeleteLayoutVisibility(View.GONE);
					}
					if (canDownload()) {
						moreDialog.setDownloadLayoutVisibility(View.VISIBLE);
					} else {
						moreDialog.setDownloadLayoutVisibility(View.GONE);
					}
					if (canAddToSonglist()) {
						moreDialog.setAddSonglistLayoutVisibility(View.VISIBLE);
					} else {
						moreDialog.setAddSonglistLayoutVisibility(View.GONE);
					}
				}
				moreDialog.setSongs((ArrayList<Song>) songs);
			}
			// An empty list still notifies the listener and hands the dialog its songs, but the
			// dialog is not shown.
			if (songs.size()>0) {
				moreDialog.show();
			}
			return;
		}
	}
	/**
	 * 执行此方法后将开启一次入场动画
	 */
	public void enableAnimation() {
		animateEnabled = true;
	}

	private void animateIn(View view) {
		if (!animateEnabled) {
			return;
		}
		// Scales the icon vertically from 20% to full height over 300 ms at a constant rate.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "scaleY", 0.2f,1);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(300);
		anim.start();
		// Clearing the flag here limits the effect to the first playing row bound after
		// enableAnimation.
		animateEnabled = false;
	}

	public void refreshPlayingSong(){
		playingSong = PlayerFacade.getCurrentSong();
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
          // If inflating or binding throws, the error is printed and the row is rebuilt by
          // createItemView; a second failure there is not caught.
          try {
        	  View view;
		
		if (convertView == null) {
				
				SongViewHolder holder = new SongViewHolder() ;
				view = inflater.inflate(R.layout.mylist_song_adapter, null);
				holder.bindViews(view);
				// The holder travels with the view, so a recycled convertView rebinds without new
				// view lookups.
				view.setTag(holder);
				holder.bindSong(position);
				
			} else {
				
				view = convertView;
				SongViewHolder holder = (SongViewHolder) view.getTag();
				holder.bindSong(position);
				
			}
		return view;
		
		
          } catch (Exception e) {
			e.printStackTrace();
		}
          
           return createItemView(position, convertView, parent, R.layout.mylist_song_adapter);
		
	}

	private  View createItemView(int position, View convertView, ViewGroup parent,int id) {

		// convertView is ignored and a fresh row is always inflated, which lets the fallback in
		// getView replace a view whose binding failed.
		convertView = inflater.inflate(id , null);
		SongViewHolder holder = new SongViewHolder();
		holder.bindViews(convertView);
		holder.bindSong(position);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class SongViewHolder {

		private TextView nameView;
		private TextView userView ;
		public ImageView moreButton;
		public View playIcon ;
		SpannableStringBuilder builder = new SpannableStringBuilder();
		public View itemView ;

		public void bindViews(View container) {

			nameView = (TextView) container.findViewById(R.id.play_name);
			userView = (TextView) container.findViewById(R.id.play_user);
			playIcon = container.findViewById(R.id.play_icon);
			moreButton = (ImageView) container
						.findViewById(R.id.play_more);
			moreButton.setOnClickListener(VisitorSongAdapter.this);
			container.setOnClickListener(itemClickListener);
			itemView = container ;

		}
		public void bindSong(int position) {
			
			moreButton.setTag(getSong(position));
			// Stores the position under the play_name id so itemClickListener can read it back;
			// the untagged slot above holds the song for the more button.
			itemView.setTag(R.id.play_name, position);
			Song song = getSong(position);
			nameView.setText(song.getName());
			ToolUtils.getServierTime(""+getSong(position).getCreatTime());
			KGLog.d("hzd",song.getUser().getName()+"    "+song.getUser().getName());
			userView.setText(song.getUserName());
			// Both branches set colours and icon visibility because rows are recycled and would
			// otherwise keep the previous song's look.
			if (playingSong!=null&&playingSong.getKey().equals(getSong(position).getKey())){
				nameView.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
				userView.setTextColor(activity.getResources().getColor(R.color.b_color_c8));
				playIcon.setVisibility(View.VISIBLE);
				animateIn(playIcon);
			}else{
				nameView.setTextColor(activity.getResources().getColor(R.color.b_color_t2));
				userView.setTextColor(activity.getResources().getColor(R.color.b_color_t3));
				playIcon.setVisibility(View.GONE);
			}
		}

		
	}
}
