/*
 * Base adapter for musician rows. It holds the Song list, context and Handler, leaves row
 * rendering to subclasses, and handles their clicks. Play taps start or toggle playback through
 * PlayerFacade and report statistics chosen by type. Follow taps restyle the button at once on the
 * UI thread, then run a FollowTask on a new thread that calls the follow API. On success
 * FollowTask updates the User and calls MusicianFragment.publishUpdate; on failure it posts a
 * toast and a redraw through the handler, so the row returns to the unchanged follow value.
 * setType picks which statistics and events are reported: 1, 2 or any other value.
 */
package com.dalvotix.client.musician;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.UmengEventReporter;
import com.dalvotix.client.farm.RecommendStatistics;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.model.User;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.net.JsonResponse;
import com.dalvotix.client.util.ToolUtils;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class MusicianListAdapter extends BaseAdapter implements View.OnClickListener {
	protected CopyOnWriteArrayList<Song> songs;
	protected Context context;
	protected Handler handler;
	protected int type;
	
	public MusicianListAdapter(CopyOnWriteArrayList<Song> songs, Context context, Handler handler) {
		super();
		setSongs(songs);
		this.context = context;
		this.handler = handler;
	}
	
	/**
	 * A null list becomes a new empty one. Otherwise the caller's list is kept, not copied, so
	 * later changes to it appear after the next notifyDataSetChanged.
	 */
	public void setSongs(CopyOnWriteArrayList<Song> songs) {
		if (songs == null) {
			this.songs = new CopyOnWriteArrayList<>();
		}else {
			this.songs = songs;
		}
	}
	
	/**
	 * Appends the page and redraws; notifyDataSetChanged is meant for the UI thread, so call this
	 * from there.
	 */
	public void addSongs(ArrayList<Song> songs2) {
		songs.addAll(songs2);
		notifyDataSetChanged();
	}
	
	public void setType(int id) {
		type = id;
	}
	
	@Override
	public void onClick(View v) {
		// The default branch serves the song name view, so any other view given this listener must
		// carry a Song tag.
		switch (v.getId()) {
		case R.id.fl_musician_play_select:
			Song song = (Song) v.getTag();
			// Rows without a real song, with id zero or below, ignore play taps.
			if(song.getId() <= 0){
				return;
			}
			if (song != null) {
				Song lastSong = PlayerFacade.getCurrentSong();
				// Tapping the current song toggles it. A playing song is paused and the method
				// returns without opening details or reporting. A paused song resumes, and
				// otherwise the song is restarted.
				if (lastSong != null && lastSong.getId() == song.getId()) {
					if (PlayerFacade.isPlaying()) {
						PlayerController.pause();
						return;
					} else if (PlayerFacade.isPaused()) {
						PlayerFacade.resume();
					} else {
						PlayerFacade.playWithFlag(lastSong, true);
					}
				} else {
					PlayerFacade.play(song);
				}
				// Every path except pausing opens the song and reports the play.
				ToolUtils.toMusicDetailOrPlayer(context, song);
				RecommendStatistics.reportArtistPlay();
				if (type == 1) {
					RecommendStatistics.reportArtistRecomPlay();
				} else if (type == 2) {
					RecommendStatistics.reportArtistFamousPlay();
				} else {
					RecommendStatistics.reportArtistNewPlay();
				}
			}
			break;
		case R.id.layout_follow:
			if (!MyApplication.getInstance().isLogin) {
				// When not logged in, the handler receives what 34 and nothing else happens.
				handler.sendEmptyMessage(34);
				return;
			}
			if (!ToolUtils.checkNetwork(context)) {
				ToolUtils.showToast(context, context.getResources().getString(R.string.err_no_net));
				return;
			}

			int position = (Integer) v.getTag();
			// Both views are found from the clicked layout's parent, so the follow text view must
			// sit under that parent.
			View resultView = (View) v.getParent();
			TextView followTextView = (TextView) resultView.findViewById(R.id.tv_musician_name_follow);
			LinearLayout followLayout = (LinearLayout) resultView.findViewById(R.id.layout_follow);
			User user = songs.get(position).getUser();

			// The branch follows the model's value, which changes only after the server replies.
			// The button text already shows the new state, so checking it stops a second tap from
			// starting another task while one is pending.
			if (user.getFollow() == 0) {
				if (followTextView.getText().toString().equals("已关注")) {
					return;
				}
				followTextView.setCompoundDrawables(null, null, null, null);
				followLayout.setBackgroundResource(R.drawable.shape_musician_follow_bg1);
				followTextView.setTextColor(context.getResources().getColor(R.color.white));
				followTextView.setText("已关注");
				RecommendStatistics.reportArtistFollow();
				if (type == 1) {
					RecommendStatistics.reportArtistRecomFollow();
					UmengEventReporter.reportEvent("乐库-推荐-音乐人-热门");
				} else if (type == 2) {
					UmengEventReporter.reportEvent("乐库-推荐-音乐人-在线");
					RecommendStatistics.reportArtistFamousFollow();
				} else {
					RecommendStatistics.reportArtistNewFollow();
					UmengEventReporter.reportEvent("乐库-推荐-音乐人-新入驻");
				}
				// Each tap starts its own thread; 456 asks FollowTask to follow.
				Thread thread = new Thread(new FollowTask(position, 456, user));
				thread.start();
			} else {
				if (followTextView.getText().toString().equals("关注")) {
					return;
				}
				followTextView.setText("关注");
				followTextView.setTextColor(context.getResources().getColor(R.color.b_color_c8));
				followLayout.setBackgroundResource(R.drawable.musician_follow_bg_normal);
				Drawable drawable = context.getResources().getDrawable(R.drawable.add_follow);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				followTextView.setCompoundDrawables(drawable, null, null, null);
				followTextView.setText("关注");
				// 789 asks FollowTask to remove the follow.
				Thread thread = new Thread(new FollowTask(position, 789, user));
				thread.start();
			}
			break;
		default:
			Song song_2 = (Song) v.getTag();
			if(song_2.getId() <= 0){
				return;
			}
			ToolUtils.toMusicDetail(context, song_2);
			break;
		}
	}
	
	/**
	 * Posting through the handler lets FollowTask, which runs off the UI thread, show a toast on
	 * the handler's thread.
	 */
	private void showToast(final String msg) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				ToolUtils.showToast(context, msg);
			}
		});
	}
	
	/**
	 * A redraw rebinds rows from each User's follow value; after a failure that value is
	 * unchanged, so the restyled button reverts.
	 */
	private void refreshRows() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}
	
	// actionId 456 follows the user, 789 removes the follow
	public class FollowTask implements Runnable {
		/**
		 * actionId is 456 or 789; any other value makes run do nothing. position and the adapter's
		 * type are passed on to publishUpdate.
		 */
		private int actionId, position;
		private User user;

		public FollowTask(int position, int actionId, User target) {
			this.actionId = actionId;
			this.user = target;
			this.position = position;
		}

		@Override
		public void run() {
			UserApi api = new UserApi();
			JsonResponse js = null;
			switch (actionId) {
			case 456:
				try {
					js = api.changeFollow(UserApi.getLoginSign(context), user.getId(), "follow");
					if (js.isSuccess()) {
						user.setFollow(1);
						MusicianFragment.publishUpdate(user.getId(), 1, type, position);
					} else {
						String msg = js.getMessage();
						if (api.checkFollow(user.getId(), UserApi.getLoginSign(context)) > 0) {
							user.setFollow(1);
							MusicianFragment.publishUpdate(user.getId(), 1, type, position);
						} else {
							showToast(msg);
							refreshRows();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String err = context.getResources().getString(R.string.http_fail_net);
					showToast(err);
					refreshRows();
				}
				break;
			case 789:
				try {
					js = api.changeFollow(UserApi.getLoginSign(context), user.getId(), "deletefollow");
					if (js.isSuccess()) {
						user.setFollow(0);
						MusicianFragment.publishUpdate(user.getId(), 0, type, position);
					} else {
						String msg = js.getMessage();
						if (api.checkFollow(user.getId(), UserApi.getLoginSign(context)) == 0) {
							user.setFollow(0);
							MusicianFragment.publishUpdate(user.getId(), 0, type, position);
						} else {
							showToast(msg);
							refreshRows();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					String err = context.getResources().getString(R.string.http_fail_net);
					showToast(err);
					refreshRows();
				}
				break;

			default:
				break;
			}
		}
	}
	
}
