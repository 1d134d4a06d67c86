/*
 * Drives auto-play of inline videos in a RecyclerView list as the user scrolls. The constructor
 * registers the instance as a scroll listener, and onScrolled records the first and last visible
 * adapter positions. When scrolling goes idle, the auto-play setting decides between pausing the
 * remembered player and running playNeedPlayItems; the delayed post methods reach the same method.
 * playNeedPlayItems checks the backing items for visible positions, optionally through an
 * IndexMapper. If one needs play, it walks the attached child views and starts the first player
 * inside the play zone, while pausing or releasing playing ones outside it.
 */
package com.dalvotix.client.mv.comment;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.R;
import com.dalvotix.client.interaction.entity.INeedPlay;
import com.dalvotix.client.mv.analytics.MvAnalytics;
import com.dalvotix.client.mv.ui.custom_view.Dynamic_MV_JZVideoPlayerStandard;
import com.dalvotix.client.setting.SettingHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * mv视频自动播放
 */

public class DynamicVideoAutoPlayer<T extends INeedPlay> extends RecyclerView.OnScrollListener {

	/**
	 * Written only by onScrolled; findFirstVisibleItemPosition gives -1 when nothing is visible,
	 * which the checks on firstVisibleItem >= 0 rely on.
	 */
	private int firstVisibleItem, lastVisibleItem, visibleItemCount;
	private LinearLayoutManager layoutManager;
	private RecyclerView recyclerView;
	private String logTag = "DynamicListPlayUtils";

	/**
	 * Set after cutVideo runs during an autoPlayVisibleVideo walk (or inside playIfWifi), so later
	 * checks in the same walk skip a second cut; reset at the start of each walk.
	 */
	private boolean videoStopped = false;
	private WeakReference<Activity> activityRef;
	protected ArrayList<T> items;
	/**
	 * Player last chosen to start; stopCurrentVideo, pauseCurrentVideo and playIfWifi all act on
	 * it, and it stays null until a walk picks one.
	 */
	private Dynamic_MV_JZVideoPlayerStandard videoPlayer;
	private T currentItem;
	private PlayIdleCallback idleCallback;
	private IndexMapper indexMapper;

	/**
	 * The activity is held weakly so this listener does not keep it alive; it is read back only
	 * for the network checks in playIfWifi.
	 */
	public DynamicVideoAutoPlayer(Activity context, RecyclerView recyclerView, ArrayList<T> items) {
		this.activityRef = new WeakReference<>(context);
		this.items = items;
		this.recyclerView = recyclerView;
		recyclerView.addOnScrollListener(this);
	}

	/**
	 * When set, every visible adapter position is passed through it before indexing items, and
	 * results outside 0..size-1 are skipped.
	 */
	public void setIndexMapper(IndexMapper indexMapper) {
		this.indexMapper = indexMapper;
	}

	@Override
	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		switch (newState) {
		// The idle callback fires on every idle, before and regardless of the auto-play decision.
		case RecyclerView.SCROLL_STATE_IDLE:
			if (idleCallback != null) {
				idleCallback.onIdle();
			}
			if (!SettingHelper.isMvAutoPlay()) {
				stopCurrentVideo();
			} else {
				// Skips the play pass when the last scroll saw no visible item (-1).
				if (firstVisibleItem >= 0) {
					playNeedPlayItems(false);
				}
			}
			break;
		}
	}

	/** 停止当前正在播放的视频 */

	private void stopCurrentVideo() {
		if (videoPlayer != null) {
			Dynamic_MV_JZVideoPlayerStandard.goOnPlayOnPause();
			videoPlayer.setToolbarAnimation(false);
		}
	}


	@Override
	public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
		// Assumes the list uses a LinearLayoutManager; any other manager would fail this cast.
		final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
		this.layoutManager = layoutManager;
		firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
		lastVisibleItem = layoutManager.findLastVisibleItemPosition();
		// This is one less than the number of visible positions. For example, first 3 and last 6
		// gives 3 while four rows show, so both auto-play walks (using <=) check children 0..3.
		visibleItemCount = lastVisibleItem - firstVisibleItem;

		KGLog.d(logTag, "firstItem=" + firstVisibleItem + "-->" + "lastItem = " + lastVisibleItem);
	}

	/***
	 * 自动播放可见的视频，滑出屏幕的视频暂停
	 * currentState：3 为播放中，5 为暂停
	 *
	 * @param showList
	 */
	private void autoPlayVisibleVideo(RecyclerView showList) {
		// Children are indexed from 0 in the attached view list, not by adapter position, so the
		// loop covers the views currently laid out.
		videoStopped=false;
		for (int i = 0; i <= visibleItemCount; i++) {
			if (showList != null && showList.getChildAt(i) != null && showList.getChildAt(i).findViewById(R.id.videoplayer2)!=null) {
				Dynamic_MV_JZVideoPlayerStandard mJzVideoPlayerStandard = (Dynamic_MV_JZVideoPlayerStandard) showList.getChildAt(i).findViewById(R.id.videoplayer2);
				Rect rect = new Rect();
				mJzVideoPlayerStandard.getLocalVisibleRect(rect);
				final int videoplayerHeight = mJzVideoPlayerStandard.getHeight();
				KGLog.d("Rect", logTag + "autoPlayVideo  rect.top=" + rect.top + "-->" + "rect.bottom=" + rect.bottom+"i=="+i);
				KGLog.d("mJzVideoPlayerStandard.mSeekTimePosition:" + mJzVideoPlayerStandard.mSeekTimePosition + "  mJzVideoPlayerStandard.currentState-->" + mJzVideoPlayerStandard.currentState+"i=="+i);
				// Copies a non-negative seek position into seekToInAdvance before any start, so a
				// restarted player resumes there.
				if (mJzVideoPlayerStandard.mSeekTimePosition >= 0) {
					mJzVideoPlayerStandard.seekToInAdvance = mJzVideoPlayerStandard.mSeekTimePosition;
				}
				// Play zone: the bottom edge fully shown and at most half the height clipped at
				// the top. With height 400, a visible rect of top 150 and bottom 400 qualifies;
				// top 250 does not.
				if (rect.top >= 0 && rect.top<=videoplayerHeight/2 && rect.bottom == videoplayerHeight) {
					KGLog.d("mJzVideoPlayerStandard", "播放状态--》" + mJzVideoPlayerStandard.currentState);
					if (mJzVideoPlayerStandard.currentState != 3) {
						KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   播放");
						videoPlayer = mJzVideoPlayerStandard;
						playIfWifi();
					}
					if (mJzVideoPlayerStandard.currentState == 3) {
						mJzVideoPlayerStandard.setToolbarAnimation(true);
					}else {
						mJzVideoPlayerStandard.setToolbarAnimation(false);
					}
					// Returns at the first child in the zone, so children after it are not checked
					// or paused.
					return;
				}else{
					KGLog.d("mJzVideoPlayerStandard", "滑出屏幕，暂停播放");
					// Out of the zone, the player is cut if it is playing (3), or paused (5) while
					// no cut has happened yet in this walk.
					if (!videoStopped && mJzVideoPlayerStandard.currentState == 5 || mJzVideoPlayerStandard.currentState == 3) {
						mJzVideoPlayerStandard.cutVideo();
						videoStopped = true;
					}
					// A still-playing off-zone player also triggers a release of every video.
					if (mJzVideoPlayerStandard.currentState == 3) {
						KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   释放1");
						Dynamic_MV_JZVideoPlayerStandard.releaseAllVideos();
						if (!videoStopped) {
							mJzVideoPlayerStandard.cutVideo();
							videoStopped = true;
						}
					}
				}
			}
		}
	}

	private void playIfWifi() {
		// Starts nothing unless a network is up and its type string is exactly "wifi"; callers
		// have already reassigned videoPlayer either way.
		if (NetWorkUtil.isNetworkAvailable(activityRef.get()) && NetWorkUtil.getNetworkType(activityRef.get()).equals("wifi")) {
			// Any current playback or pause on the chosen player is cut before startVideo restarts
			// it.
			if (!videoStopped && videoPlayer.currentState == 5 || videoPlayer.currentState == 3) {
				videoPlayer.cutVideo();
				videoStopped = true;
			}
			videoPlayer.startVideo();
			MvAnalytics.reportWholeMvPlay();
		}
	}

	/**
	 * 自动播放第一个可见视频
	 *
	 * @param showList
	 */
	private void autoPlayFirstVideo(RecyclerView showList) {
		// This local shadows the field, so this walk neither reads nor resets the shared
		// videoStopped flag.
		boolean videoStopped = false;
		for (int i = 0; i <= visibleItemCount; i++) {
			if (showList != null && showList.getChildAt(i) != null && showList.getChildAt(i).findViewById(R.id.videoplayer2)!=null) {
				Dynamic_MV_JZVideoPlayerStandard mJzVideoPlayerStandard = (Dynamic_MV_JZVideoPlayerStandard) showList.getChildAt(i).findViewById(R.id.videoplayer2);
				Rect rect = new Rect();
				KGLog.d("Rect", logTag + "autoPlayFirstVideo rect.top=" + rect.top + "-->" + "rect.bottom=" + rect.bottom);
				mJzVideoPlayerStandard.getLocalVisibleRect(rect);
				final int videoplayerHeight = mJzVideoPlayerStandard.getHeight();
				if (mJzVideoPlayerStandard.mSeekTimePosition >= 0) {
					mJzVideoPlayerStandard.seekToInAdvance = mJzVideoPlayerStandard.mSeekTimePosition;
				}
				// 执行视频播放
				if (rect.top >= 0 && rect.top<=videoplayerHeight/2 && rect.bottom == videoplayerHeight) {
					KGLog.d("mytest", "播放状态--》" + mJzVideoPlayerStandard.currentState);
					if (mJzVideoPlayerStandard.currentState != 3) {
						videoPlayer = mJzVideoPlayerStandard;
						playIfWifi();
					}
					return;
				} else {
					// Off-zone players show the toolbar animation only while playing with
					// auto-play on.
					if (SettingHelper.isMvAutoPlay() && mJzVideoPlayerStandard.currentState == 3) {
						mJzVideoPlayerStandard.setToolbarAnimation(true);
					} else {
						mJzVideoPlayerStandard.setToolbarAnimation(false);
					}


					if (mJzVideoPlayerStandard.currentState == 3) {
						KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   释放");
						Dynamic_MV_JZVideoPlayerStandard.releaseAllVideos();
						if (!videoStopped) {
							mJzVideoPlayerStandard.cutVideo();
							videoStopped = true;
						}
					}
				}
			}

		}
	}

	public void postAutoPlayWithFlag(boolean isFirst) {
		// Does nothing unless isFirst is true; the 500 ms delay lets the list lay out before
		// geometry is read.
		if (SettingHelper.isMvAutoPlay() && isFirst && recyclerView != null && firstVisibleItem >= 0) {
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Rechecked when the runnable fires, since items or positions may have changed
					// during the delay.
					if (items.size() > 0 && firstVisibleItem >= 0) {
						playNeedPlayItems(true);
					}
				}
			}, 500);
		}
	}

	public void postAutoPlay() {
		// Same as postAutoPlayWithFlag(true) but without the flag.
		if (SettingHelper.isMvAutoPlay() && recyclerView != null && firstVisibleItem >= 0) {
			recyclerView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (items.size() > 0 && firstVisibleItem >= 0) {
						playNeedPlayItems(true);
					}
				}
			}, 500);
		}
	}

	/***
	 * 继续播放视频
	 */
	public void resumeAutoPlay() {
		postAutoPlayWithFlag(true);
	}

	/**
	 * The needPlay item only decides whether a walk happens; the walk then picks a player by view
	 * geometry. Example without mapper: first 2, last 5, four items means positions 2 and 3 are
	 * checked and 4 and 5 skipped.
	 */
	private void playNeedPlayItems(boolean isFirst) {
		int dataLength = items.size();
		for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
			// Without a mapper, the position is bounded before use.
			if (indexMapper == null && i >= dataLength) {
				continue;
			}
			int actualIndex;
			if (indexMapper != null) {
				actualIndex = indexMapper.mapPosition(i);
			} else {
				actualIndex = i;
			}
			if (actualIndex < 0 || actualIndex >= dataLength) {
				continue;
			}
			currentItem = items.get(actualIndex);
			if (currentItem.needPlay()) {
				if (isFirst) {
					autoPlayFirstVideo(recyclerView);
				} else {
					autoPlayVisibleVideo(recyclerView);
				}
				return;
			}
		}
		// Reached when no visible item needs play, so the remembered player is paused.
		stopCurrentVideo();
	}

	/**
	 * 暂停播放当前视频
	 */
	public void pauseCurrentVideo() {
		// Same steps as the idle pause path, exposed for callers such as lifecycle pauses.
		if (videoPlayer != null) {
			Dynamic_MV_JZVideoPlayerStandard.goOnPlayOnPause();
			videoPlayer.setToolbarAnimation(false);
		}
	}

	/***
	 * 释放所有视频
	 */
	public void releaseAllVideos() {
		// Releases through the base player class rather than the list-specific subclass.
		JZVideoPlayer.releaseAllVideos();
	}

	public interface IndexMapper {
		int mapPosition(int position);
	}

	public interface PlayIdleCallback {
		void onIdle();
	}
}
