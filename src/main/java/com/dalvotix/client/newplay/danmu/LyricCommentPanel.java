/*
 * Drives the play page's comment input bar and its bullet-screen toggle button. The comment button
 * opens the input bar. Its send callback then posts either a new comment on the current song
 * (request code 1) or a reply to a chosen sendable (request code 3), and responses return through
 * onResponseJson or onErrorResponse into onLogicCallback. Hiding the bar goes through handler2
 * messages delayed by 100 ms, which the keyboard resize listener can also schedule or cancel.
 * Purchase checks on the song and on a stored pendingResult gate both opening the input and
 * sending. ViewPager callbacks fade the two buttons and set lyricPageHidden, which blocks the
 * input while the lyric page is not settled.
 */
package com.dalvotix.client.newplay.danmu;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.jalratia.wsing.base.SingBaseCompatActivityWithLogicView;
import com.jalratia.wsing.json.JsonResponseListener2;
import com.jalratia.wsing.json.ResponseParser;
import com.nineoldandroids.view.ViewHelper;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.CircleEventReporter;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.activity.ActivityStatistics;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.live_audio.widget.ResizeLayout;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.message.api.NoticeApi;
import com.dalvotix.client.myhome.message.entity.Sendable;
import com.dalvotix.client.newplay.util.SongPurchaseChecker;
import com.dalvotix.client.newplay.widget.InputRelativeLayout;
import com.dalvotix.client.play.api.MusicPlayer;
import com.dalvotix.client.play.model.SendUserSendable;
import com.dalvotix.client.play.statistics.PlayPageStatistics;
import com.dalvotix.client.play.ui.controls.PlayBaseLogic;
import com.dalvotix.client.util.CommomSendHelper;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import org.json.JSONObject;

/**
 * 歌词/弹幕模块
 */
public class LyricCommentPanel extends PlayBaseLogic implements ViewPager.OnPageChangeListener,
        JsonResponseListener2, BaseLogic.LogicCallback {
    private ImageView danmuSwitch,lyricCommentButton;
    private InputRelativeLayout inputLayout;
    private CommomSendHelper sendHelper;
    /**
     * Last submitted text. It is restored into the input when a request fails and forwarded to the
     * page handler after a successful one.
     */
    private String pendingText;
    private Song song;
    /**
     * Result stored from logic callback flag 5 and checked with SongPurchaseChecker before the
     * input opens or a message is sent. It is cleared when a non-null song is set.
     */
    private LogicResult pendingResult;
    /**
     * True while the pager is mid-scroll or on any page other than 1; toggleInput ignores clicks
     * while it is set.
     */
    private boolean lyricPageHidden;
    private InputMethodManager inputMethodManager = (InputMethodManager) MyApplication
            .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

    public LyricCommentPanel(String tag, SingBaseCompatActivityWithLogicView activity, View contentView) {
        super(tag, activity, contentView);
        // Registers this panel as its own logic callback, so results passed to logicCallback are
        // handled in onLogicCallback.
        setLogicCallback(this);
        // Registration lets onEventMainThread receive reply requests; onDestroy unregisters to
        // pair with it.
        EventBus.getDefault().register(this);
    }

    public void setSong(Song song) {
        this.song = song;
        // A non-null song clears the stored result so the new song is checked afresh; setting null
        // keeps the old result.
        if (song != null) {
            pendingResult = null;
        }
    }

    @Override
    protected void initView(View boxView) {
        danmuSwitch = boxView.findViewById(R.id.danmu_switch);
        lyricCommentButton = boxView.findViewById(R.id.play_lyric_comment);
        inputLayout = boxView.findViewById(R.id.sendLayouts);
    }

    @Override
    protected void setupLogic() {
        // The input bar starts hidden; toggleInput is what makes it visible.
        inputLayout.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        inputLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
            @Override
            public void onResize(int stat, int oldHeight) {
                // Resize state -3 cancels a pending hide. State -2 schedules one 100 ms later
                // through handler2, whose -2 message hides and resets the input bar.
                switch (stat) {
                    case -3:
                        handler2.removeMessages(-2);
                        break;
                    case -2:
                        handler2.sendEmptyMessageDelayed(-2, 100);
                        break;
                }
            }
        });
    }

    /**
     * Rebinds both buttons from the given view, replacing those found in initView, and attaches
     * their click handlers. It then sets the icon from the stored danmu preference, which defaults
     * to false.
     */
    public void bindControls(View view) {
        danmuSwitch = view.findViewById(R.id.danmu_switch);
        lyricCommentButton = view.findViewById(R.id.play_lyric_comment);
        lyricCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleInput();
            }
        });
        danmuSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayPageStatistics.reportBulletScreenSwitch();
                // Flips the stored preference and sends the new value as obj of a what-10 message;
                // case 10 in handleMessage updates the icon from that Boolean.
                boolean flag = !AppPreference.getInstance().getBoolean("danmu_switch_string", false);
                AppPreference.getInstance().putBoolean("danmu_switch_string", flag);
                if (getHandler() != null) {
                    Message message = getHandler().obtainMessage();
                    message.what = 10;
                    message.obj = flag;
                    getHandler().sendMessage(message);
                }
            }
        });
        updateDanmuIcon(AppPreference.getInstance().getBoolean("danmu_switch_string", false));
    }

    private void initSendHelper() {
        // Created lazily on the first toggleInput that passes its gates, bound to inputLayout from
        // initView, and reused afterwards.
        if (sendHelper == null) {
            sendHelper = new CommomSendHelper(inputLayout, getActivity());
            sendHelper.setOnSendListener(new CommomSendHelper.OnSendListener() {
                @Override
                public void sendMessage(String text, Sendable sendable) {
                    // The purchase gates from toggleInput run again at send time, since the song
                    // or the stored result may have changed after the input opened.
                    if (!SongPurchaseChecker.handleResult(pendingResult)) {
                        return;
                    }
                    if (!SongPurchaseChecker.checkPurchase(song, 1)) {
                        return;
                    }
                    // Empty text only shows a toast and leaves the input open; otherwise a delayed
                    // hide is scheduled before the request goes out.
                    if (TextUtils.isEmpty(text)) {
                        showToast("回复不能为空哦");
                        return;
                    } else {
                        hideInput();
                    }
                    // Kept so onErrorResponse can put the text back into the input and
                    // onLogicCallback can forward it after success.
                    pendingText = text;
                    Song curSong = PlayerController.fetchCurrentSong();
                    // A sendable set by onEventMainThread means a reply (code 3). Without one, a
                    // new comment (code 1) is posted on the player's current song, and nothing is
                    // posted if no song is current.
                    if (sendable != null) {
                        sendReply(sendable, pendingText);
                        ActivityStatistics.reportCommentClick("播放页","回复");
                    } else {
                        ActivityStatistics.reportCommentClick("播放页","评论");
                        if (curSong == null) return;
                        requestComment(String.valueOf(curSong.getId()), curSong.getType(), curSong.getUserId(),
                                pendingText, UserApi.getLoginSign(getActivity()));
                    }
                }
            });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case -3: {
                if (sendHelper != null) {
                    sendHelper.showSoftInput();
                }
                break;
            }
            case -2: {
                inputLayout.setVisibility(View.GONE);
                inputLayout.setHasKeybord(false);
                if (sendHelper != null) {
                    sendHelper.hide();
                    sendHelper.setCurrentSendable(null);
                    sendHelper.setinHintText("说点什么吧");
                }
                break;
            }
            case 10:{
                updateDanmuIcon((Boolean)msg.obj);
                break;
            }
        }
        return true;
    }

    /**
     * The argument is the stored preference value: true selects the off drawable and false the on
     * drawable.
     */
    private void updateDanmuIcon(boolean danmuHide) {
        if(danmuHide){
            danmuSwitch.setImageResource(R.drawable.play_lyric_danmu_off);
        }else{
            danmuSwitch.setImageResource(R.drawable.play_lyric_danmu_on);
        }
    }

    private void requestComment(String songId, String songType, int userId, String content, String loginSign) {
        // Request code 1 is matched in onResponseJson and onErrorResponse to identify a new
        // comment.
        MusicPlayer.getInstance().createComment(this, 1, songId, songType, userId, content, loginSign, tag);
    }

    private void sendReply(Sendable sendable, String text) {
        // Request code 3 marks a reply for the same response handlers.
        NoticeApi.getInstance().createComment(this, 3, sendable, text, tag);
    }

    @Override
    public void onResponseJson(JSONObject jObj, int flag) {
        // Case 3 falls through into case 1 so both codes share the parsing, and the flag == 1 test
        // reports the circle comment event once for either code. The parsed result carries the
        // response's id string and goes to onLogicCallback with flag 2.
        switch (flag) {
            case 3:
                CircleEventReporter.reportCircleComment();
                PlayPageStatistics.reportBulletScreenSend();
            case 1:
                if (flag == 1) {
                    CircleEventReporter.reportCircleComment();
                }
                LogicResult r = ResponseParser.getInstance().parseStandard(jObj);
                r.setReturnObject(jObj.optString("id"));
                logicCallback(r, 2);
                break;
        }
    }

    @Override
    public void onErrorResponse(VolleyError error, int flag) {
        switch (flag) {
            case 3:
            case 1:
                // Puts the sent text back into the input so it isn't lost, then picks a message by
                // error type. Only NETWORK gets the network string; every other type gets the
                // server string, and each is passed on with flag 4.
                if (!TextUtils.isEmpty(pendingText) && sendHelper != null) {
                    sendHelper.setinText(pendingText);
                }
                switch (error.getType()) {
                    case UNKNOW:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err) + "", 4);
                        break;
                    case LOCAL:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err) + "", 4);
                        break;
                    case NETWORK:
                        logicCallback(MyApplication.getContext().getString(R.string.other_net_err), 4);
                        break;
                    case SERVER:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err), 4);
                        break;
                    default:
                        logicCallback(MyApplication.getContext().getString(R.string.server_err), 4);
                        break;
                }
                break;
        }
    }

    @Override
    public void onLogicCallback(final LogicResult result, int flag) {
        switch (flag) {
            // On success, the text is sent as a what-9 message on the page handler and the input
            // hide is scheduled, both 100 ms later. On failure, the message is toasted on the
            // handler's thread. Either way, the result is then passed to SongPurchaseChecker.
            case 2:
                if (result.isSuccess()) {
                    Message m = getHandler().obtainMessage();
                    m.obj = pendingText;
                    m.what = 9;
                    getHandler().sendMessageDelayed(m, 100);
                    handler2.sendEmptyMessageDelayed(-2, 100);
                } else {
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(result.getMessage());
                        }
                    });
                }
                SongPurchaseChecker.handleResult(result);
                break;
            case 4:
                // Flag 4 carries the error text built in onErrorResponse; an empty message shows
                // no toast.
                if (!TextUtils.isEmpty(result.getMessage())) {
                    ToolUtils.showToast(MyApplication.getContext(), result.getMessage());
                }
                break;
            case 5:
                // Flag 5 stores the result for the purchase gate in toggleInput and the send
                // callback.
                pendingResult = result;
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // i1 is the pixel offset. Any positive offset marks the lyric page hidden, and a settled
        // pager clears the mark only on page 1.
        if (i1 > 0) {
            lyricPageHidden = true;
        } else if (i1 == 0) {
            if (i == 1) {
                lyricPageHidden = false;
            }
        }

        // The ceiling is 0.3 when updateForSong disabled the switch, else 1. Below i + v = 1,
        // alpha grows with the offset (i=0, v=0.5 gives half the ceiling). Between 1 and 2 it
        // shrinks as 1 - v (i=1, v=0.25 gives 0.75 of the ceiling). Settled on page 1 it is the
        // full ceiling; otherwise, as on page 2, the buttons are fully transparent.
        float targetAlpha = danmuSwitch.isEnabled() ? 1f : 0.3f;
        if (i + v < 1) {
            ViewHelper.setAlpha(danmuSwitch, (i + v) * targetAlpha);
            ViewHelper.setAlpha(lyricCommentButton,(i + v) * targetAlpha);
        } else if (i + v > 1 && i + v < 2) {
            ViewHelper.setAlpha(danmuSwitch, (1 - v) * targetAlpha);
            ViewHelper.setAlpha(lyricCommentButton,(1 - v) * targetAlpha);
        } else if (i == 1) {
            ViewHelper.setAlpha(danmuSwitch, 1f * targetAlpha);
            ViewHelper.setAlpha(lyricCommentButton,(1f * targetAlpha));
        } else {
            ViewHelper.setAlpha(danmuSwitch, 0);
            ViewHelper.setAlpha(lyricCommentButton, 0);
        }
    }

    @Override
    public void onPageSelected(int i) {
        // Only page 1 counts as the lyric page.
        if (i == 1) {
            lyricPageHidden = false;
        } else {
            lyricPageHidden = true;
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * Returns whether the bar was visible. Removing any pending -2 first keeps at most one delayed
     * hide queued.
     */
    public boolean hideInput() {
        boolean inputVisible = isInputVisible();
        if (inputVisible) {
            handler2.removeMessages(-2);
            handler2.sendEmptyMessageDelayed(-2, 100);
        }
        return inputVisible;
    }

    public int getInputLocationY() {
        int[] location = new int[2];
        inputLayout.getLocationOnScreen(location);
        // Index 1 of the screen location is the y coordinate.
        return location[1];
    }

    public boolean isInputVisible() {
        // Null-checked so it can be called before initView has bound the layout.
        return inputLayout != null && inputLayout.getVisibility() == View.VISIBLE;
    }

    public void updateForSong(Song song) {
        // Songs matching any of these four checks get both buttons disabled and dimmed to 0.3.
        // onPageScrolled reads the switch's enabled state to keep that dimming during swipes.
        if (song.isLocal() || song.isUGC() || song.isPostUGC() || song.isKugou()) {
            ViewHelper.setAlpha(danmuSwitch, 0.3f);
            ViewHelper.setAlpha(lyricCommentButton,0.3f);
            danmuSwitch.setEnabled(false);
            lyricCommentButton.setEnabled(false);
        } else {
            ViewHelper.setAlpha(danmuSwitch, 1.0f);
            ViewHelper.setAlpha(lyricCommentButton,1.0f);
            danmuSwitch.setEnabled(true);
            lyricCommentButton.setEnabled(true);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * performClick runs toggleInput, which clears the sendable, so the reply target is set only
     * after it. The sendUser is cloned before being stored, and the keyboard is requested 100 ms
     * later with message -3. If a gate in toggleInput stopped before the helper was created,
     * sendHelper is still null and nothing further happens.
     */
    public void onEventMainThread(SendUserSendable obj) {
        // 回复评论
        lyricCommentButton.performClick();
        if (sendHelper != null) {
            sendHelper.setinHintText("@" + obj.sendUser.name);
            obj.sendUser = obj.sendUser.clone();
            sendHelper.setCurrentSendable(obj);
            handler2.sendEmptyMessageDelayed(-3, 100);
        }
    }

    public void toggleInput() {
        // Ignored unless the pager is settled on the lyric page; the purchase and login checks
        // follow in that order.
        if (lyricPageHidden) {
            KGLog.d("不响应");
            return;
        }
        if (!SongPurchaseChecker.handleResult(pendingResult)) {
            return;
        }
        if (!SongPurchaseChecker.checkPurchase(song, 1)) {
            return;
        }
        initSendHelper();
        if (!sendHelper.isLogin()) {
            return;
        }
        PlayPageStatistics.reportBulletScreenClick();
        // Opening from the button always starts a new comment rather than a reply.
        sendHelper.setCurrentSendable(null);
        if (inputLayout.getVisibility() == View.GONE) {
            inputLayout.setVisibility(View.VISIBLE);
            sendHelper.show();
        } else if (inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
            sendHelper.hide();
        }
    }

    /**
     * The no-arg constructor binds the handler to the looper of the thread that constructs the
     * panel. It forwards every message to the outer handleMessage.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LyricCommentPanel.this.handleMessage(msg);
        }
    };
}
