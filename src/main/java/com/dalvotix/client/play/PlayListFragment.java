/*
 * Shows the player's current playlist as a list and lets the user play, pause, download or delete
 * songs, with a multi-select mode for selecting and deleting several songs. Loading and deleting
 * run on the worker handler in handleBackgroundMessage, which reads or changes the playback
 * service playlist and posts results to the UI handler. handleUiMessage then updates the shared
 * songs list, the adapter built over that same list, and the count and status views. songs is
 * changed in place here, so the adapter keeps seeing it. initViews must have run before most
 * handler and click paths, since they use playListAdapter without a null check.
 */
package com.dalvotix.client.play;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.player.KGDBMusicOperation;
import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.android.player.PlaybackServiceUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.dialog.SongListListener;
import com.dalvotix.client.dialog.SongSelectDialog;
import com.dalvotix.client.fragment.SingBaseWorkerFragment;
import com.dalvotix.client.model.Playlist;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.play.stats.PlayStats;
import com.dalvotix.client.util.AppUtil;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.XXListView;
import com.zaltatro.framework.component.log.Logger;
import analytics.event.stats.core.EventStatistics;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment
public class PlayListFragment extends SingBaseWorkerFragment implements View.OnClickListener,AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,SongListListener{
	@ViewById
	public XXListView listView;
	/**
	 * Built in initViews over the songs list; it also holds the selection maps, keyed by cache
	 * key, that refreshCache and isAllSelected read.
	 */
	public PlayListAdapter playListAdapter;

	@ViewById
	public ProgressBar loadingBar;
	@ViewById
	public TextView statusText;
	@ViewById
	public RelativeLayout statusLayout;
	@ViewById
	public ImageView headerImage;
	@ViewById
	public Button actionButton;
	@ViewById
	public Button deleteButton;
	@ViewById
	public RelativeLayout playlistLayout;
	@ViewById
	public RelativeLayout emptyLayout;
	@ViewById
	public TextView countText;
	/**
	 * Text put in statusText when a load leaves the adapter with no rows.
	 */
	private String emptyMessage = "暂无播放歌曲";

	/**
	 * Message codes shared by both handlers: on the worker handler a code asks for work, and on
	 * the UI handler the same code carries its result.
	 */
	private final int TYPE_LOAD = 1;
	private final int TYPE_DELETE = 2;
	private final int TYPE_UPDATE = 3;
	private final int TYPE_ERROR = 4;
	private PlayPageCallback callback;

	private ConfirmDialog confirmDialog;
	/**
	 * Backing list of playListAdapter, changed only from UI-handler and UI callbacks here, and
	 * emptied in onDestroy.
	 */
	public ArrayList<Song> songs = new ArrayList<>();

	/**
	 * 显示删除进度框
	 */
	LoadingDialog deleteDialog;

	@Override
	protected void handleBackgroundMessage(Message msg) {
		super.handleBackgroundMessage(msg);
		switch (msg.what) {
		case TYPE_LOAD: {
			// A copy of the service playlist, never null, so the UI side always receives a list
			// for a load.
			ArrayList<Song> songList = getPlaylistSongs();
			Message loadMessage = uiHandler.obtainMessage();
			loadMessage.what = TYPE_LOAD;
			loadMessage.obj = songList;
			uiHandler.sendMessage(loadMessage);
			break;
		}
		case TYPE_DELETE:
			// msg.obj is the list of songs chosen for deletion; each one is removed from the
			// stored play records and from the service, and then a per-song message lets the UI
			// drop it from songs.
			ArrayList<Song> songsToDelete = (ArrayList<Song>) msg.obj;
			for (Song song : songsToDelete) {

				//删除播放的记录
				KGDBMusicOperation.deletePlayList(getActivity(), song.getKey());

				Song playSong = PlaybackServiceUtil.getPlayerSong();
				// Songs are matched by id, and the player is stopped before the song it is playing
				// is removed.
				if (playSong != null && playSong.getId() == song.getId()) {
					PlaybackServiceUtil.stop();
				}

				Playlist pl = PlaybackServiceUtil.getPlaylist();
				Logger.debug("infox", ":清除:" + pl.size() + ":===:");
				// The first argument is true only when this removal leaves the service playlist
				// empty.
				PlaybackServiceUtil.removeSong(song, (pl.size()<=1));

				Message message = uiHandler.obtainMessage();
				message.what = TYPE_DELETE;
				message.obj = song;
				uiHandler.sendMessage(message);
			}

			// Closing message, marked by arg1 = 1 and carrying the whole list; it is sent 300 ms
			// later, after the per-song messages already queued, so the UI finishes only after
			// every row is gone.
			Message message = uiHandler.obtainMessage();
			message.what = TYPE_DELETE;
			message.arg1 = 1;
			message.obj = msg.obj;
			uiHandler.sendMessageDelayed(message, 300);
			break;
			default:
				break;
		}
	}



	/**
	 * 提供给播放后台加载播放列表数据
	 */
	private ArrayList<Song> getPlaylistSongs() {
		// Returns a new list so the UI list is never the service's own object; a null or empty
		// playlist gives an empty list.
		final ArrayList<Song> songList = new ArrayList<>();
		Playlist playlist = PlaybackServiceUtil.getPlaylist();
		if(playlist!=null && playlist.size() > 0){
			for (int i = 0; i < playlist.size(); i++) {
				Song song = playlist.getSong(i);
				Logger.debug("获取播放列表数据："+song.getName());
				songList.add(song);
			}
		}
		return songList;
	}

	/**
	 * 检测播放列表，如果为空，则切换到播放器
	 */
	final void checkEmptyPlaylist(){
		// Called from updateSelectionUi, so a selection change or a finished delete that leaves no
		// songs moves the activity to its player panel.
		if(songs.size()<=0){
			((NewPlayActivity)getActivity()).showPlayerPanel();
		}
	}

	/**
	 * 设置标题歌曲统计数
	 */
	public CharSequence formatSongCount(Context context, int songCount) {
		// Puts the count into the template, e.g. 12 gives "共12首".
		return String.format("共%s首", String.valueOf(songCount));
	}

	@Override
	protected void handleUiMessage(Message msg) {
		super.handleUiMessage(msg);
		switch (msg.what) {
		// Refreshes the adapter and then falls through into TYPE_LOAD; the message sent by refresh
		// has a null obj, so songs is kept and only the count and status views are updated.
		case 263:  //刷新下载状态
			playListAdapter.refresh();
		case TYPE_LOAD:
			ArrayList<Song> tempsongs = (ArrayList<Song>) msg.obj;
			// A null list leaves songs as it was, but the count, list and status views are still
			// updated.
			if (tempsongs != null) {
				songs.clear();
				songs.addAll(tempsongs);
				playListAdapter.notifyDataSetChanged();
			}
			countText.setText(formatSongCount(getActivity(), songs.size()));
			showList();
			if (playListAdapter.getCount() <= 0){
				showStatus(emptyMessage);
			}else{
				showStatus("");
			}
			break;
		case TYPE_DELETE:
			// The count is read from songs, which each earlier per-song message has already shrunk
			// by one.
			countText.setText(formatSongCount(getActivity(), songs.size()));

			// Closing message of a delete: the dialog is closed and the selection cleared only if
			// the dialog is showing, and the service's play song is cleared when no rows remain.
			if(msg.arg1 == 1){
				if(deleteDialog!=null&&deleteDialog.isShowing()){
					deleteDialog.dismiss();
					playListAdapter.clearSelection();
					if(playListAdapter.getCount()==0){
						PlaybackServiceUtil.setPlaySong(null);
					}else{
						PlaybackServiceUtil.displayNotifcation();
					}

					AppUtil.showToast(getActivity(), "删除完成");
				}
				updateSelectionUi();
				if (getActivity() instanceof NewPlayActivity) {
					((NewPlayActivity)getActivity()).OnPlayStatePrepared();
				}
			}else{
				// Per-song message: removes one row, matched by Song's equals.
				Song song = (Song) msg.obj;
				if (song != null) {
					songs.remove(song);
					playListAdapter.notifyDataSetChanged();
				}
			}
			break;
		case TYPE_UPDATE:
			String str = (String) msg.obj;
			if (str != null && str.length() > 0) {
				AppUtil.showToast(getActivity(), str);
			}
			break;
		// Replaces the song at index arg1 if that index is below the list size.
		case TYPE_ERROR:
			Song song = (Song) msg.obj;
			int position = msg.arg1;
			if (song != null && position < songs.size()) {
				songs.set(position, song);
				playListAdapter.notifyDataSetChanged();
			}
			break;
		case 10066329:
			// Message code that asks the user to log in.
			requireLogin();
			break;
		default:
			break;
		}


	}


	public void setCallback(PlayPageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void reload() {
		super.reload();
		// Loads the whole playlist again on the worker thread.
		workerHandler.sendEmptyMessage(TYPE_LOAD);
	}



	@Override
	public void refresh() {
		super.refresh();
		// Does nothing before initViews builds the adapter; an empty list gets a full load, and
		// otherwise only the rows are redrawn through the 263 case.
		if (playListAdapter != null){
			if(playListAdapter.getCount() <= 0){
				workerHandler.sendEmptyMessage(TYPE_LOAD);
			}else{
				uiHandler.sendEmptyMessage(263);
			}
		}

	}

	@Override
	public void onResumeData() {
		super.onResumeData();
	}

	@Override
	public void onPauseFragment() {
		super.onPauseFragment();
	}

	@Override
	public void confirmDelete(final ArrayList<Song> songs){
		// One dialog is created and reused; its message and confirm listener are replaced on each
		// call, so only the latest list is deleted.
		if(confirmDialog==null){
			confirmDialog = new ConfirmDialog(getActivity());
			confirmDialog.setRightText("确定");
			confirmDialog.setLeftText("取消");
		}
		confirmDialog.setMessage("确定删除:"+songs.size()+"首歌曲?");
		confirmDialog.setRightClickListener(new DeleteAllListener(this, songs));
		confirmDialog.show();
	}

	public void setPlaylistVisible(boolean visible){
		// Resets the empty-list hint sequence and switches the adapter's select mode along with
		// the two layouts.
		hintIndex = 1;
		playListAdapter.setSelectMode(visible);
		if(visible){
			playlistLayout.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);

		}else{
			playlistLayout.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Runs after the views are bound; the screen starts on the empty layout with the loading bar
	 * until the first load result arrives.
	 */
	@SuppressWarnings("deprecation")
	@AfterViews
	public void initViews(){

		playlistLayout.setVisibility(View.GONE);
		emptyLayout.setVisibility(View.VISIBLE);
		// Alpha is on the 0–255 scale, so 35 leaves the background mostly transparent.
		emptyLayout.getBackground().setAlpha(35);
		headerImage.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setBackgroundColor(getResources().getColor(R.color.transparent)); //设置计表背景色透明

		playListAdapter = new PlayListAdapter(songs,getActivity(),this);

		listView.setOnItemClickListener(this);

		//禁用 ListView上拉加载功能
		listView.setPullLoadEnable(false);
		// Together with the pull settings above, this turns off the list's pull-to-refresh and
		// load-more behaviour, since the list is always the full playlist.
		listView.setFooterEmpty(false);
		listView.setFooterAutoLoad(false);
		listView.setPullRefreshEnable(false);
		listView.resetState();
		listView.setAdapter(playListAdapter);

		showLoading();


	}

	/**
	 * Exceptions are swallowed so calls made while views are not bound do nothing.
	 */
	private void showStatus(String message){
		try{
			statusText.setVisibility(View.VISIBLE);
			statusText.setText(message);
			loadingBar.setVisibility(View.GONE);
		}catch (Exception e){
		}

	}

	private void showLoading(){
		try{
			listView.setVisibility(View.GONE);
			statusText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
		}catch (Exception e){
		}

	}

	private void showList(){
		try{
			listView.setVisibility(View.VISIBLE);
			statusText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.GONE);
		}catch (Exception e){
		}
	}

	/**
	 * Shown one by one by the action button while the list is empty; once the first three have
	 * been shown, every later press shows the fourth.
	 */
	public static String[] hintMessages={"别点我啦，你明明没有歌曲在这里！╮(╯▽╰)╭","叫你别点你还点，再点就( *・ω・)✄╰ひ╯ 剪叽叽","五婶不跟你玩了！o(￣ヘ￣o#)","哼哼o(￣ヘ￣o#)"};
	private int hintIndex = 1;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.down_load:
			MobclickAgent.onEvent(getActivity(),"v_5_4_0_playlist_download");
			// The view's tag holds the row position; a download starts only when the song's
			// download state is -1.
			int position = (Integer) view.getTag();
			if (position < songs.size()) {
				Song song = songs.get(position);
				int status = song.getDownloadState();
				if (status == -1) {

					downloadSong(song, position);

					playListAdapter.notifyDataSetChanged();
				}
			}
		break;
		case R.id.btn_action:
			PlayStats.onSelectClick(getActivity());
			if(songs.size()<=0){
				// hintIndex 1, 2 and 3 pick the first three messages, and any higher value picks
				// the last; setPlaylistVisible sets it back to 1.
				switch (hintIndex) {
				case 1:
					AppUtil.showToast(getActivity(), hintMessages[0]);
					break;
				case 2:
					AppUtil.showToast(getActivity(), hintMessages[1]);
					break;
				case 3:
					AppUtil.showToast(getActivity(), hintMessages[2]);
					break;
				default:
					AppUtil.showToast(getActivity(), hintMessages[3]);
					break;
				}
				hintIndex++;
				break;
			}
			// The dialog is created once with type 0 and this fragment as its listener, but it
			// gets the current songs on every show.
			if(songSelectDialog==null){
				songSelectDialog = new SongSelectDialog(getActivity());
				songSelectDialog.setSongListListener(this);
				songSelectDialog.setType(0);
			}
			songSelectDialog.setSongs(songs);
			songSelectDialog.show();
		break;
		case R.id.btn_delete:
			// In select mode the delete button acts as a select-all toggle: if everything is
			// selected it clears the selection, otherwise it selects every song.
			if(playListAdapter.isSelectMode()){
				refreshCache(isAllSelected());
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Clears both selection maps; when everything was selected it leaves them empty, otherwise it
	 * adds every song and its index under the song's cache key, so songs that share a key take up
	 * one entry.
	 */
	public void refreshCache(boolean isAllSelected) {
		playListAdapter.getSelectedSongs().clear();
		playListAdapter.getSelectedPositions().clear();

		if (isAllSelected) {

		} else {
			for (int i = 0; i < songs.size(); i++) {
				Song song = songs.get(i);
				String transId = NetPlayControler.getCacheKey(song);
				playListAdapter.getSelectedSongs().put(transId, song);
				playListAdapter.getSelectedPositions().put(transId, Integer.valueOf(i));
			}
		}

		playListAdapter.notifyDataSetChanged();

		updateSelectionUi();
	}

	private SongSelectDialog songSelectDialog;
	/**
	 * Toggles one row's selection; itemPosition must be a valid index into songs.
	 */
	public void refreshSongAt(int itemPosition) {
		Song song = songs.get(itemPosition);
		playListAdapter.toggleSelection(song, itemPosition);
		updateSelectionUi();
	}

	public void updateDownloadState() {
		if (playListAdapter != null) {
			playListAdapter.refresh();
		}
	}

	public void clearSelection() {
		playListAdapter.clearSelection();
		updateSelectionUi();
	}

	/**
	 * 更新导航栏，以保持同步选中歌曲
	 */
	public void updateSelectionUi() {
		// The delete button's icon shows whether everything is selected; setBounds is needed
		// because setCompoundDrawables draws with the bounds the drawable already has.
		Resources res = getResources();
		Drawable drawable;
		if(isAllSelected()){
			drawable = res.getDrawable(R.drawable.header_un_select_all);
			drawable.setBounds(0, 0,  drawable.getMinimumWidth(), drawable.getMinimumHeight());
			deleteButton.setCompoundDrawables(drawable, null, null, null);
		}else{
			drawable = res.getDrawable(R.drawable.header_select_all);
			drawable.setBounds(0, 0, // 设置图片的范围，这里是0，0－－ 原始大小
					drawable.getMinimumWidth(), drawable.getMinimumHeight());
			deleteButton.setCompoundDrawables(drawable, null, null, null);
		}
		checkEmptyPlaylist();
	}

	public boolean isAllSelected(){
		// False for an empty selection, so an empty playlist never counts as all selected.
		return playListAdapter != null && playListAdapter.getSelectedSongs() != null && playListAdapter.getSelectedSongs().size()>0&&playListAdapter.getSelectedSongs().size()==songs.size();
	}

	/**
	 * Checks login, then network, then SD card, stopping with a prompt at the first that fails;
	 * the download goes to callback only if the activity's current song has an FFmpeg play URL, so
	 * setCallback must have been called.
	 */
	private void downloadSong(Song song, int position) {

		if(!MyApplication.getInstance().isLogin) {
			requireLogin();
			return;
		}

		if(!AppUtil.isNetworkAvailable(getActivity())){
			showToast(getResources().getString(R.string.no_networt));
			return;
		}
		if(!AppUtil.hasSdCard()){
			AppUtil.showToast(getActivity(), getResources().getString(R.string.sd_notfound));
			return;
		}

		MobclickAgent.onEvent(getActivity(), "songDetailDownLoadCount");

		if (Logger.isDebug()) {
			EventStatistics.getInstance().onEvent("点击次数-下载按钮", 1);
		}
		
		Song s = ((NewPlayActivity)getActivity()).getCurrentSong();
		if (s!=null && s.getFFmpegPlayUrl() != null) {
			callback.downloadSong(song);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		songs.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view is the root that the subclass's
		// findViewById searches.
		return inflater.inflate(R.layout.fragment_play_list, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Turns the list row into an index into songs by taking away the header rows.
		position -= listView.getHeaderViewsCount();
		if (playListAdapter.isSelectMode()) {
			refreshSongAt(position);
		} else {
			if (getActivity() instanceof NewPlayActivity) {
				Logger.info("lc", "position=" + position + "----------" + songs.size());
				if (position < 0 || position >= songs.size()) {
					return;
				}
				Song selectItem = songs.get(position);
				Logger.debug("infox", selectItem.getName());
				Song playSong = ((NewPlayActivity)getActivity()).getCurrentSong();
				// Tapping the song that is playing (same id) pauses it, a paused one resumes, and
				// any other state or song starts playback of the tapped song.
				if (selectItem != null && playSong != null && selectItem.getId() == playSong.getId()) {
					if (PlaybackServiceUtil.isPlaying()) {
						PlaybackServiceUtil.pause();
					} else if(PlaybackServiceUtil.isPauseing()){
						PlaybackServiceUtil.play();
					}else{
						PlaybackServiceUtil.playMusic(selectItem, false);
					}
				}else if(selectItem!=null){
					PlaybackServiceUtil.playMusic(selectItem, false);
				}
			}

		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// In select mode a long press toggles the row; otherwise it asks to confirm deleting that
		// one song through the shared dialog.
		position -= listView.getHeaderViewsCount();
		if (playListAdapter.isSelectMode()) {
			refreshSongAt(position);
		} else {
			if(confirmDialog==null){
				confirmDialog = new ConfirmDialog(getActivity());
				confirmDialog.setRightText("确定");
				confirmDialog.setLeftText("取消");
			}
			Song song = songs.get(position);
			confirmDialog.setMessage("确定删除:"+song.getName()+"?");
			confirmDialog.setRightClickListener(new DeleteSongListener(this, song, position));
			confirmDialog.show();
		}

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public void onPlaylistChanged(ArrayList<Song> songlist) {

	}

	@Override
	public void onPlaylistDeleted(ArrayList<Song> songlist) {
	}
}
