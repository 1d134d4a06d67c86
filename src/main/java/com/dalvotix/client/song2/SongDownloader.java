/*
 * Drives a single-song download from a host activity. It checks the network, asks before using
 * mobile data, shows a loading dialog and sends requests through SongDownloadRequest, which
 * replies through onLogicCallback. The reply's flag picks the next step: an error toast, a
 * coin-payment prompt that re-requests with that coin amount, a recharge prompt, or parsing the
 * returned quality file and showing QualityDialog. Choosing a quality notifies DownloadCallback,
 * records statistics and queues the download. Dismissing the loading dialog cancels every queued
 * request tagged with this class's simple name.
 */
package com.dalvotix.client.song2;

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
import com.zaltatro.android.player.NetPlayControler;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.param.ParamSetter;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.songdownload.SongDownloadRequest;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.ConfirmDialog;
import com.dalvotix.client.widget.QualityDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

public class SongDownloader implements BaseLogic.LogicCallback {

    /**
     * This tag is given to the request helper and used by cancelAll in the dismiss listener. Every
     * SongDownloader instance shares the same tag.
     */
    private static final String logTag = SongDownloader.class.getSimpleName();
    private LoadingDialog progressDialog;
    /**
     * Set to false for the paid request so the back key cannot dismiss its loading dialog.
     */
    private boolean progressCancelable = true;
    private ConfirmDialog confirmDialog;
    private ViewDialog rechargeDialog;


    /**
     * Held weakly, so keeping this object does not keep the activity from being collected.
     */
    private WeakReference<Activity> activityRef;
    private QualityDialog qualityDialog;
    private SongDownloadRequest downloadHelper;
    private Song song;
    /**
     * Path of an existing download that addToDownloadList removes before queueing the new one. A
     * null or empty path means nothing is removed.
     */
    private String filePath = null;
    private DownloadCallback callback;

    /**
     * initDialogs() needs activityRef to be set first. The helper receives this object as its
     * LogicCallback, so every server reply comes back to onLogicCallback.
     */
    public SongDownloader(Activity activity, Song song) {
        activityRef = new WeakReference<>(activity);
        this.song = song;
        initDialogs();
        downloadHelper = new SongDownloadRequest(logTag, this);
        downloadHelper.setSong(song);
    }

    private void setupProgressDialog(Activity context) {
        progressDialog = new LoadingDialog(context);
        // Any dismissal, including cancel() in dismissProgress, cancels pending requests tagged
        // logTag. Pressing back or dismissing the dialog therefore abandons the request.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(logTag);
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (progressCancelable && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dismissProgress();
                }
                // Returning false leaves the key to the dialog's default handling, which also
                // closes it when cancelable.
                return false;
            }
        });
    }

    private void initDialogs() {
        confirmDialog = new ConfirmDialog(activityRef.get());
        qualityDialog = new QualityDialog(activityRef.get(), R.style.download_tip_dialogStyle);
    }


    public void setSong(Song song) {
        this.song = song;
        if (downloadHelper != null) downloadHelper.setSong(this.song);
    }


    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void startDownload() {
        // The event is recorded before the network check, so attempts without a network are
        // counted too.
        UmengDataReportUtil.onEvent(activityRef.get(), "v657_whole_music_download", "单曲下载：" + activityRef.get().getClass().getSimpleName());
        if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
            // On a non-wifi network the prompt appears until the user accepts once. Accepting
            // stores the flag, so later downloads skip the prompt.
            if (!NetWorkUtil.getNetworkType(activityRef.get()).equals("wifi") && !AppPreferences.getInstance().isNetworkDownloadAlert()) {
                final ConfirmDialog dialog = new ConfirmDialog(activityRef.get());
                dialog.setLeftText("取消").setRightText("继续").setMessage(activityRef.get().getResources().getString(R.string.tips_2g3g_net))
                        .setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                            @Override
                            public void leftClick() {
                                // Cancelling only closes the prompt; no request is sent.
                                dialog.cancel();
                            }
                        }).setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        showProgress(true);
                        requestDownloadUrl();
                        AppPreferences.getInstance().setNetworkDownloadAlert(true);
                        dialog.cancel();
                    }
                }).show();
            } else {
                showProgress(true);
                requestDownloadUrl();
            }

        } else {
            ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.http_net_unavailable));
        }
    }

    /**
     * arg2 is the source type, and 1011 adds a count using arg1. A null or empty return string
     * does nothing; the progress dialog was already dismissed in onLogicCallback. A JSONException
     * shows the server-error toast.
     */
    private void handleDownloadResponse(LogicResult result) {
        int fromType = result.getArg2();
        if (fromType == 1011) {
            UmentStatisticsUtils.addUmentDownloadSucessAndPayCount(activityRef.get(), result.getArg1());
        }

        String retS = (String) result.getReturnObject();
        // The saved quality setting under "down" becomes the dialog's preselected quality.
        int qualitySel = QualityActivity.getQuality(activityRef.get(), "down");
        if (retS != null && !retS.equals("")) {
            try {
                QualityFile file = NetPlayControler.createQualityFile(retS);
                if (file != null) {
                    if (!activityRef.get().isFinishing()) {
                        // The file must report at least one of HQ, LQ or SQ; otherwise a
                        // server-error toast is shown. Nothing is shown if the activity is
                        // finishing.
                        if (file.isHQ() || file.isLQ() || file.isSQ()) {
                            if (file.isLQ() || file.isHQ() || file.isSQ()) {
                                if (file == null) {
                                    dismissProgress();
                                    return;
                                }
                                // Listener order matters. The callback fires first, then
                                // statistics, then reportDownloadSuccess, which replaces the song
                                // field, so the UmsReporter call after it reads the replaced song.
                                qualityDialog.setup(qualitySel, song, file, fromType).setListener(new QualityDialog.QualityListener() {
                                    @Override
                                    public void onQualityChosen(QualityFile file, int quality) {
                                        notifyCallback();
                                        UmentStatisticsUtils.addUmentDownloadMusicByType(activityRef.get(), quality);
                                        //埋点上报
                                        reportDownloadSuccess(file, quality);
                                        UmsReporter.getInstance().reportEventFlagCountB(MyApplication.getContext(), String.valueOf(song.getId()), song.getType(), true, song.getSource());
                                    }
                                }).show();
                            } else {
                                ToolUtils.showToast(activityRef.get(), "未找到歌曲文件喔");
                                dismissProgress();
                            }
                        } else {
                            ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
                            dismissProgress();
                        }
                    }
                } else {
                    // A null parse result shows the generic network-error toast.
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.other_net_err));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
            }
        }
    }

    /**
     * Builds a new LoadingDialog on every call, replacing the field, and shows it only while the
     * activity is not finishing.
     */
    private void showProgress(boolean cancelable) {
        progressCancelable = cancelable;
        setupProgressDialog(activityRef.get());
        if (progressDialog != null && !activityRef.get().isFinishing()) {
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(cancelable);
            progressDialog.show();
        }
    }

    /**
     * The dialog is cancelled and the field cleared only while the activity is not finishing;
     * otherwise the field keeps its old dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (!activityRef.get().isFinishing()) {
                progressDialog.cancel();
                progressDialog = null;
            }
        }
    }

    /**
     * UGC songs request a URL directly. Other songs request permission with a quality number
     * derived from the song type. A null song sends nothing.
     */
    private void requestDownloadUrl() {
        if (song != null) {
            if (song.isUGC()) {
                downloadHelper.requestDownloadUrl(song);
            } else {
                int quality = getQualityType();
                downloadHelper.requestPermission(song.getId(), quality);
            }
        }
    }

    /**
     * Maps the song type to a quality number: "fc" gives 2, "bz" gives 3, and anything else,
     * including "yc", gives 1. For example, type "bz" skips the "yc" test, fails "fc" and returns
     * 3. getType() must not be null.
     */
    private int getQualityType() {
        int quality = 1;

        if (!song.getType().equals("yc")) {
            if (song.getType().equals("fc")) {
                quality = 2;
            } else if (song.getType().equals("bz")) {
                quality = 3;
            }
        }
        return quality;
    }

    /**
     * The dialog is created once, reused afterwards, and not shown again while already showing.
     */
    private void showRechargeDialog() {
        if (!activityRef.get().isFinishing()) {
            if (rechargeDialog == null) {
                rechargeDialog = createRechargeDialog(activityRef.get());
            }
            if (!rechargeDialog.isShowing()) {
                rechargeDialog.show();
            }
        }
    }

    /**
     * Reuses the dialog_logout layout with new texts. Confirm records a count, opens BePayActivity
     * with GD -1 and buy_type 0, then dismisses; cancel only dismisses.
     */
    private ViewDialog createRechargeDialog(final Activity activity) {
        View rootView = LayoutInflater.from(activity).inflate(
                R.layout.dialog_logout, null);
        TextView title = (TextView) rootView
                .findViewById(R.id.tv_logoutdialog_title);
        TextView exit = (TextView) rootView
                .findViewById(R.id.bt_logout_dailog_exit);
        TextView cancel = (TextView) rootView
                .findViewById(R.id.bt_logout_dailog_cancle);

        final ViewDialog dialog = ViewDialog.create(activity, rootView);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        title.setText("金豆余额不足，赶紧去充值吧");
        exit.setText("确定");
        exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UmentStatisticsUtils.addUmentRechargeSongFailCount(activity);
                Intent intent = new Intent(activity,
                        BePayActivity.class);
                intent.putExtra("GD", -1);
                intent.putExtra("buy_type", 0);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * The statistics map is built only when the song and its user are both non-null, and its fixed
     * keys and values go to ParamSetter as they are.
     */
    private void reportDownloadSuccess(QualityFile file, int quality) {
        //添加到下载列表
        addToDownloadList(file, quality);
        //埋点
        UmengDataReportUtil.onEvent(activityRef.get(), "songDetailDownLoadCount");

        //下载统计埋点
        if (song != null && song.getUser() != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("a", "Download");
            map.put("b", "下载");
            map.put("fa", "dian");
            map.put("sap", "0");
            map.put("sty", "音频");
            map.put("sh", String.valueOf(song.getId()));
            map.put("sn", song.getName());
            map.put("sar", song.getUser().getName());
            map.put("fs", "成功");
            ParamSetter.attachParams(activityRef.get(), map);
        }
    }

    /**
     * Removes the download at filePath if one is set, creates the download directory, then builds
     * a quality-specific song with the login sign and starts it through SongJsonUtils.
     */
    private void addToDownloadList(QualityFile file, int type) {
        if (!TextUtils.isEmpty(filePath)) {
            KGDBDownloadOperation.deleteDownloadFile(activityRef.get(), filePath);
        }

        String msg = "开始添加到下载列表";
        KGLog.d("xiazai", msg);
        FileUtil.MakeDown();
        msg = "创建下载目录成功";
        KGLog.d("xiazai", msg);
        // The song field is reassigned here, so later uses of song see the object built for the
        // chosen quality.
        song = NetPlayControler.createQualityToSong(song, file, type, UserApi.getLoginSign(activityRef.get()));
        SongJsonUtils.startDownload(song);
    }

    private void notifyCallback() {
        if (callback != null)
            callback.onDownloadReady();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * The progress dialog is dismissed first for every flag, which also fires the tag cancel
     * through its listener. Flag 4 shows the result message, or "未知消息" when that message is empty;
     * unknown flags do nothing.
     */
    @Override
    public void onLogicCallback(LogicResult result, int flag) {
        dismissProgress();
        String errorMsg;
        switch (flag) {
            case 4:
                errorMsg = TextUtils.isEmpty(result.getMessage()) ? "未知消息" : result.getMessage();
                ToolUtils.showToast(BaseApplication.getBaseContext(), errorMsg);
                break;
            case 5:
                // arg1 carries the coin price shown in the prompt and sent with the paid request.
                int coin = result.getArg1();
                showCoinTipDialog(coin);
                break;
            case 6:
                handleDownloadResponse(result);
                break;
            case 7:
                showRechargeDialog();
                break;
            default:
                break;
        }
    }

    /**
     * The amount is colored by a span from the prefix length to prefix plus digits. For example,
     * with coin 50 the prefix has 8 characters, so the span covers indices 8 to 10 and colors
     * "50". Confirming shows a non-cancelable progress dialog and requests the download with the
     * song id, quality number and coin; the reply returns through onLogicCallback.
     */
    private void showCoinTipDialog(final int coin) {
        String strMoney = String.valueOf(coin);
        String message = "下载该歌曲需投喂" + strMoney + "金豆给音乐人哦";
        SpannableString msp = new SpannableString(message);
        msp.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.oragge1)),
                "下载该歌曲需投喂".length(), "下载该歌曲需投喂".length() + strMoney.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The title is the song name alone when the user name is empty, otherwise "name - user
        // name".
        String title = TextUtils.isEmpty(song.getUserName()) ? song.getName() : (song.getName() + " - " + song.getUserName());
        confirmDialog.setTitleText(title).setMessage(msp)
                .setLeftText("放弃").setRightText("投喂")
                .setLeftClickListener(new ConfirmDialog.LeftClickListener() {
                    @Override
                    public void leftClick() {

                    }
                })
                .setRightClickListener(new ConfirmDialog.RightClickListener() {
                    @Override
                    public void rightClick() {
                        showProgress(false);
                        downloadHelper.requestDownload(song.getId(), getQualityType(), coin);
                    }
                }).show();
    }


    /**
     * Called after the user picks a quality, before the file is queued.
     */
    public interface DownloadCallback {
        void onDownloadReady();
    }
}
