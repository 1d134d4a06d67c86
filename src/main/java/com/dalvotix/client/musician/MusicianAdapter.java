/*
 * Binds a shared list of songs into fixed-height list rows, one per musician, showing avatar, rank
 * number, popularity, follow state and latest song with its play state. Rows are recycled through
 * a ViewHolder kept in the view's tag. Taps on the play area, the song name and the follow button
 * all go to this adapter as the click listener. Each of those views carries a tag, either the Song
 * or the row position, so one handler can tell which row was hit. Play state is read from
 * PlayerFacade on every bind, so rows show current playback only after the list is redrawn.
 */
package com.dalvotix.client.musician;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.FrescoDraweeView;

import java.util.concurrent.CopyOnWriteArrayList;

public class MusicianAdapter extends MusicianListAdapter {
	/**
	 * Row height in pixels, converted once from 135 dp in the constructor so that every inflated
	 * row gets the same height.
	 */
	private int itemHeight;

	public MusicianAdapter(CopyOnWriteArrayList<Song> songs,
			Context context, Handler handler) {
		super(songs, context, handler);
		itemHeight = ToolUtils.dip2px(context, 135);
	}

	/**
	 * Reads the shared CopyOnWriteArrayList directly, and getSong must be given an index below
	 * this count or get throws.
	 */
	public int getCount() {
		return songs.size();
	}
	
	public Song getSong(int position){
		return 	songs.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	@Override
	public long getItemId(int position) {
		return getSong(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a fresh inflation looks up child views and attaches listeners and layout params.
		// Recycled rows reuse the holder from the tag, so each bind below must set every view
		// state on both branches or a reused row keeps an old value.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_musician_mrb_content, null);
			holder = new ViewHolder();
			holder.avatar = (FrescoDraweeView) convertView
					.findViewById(R.id.iv_musician_icon);
			holder.userVerified = (ImageView) convertView.findViewById(R.id.user_v);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_musician_name);
			holder.songName = (TextView) convertView
					.findViewById(R.id.tv_musician_songname);
			holder.playIcon = (ImageView) convertView
					.findViewById(R.id.iv_player);
			holder.progress = (ProgressBar) convertView
					.findViewById(R.id.pb_item_channel_songlist);
			holder.followLayout = (LinearLayout) convertView.findViewById(R.id.layout_follow);
			holder.recommend = (TextView) convertView
					.findViewById(R.id.tv_musician_recommend);
			holder.followText = (TextView) convertView
					.findViewById(R.id.tv_musician_name_follow);
			holder.rq = (TextView) convertView
					.findViewById(R.id.tv_musician_rq);
			holder.content = convertView.findViewById(R.id.ll_content);
			holder.playSelect = convertView
					.findViewById(R.id.fl_musician_play_select);
			holder.number = (TextView) convertView
					.findViewById(R.id.tv_musician_num);
			
			convertView.setTag(holder);
			
			holder.playSelect.setOnClickListener(this);
			holder.songName.setOnClickListener(this);
			holder.followLayout.setOnClickListener(this);
			// The row is inflated with no parent and so has no list layout params of its own;
			// these force the full width and the fixed 135 dp height.
			AbsListView.LayoutParams l = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,itemHeight);
			convertView.setLayoutParams(l);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Song song = getSong(position);
		
		User user = song.getUser();
		
		HonorPicLoader.loadHonorPic(user.getBigv(),holder.userVerified);
		
		holder.name.setText(user.getName());

		holder.rq.setText("人气:  " + ToolUtils.getFormatNumber(user.getRq()));
		// Rank is one-based and zero-padded to two digits. Position 0 shows "01", position 8 shows
		// "09", and position 9 shows "10". Higher ranks simply grow, so position 120 shows "121".
		String num = String.valueOf(position + 1);
		if (position < 9) {
			num = "0" + num;
		}
		holder.number.setText(num);
		// The first three ranks get their own color. Both branches set a color, so a recycled row
		// never keeps the top-three color.
		if (position < 3) {
			holder.number.setTextColor(Color.parseColor("#fd4083"));
		} else {
			holder.number.setTextColor(Color.parseColor("#797979"));
		}
		// A row shows as followed only when the user's follow flag is non-zero and someone is
		// logged in. A logged-out viewer always sees the follow button, whatever the flag holds.
		if (user.getFollow() != 0&&MyApplication.getInstance().isLogin) {
			// Clears the plus icon that a recycled row may still carry from the unfollowed branch.
			holder.followText.setCompoundDrawables(null, null, null, null);
			holder.followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg);
			holder.followText.setText("已关注");
			holder.followText
					.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
			Drawable left = context.getResources().getDrawable(R.drawable.add_follow);
			// setCompoundDrawables does not size the drawable itself, so its bounds are set to its
			// minimum size first.
			left.setBounds(0, 0, left.getMinimumWidth(),
					left.getMinimumHeight());
			holder.followText.setCompoundDrawables(left, null, null, null);
			holder.followText.setText("关注");
			holder.followText.setTextColor(context.getResources().getColor(R.color.b_color_c8));
		}

		holder.recommend.setText(user.getMemo());

		// Only a song with a positive id counts as a latest work. Otherwise the song line and both
		// play indicators are made INVISIBLE rather than GONE, so they keep their space and the
		// row layout does not shift.
		if (song.getId() > 0) {
			holder.songName.setText("最新作品: " + song.getName());
			holder.songName.setVisibility(View.VISIBLE);

			Song s = PlayerFacade.getCurrentSong();
			// 根据是否播放修改背景Bg
			if (PlayerFacade.isPlaying() && s.getId() == song.getId()) {
				holder.playIcon.setSelected(true);
			} else {
				holder.playIcon.setSelected(false);

			}
			// When this row's song equals the current song and the player reports play mode 3, a
			// progress bar replaces the play icon.
			if (s != null && song.equals(s)
					&& PlayerFacade.getPlayMode() == 3) {
				holder.playIcon.setVisibility(View.GONE);
				holder.progress.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.progress.setVisibility(View.GONE);
			}
		} else {
			holder.songName.setVisibility(View.INVISIBLE);
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.progress.setVisibility(View.INVISIBLE);
		}

		holder.playSelect.setTag(song);
		holder.songName.setTag(song);
		// The follow button is tagged with the row position rather than the song, so its click
		// handler has to look the row up by index.
		holder.followLayout.setTag(position);

		holder.avatar.setImageURI(song.getPhoto(), context);
		return convertView;
	}

	/**
	 * Caches a row's child views and is stored as the row view's tag, so findViewById runs once
	 * per inflated row.
	 */
	public static class ViewHolder {
		private ImageView userVerified;
		FrescoDraweeView avatar;
		TextView name;
		TextView songName;
		TextView recommend;
		TextView rq;
		View content;
		ImageView playIcon;
		ProgressBar progress;
		TextView followText;
		View followLayout;
		View playSelect;
		TextView number;
	}

}
