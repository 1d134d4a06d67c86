/*
 * Listens to a RecyclerView's scroll events and starts or stops the MV video players inside its
 * rows. onScrolled records the first and last visible adapter positions. Once scrolling settles,
 * onScrollStateChanged, or the 500 ms runnables posted by scheduleAutoPlay and
 * scheduleAutoPlayOnIdle, call playFromPosition, which looks for a visible item whose needPlay()
 * is true. It then scans the attached child views, starts the player that is mostly on screen and
 * cuts or releases the rest. Starting goes through playIfWifi, which shares the currentVideo and
 * released fields with both scan methods.
 */
package com.dalvotix.client.mv.support;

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
import com.dalvotix.client.setting.SettingPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 记录recyclerview滚动状态，自动播放mv
 */
public class AutoPlayScrollListener<T extends INeedPlay> extends RecyclerView.OnScrollListener {
    /**
     * Held weakly, so this listener, kept alive by its registration on the RecyclerView, does not
     * hold the Activity in memory.
     */
    private WeakReference<Activity> activityRef;
    /**
     * The caller's list reference is stored as is. playFromPosition reads its size on each call,
     * so changes made after construction are seen.
     */
    protected ArrayList<T> items;
    private RecyclerView recyclerView;
    /**
     * These are adapter positions from the last onScrolled and stay 0 until it first runs. The
     * layout manager reports -1 (NO_POSITION) when nothing is laid out, which the < 0 guards
     * reject.
     */
    private int firstVisiblePosition;
    private int lastVisiblePosition;
    /**
     * lastVisiblePosition minus firstVisiblePosition. For example, positions 4..7 give 3, so the i
     * <= visibleCount loops visit children 0..3.
     */
    private int visibleCount;

    private String TAG = "DynamicListPlayUtils";
    /**
     * The player most recently handed to playIfWifi. pausePlayback and pauseCurrentVideo act only
     * when it is set.
     */
    private Dynamic_MV_JZVideoPlayerStandard currentVideo;
    private T currentItem;
    private LinearLayoutManager layoutManager;
    /**
     * Marks that cutVideo already ran during the current scan, so the !released branches do not
     * cut a second player. autoPlayVisibleVideos resets it, while autoPlayFirstVideo uses a local
     * flag of the same name.
     */
    private boolean released = false;
    /**
     * Optional. When set, each adapter position is passed through it before items is indexed.
     */
    private PositionMapper positionMapper;
    private IdleListener idleListener;

    /**
     * 构造器
     *
     * @param activity 页面activity
     * @param rv       recycleView
     * @param items    滚动的条目
     */
    public AutoPlayScrollListener(Activity activity, RecyclerView rv, ArrayList<T> items) {
        this.activityRef = new WeakReference<>(activity);
        this.items = items;
        this.recyclerView = rv;
        // The listener registers itself, so callers must not add it again, or each scroll event
        // would reach it twice.
        rv.addOnScrollListener(this);
    }

    public void setPositionMapper(PositionMapper positionMapper) {
        this.positionMapper = positionMapper;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Only the transition to idle is handled, so dragging and settling never start or stop
        // players.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (idleListener != null) {
                idleListener.onIdle();
            }
            // With auto-play switched off in settings, the current player is paused instead of the
            // list being scanned.
            if (!SettingPrefs.isMvAutoPlay()) {
                pausePlayback();
            } else {
                // A value of -1 means no item was visible at the last scroll, so there is nothing
                // to play.
                if (firstVisiblePosition < 0) return;
                //根据滚动的position播放视频
                // 边界检查已在 playFromPosition 中处理，这里不需要单独处理
                playFromPosition(false);
            }
        }
    }

    /**
     * Pausing goes through the player class's static goOnPlayOnPause. currentVideo only gates the
     * call and has its toolbar animation turned off.
     */
    private void pausePlayback() {
        if (currentVideo != null) {
            Dynamic_MV_JZVideoPlayerStandard.goOnPlayOnPause();
            currentVideo.setToolbarAnimation(false);
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // The cast requires a LinearLayoutManager or a subclass of it. Any other layout manager
        // throws ClassCastException here.
        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        visibleCount = lastVisiblePosition - firstVisiblePosition;
        KGLog.d(TAG, "firstItem=" + firstVisiblePosition + "-->lastItem = " + lastVisiblePosition);
    }


    /**
     * 如果item滑出屏幕就暂停,否则就自动播放视频
     */
    private void autoPlayVisibleVideos(RecyclerView recyclerView) {
        // Each scan may cut one player, and the first cutVideo sets the flag again.
        released = false;
        // Indices are child views currently attached, not adapter positions. The bound is <=
        // visibleCount, as in autoPlayFirstVideo.
        for (int i = 0; i <= visibleCount; i++) {
            if (recyclerView != null) {
                // getChildAt returns null when fewer than visibleCount + 1 children are attached.
                if (recyclerView.getChildAt(i) == null) continue;
                if (recyclerView.getChildAt(i).findViewById(R.id.videoplayer2) != null) {
                    Dynamic_MV_JZVideoPlayerStandard mJzVideoPlayerStandard = recyclerView.getChildAt(i).findViewById(R.id.videoplayer2);
                    Rect rect = new Rect();
                    // rect receives the part of the player visible in its own coordinates. A fully
                    // visible player gives top 0 and bottom equal to its height.
                    mJzVideoPlayerStandard.getLocalVisibleRect(rect);
                    int mJzVideoiewHeight = mJzVideoPlayerStandard.getHeight();

                    KGLog.d("Rect", TAG + "autoPlayVideo  rect.top=" + rect.top + "-->rect.bottom=" + rect.bottom + "i==" + i);
                    KGLog.d("mJzVideoPlayerStandard.mSeekTimePosition:" + mJzVideoPlayerStandard.mSeekTimePosition + "  mJzVideoPlayerStandard.currentState-->" + mJzVideoPlayerStandard.currentState + "i==" + i);
                    // The seek position is copied into seekToInAdvance only when it is non-negative.
                    if (mJzVideoPlayerStandard.mSeekTimePosition >= 0) {
                        mJzVideoPlayerStandard.seekToInAdvance = mJzVideoPlayerStandard.mSeekTimePosition;
                    }

                    // The player qualifies when at most half of it is clipped at the top and
                    // nothing is clipped at the bottom. With height 400, a rect of 150..400 plays,
                    // while 250..400 (top 250 > 200) and 0..300 (bottom clipped) do not.
                    if (rect.top >= 0 && rect.top <= mJzVideoiewHeight / 2 && rect.bottom == mJzVideoiewHeight) {

                        KGLog.d("mJzVideoPlayerStandard", "播放状态--》" + mJzVideoPlayerStandard.currentState);

                        // A player already in state 3 is left untouched. In any other state it
                        // becomes currentVideo and goes to playIfWifi.
                        if (mJzVideoPlayerStandard.currentState != 3) {
                            KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   播放");
                            currentVideo = mJzVideoPlayerStandard;
                            playIfWifi();
                        }

                        // The toolbar animation is on only if the player is in state 3 after the
                        // start attempt.
                        if (mJzVideoPlayerStandard.currentState == 3) {
                            mJzVideoPlayerStandard.setToolbarAnimation(true);
                        } else {
                            mJzVideoPlayerStandard.setToolbarAnimation(false);
                        }
                        // The scan stops at the first qualifying player, so at most one is started
                        // per pass and later children are not examined.
                        return;
                    } else {
                        KGLog.d("mJzVideoPlayerStandard", "滑出屏幕，暂停播放");

                        // && binds tighter than ||. So cutVideo runs for state 3 whatever released
                        // holds, and for state 5 only when nothing was cut yet in this pass.
                        if (!released && mJzVideoPlayerStandard.currentState == 5 || mJzVideoPlayerStandard.currentState == 3) {
                            mJzVideoPlayerStandard.cutVideo();
                            released = true;
                        }

                        // A player still in state 3 triggers the static releaseAllVideos, then is
                        // cut unless this pass already cut one.
                        if (mJzVideoPlayerStandard.currentState == 3) {
                            KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   释放1");
                            Dynamic_MV_JZVideoPlayerStandard.releaseAllVideos();
                            if (!released) {
                                mJzVideoPlayerStandard.cutVideo();
                                released = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 如果是wifi，每次进来就重置一下，设置自动播放
     */
    private void playIfWifi() {
        // Playback starts only with an available network whose type string equals "wifi". Offline
        // or on another network type, currentVideo is left as it was.
        if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
            if (NetWorkUtil.getNetworkType(activityRef.get()).equals("wifi")) {
                // Same grouping as in autoPlayVisibleVideos: state 3 always cuts, and state 5 cuts
                // only while the released field is false.
                if (!released && currentVideo.currentState == 5
                        || currentVideo.currentState == 3) {
                    // cutVideo runs before startVideo() so the old state is cleared first.
                    currentVideo.cutVideo();
                    released = true;
                }

                // startVideo runs whether or not the player was just cut, and each start is
                // reported to MvAnalytics.
                currentVideo.startVideo();
                MvAnalytics.reportWholeMvPlay();
            }
        }
    }

    /**
     * 播放第一个完整可见的视频，其余正在播放的视频释放
     */
    private void autoPlayFirstVideo(RecyclerView recyclerView) {
        // This local flag shadows the field, so cuts in this method leave the field alone.
        // playIfWifi still reads and sets the field.
        boolean released = false;
        for (int i = 0; i <= visibleCount; i++) {
            if (recyclerView != null) {
                if (recyclerView.getChildAt(i) == null) continue;
                if (recyclerView.getChildAt(i).findViewById(R.id.videoplayer2) != null) {
                    Dynamic_MV_JZVideoPlayerStandard mJzVideoPlayerStandard = recyclerView.getChildAt(i).findViewById(R.id.videoplayer2);
                    Rect rect = new Rect();
                    KGLog.d("Rect", TAG + "autoPlayFirstVideo rect.top=" + rect.top + "-->rect.bottom=" + rect.bottom);
                    mJzVideoPlayerStandard.getLocalVisibleRect(rect);
                    int mJzVideoiewHeight = mJzVideoPlayerStandard.getHeight();

                    if (mJzVideoPlayerStandard.mSeekTimePosition >= 0) {
                        mJzVideoPlayerStandard.seekToInAdvance = mJzVideoPlayerStandard.mSeekTimePosition;
                    }
                    // Same on-screen test as in autoPlayVisibleVideos. Here the chosen player's
                    // toolbar animation is not changed.
                    if (rect.top >= 0 && rect.top <= mJzVideoiewHeight / 2 && rect.bottom == mJzVideoiewHeight) {
                        KGLog.d("mytest", "播放状态--》" + mJzVideoPlayerStandard.currentState);
                        if (mJzVideoPlayerStandard.currentState != 3) {
                            currentVideo = mJzVideoPlayerStandard;
                            playIfWifi();
                        }
                        return;
                    } else {
                        // An off-screen player keeps its toolbar animation only while auto-play is
                        // on and it is in state 3. In that state it is released just below.
                        if (SettingPrefs.isMvAutoPlay() && mJzVideoPlayerStandard.currentState == 3) {
                            mJzVideoPlayerStandard.setToolbarAnimation(true);
                        } else {
                            mJzVideoPlayerStandard.setToolbarAnimation(false);
                        }
                        if (mJzVideoPlayerStandard.currentState == 3) {
                            KGLog.d("mJzVideoPlayerStandard :" + mJzVideoPlayerStandard + "   释放");
                            Dynamic_MV_JZVideoPlayerStandard.releaseAllVideos();
                            if (!released) {
                                mJzVideoPlayerStandard.cutVideo();
                                released = true;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 开始自動播放
     */
    public void scheduleAutoPlay(boolean isLevelOne) {
        // Scheduling needs auto-play on, the level-one flag set and a non-negative first position.
        if (SettingPrefs.isMvAutoPlay() && isLevelOne && recyclerView != null) {
            if (firstVisiblePosition < 0) {
                return;
            }

            // The runnable runs on the main thread after 500 ms and keeps this listener reachable
            // until then. Children attached during the wait are included in the scan.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Both checks repeat because items and the positions may change during the
                    // delay. The true argument makes playFromPosition use autoPlayFirstVideo.
                    if (items.size() <= 0 || firstVisiblePosition < 0) return;
                    playFromPosition(true);
                }
            }, 500);
        }

    }

    /**
     * 延迟开始自动播放
     */
    public void scheduleAutoPlayOnIdle() {
        // Same as scheduleAutoPlay but without the level-one condition.
        if (SettingPrefs.isMvAutoPlay() && recyclerView != null) {
            if (firstVisiblePosition < 0) {
                return;
            }

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (items.size() <= 0 || firstVisiblePosition < 0) return;
                    playFromPosition(true);
                }
            }, 500);
        }
    }

    /**
     * 恢复自动播放
     */
    public void resumeAutoPlay() {
        scheduleAutoPlay(true);
    }

    /**
     * 边界安全检查：确保所有访问都在items列表范围内
     */
    private void playFromPosition(boolean first) {
        // The size is read once, so every bounds check in this pass uses the same value.
        int itemsSize = items.size();
        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            // 边界检查1：确保i在有效范围内
            if (positionMapper == null && i >= itemsSize) continue;
            
            int targetPosition = i;
            if (positionMapper != null) {
                // For example, with first 0, last 3 and a mapper returning position - 1, positions
                // map to -1..2. The -1 is skipped, and items 0..2 are tested in order.
                targetPosition = positionMapper.mapPosition(i);
            }
            
            // 边界检查2：确保targetPosition在items有效范围内
            if (targetPosition < 0 || targetPosition >= itemsSize) continue;
            
            currentItem = items.get(targetPosition);
            // The first in-range item needing play ends the loop. The chosen scan then walks child
            // views from index 0, not from that item's position.
            if (currentItem.needPlay()) {
                if (first) {
                    autoPlayFirstVideo(recyclerView);
                } else {
                    autoPlayVisibleVideos(recyclerView);
                }
                return;
            }
        }
        // Reached only when no visible position maps to an item needing play.
        pausePlayback();
    }

    /**
     * May return any int, since out-of-range results are skipped by playFromPosition.
     */
    public interface PositionMapper {
        int mapPosition(int position);
    }

    /**
     * Called on each transition to idle, before the auto-play setting is consulted.
     */
    public interface IdleListener {
        void onIdle();
    }

    /**
     * 暂停当前视频的工具栏动画
     */
    public void pauseCurrentVideo() {
        // Only the toolbar animation is stopped, and the video itself keeps its state.
        if (currentVideo != null) {
            currentVideo.setToolbarAnimation(false);
        }
    }

    public void releasePlayer() {
        // A static release that is not limited to currentVideo or to this list.
        JZVideoPlayer.releaseAllVideos();
    }
}
