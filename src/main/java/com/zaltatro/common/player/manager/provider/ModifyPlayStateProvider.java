/*
 * Works as a message channel rather than a data store. Callers post a request by inserting
 * ContentValues at one of three registered paths, and insert turns each request into a Handler
 * message that runs on the main thread. handleMessage then dispatches on the action string: to
 * dialogs through PlayStateNotifier, app exit, lyric and activity lifecycle handling, events on
 * the default EventBus, or, for remaining plain actions, a forward to PlaybackNotifier. query,
 * update, delete and getType do nothing, and insert always returns null.
 */
package com.zaltatro.common.player.manager.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zaltatro.android.player.PlaybackNotifier;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.entity.SongToggle;
import com.zaltatro.common.player.minidesk.ActivityLifecycleMonitor;
import com.zaltatro.common.player.minidesk.KeyValuePair;
import com.zaltatro.common.player.minidesk.MiniDeskBase;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.community.player.RecordPlayManager;
import com.dalvotix.client.community.widget.PlayStateStore;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.entity.RecommendSongCollectEvent;
import com.dalvotix.client.push.PushRegistrar;
import com.ypy.eventbus.EventBus;

/**
 * 修改ContentProvider状态
 */
public class ModifyPlayStateProvider extends ContentProvider implements
        Handler.Callback {

    /**
     * Built in registerUris from onCreate; it maps the three paths to codes 1, 2 and 3.
     */
    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri arg0, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri arg0) {
        return null;
    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        // An unmatched URI gives UriMatcher.NO_MATCH, which falls through the switch and posts
        // nothing.
        int matchCode = uriMatcher.match(arg0);
        // Requests are dropped when there is no application instance or the application's isEixt
        // flag is set.
        if (null == MyApplication.getInstance()) {
            return null;
        }
        if (MyApplication.getMyApplication().isEixt) {
            return null;
        }
        switch (matchCode) {
            case 1:
                // showNetworkWarnDialog
                handler.removeMessages(1);
                // Removing pending messages first makes rapid requests collapse into one. Three
                // inserts within 500 ms show the network dialog once, 500 ms after the last
                // insert.
                handler.sendEmptyMessageDelayed(1, 500);
                break;
            case 2: {
                // notifyChange
                Message msg = handler.obtainMessage(2);
                // Only the action string travels on; a missing key yields a null obj, which
                // handleMessage skips.
                msg.obj = arg1.getAsString("action_play");
                handler.sendMessage(msg);
            }
            break;
            case 3:
                Message msg = handler.obtainMessage(3);
                // Always a four-element array. notifyActionChanged sends only the first two keys,
                // so song_id and collect_type arrive as null then.
                msg.obj = new String[]{arg1.getAsString("action_play"), arg1.getAsString("action_vlaue"), arg1.getAsString("song_id"), arg1.getAsString("collect_type")};
                handler.sendMessage(msg);
                break;
        }
        return null;
    }

    /**
     * Main-looper handler created in onCreate, so every request is handled on the UI thread
     * whatever thread called insert.
     */
    private Handler handler;

    @Override
    public boolean onCreate() {
        // The anonymous subclass routes each message to this class's handleMessage implementation.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                ModifyPlayStateProvider.this.handleMessage(msg);
            }
        };

        registerUris();

        return false;
    }

    private void registerUris() {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(
                "com.dalvotix.client.player.ModifyPlayStateProvider", "showNetworkWarnDialogPlay", 1);
        uriMatcher.addURI(
                "com.dalvotix.client.player.ModifyPlayStateProvider", "notifyChangedPlay", 2);
        uriMatcher.addURI(
                "com.dalvotix.client.player.ModifyPlayStateProvider", "notifyChangedParameter", 3);
    }

    @Override
    public Cursor query(Uri arg0, String[] arg1, String arg2, String[] arg3,
                        String arg4) {
        return null;
    }

    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Codes match the URI codes registered in registerUris and set in insert.
        switch (msg.what) {
            case 1:
                // Shows the dialog on the activity the application reports as current; a null or
                // finishing activity makes it a no-op.
                PlayStateNotifier.getInstance().showNetworkDialog(MyApplication.getInstance().getCurrentActivity());
                break;
            case 2:
                if (null != msg.obj && msg.obj instanceof String) {
                    String action = (String) msg.obj;
                    // The end and prepared actions do not return, so after their extra work they
                    // are still forwarded to PlaybackNotifier at the bottom.
                    if (action.equals("com.dalvotix.android.music.playback.end")) {
                        Context appContext = MyApplication.getContext();
                        PushRegistrar.restartPush(appContext);
                    }
                    if (action.equals("com.dalvotix.android.music.playback.prepared")) {
                        RecordPlayManager.getInstance().pause();
                        Song song = PlayerController.fetchCurrentSong();
                        // A prepared song that is not FM clears the application's current FM; a
                        // null song leaves it alone.
                        if (song != null && !song.isFM()) {
                            MyApplication application = MyApplication.getMyApplication();
                            application.setCurrentPlayFM(null);
                        }
                    }
                    if (action.equals("com.dalvotix.android.music.playback.prepared")) {
                        RecordPlayManager.getInstance().pause();
                    }
                    // Branches that return true here consume the action, and it is not forwarded
                    // to PlaybackNotifier.
                    if (action.equals("com.dalvotix.client.click_action_close")) {
                        MyApplication.getMyApplication().AppExit(true);
                        return true;
                    }
                    if (action.equals("com.dalvotix.client.click_action_lyric.lock")) {
                        // Posts an empty MiniDeskBase event, then hands the current activity to
                        // the lifecycle monitor for recovery.
                        EventBus.getDefault().post(new MiniDeskBase());
                        ActivityLifecycleMonitor.getInstance().handleRecovery(MyApplication.getMyApplication().getCurrentActivity());
                        return true;
                    }
                    if (action.equals("com.dalvotix.android.music.player.delayed.state.error")) {
                        //当前歌曲刑无法播放
                        PlayStateNotifier.getInstance().showGuessDialog(MyApplication.getMyApplication().getCurrentActivity());
                        return true;
                    }
                    // The paused and resumed actions pass a null activity to the monitor.
                    if(action.equals("com.dalvotix.android.activity.paused")) {
                        ActivityLifecycleMonitor.getInstance().handlePaused(null);
                        return true;
                    }
                    if(action.equals("com.dalvotix.android.activity.resemed")) {
                        ActivityLifecycleMonitor.getInstance().handleResumed(null);
                        return true;
                    }

                    // Any action not consumed above reaches PlaybackNotifier.
                    KGLog.d("cp", "Provider回调：" + action);
                    PlaybackNotifier.getInstance().notifyChanged(action);
                }
                break;
            case 3:
                // The obj is always the four-element array built in insert for code 3.
                String[] array = (String[]) msg.obj;
                String action = (String) array[0];
                if (null != array && array.length > 0) {
                    // Collection posts two events: the value string wrapped in a KeyValuePair, and
                    // the song id with the collect type.
                    if (action.equals("com.dalvotix.client.click_action_collection")) {
                        String dataJson = (String) array[1];
                        EventBus.getDefault().post(new KeyValuePair(dataJson, null));
                        EventBus.getDefault().post(new RecommendSongCollectEvent(array[2], array[3]));
                    } else if (action.equals("com.dalvotix.android.music.player.delayed.state.notify.foreground")) {
                        try {
                            String extra = (String) array[1];
                            if (!TextUtils.isEmpty(extra)) {
                                String[] params = extra.split("\\|");
                                if (params != null && params.length == 4) {
                                    String title = params[0];
                                    String message = params[1];
                                    // A non-numeric code throws here and is caught by the outer
                                    // handler, so no dialog is shown.
                                    int code = Integer.parseInt(params[2]);
                                    int key = 0;
                                    try {
                                        // A non-numeric key is caught just below and also skips
                                        // the dialog.
                                        key = Integer.parseInt(params[3]);
                                        PlayStateNotifier.getInstance().showResultDialog(MyApplication.getInstance().getCurrentActivity(), title, message, code, key);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("com.dalvotix.android.music.playback.unlock")) {
                        try {
                            String extra = (String) array[1];
                            if (!TextUtils.isEmpty(extra)) {
                                // Value format is id|flag with exactly two parts. For example,
                                // "42|true" marks id 42 as played and sends SongToggle("42",
                                // true).
                                String[] params = extra.split("\\|");
                                if (params != null && params.length == 2) {
                                    String id = params[0];
                                    // Boolean.parseBoolean gives true only for "true" in any
                                    // letter case; every other text gives false.
                                    boolean cdnQueue = Boolean.parseBoolean(params[1]);
                                    PlayStateStore.getInstance().markPlayed(id);
                                    KGLog.d("dfdfsfe", "ModifyPlayStateProvider:" + id);
                                    PlaybackNotifier.getInstance().notifySongToggle(new SongToggle(id, cdnQueue));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;
        }

        // Every message is reported as handled, including unknown codes.
        return true;
    }
}
