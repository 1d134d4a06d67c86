/*
 * Runs the single-song download flow for an Activity. startDownload checks the network, may ask
 * before using mobile data, shows a progress dialog and asks DownloadPresenter for a URL or
 * permission. The presenter answers through onLogicCallback. Its tag picks one of four outcomes: a
 * donate dialog that starts a paid download, a quality chooser, a message toast or an
 * insufficient-coin prompt. Picking a quality fires the callback, deletes any earlier file and
 * queues the song through SongDownloadHelper. Most methods call activityRef.get() without a null
 * check, so use the helper only while its Activity exists.
 */
package com.dalvotix.client.ringtone;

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
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.android.player.PlaylistDao;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.KGDBDownloadOperation;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.StatisticsReporter;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.songdownload.DownloadPresenter;
import com.dalvotix.client.setting.QualityActivity;
import com.dalvotix.client.stat.StatHelper;
import com.dalvotix.client.teenagers.TeenyCheckDialog;
import com.dalvotix.client.teenagers.TeenyManager;
import com.dalvotix.client.ums.UmsReporter;
import com.dalvotix.client.util.FileUtil;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmengDataReportUtil;
import com.dalvotix.client.util.UmentStatisticsUtils;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;
import com.dalvotix.client.widget.QualityDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;

public class DownloadHelper implements BaseLogic.LogicCallback {

    /**
     * Passed to DownloadPresenter and also used to cancel every queued request with this tag when
     * the progress dialog is dismissed.
     */
    private static final String tag = DownloadHelper.class.getSimpleName();

    /**
     * Weak so the helper does not keep the Activity alive.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Rebuilt on each showProgressDialog and set to null on dismissal.
     */
    private LoadingDialog progressDialog;
    private DownloadPresenter downloader;
    private Song song;
    private LogoutDialog confirmDialog;
    private QualityDialog qualityDialog;
    /**
     * Holds the insufficient-coin dialog, built on first need and reused after that.
     */
    private ViewDialog loadingDialog;
    private DownloadCallback callback;
    /**
     * When set, the file at this path is deleted before the new download is queued.
     */
    private String downloadFilePath = null;

    public DownloadHelper(Activity activity, Song song) {
        // Must be set before initDialogs, which builds both dialogs from this Activity.
        activityRef = new WeakReference<Activity>(activity);
        this.song = song;
        initDialogs();
        this.downloader = new DownloadPresenter(tag, this);
        downloader.setSong(song);
    }

    private void createProgressDialog(Activity activity) {
        progressDialog = new LoadingDialog(activity);
        // Any dismissal, including cancel() and back, cancels the requests started under tag.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MyApplication.getRequestQueenManager().cancelAll(tag);
            }
        });
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A repeat count of 0 means a held back key dismisses only once; returning false
                // leaves the key to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dismissProgressDialog();
                }
                return false;
            }
        });
    }

    private void initDialogs() {
        confirmDialog = new LogoutDialog(activityRef.get());
        qualityDialog = new QualityDialog(activityRef.get(), R.style.download_tip_dialogStyle);
    }

    /**
     * Keeps the presenter's song in sync, so responses handled later use the new song.
     */
    public void setSong(Song song) {
        this.song = song;
        if (this.downloader!=null){
            downloader.setSong(song);
        }

    }

    public void setDownloadFilePath(String filePath) {
        this.downloadFilePath = filePath;
    }

    public void startDownload() {
        UmengDataReportUtil.onEvent(activityRef.get(), "v657_whole_music_download", "单曲下载：" + activityRef.get().getClass().getSimpleName());


        if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
            // Goes straight on over wifi or once the user has accepted mobile-data downloads;
            // otherwise it asks first.
            if (NetWorkUtil.getNetworkType(activityRef.get()).equals("wifi") || AppPreference.getInstance().isNetworkDownloadAlert()) {
                showProgressDialog(true);
                requestDownload();
            } else {
                final LogoutDialog dialog = new LogoutDialog(activityRef.get());
                dialog.setCancelText("取消").setExitText("继续").setTitle(activityRef.get().getResources().getString(R.string.tips_2g3g_net))
                        .setCancelListener(new LogoutDialog.CancelListener() {
                            @Override
                            public void leftClick() {
                                dialog.cancel();
                            }
                        }).setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        showProgressDialog(true);
                        requestDownload();
                        // Storing the choice makes later calls skip this prompt.
                        AppPreference.getInstance().setNetworkDownloadAlert(true);
                        dialog.cancel();
                    }
                }).show();
            }
        } else {
            // With no network, only a toast is shown and no request is made.
            ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.http_net_unavailable));
        }


    }

    /**
     * The return object is a JSON string parsed into a QualityFile. If it has at least one of the
     * LQ, HQ or SQ levels, the quality dialog opens with the saved "down" quality. An arg2 of 1011
     * also reports a stat and marks the song's user id in PlaylistDao.
     */
    private void handleDownloadResult(LogicResult result, Song song) {
        int arg2 = result.getArg2();
        if (arg2 == 1011) {
            UmentStatisticsUtils.addUmentDownloadSucessAndPayCount(activityRef.get(), result.getArg1());
            if (song != null && song.getUser() != null)
                PlaylistDao.markBugSong(song.getUser().getId());
        }
        String json = (String) result.getReturnObject();
        int qty = QualityActivity.getQuality(activityRef.get(), "down");

        // A null or empty response shows nothing; onLogicCallback has already removed the progress
        // dialog.
        if (json != null && !json.equals("")) {
            try {
                QualityFile qm = NetPlayController.parseQualityFile(json);
                if (qm != null) {
                    // Stops before showing a dialog on an Activity that is closing.
                    if (activityRef.get().isFinishing())
                        return;
                    if ((qm.isLQ() || qm.isHQ() || qm.isSQ())) {//有下载地址
                        if (qm == null) {
                            dismissProgressDialog();
                            return;
                        }
                        qualityDialog
                                .setup(qty, this.song, qm, arg2)
                                .setListener(new QualityDialog.QualityListener() {

                                    @Override
                                    public void onQualityChosen(QualityFile files, int qtype) {
                                        // The callback fires before the song is queued.
                                        notifyCallback();
                                        UmentStatisticsUtils.addUmentDownloadMusicByType(activityRef.get(), qtype);
                                        onDownloadSuccess(files, qtype);
                                        UmsReporter.getInstance().reportEventFlagCountB(MyApplication.getContext(),
                                                String.valueOf(DownloadHelper.this.song.getId()), DownloadHelper.this.song.getType(), true, DownloadHelper.this.song.getSource());
                                    }
                                }).show();
                    } else {
                        ToolUtils.showToast(activityRef.get(), "未找到歌曲信息");
                        dismissProgressDialog();

                        if (song != null) {
                            StatisticsReporter.reportDownload("歌曲", song.getStrType(),
                                    "失败", "下载地址不正确", String.valueOf(song.getId()), song.getName(), song.getPlayPage());
                        }

                    }
                } else {
                    // The response parsed but gave no QualityFile.
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.other_net_err));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON ends in a server error toast.
                ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
            }
        }
    }

    /**
     * 显示进度框
     */
    private void showProgressDialog(boolean isCanCanle) {
        createProgressDialog(activityRef.get());
        if (progressDialog != null && !ToolUtils.isDestroy(activityRef.get())) {
            progressDialog.setCancelable(isCanCanle);
            progressDialog.setCanceledOnTouchOutside(isCanCanle);
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度框
     */
    private void dismissProgressDialog() {
        // Setting the field to null makes repeated calls no-ops. Once the Activity is destroyed,
        // nothing is cancelled and the reference stays.
        if (progressDialog != null && !ToolUtils.isDestroy(activityRef.get())) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * 请求下载歌曲
     */
    private void requestDownload() {
        // A null song sends nothing. UGC songs ask for a URL directly; others ask for permission
        // with the quality type.
        if (song!=null){
            if (song.isUGC()){
                downloader.requestDownloadUrl(song);
            }else {
                downloader.requestPermission(song.getId(), getQualityType(), song);
            }
        }
    }

    /**
     * Maps the song type to a number: "yc" gives 1, "fc" gives 2, "bz" gives 3, and any other type
     * gives 1.
     */
    private int getQualityType() {
        if (song.getType().equals("yc")) {
            return 1;
        } else if (song.getType().equals("fc")) {
            return 2;
        } else if (song.getType().equals("bz")) {
            return 3;
        }else
            return 1;
    }

    /**
     * 金币不足提示框
     */
    private void showInsufficientCoinDialog() {
        if (activityRef.get().isFinishing())
            return;
        // Built once; if it is already showing, it is not shown again.
        if (loadingDialog == null)
            loadingDialog = createCoinDialog(activityRef.get());
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private ViewDialog createCoinDialog(final Activity activity) {
        View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        TextView logoutdialog_title = (TextView) layout.findViewById(R.id.tv_logoutdialog_title);
        TextView bt_logout_dailog_exit = (TextView) layout.findViewById(R.id.bt_logout_dailog_exit);
        TextView bt_logout_dailog_cancle = (TextView) layout.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity, layout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        logoutdialog_title.setText("金豆余额不足，赶紧去充值吧");
        bt_logout_dailog_exit.setText("确定");
        // Confirm opens BePayActivity with extras GD -1 and buy_type 0, then closes the prompt.
        bt_logout_dailog_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UmentStatisticsUtils.addUmentRechargeSongFailCount(activity);
                Intent intent = new Intent(activity, BePayActivity.class);
                intent.putExtra("GD", -1);
                intent.putExtra("buy_type", 0);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        bt_logout_dailog_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 下载歌曲成功
     */
    private void onDownloadSuccess(QualityFile files, int tag) {
        prepareDownloadFile(files, tag);
        UmengDataReportUtil.onEvent(activityRef.get(), "songDetailDownLoadCount");
        if (song != null && song.getUser() != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            data.put("a", "Download");
            data.put("b", "下载");
            data.put("fa", "dian");
            data.put("sap", "0");
            data.put("sty", "音频");
            data.put("sh", String.valueOf(song.getId()));
            data.put("sn", song.getName());
            data.put("sar", song.getUser().getName());
            data.put("fs", "成功");
            StatHelper.reportEvent(activityRef.get(), data);
        }
    }

    /**
     * 预处理下载文件
     */
    private void prepareDownloadFile(QualityFile file, int photo) {
        // An earlier file for this helper is deleted before the new one is queued.
        if (!TextUtils.isEmpty(downloadFilePath))
            KGDBDownloadOperation.deleteDownloadFile(activityRef.get(), downloadFilePath);
        KGLog.d("xiazai", "开始添加到下载列表");
        FileUtil.MakeDown();
        KGLog.d("xiazai", "创建下载目录成功");
        // Replaces this.song with the quality-applied song, so later reads of song, such as the
        // stats in onDownloadSuccess and the report in the quality listener, see it.
        song = NetPlayController.applyQualityToSong(song, file, photo, UserApi.getLoginSign(activityRef.get()));
        SongDownloadHelper.startDownload(song);
    }

    private void notifyCallback() {
        if (callback != null)
            callback.onDownloadStart();
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onLogicCallback(LogicResult result, int logicTag) {
        // Dismissed before branching, so no outcome leaves the spinner up; a tag not listed only
        // dismisses it.
        dismissProgressDialog();
        switch (logicTag) {
            case 5:
                showDonateDialog(result.getArg1());
                break;
            case 6:
                handleDownloadResult(result, song);
                break;
            case 4:
                // Uses the application context and falls back to fixed text when the message is
                // empty.
                ToolUtils.showToast(BaseApplication.getBaseContext(), TextUtils.isEmpty(result.getMessage())?"未知消息":result.getMessage());
                break;
            case 7:
                showInsufficientCoinDialog();
                break;
        }
    }

    /**
     * 显示捐赠框
     */
    private void showDonateDialog(final int amount) {
        String text = String.valueOf(amount);
        String conutString = "下载该歌曲需投喂" + text + "金豆给音乐人哦";
        SpannableString commitString = new SpannableString(conutString);
        commitString.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.oragge1)), 8,
                8 + text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String title = !TextUtils.isEmpty(song.getUserName()) ? song.getName() + " - " + song.getUserName() :
                song.getName();
        confirmDialog.setMessage(title)
                .setTitleText(commitString)
                .setCancelText("放弃")
                .setExitText("投喂")
                .setCancelListener(new LogoutDialog.CancelListener() {
                    @Override
                    public void leftClick() {

                    }
                })
                .setConfirmListener(new LogoutDialog.ConfirmListener() {
                    @Override
                    public void rightClick() {
                        // When guardPlayback returns false, the method returns here, and the
                        // download can start only from onVerified; when it returns true, the
                        // download starts at once below.
                        if (!TeenyManager.getInstance().guardPlayback(activityRef.get(), new TeenyCheckDialog.CheckCallback() {
                            @Override
                            public void onVerified() {
                                showProgressDialog(false);
                                downloader.downloadSong(song.getId(), getQualityType(), amount);
                            }

                            @Override
                            public void onDismissed() {

                            }
                        })) {
                            return;
                        }
                        showProgressDialog(false);
                        downloader.downloadSong(song.getId(), getQualityType(), amount);
                    }
                })
                .show();
    }

    /**
     * Notified when the user picks a quality, just before the song is queued.
     */
    public interface DownloadCallback {
        void onDownloadStart();
    }
}
