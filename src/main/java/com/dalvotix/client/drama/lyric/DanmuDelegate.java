/*
 * Runs the scrolling comment overlay (danmu) on the playback page. It fetches a song's comments
 * page by page, flattens each comment and its replies into one list fed to DanmuLinearlayout, and
 * starts, pauses or stops the overlay from player state, visibility and the saved
 * "danmu_switch_string" preference, where true means switched off. The lastSongId/lastSongType
 * pair stops the first page from being requested twice. It also owns the comment input panel: it
 * opens the panel after checks, sends through the ShareRequest model, and hides it with Handler
 * message -2. EventBus events add or remove items.
 */
package com.dalvotix.client.drama.lyric;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.delegate.SingBaseDelegateActivity;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.zaltatro.apmlib.apm.ApmEvents;
import com.zaltatro.apmlib.apm.ApmRecorder;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.apm.ApmErrorHelper;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.drama.entity.ValueHolder;
import com.dalvotix.client.drama.request.ShareRequest;
import com.dalvotix.client.drama.view.DanmuLinearlayout;
import com.dalvotix.client.drama.widget.SlidingLayout;
import com.dalvotix.client.find.FriendsRelationship.event.RelationEvent;
import com.dalvotix.client.live_audio.widget.ResizeLayout;
import com.dalvotix.client.model.Comments;
import com.dalvotix.client.model.Replys;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.entity.DanmuSendable;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.newplay.widget.InputRelativeLayout;
import com.dalvotix.client.play.SongUmsReporter;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.comment.SongCommentRequest;
import com.dalvotix.client.play.model.DanmuSendableWrapper;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.reply.ReplyEvent2;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.DisplayUtil;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Of the SlidingLayout status callbacks, only onChangedAlpha does anything; it controls whether
 * the overlay, and so the comment button, is usable.
 */
public class DanmuDelegate extends SongPlaybackDelegate implements SlidingLayout.OnViewStatusChangedListener {

    private DanmuLinearlayout danmuLayout;
    /**
     * Flattened comments and replies in server order, handed to the layout by setDanmuList; null
     * until the first page arrives.
     */
    private ArrayList<DanmuSendable> danmuList;
    /**
     * Top-level comments only; the last element's id is the cursor for the next page, so new local
     * comments go in at index 0.
     */
    private ArrayList<Comments> commentList;
    /**
     * Used as the request size, as the hasMore threshold and to place the prefetch trigger at
     * position pageSize - 5.
     */
    private int pageSize = 30;
    /**
     * When false, requestDanmu returns without a request, and start/restart do not play.
     */
    private boolean danmuVisible = true;
    private int songId;
    private String songType;
    /**
     * Set by each response: true when the page held at least pageSize top-level items.
     */
    private boolean hasMore = true;
    private boolean loading = false;
    private ImageView switchIcon;
    private View switchLayout;
    private ValueAnimator showAnimator;
    private ValueAnimator hideAnimator;
    /**
     * The lyricCommentView's own params object, mutated in place by the animators and onResult and
     * then reapplied; null until initData.
     */
    private ViewGroup.LayoutParams layoutParams;
    private View lyricCommentView;
    /**
     * Fully expanded width of the comment button area, 170dp in pixels.
     */
    private int danmuWidth;
    private InputRelativeLayout sendLayout;
    private CommomSendHelper sendHelper;
    /**
     * Last submitted text, kept so the success callback can build the local comment and tag 20201
     * can put it back in the input.
     */
    private String inputText;
    private Sendable pendingSendable;
    public int userId;

    /**
     * Fetches the page after the last loaded comment, for drama songs with at least one loaded
     * comment. It is posted on danmuLayout and removed before each post, in stopDanmu and in
     * startDanmu, so at most one run is pending.
     */
    private Runnable loadMoreRunnable = new Runnable() {

        @Override
        public void run() {
            if (isDramaSong() && commentList != null && !commentList.isEmpty()) {
                requestDanmu(commentList.get(commentList.size() - 1).getId(), pageSize, String.valueOf(songId), songType);
            }
        }
    };

    /**
     * Forwards to handleDanmuMessage: -2 hides the input panel, -3 shows the soft keyboard.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            handleDanmuMessage(msg);
        }
    };

    @Override
    protected BaseLogic createModel() {
        return createRequest();
    }

    public DanmuDelegate(SingBaseDelegateActivity activity) {
        super(activity);
    }

    /**
     * Widens the button area and fades the overlay in. The animator and its listeners are built
     * once, so the captured `on` is from the first call; the only caller passes false.
     */
    private void expandDanmu(final boolean on) {
        if (showAnimator == null) {
            // Value goes 0 to 1 over 500 ms; at 0.5 the width is half of danmuWidth and the
            // overlay alpha is 0.5.
            showAnimator = ObjectAnimator.ofFloat(0f, 1f).setDuration(500);
            showAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    layoutParams.width = (int) (danmuWidth * value);
                    lyricCommentView.setLayoutParams(layoutParams);
                    danmuLayout.setAlpha(value);
                }
            });
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Playback starts as the panel begins to widen, so items appear during the
                    // animation.
                    startDanmu();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    updateSwitchIcon(on);
                }
            });


        }
        // Cancelled first so the two animators never write the width at the same time.
        if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
        }
        showAnimator.start();

    }

    /**
     * Mirror of expandDanmu, running 1 to 0; the overlay is reset only once the collapse ends. Its
     * only caller passes true.
     */
    private void collapseDanmu(final boolean on) {
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(1f, 0f).setDuration(500);
            hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    layoutParams.width = (int) (danmuWidth * value);
                    lyricCommentView.setLayoutParams(layoutParams);
                    danmuLayout.setAlpha(value);
                }
            });
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    stopDanmu();
                    updateSwitchIcon(on);
                }
            });
        }
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        hideAnimator.start();

    }

    @Override
    public void onSongSet(Song song) {
        // Check song availability
        if (song == null) return;
        // Intercepted songs dim and disable both controls and return early, leaving songId,
        // songType and the list of the previous song in place.
        if (song.intercept()) {
            lyricCommentView.setAlpha(0.5f);
            lyricCommentView.setEnabled(false);

            switchLayout.setAlpha(0.5f);
            switchLayout.setEnabled(false);
            return;
        } else {
            lyricCommentView.setAlpha(1f);
            lyricCommentView.setEnabled(true);

            switchLayout.setAlpha(1f);
            switchLayout.setEnabled(true);
        }
        songId = song.getId();
        songType = song.getType();
        userId = song.getUserId();
        // Clears the old list, then startDanmu requests the first page if the song is a drama.
        resetDanmu();
        startDanmu();
        if (danmuLayout != null) {
            danmuLayout.setmSong(song);
        }
    }

    /**
     * Gates every fetch: only non-intercepted drama songs load comments.
     */
    protected boolean isDramaSong() {
        return song != null && song.isDrama() && !song.intercept();
    }

    @Override
    public void onSongChanged(Song song) {
        // Clears the list, hides the input 100 ms later and closes any open dialog of the overlay;
        // no fetch happens here.
        resetDanmu();
        if (handler != null) {
            handler.sendEmptyMessageDelayed(-2, 100);
        }
        if (danmuLayout != null) {
            danmuLayout.dismissDialog();
        }
    }

    /**
     * Protected hooks combined in setActive; isAvailable is true only for non-drama songs.
     */
    protected boolean isAvailable() {
        return song != null && !song.isDrama();
    }

    protected boolean isSupported() {
        return true;
    }

    public void setActive(boolean active) {
        // Sets the inherited enabled flag, then shows or pauses the overlay.
        enabled = active;
        setDanmuVisible(active && isAvailable() && isSupported());
    }

    public void setDanmuVisible(boolean visible) {
        this.danmuVisible = visible;
        // For a non-drama song with a layout: resumes if the layout can run, else tries a start.
        // Turning visibility off always pauses.
        if (song != null && !song.isDrama() && danmuVisible) {
            if (danmuLayout != null) {
                if (danmuLayout.isCanRun()) {
                    restartDanmu();
                } else {
                    startDanmu();
                }
            }
        }
        if (!danmuVisible) {
            pauseDanmu();
        }
    }

    /**
     * Clears the layout and both lists but keeps lastSongId/lastSongType, so a later startDanmu
     * for the same song and type sends no new first-page request unless forgetFirstPage cleared
     * them.
     */
    public void resetDanmu() {
        KGLog.d("danmuaaaa", "reset");
        if (danmuLayout != null) {
            danmuLayout.reset();
        }
        if (danmuList != null) {
            danmuList.clear();
        }
        if (commentList != null) {
            commentList.clear();
        }
    }

    /**
     * Resets the layout and drops any pending load-more run.
     */
    public void stopDanmu() {
        KGLog.d("danmuaaaa", "stop");
        if (danmuLayout != null) {
            danmuLayout.reset();
        }
        if (danmuLayout != null) {
            danmuLayout.removeCallbacks(loadMoreRunnable);
        }
    }

    public void pauseDanmu() {
        KGLog.d("danmuaaaa", "pause");
        if (danmuLayout != null) {
            danmuLayout.pause();
        }
    }

    public void restartDanmu() {
        // Does nothing while the switch is off. With items it resumes in place; with none it falls
        // back to startDanmu, which may fetch.
        if (!AppPreference.getInstance().getBoolean("danmu_switch_string", false)) {
            KGLog.d("danmuaaaa", "restart  " + danmuVisible + ":" + PlayerController.isActive());
            if (danmuLayout != null) {
                if (danmuVisible && PlayerController.isActive()) {
                    if (!danmuLayout.isDanmuEmpty()) {
                        danmuLayout.resume();
                    } else {
                        startDanmu();
                    }
                }
            }
        }
    }

    public void startDanmu() {

        // 如果已经存在弹幕了就用这个弹幕列表，否则重新获取
        if (danmuList == null || danmuList.isEmpty()) {
            if (!isDramaSong()) {
                return;
            }
            if (danmuLayout != null) {
                danmuLayout.removeCallbacks(loadMoreRunnable);
            }
            // A fresh first page may have more pages until its response says otherwise.
            hasMore = true;
            if (songType != null && songId > 0) {
                // Skips the request when this song and type were already requested; for example,
                // two calls for song 5 before the response arrive send only one request.
                if (!String.valueOf(songId).equals(lastSongId) || !songType.equals(lastSongType)) {
                    KGLog.d("danmuaaaa", "获取第一页");
                    requestDanmu("0", pageSize, String.valueOf(songId), songType);
                }
            }
        } else {
            boolean lyricSwitch = AppPreference.getInstance().getBoolean("danmu_switch_string", false);
            KGLog.d("danmuaaaa", "start: " + danmuVisible + ":" + PlayerController.isActive());
            if (danmuLayout != null) {
                // Plays only when visible, the switch is off and the player is active.
                if (danmuVisible && !lyricSwitch && PlayerController.isActive()) {
                    danmuLayout.start();
                }
            }
        }
    }

    protected ShareRequest createRequest() {
        return new ShareRequest(tag, this);
    }

    @Override
    public void onLogicCallback(LogicResult result, int requestTag) {
        // Tag 2 is the comment-send result, 4 shows a server message, 20201 restores the typed
        // text.
        switch (requestTag) {
            case 2:
                if (result.isSuccess()) {
                    if (song == null) {
                        return;
                    }
                    showToast("评论成功");
                    // Builds the comment locally with the id returned by the server, so it shows
                    // at once without a refetch.
                    Comments mComments = new Comments();
                    if (song != null) {
                        mComments.setRootId(String.valueOf(song.getId()));
                        mComments.setRootKind(song.getType());
                    }
                    mComments.setId((String) result.getReturnObject());
                    mComments.setContent(inputText);
                    mComments.setUser(ToolUtils.loadObjectFromFile(activity, "").getUser());
                    DanmuSendable sendable = DanmuSendable.from(mComments, song);
                    EventBus.getDefault().post(sendable);
                    if (commentList != null) {
                        // Inserted at the head so the load-more cursor, the last element, stays
                        // the same.
                        commentList.add(0, mComments);
                    }
                    SongUmsReporter.reportComment20228(song, mComments.getId());
                    addDanmu(sendable);
                    // Hides the input panel 100 ms later.
                    handler.sendEmptyMessageDelayed(-2, 100);
                } else {
                    showToast(result.getMessage());
                }
                // Runs for success and failure alike.
                SongPurchaseChecker.handleResult(result);
                break;
            case 4:
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }
                break;
            case 20201:
                if (!TextUtils.isEmpty(inputText) && sendHelper != null) {
                    sendHelper.setinText(inputText);
                }
                break;
        }

    }

    public void addDanmu(DanmuSendable sendable) {
        // Needs initView to have run; resume is skipped while the switch is off.
        danmuLayout.addDanmu(sendable);
        if (!AppPreference.getInstance().getBoolean("danmu_switch_string", false)) {
            danmuLayout.resume();
        }
    }

    @Override
    protected void initView(View view) {
        danmuLayout = view.findViewById(R.id.rv_danmaku);
        // The overlay view is required; the input panel is looked up in the activity, not in this
        // view.
        if (danmuLayout == null) {
            throw new IllegalStateException("需要一个id为 rv_danmaku 的AutoPollRecyclerView");
        }
        switchIcon = view.findViewById(R.id.danmu_switch);
        switchLayout = view.findViewById(R.id.danmu_switch_layout);
        lyricCommentView = view.findViewById(R.id.play_lyric_comment);
        sendLayout = activity.findViewById(R.id.sendLayouts);
    }

    @Override
    protected void initData() {
        // Restores the saved switch state without animation: off means width 0, on means
        // danmuWidth.
        danmuLayout.setWhiteStyle(isWhiteStyle());

        // Kept hidden until showInputLayout opens it.
        sendLayout.setVisibility(View.GONE);

        layoutParams = lyricCommentView.getLayoutParams();
        danmuWidth = DisplayUtil.dip2px(activity, 170);
        boolean lyricSwitch = AppPreference.getInstance().getBoolean("danmu_switch_string", false);
        updateSwitchIcon(lyricSwitch);
        if (lyricSwitch) {
            layoutParams.width = 0;
        } else {
            layoutParams.width = danmuWidth;
        }
        lyricCommentView.setLayoutParams(layoutParams);
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseDanmu();
    }

    @Override
    public void onResume() {
        super.onResume();
        restartDanmu();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void initEvent() {
        danmuLayout.setCallback(new DanmuLinearlayout.OnSwipeUpListener() {
            @Override
            public void onSwipeUp() {
                KGLog.d("sbadb", "moveUp");
                // Swipe up is forwarded as result code 15.
                postResult(null, 15);
            }
        });
        danmuLayout.setUpdateListener(new DanmuLinearlayout.OnItemShownListener() {
            @Override
            public void onItemShown(int position) {
                // With pageSize 30, showing position 25 while the list holds more than 25 items
                // queues one next-page request if hasMore; removing first avoids duplicates.
                if (danmuList != null && danmuList.size() > pageSize - 5 && position == pageSize - 5) {
                    if (hasMore) {
                        danmuLayout.removeCallbacks(loadMoreRunnable);
                        danmuLayout.post(loadMoreRunnable);
                    }
                }
            }
        });
        sendLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int type, int distance) {
                // Type -3 cancels a pending hide, type -2 schedules one after 100 ms.
                if (type == -3) {
                    handler.removeMessages(-2);
                } else if (type == -2) {
                    handler.sendEmptyMessageDelayed(-2, 100);
                }
            }
        });
        lyricCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens input only while the overlay is visible, which onChangedAlpha controls.
                if (danmuLayout.getVisibility() == View.VISIBLE) {
                    showInputLayout();
                }
            }
        });

        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (song == null) {
                    return;
                }
                PlayPageStatistics.reportBulletScreenSwitch();
                // Flips the saved switch: true collapses the overlay, false expands it.
                boolean newValue = !AppPreference.getInstance().getBoolean("danmu_switch_string", false);
                AppPreference.getInstance().putBoolean("danmu_switch_string", newValue);
                if (newValue) {
                    SongUmsReporter.reportSongClick20236(song);
                    collapseDanmu(newValue);
                } else {
                    expandDanmu(newValue);
                }
            }
        });
    }

    @Override
    public void onViewMaximized() {

    }

    @Override
    public void onViewMinimized() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (danmuLayout != null) {
            danmuLayout.reset();
        }
    }


    /**
     * Returns silently while hidden. lastSongId/lastSongType are set before the response so the
     * startDanmu guard blocks duplicates.
     */
    private void requestDanmu(String pageTag, int size, final String songId, final String songType) {
        if (!danmuVisible) {
            return;
        }
        loading = true;
        lastSongId = songId;
        lastSongType = songType;
        ApmRecorder.getInstance().recordStart(ApmEvents.playerActivityGetDanmu, -2L);
        MusicPlayer.getInstance().loadComments(new JsonResponseListener2() {
            @Override
            public void onResponseJson(JSONObject json, int requestCode) {
                ApmRecorder.getInstance().recordEnd(ApmEvents.playerActivityGetDanmu, -2L);
                try {
                    LogicResult result = ResponseParser.getInstance().parseStandard(json);
                    if (!result.isSuccess()) {
                        // A failed first page clears the guard so it can be retried.
                        forgetFirstPage(pageTag, songId, songType);
                        return;
                    }
                    // Drops responses that belong to another song or type than the current one.
                    if (song == null || !String.valueOf(song.getId()).equals(songId) || !song.getType().equals(songType)) {
                        return;
                    }
                    String data = json.getString("data");
                    if (data.length() == 0) {   //没有数据
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(data);
                    // For example, 30 items give hasMore true and 12 give false; only top-level
                    // items count.
                    if (jsonArray.length() >= pageSize) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    final ArrayList<Comments> list = new ArrayList<Comments>();
                    final ArrayList<DanmuSendable> dataList = new ArrayList<>();
                    SongCommentRequest.parseCommentPage(list, data);
                    // Each comment is followed by its replies; a comment with 2 replies adds 3
                    // entries.
                    for (int i = 0; i < list.size(); i++) {
                        Comments comments = list.get(i);
                        dataList.add(DanmuSendable.from(comments, song));
                        ArrayList<Replys> replies = comments.getReplys();
                        if (replies != null && replies.size() > 0) {
                            for (int j = 0; j < replies.size(); j++) {
                                dataList.add(DanmuSendable.from(replies.get(j), song));
                            }
                        }
                    }
                    // Lists are changed and the layout is fed on the view's thread.
                    danmuLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (danmuList == null) {
                                danmuList = new ArrayList<>();
                            }
                            if (commentList == null) {
                                commentList = new ArrayList<>();
                            }
                            // The first page replaces the list; later pages append.
                            if ("0".equals(pageTag)) {
                                danmuList.clear();
                                commentList.clear();
                            }
                            commentList.addAll(list);
                            danmuList.addAll(dataList);
                            KGLog.d("danmuaaaa", "设置新数据");
                            danmuLayout.setDanmuList(danmuList);
                            if (!AppPreference.getInstance().getBoolean("danmu_switch_string", false)) {
                                startDanmu();
                            } else {
                                stopDanmu();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    forgetFirstPage(pageTag, songId, songType);
                } finally {
                    // Runs on every path, including the early returns.
                    loading = false;
                }
            }

            @Override
            public void onErrorResponse(VolleyError error, int requestCode) {
                // A network error is treated like a failed response.
                ApmErrorHelper.reportVolleyError(ApmEvents.playerActivityGetDanmu, error, "00");
                forgetFirstPage(pageTag, songId, songType);
                loading = false;
            }
        }, 1, pageTag, size, songId, songType, "", tag, "Danmu");
    }

    private String lastSongId, lastSongType;

    private void forgetFirstPage(String pageTag, String songId, String songType) {
        // Clears the guard only for the first page of the song last requested; a failure for song
        // 7 after song 8 was requested leaves song 8's guard intact.
        if ("0".equals(pageTag) && songId.equals(lastSongId) && songType.equals(lastSongType)) {
            lastSongId = null;
            lastSongType = null;
        }
    }

    public void onEventMainThread(ValueHolder holder) {
        // 0 pauses, 1 restarts, other values are ignored.
        switch (holder.getValue()) {
            case 0:
                pauseDanmu();
                break;
            case 1:
                restartDanmu();
                break;
        }
    }

    public void onEventMainThread(final DanmuSendableWrapper sendableWrapper) {
        // Opens the input after 300 ms, then sets the reply target and "@name" hint; this order
        // matters because showInputLayout clears the current sendable.
        lyricCommentView.postDelayed(new Runnable() {
            @Override
            public void run() {
                showInputLayout();
                if (sendHelper != null) {
                    sendHelper.setinHintText("@" + sendableWrapper.getSendable().getUser().getName());
                    sendHelper.setCurrentSendable(sendableWrapper.getSendable());
                }
            }
        }, 300);

    }

    public void onEventMainThread(RelationEvent event) {
        switch (event.type) {
            case 1:
                restartDanmu();
                break;
        }
    }

    public void onEventMainThread(ReplyEvent2 event) {
        // Ignores events for other songs or without replyInfo.
        if (song == null || event.replyInfo == null || !String.valueOf(song.getId()).equals(event.replyInfo.getRootId()) || !String.valueOf(song.getType()).equals(event.replyInfo.getRootKind())) {
            return;
        }
        switch (event.type) {
            case 1:
            case 2:
            // Removes the first comment whose id equals event.text from danmuList.
            case 6:
                //del
                String id = event.text;
                if (danmuList != null) {
                    for (int i = 0; i < danmuList.size(); i++) {
                        DanmuSendable sendable = danmuList.get(i);
                        if (sendable.getmSendable() instanceof Comments && ((Comments) sendable.getmSendable()).getId().equals(id)) {
                            danmuList.remove(sendable);
                            break;
                        }
                    }
                }
                break;

            case 3:
                //del
                String reply = event.key;
                if (danmuList != null) {
                    for (int i = 0; i < danmuList.size(); i++) {
                        DanmuSendable sendable = danmuList.get(i);
                        if (sendable.getmSendable() instanceof Replys && ((Replys) sendable.getmSendable()).getId().equals(reply)) {
                            danmuList.remove(sendable);
                            break;
                        }
                    }
                }
                break;

            case 4:
                //reply
                Replys mReply = event.reply;
                // Adds the new reply only if its root matches the current song.
                if (mReply.getRootId().equals(String.valueOf(song.getId())) && mReply.getRootKind().equals(song.getType())) {
                    addDanmu(DanmuSendable.from(mReply, song));
                }
                break;

            case 5:
                //comment
                Comments comments = event.comments;
                if (comments.getRootId().equals(String.valueOf(song.getId())) && comments.getRootKind().equals(song.getType())) {
                    addDanmu(DanmuSendable.from(comments, song));
                }
                break;
        }
    }


    protected boolean isWhiteStyle() {
        return false;
    }

    /**
     * Always reports the message as handled.
     */
    public boolean handleDanmuMessage(Message msg) {
        switch (msg.what) {
            case -2:
                // Hides the panel and resets the helper: keyboard hidden, reply target cleared,
                // default hint restored.
                sendLayout.setVisibility(View.GONE);
                sendLayout.setHasKeybord(false);
                if (sendHelper != null) {
                    sendHelper.hide();
                    sendHelper.setCurrentSendable(null);
                    sendHelper.setinHintText("说点什么吧");
                }
                break;
            case -3:
                if (sendHelper != null) {
                    sendHelper.showSoftInput();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateSwitchIcon(boolean lyricSwitch) {
        // True means the overlay is switched off and picks the first icon.
        if (lyricSwitch) {
            switchIcon.setImageResource(R.drawable.ic_bchat_n_61030);
        } else {
            switchIcon.setImageResource(R.drawable.ic_bchat_s_61030);
        }
    }

    public void showInputLayout() {
        if (song == null) {
            return;
        }
        // Order of checks: the click is reported, then purchase, interception and song status are
        // checked. Only status 1 goes on; known statuses show a toast, unknown ones return
        // silently.
        SongUmsReporter.reportSongClick20237(song);
        if (!SongPurchaseChecker.checkPurchase(this.song, 1)) return;
        if (song.intercept()) {
            return;
        }
        switch (song.getStatus()) {
            case -4:
                showToast("该歌曲未通过审核");
                return;
            case -3:
                showToast("该歌曲已被运营隐藏");
                return;
            case -2:
                showToast("该歌曲已隐藏");
                return;
            case -1:
                showToast("该歌曲已被删除");
                return;
            case 0:
                showToast("该歌曲还在审核中");
                return;
            case 1:
                break;
            default:
                return;
        }
        ensureSendHelper();
        // The helper is created first so its login check can run.
        if (!sendHelper.isLogin()) return;
        PlayPageStatistics.reportBulletScreenClick();

        // Cleared so the panel opens as a new comment, not a reply.
        sendHelper.setCurrentSendable(null);
        if (sendLayout.getVisibility() == View.GONE) {
            sendLayout.setVisibility(View.VISIBLE);
            sendHelper.show();
        }
    }

    private void ensureSendHelper() {
        if (song == null) return;
        // Created once and reused. Its listener sends a reply through sendShare when a target is
        // set, otherwise a new comment on the song PlayerController is playing.
        if (sendHelper == null) {
            sendHelper = new CommomSendHelper(sendLayout, getActivity());
            sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
                @Override
                public void sendMessage(String content, Sendable sendable) {
                    if (!SongPurchaseChecker.checkPurchase(song, 1)) return;
                    if (TextUtils.isEmpty(content)) {
                        showToast("回复不能为空哦");
                        return;
                    }
                    dismissInput();
                    inputText = content;
                    pendingSendable = sendable;
                    Song song = PlayerController.fetchCurrentSong();
                    // model is cast to ShareRequest, the type createModel returns.
                    if (null != sendable) {
                        ((ShareRequest) model).sendShare(sendable, inputText);
                        ActivityStatistics.reportCommentClick("播放页","回复");
                    } else {
                        ActivityStatistics.reportCommentClick("播放页","评论");
                        if (song == null) {
                            //if it fails because of a missing playing song, just ignore it
                            return;
                        }
                        ((ShareRequest) model).requestPlayInfo(String.valueOf(song.getId()), song.getType(), song.getUserId(), inputText, UserApi.getLoginSign(getActivity()));
                    }
                }

            });
        }
    }

    public boolean dismissInput() {
        // If the panel is visible, replaces any pending hide with one 100 ms later; returns
        // whether it was visible.
        boolean ret = isInputVisible();
        if (ret) {
            handler.removeMessages(-2);
            handler.sendEmptyMessageDelayed(-2, 100);
        }
        return ret;
    }

    @Override
    public void onResult(LogicResult result, int requestTag) {
        super.onResult(result, requestTag);
        // Tags 12 and 13 reapply the saved switch to the icon, alpha and width without animation;
        // tag 10 clears the list.
        switch (requestTag) {
            case 12:
            case 13:
                boolean lyricSwitch = AppPreference.getInstance().getBoolean("danmu_switch_string", false);
                updateSwitchIcon(lyricSwitch);
                if (!lyricSwitch) {
                    danmuLayout.setAlpha(1f);
                }
                if (layoutParams != null) {
                    if (lyricSwitch) {
                        layoutParams.width = 0;
                        lyricCommentView.setLayoutParams(layoutParams);
                    } else {
                        layoutParams.width = danmuWidth;
                        lyricCommentView.setLayoutParams(layoutParams);
                    }
                }
                break;
            case 10:
                resetDanmu();
                break;
        }
    }

    public boolean isInputVisible() {
        return sendLayout != null && sendLayout.getVisibility() == View.VISIBLE;
    }

    public int getInputTop() {
        // Screen y of the input panel's top edge.
        int[] coordinate = new int[2];
        sendLayout.getLocationOnScreen(coordinate);
        return coordinate[1];
    }

    @Override
    public void onChangedAlpha(float alpha) {
        // A fully opaque value, exactly 1.0, hides the overlay; any other alpha shows it.
        if (alpha == 1.0f) {
            danmuLayout.setVisibility(View.GONE);
        } else {
            danmuLayout.setVisibility(View.VISIBLE);
        }
    }
}
