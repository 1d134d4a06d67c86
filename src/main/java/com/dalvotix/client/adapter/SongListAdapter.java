/*
 * Shows a song list as one header row ("全部播放") followed by one row per song, so each list position
 * is one more than its song index. getView binds the header or a song row, and each song row is
 * highlighted by comparing its key with currentSong, which is read from PlayerFacade at
 * construction and in refreshCurrentSong. Header and row clicks start PlayerFacade.playList from a
 * given index, sharing one clickEnabled flag that blocks repeat taps for one second. The more
 * button opens a per-song SongMenuDialog2; other clicks routed to this adapter open a
 * MultiSelectSongListDialog over the whole list.
 */
package com.dalvotix.client.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.skin.SkinManager;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.MultiSelectSongListDialog;
import com.dalvotix.client.dialog.SongMenuDialog2;
import com.dalvotix.client.live.util.HonorPicLoader;
import com.dalvotix.client.loadimage.ImageLoaderManager;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.visitor.VisitorActivity;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;

/**
 * 歌曲列表适配器 支持删除功能 及实现了播放ui逻辑
 */
public class SongListAdapter extends BaseSongAdapter implements View.OnClickListener {

	/**
	 * Read by updateHeader to choose between the plain title and the "(共N首)" form; zero or less
	 * gives the plain title.
	 */
	private int songCount;
	/**
	 * Created on the first more-button tap and reused afterwards, with setSong swapping in the
	 * tapped song.
	 */
	private SongMenuDialog2 songDialog;
	public Activity activity;
	//以下几项用于更新播放状态
	//正在播放的歌曲
	public Song currentSong;
	//没用
	private Handler handler;
	/**
	 * Set by markPlaying after a play starts and reset by clearPlaying when a row matching
	 * currentSong is drawn.
	 */
	private boolean playing;
	//歌曲列表
	public ArrayList<Song> songs;
	private LayoutInflater inflater;
	/**
	 * Built and configured once on first use; later taps only refresh its songs, so delete,
	 * download and add-to-songlist visibility stays as first decided.
	 */
	public MultiSelectSongListDialog moreDialog;
	/**
	 * Checked only when a row view is first inflated, so changing it later does not affect
	 * recycled rows.
	 */
	public boolean hideUserName = false;
	public SongMenuDialog2.Callback menuListener;
	public OnSongActionListener listener;

	/**
	 * Shared by the header and song click listeners, so a tap on either blocks both for 1000 ms.
	 */
	private boolean clickEnabled = true;

	/**
	 * The handler is stored but not read by any method here.
	 */
	public SongListAdapter(ArrayList<Song> songs, Activity activity,
						   Handler handler) {
		this.songs = songs;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		currentSong = PlayerFacade.getCurrentSong();
		this.handler = handler;
	}
	
	/**
	 * A null list is replaced by an empty one, which makes getCount return 0 and hides the header
	 * too.
	 */
	public void setSongs(ArrayList<Song> songs){
		if(songs!=null){
			this.songs = songs;
		}else{
			this.songs = new ArrayList<Song>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds one row for the header, e.g. 3 songs give 4 rows; a null or empty list gives 0, with no
	 * header.
	 */
	@Override
	public int getCount() {
		if (songs == null) {
			return 0;
		} else if (songs.size() <= 0) {
			return 0;
		}
		return songs.size() + 1;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getSong(position);
	}

	/**
	 * Position 0 is the header and returns null; otherwise the index shifts down by one, e.g.
	 * position 3 gives songs.get(2).
	 */
	public Song getSong(int position) {
		if (position == 0) {
			return null;
		} else {
			return songs.get(position - 1);
		}
	}

	/**
	 * Call after the player changes track so refreshPlayingState compares rows against the new
	 * song.
	 */
	public void refreshCurrentSong() {
		currentSong = PlayerFacade.getCurrentSong();
		notifyDataSetChanged();
	}

	/**
	 * Only 0 for the header and 1 for songs are returned, matching getViewTypeCount of 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if(position==0){
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Inflated views keep their holder in the plain tag; song rows also store it under the
	 * R.layout.mylist_song_adapter key, where songClickListener looks for it.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		if(type==0){
			HeaderViewHolder holder;
			if(convertView==null){
				holder = new HeaderViewHolder();
				convertView = inflater.inflate(R.layout.mylist_song_head, null);
				holder.playSelect = (ImageView)convertView.findViewById(R.id.play_select);
				holder.playSelect.setOnClickListener(this);
				holder.playIcon = (ImageView)convertView.findViewById(R.id.play_icon);
				holder.playName = (TextView)convertView.findViewById(R.id.play_name);
				convertView.setTag(holder);
			}else{
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// Listeners and tags are reassigned on every bind so a recycled header still points at
			// this adapter's listener and its own root view.
			holder.playIcon.setOnClickListener(headerClickListener);
			holder.playIcon.setTag(convertView);
			holder.playName.setOnClickListener(headerClickListener);
			holder.playName.setTag(convertView);
			updateHeader(holder);
		}else if (type == 2) {
			if (convertView == null || !(convertView.getTag() instanceof UserViewHolder)) {
				convertView = inflater.inflate(R.layout.item_search_user, null);
				UserViewHolder holder = new UserViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_search_user_icon);
				holder.vipIcon = (ImageView)convertView.findViewById(R.id.user_v);
				holder.nameText = (TextView) convertView.findViewById(R.id.tv_search_user_name);
				holder.topicLayout = (RelativeLayout) convertView.findViewById(R.id.rl_topic);
				holder.rqText = (TextView) convertView.findViewById(R.id.tv_search_user_rq);
				convertView.setTag(holder);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					openVisitorPage();
				}
			});
			final UserViewHolder holder = (UserViewHolder) convertView.getTag();
			if (position == 0) {
				bindUser(holder, position, songs.get(0));
			}
			
		} else {
			SongViewHolder holder;
			// With two view types the position is turned into a song index by removing the header
			// offset, so position 1 binds songs.get(0).
			if(getViewTypeCount()==2){
				position = position-1;
			}
			Song song = songs.get(position);
			// A recycled view is reused only if it carries a SongViewHolder; otherwise a fresh row
			// is inflated.
			if (convertView == null || !(convertView.getTag() instanceof SongViewHolder)) {
				convertView = inflater.inflate(R.layout.mylist_song_adapter, null);
				holder = new SongViewHolder();
				holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.songlist_root_layout);
				holder.playIcon = convertView.findViewById(R.id.play_icon);
				holder.moreButton = (ImageView) convertView.findViewById(R.id.play_more);
				holder.typeImage = (ImageView) convertView.findViewById(R.id.type_img);
				holder.nameText = (TextView) convertView.findViewById(R.id.play_name);
				holder.iconName = (TextView) convertView.findViewById(R.id.iconName);
				holder.userText = (TextView) convertView.findViewById(R.id.play_user);
				holder.ringButton = convertView.findViewById(R.id.setRing);
				holder.downloadState = (ImageView) convertView.findViewById(R.id.downloadState);	
				if (holder.downloadState != null) {
					holder.downloadState.setVisibility(View.GONE);
				}
				if (hideUserName) {
					holder.userText.setVisibility(View.GONE);
				}
				// The ring button is optional in the layout; when present its taps reach onClick's
				// non-more branch.
				if (holder.ringButton != null) {
					holder.ringButton.setOnClickListener(this);
				}
				holder.moreButton.setOnClickListener(this);
				convertView.setOnClickListener(songClickListener);
				convertView.setTag(holder);
			}
			// Per-bind data (tags, position, song) is set after the inflate check so recycled rows
			// get the current song.
			holder = (SongViewHolder) convertView.getTag();
			holder.moreButton.setTag(song);
			if (holder.ringButton != null) {
				holder.ringButton.setTag(song);
			}
			holder.position = position;
			holder.song = song;
			convertView.setTag(R.layout.mylist_song_adapter, holder);
			ToolUtils.setFirstMarginsInAdapter(holder.rootLayout, position, 30, 18);
			bindSong(holder, position, song);
			refreshPlayingState(holder, position, song);
		}
		return convertView;
	}
	
	/**
	 * headText is cleared and rebuilt on each bind so spans from an earlier bind do not pile up.
	 */
	private void updateHeader(HeaderViewHolder holder){
		if(songCount<=0){
			headText.clear();
			headText.append("全部播放");
			headText.setSpan(new StyleSpan(Typeface.BOLD),0,4,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.playName.setText(headText);
		}else{
			headText.clear();
			// For songCount 12 the text is "全部播放 (共12首)": the first five characters ("全部播放 " with
			// its space) are bold, and the rest gets the t3 color and a 13dp size.
			String str = String.format("全部播放 (共%s首)", songCount);
			headText.append(str);
			ForegroundColorSpan myColorSpan = new ForegroundColorSpan(SkinManager.getInstance().getInteger(R.color.b_color_t3));
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(ToolUtils.dip2px(activity, 13));
			headText.setSpan(new StyleSpan(Typeface.BOLD),0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headText.setSpan(myColorSpan, 5, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			headText.setSpan(span, 5, str.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.playName.setText(headText);
		}
	}
	
	/**
	 * Rows match by getKey, not by object identity, so a different Song instance with the same key
	 * is still highlighted.
	 */
	public void refreshPlayingState(SongViewHolder holder,int position,Song song){
		if (currentSong != null && currentSong.getKey().equals(song.getKey())) {
			//标题设置高亮
			holder.nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			holder.userText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_c8));
			holder.playIcon.setVisibility(View.VISIBLE);
			// Only resets the playing flag; the icon's visibility was set just above.
			clearPlaying(holder.playIcon);
		} else {
			holder.nameText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t1));
			holder.userText.setTextColor(SkinManager.getInstance().getInteger(R.color.b_color_t3));
			holder.playIcon.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 外部类可继承实现具体业务ui
	 */
	public void bindSong(SongViewHolder holder,int position,Song song){
		// For the second line, the song's user name comes first, then its user's name, then the
		// singer.
		holder.nameText.setText(song.getName());
		if(!hideUserName){
			if(!TextUtils.isEmpty(song.getUserName())){
				holder.userText.setText(song.getUserName());
			}else if(song.getUser()!=null && !TextUtils.isEmpty(song.getUser().getName())){
				holder.userText.setText(song.getUser().getName());
			}else{
				holder.userText.setText(song.getSinger());
			}
		}
		// A state of -10 triggers a lookup by song key, stored back on the song so later binds
		// skip the query.
		if (song.getDownloadState() == -10) {
			song.setDownloadState(KGDBDownloadOperation.queryDownloadState(MyApplication.getContext(), song.getKey()));
		}
		if (holder.downloadState != null) {
			// State 12 shows the downloadState icon at full opacity; any other state hides it and
			// dims both texts to 0.6 while MyApplication reports no connectivity.
			if (song.getDownloadState() == 12) {
				holder.downloadState.setVisibility(View.VISIBLE); 
				holder.nameText.setAlpha(1.0f);
				holder.userText.setAlpha(1.0f);
			} else {
				holder.downloadState.setVisibility(View.GONE);
				if(!MyApplication.getInstance().isConnectivity){
					holder.nameText.setAlpha(0.6f);
					holder.userText.setAlpha(0.6f);
				}else {
					holder.nameText.setAlpha(1.0f);
					holder.userText.setAlpha(1.0f);
				}
			}
		}
	}
	/**
	 * 主头指定用户
	 */
	public void bindUser(UserViewHolder holder,int position,Song song){
		// The block is hidden unless getCertainMember is present with a nonzero ID and a non-empty
		// getNN.
		if(song.getCertainMember()==null || song.getCertainMember().getID()==0 || TextUtils.isEmpty(song.getCertainMember().getNN())){
			holder.topicLayout.setVisibility(View.GONE);
		}else{
			holder.topicLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(song.getCertainMember().getI())) {
				ImageLoaderManager.getInstance().displayByType(
						ToolUtils.getPhoto(song.getCertainMember().getI(), activity), holder.icon, 0, true);
			}
			HonorPicLoader.loadHonorPic(song.getCertainMember().getBigV(), holder.vipIcon);
			holder.nameText.setText(song.getCertainMember().getNN());
			// The number shown is the sum getFcrq() + getYcrq(), formatted by
			// ToolUtils.getFormatNumber.
			holder.rqText.setText("人气 "+ToolUtils.getFormatNumber(song.getCertainMember().getFcrq() + song.getCertainMember().getYcrq()));
		}
	}
	
	/**
	 * One builder shared by all header binds and rebuilt by updateHeader each time.
	 */
	SpannableStringBuilder headText = new SpannableStringBuilder();
	
	/**
	 * The user id comes from the first song's getCertainMember, so that member must be non-null
	 * when this runs.
	 */
	public void openVisitorPage() {
		Intent intent = new Intent();
		intent.setClass(activity, VisitorActivity.class);
		intent.putExtra("com.dalvotix.client.userId", songs.get(0).getCertainMember().getID());
		activity.startActivity(intent);
	}

	/**
	 * 列表头部
	 */
	private class HeaderViewHolder {
		/**
		 * Holds the header's views so a recycled header needs no further findViewById calls.
		 */
		private TextView playName;
		/**
		 * 播放按钮
		 */
		private ImageView playIcon;
		/**
		 * 选择按钮
		 */
		private ImageView playSelect;
	}

	/**
	 * Views for the member block filled by bindUser.
	 */
	public class UserViewHolder {
		public ImageView icon;
		public ImageView vipIcon;
		public TextView nameText;
		public TextView rqText;
		public RelativeLayout topicLayout;
	}

	/**
	 * Besides views, stores the zero-based song index and song that were last bound to the row,
	 * which songClickListener reads.
	 */
	public class SongViewHolder {
		public TextView nameText;
		public TextView userText;
		public TextView iconName;
		public ImageView moreButton;
		public RelativeLayout rootLayout;
		
		public ImageView typeImage;
			
		public View ringButton;

		/** 正在播放标志 **/
		public View playIcon;
		public ImageView downloadState;
		/**
		 * Song index, not list position; the header offset is already removed.
		 */
		public int position;
		public Song song;
	}
	
	/**
	 * 点击播放整个列表
	 */
	private View.OnClickListener headerClickListener = new View.OnClickListener() {
		// Plays the whole list from index 0 and opens the player screen; the listener's
		// onSongsPlayed is still called when the tap is blocked by clickEnabled.
		@Override
		public void onClick(View v) {
			if(clickEnabled){
				clickEnabled = false;
				v.postDelayed(new Runnable() {
					public void run() {
						clickEnabled = true;
					}
				}, 1000);
				PlayerFacade.playList(songs, 0, true);
				markPlaying();
				ActivityUtils.toPlayerActivity(activity);
			}
			if(listener!=null)listener.onSongsPlayed(songs);
		}
	};
	
	/**
	 * 点击播放某首歌
	 */
	public View.OnClickListener songClickListener = new View.OnClickListener() {
		// Only views carrying a SongViewHolder under the layout key are handled; others are
		// ignored.
		public void onClick(View v) {
			SongViewHolder holder=(SongViewHolder)v.getTag(R.layout.mylist_song_adapter);
			if(holder==null){
				return;
			}
			if(clickEnabled){
				clickEnabled = false;
				v.postDelayed(new Runnable() {
					public void run() {
						clickEnabled = true;
					}
				}, 1000);
				if(listener!=null)listener.onSongsPlayed(songs);
				int index = holder.position;
				// Guards against a stale index when the list shrank after the row was bound.
				if (index >= songs.size()) return;
				PlayerFacade.playList(songs, index, true);
				markPlaying();
				
				if(listener!=null){
					Song concertSong = holder.song;
					// With a listener set, a null holder.song ends the click before openSong runs.
					if (concertSong == null) return;
					listener.onSongPlayed(concertSong, index);
				}
				openSong(songs.get(index));

			}
			
		}
	};

	/**
	 * Called after every playList from these listeners; clearPlaying resets it.
	 */
	public void markPlaying() {
		playing = true;
	}

	/**
	 * Returns early when nothing is marked; otherwise clears the mark.
	 */
	private void clearPlaying(View playIcon) {
		if (!playing)
			return;
		playing = false;
	}
	
	/**
	 * Callbacks raised from the click handlers; each call is skipped while listener is null.
	 */
	public interface OnSongActionListener {
		public void onHeaderPlayed();
		public void onSongsPlayed(ArrayList<Song> song);
		public void onSongPlayed(Song song, int position);
		public void onMoreClicked(ArrayList<Song> song);
	}

	
	/**
	 * Opens the song through ToolUtils.toMusicDetailOrPlayer after the row tap has started
	 * playback.
	 */
	public void openSong(Song song) {
		ToolUtils.toMusicDetailOrPlayer(activity, song);
	}

	/**
	 * The more button carries its Song as tag and opens the per-song menu; any other view routed
	 * here (the header's select button or a ring button) opens the multi-select dialog for the
	 * whole list.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.play_more){
			Song song = (Song) v.getTag();
			if(song==null)return;
			if (songDialog == null) {
				songDialog = new SongMenuDialog2(activity, song, "");
			} else {
				songDialog.setSong(song);
			}
			if(listener!=null)listener.onHeaderPlayed();
			songDialog.setCallback(menuListener);
			songDialog.show();	
		}else{
			if(listener!=null)listener.onMoreClicked(songs);
			//打开更多的预览列表
			if (songs != null) {
				// Delete, download and add-to-songlist options follow the canDelete, canDownload
				// and canAddToSonglist checks, and the activity becomes the multi-select listener
				// only when deletion is allowed and it implements that interface.
				if(moreDialog==null){ //弹窗对象
					moreDialog = new MultiSelectSongListDialog(activity);
					//能否删除
					if(canDelete()){
						moreDialog.setDeleteLayoutVisibility(View.VISIBLE);
						if(activity instanceof MultiSelectSongListDialog.MultiSelectListener){
							moreDialog.setMultiSelectListener((MultiSelectSongListDialog.MultiSelectListener)activity);
						}

					}else{
						moreDialog.setDeleteLayoutVisibility(View.GONE);
					}
					//能否下载
					if(canDownload()){
						moreDialog.setDownloadLayoutVisibility(View.VISIBLE);
					}else{
						moreDialog.setDownloadLayoutVisibility(View.GONE);
					}

					if(canAddToSonglist()){
						moreDialog.setAddSonglistLayoutVisibility(View.VISIBLE);
					}else{
						moreDialog.setAddSonglistLayoutVisibility(View.GONE);
					}
				}
				// Songs are refreshed on every tap even when the dialog already exists.
				moreDialog.setSongs(songs);
			}
			// The dialog is shown only for a non-empty list.
			if(songs.size()>0)
				moreDialog.show();
		}
	}
}
