/*
 * Renders each Song in the inherited songs list as a musician row showing avatar, honor badge,
 * name, popularity, follow button, memo, and latest song with its play state. Rows are recycled
 * through a ViewHolder kept in the view's tag. Click listeners are attached once when a row is
 * inflated and point at the base class's onClick. Each bind stores the Song or the position on the
 * clickable views so that onClick can find its data. Play icon and spinner state are read from
 * PlayerFacade at bind time, so they change only when the adapter is notified.
 */
package com.dalvotix.client.musician;

import android.content.Context;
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

public class MusicianContentAdapter extends MusicianListAdapter {
	private int itemHeight;

	public MusicianContentAdapter(CopyOnWriteArrayList<Song> songs, Context context, Handler handler) {
		super(songs, context, handler);
		// Row height is 135 dp converted to pixels once here and applied to every newly inflated
		// row.
		itemHeight = ToolUtils.dip2px(context, 135);
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	public Song getSong(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is the song's id, not the user's.
		return getSong(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_musician_content, null);
			holder = new ViewHolder();
			holder.avatar = (FrescoDraweeView) convertView.findViewById(R.id.iv_musician_icon);
			holder.vipIcon = (ImageView) convertView.findViewById(R.id.user_v);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_musician_name);
			holder.songNameView = (TextView) convertView.findViewById(R.id.tv_musician_songname);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.iv_player);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_item_channel_songlist);
			holder.followLayout = (LinearLayout) convertView.findViewById(R.id.layout_follow);
			holder.recommendView = (TextView) convertView.findViewById(R.id.tv_musician_recommend);
			holder.followView = (TextView) convertView.findViewById(R.id.tv_musician_name_follow);
			holder.rqView = (TextView) convertView.findViewById(R.id.tv_musician_rq);
			holder.contentView = convertView.findViewById(R.id.ll_content);
			holder.playSelectView = convertView.findViewById(R.id.fl_musician_play_select);
			convertView.setTag(holder);
			
			// Listeners go on new rows only; recycled rows keep them because the listener is this
			// adapter, and only the tags set at the end of getView change per bind.
			holder.playSelectView.setOnClickListener(this);
			holder.songNameView.setOnClickListener(this);
			holder.followLayout.setOnClickListener(this);
			// List children need AbsListView.LayoutParams, which fixes each row to full width and
			// itemHeight.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Song song = getSong(position);
		User user = song.getUser();
		
		HonorPicLoader.loadHonorPic(user.getBigv(), holder.vipIcon);
		holder.nameView.setText(user.getName());
		holder.rqView.setText("人气:  " + ToolUtils.getFormatNumber(user.getRq()));
		// The button shows the not-followed look whenever the app is not logged in, whatever the
		// stored follow value is.
		if (user.getFollow() == 0 || !MyApplication.getInstance().isLogin) {
			holder.followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
			Drawable drawable = context.getResources().getDrawable(R.drawable.add_follow);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.followView.setCompoundDrawables(drawable, null, null, null);
			holder.followView.setText("关注");
			holder.followView.setTextColor(context.getResources().getColor(R.color.b_color_c8));
		} else {
			holder.followView.setCompoundDrawables(null, null, null, null);
			holder.followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg1);
			holder.followView.setText("已关注");
			holder.followView.setTextColor(context.getResources().getColor(R.color.white));
		}
		holder.recommendView.setText(user.getMemo());

		// Only ids above zero count as a real song. Otherwise the song name, play icon and spinner
		// are INVISIBLE rather than GONE, so the row keeps its layout space.
		if (song.getId() > 0) {
			holder.songNameView.setText("最新作品: " + song.getName());
			holder.songNameView.setVisibility(View.VISIBLE);
			Song lastSong = PlayerFacade.getCurrentSong();
			// The icon is selected only while the player is playing a song with this row's id; a
			// paused match shows unselected.
			if (PlayerFacade.isPlaying() && lastSong.getId() == song.getId()) {
				holder.playIcon.setSelected(true);
			} else {
				holder.playIcon.setSelected(false);
			}

			// play mode 3: the current song is still buffering
			if (lastSong != null && song.equals(lastSong) && PlayerFacade.getPlayMode() == 3) {
				holder.playIcon.setVisibility(View.GONE);
				holder.progressBar.setVisibility(View.VISIBLE);
			} else {
				holder.playIcon.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
			}
		} else {
			holder.songNameView.setVisibility(View.INVISIBLE);
			holder.playIcon.setVisibility(View.INVISIBLE);
			holder.progressBar.setVisibility(View.INVISIBLE);
		}
		// These tags are read back in MusicianListAdapter.onClick: a Song for the play area and
		// song name, and the list position for the follow button.
		holder.playSelectView.setTag(song);
		holder.songNameView.setTag(song);
		holder.followLayout.setTag(position);
		holder.avatar.setImageURI(song.getPhoto(), context);
		return convertView;
	}
	
	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		FrescoDraweeView avatar;
		TextView nameView;
		TextView songNameView;
		ImageView playIcon;
		ProgressBar progressBar;
		TextView recommendView;
		TextView followView;
		View followLayout;
		TextView rqView;
		private ImageView vipIcon;
		View playSelectView;
		View contentView;
	}
	
	
}
