/*
 * Covers both ends of the provider channel. Static helpers send requests by inserting
 * ContentValues at ModifyPlayStateProvider's paths. A lazily created singleton shows the dialogs
 * that the provider asks for from its main-thread handler. Each kind of dialog has one public
 * field holding its current instance; dismiss listeners and any exception while showing set it
 * back to null, so the next call builds a fresh dialog. The guess, result and loading dialogs stay
 * put when already showing on the same activity and are rebuilt for a different one.
 */
package com.zaltatro.common.player.manager.provider;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.zaltatro.android.player.PlayerFacade;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.BuyAlbumDialog;
import com.dalvotix.client.dialog.ContextDialog;
import com.dalvotix.client.util.ActivityUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.widget.LogoutDialog;

public class PlayStateNotifier {

    /**
     * Created on the first getInstance call and never replaced.
     */
    private static PlayStateNotifier instance;

    /**
     * 通知播放模块改变音频状态
     */
    public static void notifyPlayChanged(final Context context, String action) {
        // The path maps to code 2 in ModifyPlayStateProvider, which forwards the action to its
        // handler.
        Uri uri = Uri
                .parse("content://com.dalvotix.client.player.ModifyPlayStateProvider//notifyChangedPlay");
        ContentValues cv = new ContentValues();
        cv.put("action_play", action);
        // The reachability check runs only in debug builds; release builds insert directly.
        if (KGLog.isDebug()) {
            ContentProviderClient providerClient = context.getContentResolver().acquireContentProviderClient(uri);
            // True when the resolver finds no provider for the URI. A client that was found is
            // released at once, because it served only as this probe.
            boolean acquireContentProviderClient = providerClient == null;
            if (providerClient != null) {
                providerClient.release();
            }
            if (acquireContentProviderClient) {
                // The toast must run on the main looper, so calls from other threads post it
                // there.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ToolUtils.showToast(context, "Provider 为空");
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ToolUtils.showToast(context, "Provider 为空");
                        }
                    });
                }
                KGLog.d("ModifyPlayStateProviderUtil", "Provider  " + acquireContentProviderClient);
                // With no provider, the insert is skipped.
                return;
            }
        }
        context.getContentResolver().insert(uri, cv);
    }

    /**
     * 播放器弹出网络提示
     */
    public static void showNetworkWarnPlay(Context context) {
        // Maps to code 1. The values are empty because only the path matters, and the provider
        // delays this request by 500 ms.
        Uri uri = Uri
                .parse("content://com.dalvotix.client.player.ModifyPlayStateProvider//showNetworkWarnDialogPlay");
        ContentValues cv = new ContentValues();
        context.getContentResolver().insert(uri, cv);
    }


    /**
     * Maps to code 3 with all four keys, which the provider reads in the order action, value, song
     * id, collect type.
     */
    public static void notifyParameterChanged(Context context, String action, String key, String song_id, String collect_type) {
        Uri uri = Uri
                .parse("content://com.dalvotix.client.player.ModifyPlayStateProvider//notifyChangedParameter");
        ContentValues cv = new ContentValues();
        cv.put("action_play", action);
        cv.put("action_vlaue", key);
        cv.put("song_id", song_id);
        cv.put("collect_type", collect_type);
        context.getContentResolver().insert(uri, cv);
    }

    /**
     * Uses the same code 3 path but sets only action and value; the provider then sees null song
     * id and collect type.
     */
    public static void notifyActionChanged(Context context, String action, String data) {
        Uri uri = Uri
                .parse("content://com.dalvotix.client.player.ModifyPlayStateProvider//notifyChangedParameter");
        ContentValues cv = new ContentValues();
        cv.put("action_play", action);
        cv.put("action_vlaue", data);
        context.getContentResolver().insert(uri, cv);
    }


    private PlayStateNotifier() {

    }

    /**
     * No synchronization; the shown callers reach it from the provider's main-thread handler.
     */
    public static PlayStateNotifier getInstance() {
        if (instance == null) {
            instance = new PlayStateNotifier();
        }
        return instance;
    }


    public LogoutDialog networkDialog;

    public void showNetworkDialog(final Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // When the dialog is already showing, this call cancels it and returns without
            // showing, so a second request hides it.
            if (networkDialog != null && networkDialog.isShowing()) {
                networkDialog.cancel();
                networkDialog = null;
                return;
            }
            // Listeners are attached only when a new dialog is built; a kept instance gets a new
            // message and is shown again.
            if (networkDialog == null) {
                networkDialog = new LogoutDialog(activity);
                networkDialog.setExitText("继续");
                networkDialog.setCancelText("取消");
                networkDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                networkDialog = null;
                            }
                        });
                networkDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        networkDialog = null;
                        AppPreference.getInstance()
                                .setNetworkAlert(true);
                        // Continue: sets the network alert preference and resyncs the current item
                        // with true.
                        PlayerController.syncCurrentItem(true);
                    }
                });
                networkDialog.setCancelListener(new LogoutDialog.CancelListener() {

                    @Override
                    public void leftClick() {
                        networkDialog = null;
                        // Cancel: sets the player source to the playback init action instead.
                        PlayerFacade.setSource("com.dalvotix.android.music.playback.init");
                    }
                });
            }
            networkDialog.setMessage("您正在2G/3G/4G网络下，请注意流量哦");
            networkDialog.show();
        } catch (Exception e) {
            networkDialog = null;
        }
    }

    public LogoutDialog guessDialog;

    public void showGuessDialog(final Activity activity) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The same host activity means the visible dialog already serves this request. Another
            // activity gets its own dialog, because the old one is cancelled.
            if (guessDialog != null && guessDialog.isShowing()) {
                if (isSameContext(guessDialog, activity)) {
                    return;
                } else {
                    guessDialog.cancel();
                    guessDialog = null;
                }
            }
            if (guessDialog == null) {
                guessDialog = new LogoutDialog(activity);
                guessDialog.setMessage("哎哟，歌曲去外太空了");
                guessDialog.setCancelText("我考虑下");
                guessDialog.setExitText("去听推荐歌曲");
                guessDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                guessDialog = null;
                            }
                        });
                guessDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        guessDialog = null;
                        // The confirm button opens the recommendation screen from the activity
                        // that built this dialog, with the source "player".
                        ActivityUtils.toGuessULikeActivity(activity, "player");
                    }
                });
                guessDialog.setCancelListener(new LogoutDialog.CancelListener() {

                    @Override
                    public void leftClick() {
                        guessDialog = null;
                    }
                });
            }
            // This check repeats the entry check just before show.
            if (!activity.isFinishing())
                guessDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            guessDialog = null;
        }
    }

    public LogoutDialog resultDialog;

    public void showResultDialog(final Activity activity, String title, String message, int code, final int fromView) {
        try {
            // Code 200049 is sent to the loading dialog before the activity check, with title as
            // its message and fromView as its view argument; showLoadingDialog makes its own
            // activity checks.
            if (code == 200049) {
                showLoadingDialog(activity, title, fromView);
                return;
            }
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (resultDialog != null && resultDialog.isShowing()) {
                if (isSameContext(resultDialog, activity)) {
                    return;
                } else {
                    resultDialog.cancel();
                    resultDialog = null;
                }
            }
            if (resultDialog == null) {
                resultDialog = new LogoutDialog(activity);
                // 200051 shows message; 200050 and every other code show title. The text is chosen
                // only when a new dialog is built.
                switch (code) {
                    case 200050:
                        resultDialog.setMessage(title);
                        break;
                    case 200051:
                        resultDialog.setMessage(message);
                        break;
                    default:
                        resultDialog.setMessage(title);
                        break;
                }
                resultDialog.setCancelText("取消");
                resultDialog.setExitText("确定");
                resultDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                resultDialog = null;
                            }
                        });
                resultDialog.setConfirmListener(new LogoutDialog.ConfirmListener() {

                    @Override
                    public void rightClick() {
                        // Both buttons only clear the field and add no other action.
                        resultDialog = null;
                    }
                });
                resultDialog.setCancelListener(new LogoutDialog.CancelListener() {

                    @Override
                    public void leftClick() {
                        resultDialog = null;
                    }
                });
            }
            if (!activity.isFinishing()) {
                resultDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resultDialog = null;
        }
    }

    /**
     * A BuyAlbumDialog that only showResultDialog opens, through showLoadingDialog.
     */
    public BuyAlbumDialog loadingDialog;

    private void showLoadingDialog(final Activity activity, String message, int fromView) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (loadingDialog != null && loadingDialog.isShowing()) {
                if (isSameContext(loadingDialog, activity)) {
                    return;
                } else {
                    loadingDialog.cancel();
                    loadingDialog = null;
                }
            }
            if (loadingDialog == null) {
                // fromView is passed through unchanged, along with an empty string.
                loadingDialog = new BuyAlbumDialog(activity, fromView, "");
                loadingDialog.setMessage(message);
                loadingDialog
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                loadingDialog = null;
                            }
                        });
            }
            // Only a dismiss listener is attached, so the field is cleared on dismissal or on an
            // exception.
            if (!activity.isFinishing())
                loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            loadingDialog = null;
        }
    }


    private boolean isSameContext(ContextDialog dialog, Context context) {
        // Returns false when either the dialog's host context or the given context is null;
        // otherwise it uses equals on the two contexts.
        return dialog.getHostContext() != null && context != null && dialog.getHostContext().equals(context);
    }


}
