/*
 * Shows a bottom-anchored dialog for adding one song or a batch of songs to the local collection
 * or to one of the user's song lists, with a header row that creates a new list. The list always
 * starts with a collection entry, followed by lists read from DjSongListCache. Which constructor
 * ran decides whether taps go to collectSong or collectSongs. Server adds and list creation run on
 * a cached thread pool, and their threads report back through the handler by message code. The
 * handler closes the loading dialog and updates the UI on the thread that built the dialog.
 */
package com.dalvotix.client.dj;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.player.PlaybackServiceUtil;
import com.zaltatro.framework.component.base.AppException;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.EventReporter;
import com.dalvotix.client.R;
import com.dalvotix.client.database.DjSongListCache;
import com.dalvotix.client.dialog.MessageLoadingDialog;
import com.dalvotix.client.dj.entity.DJSongList;
import com.dalvotix.client.dj.request.DJSongListApi;
import com.dalvotix.client.exception.TaggedException;
import com.dalvotix.client.message.MessageService;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.play.CollectionManager;
import com.dalvotix.client.service.BackgroundSerivce;
import com.dalvotix.client.ufl.UflRecorder;
import com.dalvotix.client.util.StringUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.CreateDjDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

public class AddToDjDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	/**
	 * Index 0 always holds the collection entry built in onCreate or reloadSongLists, and a newly
	 * created list is inserted at index 1.
	 */
	public ArrayList<DJSongList> songLists;
	public Song song;
	public ArrayList<Song> songs;
	public DJSongListAdapter adapter;
	public ListView listView;
	private ExecutorService executor;
	/**
	 * Set to 1 by the single-song constructor and to 2 by the list constructor; it picks
	 * collectSong or collectSongs on tap and after a list is created.
	 */
	private int selectionType;
	private MessageLoadingDialog loadingDialog;
	private CreateDjDialog inputDialog;
	private final int sourceType = 1;
	private View headerView;
	/**
	 * Set by the handler after a successful server add and cleared by show(), which then rebuilds
	 * the list so song counts are current.
	 */
	private boolean added = false;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			switch (msg.what) {
			case 1:// 添加到歌单的结果
				JsonResponse resp = (JsonResponse) msg.obj;
				if (resp.isSuccess()) {
					added = true;
					ToolUtils.showToast(getContext(), "添加成功");
					dismiss();
				} else {
					ToolUtils.showToast(getContext(), resp.getMessage());
				}
				break;
			// On success the new list is already at index 1, so passing position 1 sends the
			// pending song or songs down the server path to that list rather than to the
			// collection.
			case 131075:// 创建歌单的结果
				if (inputDialog != null && inputDialog.isShowing()) {
					inputDialog.dismiss();
				}
				JsonResponse obj = (JsonResponse) msg.obj;
				if (obj.isSuccess()) {
					if(selectionType==1){
						collectSong(song, songLists.get(1), 1);				
					} else {
						collectSongs(songs, songLists.get(1), 1);
					}
				} else {
					ToolUtils.showToast(getContext(), obj.getMessage());
				}
				break;
			// Puts the created list right after the collection entry, which is the index the
			// create-result case reads.
			case 131076:// 同步类表
				DJSongList list = (DJSongList) msg.obj;
				if (list != null) {
					songLists.add(1, list);
					adapter.notifyDataSetChanged();
				}
				break;
			// Sent for TaggedException and JSONException in the worker threads, while 4105 is sent
			// for AppException; both also close the name input dialog if it is open.
			case 4104://服务器异常
				if (inputDialog != null && inputDialog.isShowing()) {
					inputDialog.dismiss();
				}
				ToolUtils.showToast(getContext(), getContext().getResources()
						.getString(R.string.server_err));
				break;
			case 4105:// 其他异常
				if (inputDialog != null && inputDialog.isShowing()) {
					inputDialog.dismiss();
				}
				ToolUtils.showToast(getContext(), getContext().getResources()
						.getString(R.string.other_net_err));
				break;
			default:
				break;
			}
		};
	};

	
	public AddToDjDialog(Context context, Song song) {
		super(context, R.style.dialogStyle);
		this.song = song;
		// Each dialog owns its own pool, and both worker classes are only ever run through it.
		executor = Executors.newCachedThreadPool();
		selectionType = 1;
	}

	public AddToDjDialog(Context context, ArrayList<Song> songs) {
		super(context, R.style.dialogStyle);
		this.songs = songs;
		executor = Executors.newCachedThreadPool();
		selectionType = 2;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_song_to_dj);
		headerView = View.inflate(getContext(),
				R.layout.item_dialog_dj_head, null);
		headerView.setOnClickListener(this);
		songLists = new ArrayList<DJSongList>();

		DJSongList list = new DJSongList("我的收藏", "我的收藏");
		list.setPhotoUrl("res://" + getContext().getPackageName() + "/"
				+ R.drawable.ic_song_collect);
		list.setSongCount(CollectionManager.getInstance().getCollectionCount(
				getContext()));
		songLists.add(list);
		listView = (ListView) findViewById(R.id.xlv);
		// The header takes adapter position 0, so item positions are shifted by
		// getHeaderViewsCount before indexing songLists.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(this);
		adapter = new DJSongListAdapter(getContext(), songLists);
		adapter.multiSelect = true;
		listView.setAdapter(adapter);
		// The rest of songLists comes from the local cache; no network call is made to build the
		// list.
		DjSongListCache.loadSongLists(getContext(), songLists);
		adapter.notifyDataSetChanged();
		loadingDialog = new MessageLoadingDialog(getContext());
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		setupWindow();
	}

	public void reloadSongLists() {
		// Both fields are null until onCreate runs, so calling this earlier does nothing.
		if(songLists==null||adapter==null){
			return;
		}
		songLists.clear();
		DJSongList list = new DJSongList("我的收藏", "我的收藏");
		list.setPhotoUrl("res://" + getContext().getPackageName() + "/"
				+ R.drawable.ic_song_collect);
		list.setSongCount(CollectionManager.getInstance().getCollectionCount(
				getContext()));
		songLists.add(list);
		DjSongListCache.loadSongLists(getContext(), songLists);
		adapter.notifyDataSetChanged();

		// The window layout is applied again after the rebuild so the dialog keeps its bottom
		// placement and size.
		setupWindow();
	}
	
	@Override
	public void show() {
		super.show();
		if(added){
			reloadSongLists();
			added = false;
		}
	}

	private void setupWindow() {
		Window dialogWin = getWindow();
		if (dialogWin != null) {
			WindowManager.LayoutParams lp = dialogWin.getAttributes();
			dialogWin.setGravity(Gravity.BOTTOM);
			// The height is fixed at 300dp converted to pixels, and the width is the full screen
			// width from ToolUtils.
			lp.height = ToolUtils.dip2px(getContext(), 300);
			lp.width = ToolUtils.getWidth(getContext());
			dialogWin.setWindowAnimations(R.style.AnimationDialog);
			dialogWin.setAttributes(lp);
		}
	}

	public void setSong(Song song) {
		this.song = song;
	}

	public void setSongs(ArrayList<Song> songs) {
		this.songs = songs;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
		// Position 0 is the create-list header, which is handled by onClick instead. With one
		// header, tapping position 1 maps to songLists index 0, the collection entry, and that
		// index is also passed as position.
		if(position!=0){
			switch (selectionType) {
			case 1:
				collectSong(song,
						songLists.get(position - listView.getHeaderViewsCount()), position-listView.getHeaderViewsCount());			
				break;
			case 2:
				collectSongs(songs,
						songLists.get(position - listView.getHeaderViewsCount()), position-listView.getHeaderViewsCount());
			default:
				break;
			}
		}
		
		
	}

	/**
	 * 收藏单首歌曲
	 * 
	 * @param song
	 * @param list
	 * @param position
	 *            0，表示添加到我的收藏，非0，表示添加到歌单
	 */
	private void collectSong(Song song, DJSongList list, int position) {
		if (position == 0) {
			// Local and UGC songs are rejected first, then post-UGC songs, each with its own
			// toast; only the remaining songs reach CollectionManager.
			if (song.isLocal()||song.isUGC()) {
				ToolUtils.showToast(getContext(), "本地或站外歌曲不可添加");
			} else if(song.isPostUGC()){
				ToolUtils.showToast(getContext(), "歌曲不可添加");
			}else {
				CollectionManager.getInstance().collectSong(song, getContext());
				PlaybackServiceUtil.noticeCollect(song, true, true);
				ToolUtils.showToast(getContext(), "添加成功");
				cancel();
			}
		} else {
			// For any non-zero position the add goes to the server on the executor, and the
			// loading dialog stays up until the handler receives the result.
			UflRecorder.addRecord(getContext(), song, "collection");
			loadingDialog.showMessage("正在添加,请稍候...");
			executor.execute(new AddSongsTask(song, list, position));
			MobclickAgent.onEvent(getContext(), "v571_collect_collecttosonglist");
		}
	}
	
	private void collectSongs(ArrayList<Song> songs, DJSongList list, int position){
		if (position == 0) {
			MobclickAgent.onEvent(getContext(), "v571_collect_collecttocollectlist");
			CollectionManager.getInstance().collectSongs(songs, getContext());
			PlaybackServiceUtil.noticeCollect(songs, true, true);
			ToolUtils.showToast(getContext(), "收藏成功");
			dismiss();
		} else {
			loadingDialog.showMessage("正在添加,请稍候...");
			// 最多上报前5首
			for(int i=0;i<(songs.size()>5?5:songs.size());i++){
				UflRecorder.addRecord(getContext(), songs.get(i), "collection");
			}
			executor.execute(new AddSongsTask(songs, list, position));
			MobclickAgent.onEvent(getContext(), "v571_collect_collecttosonglist");
		}
	}

	/**
	 * Mode 1 sends one key from AddDJSongFragment.buildSongKey, and mode 2 sends the comma-joined
	 * keys from joinSongIds. It extends Thread but is handed to the executor, so only run() is
	 * used.
	 */
	private class AddSongsTask extends Thread {
		Song song;
		DJSongList songList;
		ArrayList<Song> songs;
		int position;
		int mode;

		public AddSongsTask(Song song, DJSongList songList, int position) {
			super();
			this.song = song;
			this.songList = songList;
			this.position = position;
			mode = 1;
		}

		public AddSongsTask(ArrayList<Song> songs, DJSongList songList,
				int position) {
			super();
			this.songs = songs;
			this.songList = songList;
			this.mode = 2;
			this.position = position;
		}

		@Override
		public void run() {
			JsonResponse response;
			try {
				if (mode == 1) {
					response = DJSongListApi.getInstance().requestAddSongToList(
							songList.getId(), getContext(),
							AddDJSongFragment.buildSongKey(song));
				} else {
					response = DJSongListApi.getInstance().requestAddSongToList(
							songList.getId(), getContext(), joinSongIds(songs));
				}
				// The background upload is started only when the server accepted the add.
				if(response.isSuccess()){
					BackgroundSerivce.startUploadDJSongList(getContext(),
							songList.getId());
				}
				// The result is posted before the list is fetched again, so the toast and dismiss
				// do not wait on the second request.
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = response;
				msg.arg1 = position;
				handler.sendMessage(msg);

				// Failures while fetching the list again are caught here, so a successful add is
				// never reported as an error afterwards.
				try {
					DJSongList newList = DJSongListRepository.getInstance()
							.fetchSongList(songList.getId());
					if (newList != null) {
						DjSongListCache.updateSongList(getContext(), newList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (TaggedException e) {
				e.printStackTrace();
				handler.sendEmptyMessage(4104);
			} catch (AppException e) {
				handler.sendEmptyMessage(4105);
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private class CreateSongListTask extends Thread {
		String listName;

		public CreateSongListTask(String listName) {
			super();
			this.listName = listName;
		}

		@Override
		public void run() {
			try {
				MessageService service = new MessageService(getContext());
				JsonResponse response = service.createSongList(listName);
				Message msg = handler.obtainMessage();
				// A local DJSongList is built from the returned id, with zero counts, a default
				// cover and the current user as creator. It is cached before posting, so a later
				// reloadSongLists includes it. Fetching the user photo is another request made on
				// this thread.
				if (response != null && response.isSuccess()) {
					Message msg1 = handler.obtainMessage();
					DJSongList songList = new DJSongList();
					songList.setId(response.getData());
					songList.setName(listName);
					songList.setSongCount(0);
					songList
							.setPhotoUrl("http://static.5sing.zaltatro.com/public/images/app/SCCover@2x.png");
					songList.setListenersCount(0);
					User user = new User();
					UserApi userApi = new UserApi();
					user.setId(UserApi.getUserId());
					user.setPhoto(userApi
							.fetchUser(UserApi.getUserId()).getPhoto());
					user.setName(UserApi.getNickNames(getContext()));
					songList.setCreator(user);

					DjSongListCache.saveSongList(getContext(), songList);
					msg1.obj = songList;
					msg1.what = 131076;
					handler.sendMessage(msg1);
				}
				// The result message is posted after the list message on the same handler, so they
				// are handled in that order. This puts the new list at index 1 before the create
				// result is processed.
				msg.obj = response;
				msg.what = 131075;
				handler.sendMessage(msg);
			} catch (AppException e1) {
				handler.sendEmptyMessage(4105);
				e1.printStackTrace();
			} catch (JSONException e1) {
				handler.sendEmptyMessage(4104);
				e1.printStackTrace();
			} catch (TaggedException e) {
				handler.sendEmptyMessage(4104);
				e.printStackTrace();
			}
		}
	}

	private boolean isValidListName(String listName) {
		// The whole name must consist of word characters or characters from 一 through U+9FA5, and
		// because of the + quantifier an empty name does not match.
		return listName.matches("[\\w一-\u9fa5]+");
	}

	/**
	 * 创建歌单
	 */
	private void showCreateListDialog() {
		// A new input dialog is built on each header tap and shares this dialog's handler.
		inputDialog = new CreateDjDialog(getContext());
		inputDialog.setHandler(handler);
		inputDialog.setListener(new CreateDjDialog.ConfirmListener() {
			@Override
			public void onConfirm() {
				String name = inputDialog.getText();
				if (name != null && !name.equals("")) {
					// Checks run in order: empty, byte count above 30, pattern, emoji, then
					// network. Only a name that passes every check starts CreateSongListTask.
					if (ToolUtils.getStringByteCount(name) > 30) {
						ToolUtils.showToast(getContext(), "歌单名不能大于30个字符哦");
						return;
					}
					if (!isValidListName(inputDialog.getText())) {
						ToolUtils.showToast(getContext(), "歌单名不能有非法字符呐");
					} else if (StringUtil.containsEmoji(inputDialog.getText())) {
						ToolUtils.showToast(getContext(), "正经点，歌单名不可以添加表情呐");
					} else {
						if (NetWorkUtil
								.isNetworkAvailable(getContext())) {
							loadingDialog.showMessage("正在创建,请稍候...");
							executor.execute(new CreateSongListTask(name));
						} else {
							ToolUtils.showToast(getContext(), "无网络连接，请检查你的网络哦");
						}
					}

				} else {
					ToolUtils.showToast(getContext(), "歌单名不能为空呐");
				}
			}

		});
		inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				inputDialog.dismiss();
			}
		});
		inputDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_item:
			EventReporter.onCreateSongListClick();
			showCreateListDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Each song becomes type$id, and a comma is added only between songs. For example, two songs
	 * of types t1 and t2 with ids 1 and 2 give "t1$1,t2$2", and an empty list gives "".
	 */
	public String joinSongIds(ArrayList<Song> songs) {
		StringBuilder sb = new StringBuilder();
		Song song;
		for (int i = 0; i < songs.size(); i++) {
			song = songs.get(i);
			sb.append(song.getType() + "$" + song.getId());
			if (i != songs.size() - 1) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
}
