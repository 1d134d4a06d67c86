/*
 * Runs the flow for fetching one chosen song. startSubmit checks the network and, off wifi, asks
 * for consent once. It then shows a progress dialog and sends a request through SongSelectRequest.
 * Results come back to onLogicCallback as numbered call points, and each is reported to
 * SelectCallback as accepted or rejected, or opens a donation or low-balance dialog. The song, the
 * weak activity reference and the dialogs are shared across these steps, and setCallback must be
 * called before startSubmit or the outcomes are dropped.
 */
package com.dalvotix.client.vlog.selectMusic;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.QualityDialog;

import java.lang.ref.WeakReference;

public class SongSelectController implements BaseLogic.LogicCallback {

    /**
     * Used both as the request tag and as the key for cancelAll when the progress dialog is
     * dismissed, so closing that dialog cancels every in-flight request sent under it.
     */
    private static final String logTag = SongSelectController.class.getSimpleName();

    /**
     * Most methods dereference activityRef.get() without a null check, so the activity must stay
     * alive for as long as this controller is used.
     */
    private WeakReference<Activity> activityRef;
    private Song song;
    private SongSelectRequest request;
    private SelectCallback callback;
    private LoadingDialog progressDialog;
    private LogoutDialog tipDialog;
    private QualityDialog loadingDialog;
    private String cachedName = null;
    /**
     * Created lazily on the first low-balance result and reused after that.
     */
    private ViewDialog balanceDialog;//余额不足弹窗

    /**
     * Receives outcomes: accepted only from call point 6; rejected from no network, a declined
     * prompt, or call points 4, 7 and 9.
     */
    public interface SelectCallback {
        void onSongAccepted(Song song);

        void onSongRejected(Song song);
    }

    /**
     * Creates dialogs from the activity straight away, so it needs a live activity. The request
     * gets the same song as this controller.
     */
    public SongSelectController(Activity activity, Song song) {
        activityRef = new WeakReference<>(activity);
        this.song = song;
        initDialogs();
        request = new SongSelectRequest(logTag, this);
        request.setSong(song);
    }

    /**
     * Builds a new LoadingDialog on each call. Its dismiss listener cancels all requests tagged
     * logTag.
     */
    private void showProgressDialog(Activity activity) {
        progressDialog = new LoadingDialog(activity);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(logTag);
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 makes a held Back key act only once. Returning false leaves
                // the dialog's own back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismissProgress();
                }
                return false;
            }
        });
    }

    private void initDialogs() {
        tipDialog = new LogoutDialog(activityRef.get());
        loadingDialog = new QualityDialog(activityRef.get(), R.style.download_tip_dialogStyle);
    }

    /**
     * Keeps the request's copy of the song in step, because SongSelectRequest reads its own field
     * when it chains a second request or reports an error.
     */
    public void setSong(Song song) {
        this.song = song;
        if (null != request) {
            request.setSong(song);
        }
    }

    public void startSubmit() {
        if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
            // Off wifi, the user is asked only until they press Continue once. The stored
            // preference then skips this prompt on later submits. Cancelling reports a rejection
            // without sending anything.
            if (!NetWorkUtil.getNetworkType(activityRef.get()).equals("wifi") && !AppPreference.getInstance().isNetworkDownloadAlert()) {
                final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                dialog.setCancelText("取消").setExitText("继续").setTitle(activityRef.get().getResources().getString(R.string.tips_2g3g_net))
                        .setCancelListener(new LogoutDialog.CancelListener() {
                            @Override
                            public void leftClick() {
                                dialog.cancel();
                                if (null != callback) {
                                    callback.onSongRejected(song);
                                }
                            }
                        })
                        .setConfirmListener(new LogoutDialog.ConfirmListener() {
                            @Override
                            public void rightClick() {
                                // The preference is saved only on this path, after the request has
                                // been sent.
                                showProgress(true);
                                submit();
                                AppPreference.getInstance().setNetworkDownloadAlert(true);
                                dialog.cancel();
                            }
                        }).show();
            } else {
                showProgress(true);
                submit();
            }
        } else {
            // Without a network, no request is sent and the rejection is reported at once.
            ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.http_net_unavailable));
            if (null != callback) {
                callback.onSongRejected(song);
            }
        }
    }

    /**
     * A non-cancelable dialog ignores Back and outside touches, so only a result arriving in
     * onLogicCallback closes it.
     */
    private void showProgress(boolean isCancelable) {
        showProgressDialog(activityRef.get());
        if (progressDialog != null && !activityRef.get().isFinishing()) {
            progressDialog.setCancelable(isCancelable);
            progressDialog.setCanceledOnTouchOutside(isCancelable);
            if (!isCancelable) {
                progressDialog.setOnKeyListener(null);
            }
            progressDialog.show();
            // LoadingDialog makes itself cancelable in onCreate, which the first show runs.
            progressDialog.setCancelable(isCancelable);
        }
    }

    /**
     * cancel fires the dismiss listener, which also cancels tagged requests. When the activity is
     * finishing nothing happens and the reference is kept.
     */
    private void dismissProgress() {
        if (progressDialog != null && !activityRef.get().isFinishing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * UGC songs go straight to submitSong. Other songs go through the permission request with
     * their type code. With a null song nothing is sent.
     */
    private void submit() {
        if (null != song) {
            if (song.isUGC()) {
                request.submitSong(song);
            } else {
                request.requestSongs(song.getId(), getTypeCode());
            }
        }
    }

    /**
     * Maps the type "yc" to 1, "fc" to 2 and "bz" to 3; any other type also gives 1. The song's
     * type must not be null.
     */
    private int getTypeCode() {
        if (song.getType().equals("yc")) {
            return 1;
        } else if (song.getType().equals("fc")) {
            return 2;
        } else if (song.getType().equals("bz")) {
            return 3;
        } else {
            return 1;
        }
    }

    /**
     * 显示余额不足对话框
     */
    private void showBalanceDialog() {
        // Does nothing once the activity is finishing. Otherwise the dialog is shown only when not
        // already visible, so repeated low-balance results do not stack dialogs.
        if (activityRef.get().isFinishing()) return;
        if (null == balanceDialog) {
            balanceDialog = createBalanceDialog(activityRef.get());
        }
        if (!balanceDialog.isShowing()) {
            balanceDialog.show();
        }
    }

    /**
     * 创建余额不足对话框
     */
    private ViewDialog createBalanceDialog(final Activity activity) {
        // Reuses the logout dialog layout and replaces its title and button texts.
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_logoutdialog_title);
        TextView tvConfirm = (TextView) view.findViewById(R.id.bt_logout_dailog_exit);
        TextView tvCancel = (TextView) view.findViewById(R.id.bt_logout_dailog_cancle);

        final ViewDialog dialog = ViewDialog.create(activity, view);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        tvTitle.setText("金豆余额不足，赶紧去充值吧");
        tvConfirm.setText("确定");
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming opens BePayActivity with the extras GD = -1 and buy_type = 0, then
                // closes this dialog.
                Intent mIntent = new Intent(activity, BePayActivity.class);
                mIntent.putExtra("GD", -1);
                mIntent.putExtra("buy_type", 0);
                activity.startActivity(mIntent);
                dialog.dismiss();
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Every result first closes the progress dialog. Point 4 shows the message and rejects; 5
     * opens the donation prompt with arg1 as the amount; 6 accepts; 7 shows the low-balance dialog
     * and rejects; 9 rejects. Any other point reports nothing.
     */
    @Override
    public void onLogicCallback(LogicResult ret, int callPoint) {
        dismissProgress();
        switch (callPoint) {
            case 4:
                // The toast uses the application context rather than the activity reference. An
                // empty message is replaced with a fixed fallback text.
                if (!TextUtils.isEmpty(ret.getMessage())) {
                    ToolUtils.showToast(BaseApplication.getBaseContext(), ret.getMessage());
                } else {
                    ToolUtils.showToast(BaseApplication.getBaseContext(), "未知消息");
                }
                if (null != callback) {
                    callback.onSongRejected(song);
                }
                break;
            case 5:
                showDonateDialog(ret.getArg1());
                break;
            case 6:
                // Only return code 1011 records payment statistics and marks the song's user id
                // through PlaylistDao. Codes 1008 to 1010 are accepted without these steps.
                if (ret.getArg2() == 1011) {
                    UmentStatisticsUtils.addUmentDownloadSucessAndPayCount(activityRef.get(),ret.getArg1());
                    if (null != song && null != song.getUser()) {
                        PlaylistDao.markBugSong(song.getUser().getId());
                    }
                }
                if (null != callback) {
                    callback.onSongAccepted(song);
                }
                break;
            case 7: //余额不足
                showBalanceDialog();
                if (null != callback) {
                    callback.onSongRejected(song);
                }
                break;
            // SongSelectRequest has already broadcast the notice before sending point 9, so here
            // only the rejection remains.
            case 9://抛送
                if (null != callback) {
                    callback.onSongRejected(song);
                }
                break;
        }
    }

    public void setCallback(SelectCallback callback) {
        this.callback = callback;
    }

    private void showDonateDialog(int msg) {
        String sMsg = String.valueOf(msg);
        final String msgStr = "下载该歌曲需投喂" + sMsg + "金豆给音乐人哦";
        Spannable spanMsg = new SpannableString(msgStr);
        // The fixed prefix before the amount is 8 characters long, so the color covers exactly the
        // digits. For example, msg 30 gives "30" colored over indexes 8 to 10.
        spanMsg.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.oragge1)),
                8,
                sMsg.length() + 8,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        String title = "";
        // The title reads "song - user" when a user name exists, and only the song name otherwise.
        if(!TextUtils.isEmpty(song.getUserName())){
            title = song.getName()+" - "+song.getUserName();
        }else{
            title = song.getName();
        }
        // tipDialog is shared across calls, and each call replaces its texts and listeners.
        tipDialog.setMessage(title).setTitleText(spanMsg).setCancelText("放弃").setExitText("投喂")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {
                        if (null != callback) {
                            callback.onSongRejected(song);
                        }
                    }
                })
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // If guardPlayback returns false, the request is left to onVerified, which
                        // runs the same two steps. If it returns true, they run below. onDismissed
                        // does nothing, so closing the check sends no request and reports no
                        // rejection.
                        if (!TeenyManager.getInstance().guardPlayback(activityRef.get(), new TeenyCheckDialog.CheckCallback() {
                            @Override
                            public void onVerified() {
                                // The paid request shows a progress dialog that cannot be
                                // cancelled. The amount is passed as the donation and comes back
                                // as arg1 of the result.
                                showProgress(false);
                                request.requestSongsWithType(song.getId(), getTypeCode(), msg);
                            }

                            @Override
                            public void onDismissed() {
                            }
                        })) return;

                        showProgress(false);
                        request.requestSongsWithType(song.getId(), getTypeCode(), msg);
                    }
                }).show();
    }
}
