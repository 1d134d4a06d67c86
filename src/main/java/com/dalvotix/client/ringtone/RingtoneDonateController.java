/*
 * Runs the paid ringtone flow for one song and ends by opening the ringtone setter with a file
 * url. checkNetworkAndDownload shows a loading dialog and asks SongPermissionPresenter either for
 * a download url (UGC songs) or for a permission check. The presenter answers through
 * onLogicCallback with an action code: 4 shows the server message, 5 opens a donate dialog, 7
 * opens a recharge prompt, and 6 carries quality-file JSON from which a url is picked. Confirming
 * the donate dialog sends a download request with the coin count it showed, which leads back into
 * the same callback. The static helpers store server feature switches as booleans in AppPreference
 * and read them back.
 */
package com.dalvotix.client.ringtone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalratia.wsing.base.BaseLogic;
import com.jalratia.wsing.base.LogicResult;
import com.zaltatro.android.player.NetPlayController;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.songdownload.SongPermissionPresenter;
import com.dalvotix.client.util.RingQuantityInterfaceUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmsDataReportUtil;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.LogoutDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests download permission for a song and opens the ringtone setter with its file url.
 */
@Deprecated
public class RingtoneDonateController implements BaseLogic.LogicCallback, SongPermissionPresenter.StatusListener {


    /**
     * Also used as the request tag: it is handed to the presenter, and dismissing the loading
     * dialog calls cancelAll with the same value.
     */
    private static final String TAG = RingtoneDonateController.class.getSimpleName();
    private WeakReference<Activity> activityRef;
    private LoadingDialog loadingDialog;
    /**
     * Set by showLoadingDialog and read by the back-key listener. It is true for the first request
     * and false after a donation is confirmed, so the back key cannot close the dialog while the
     * coin payment runs.
     */
    private boolean loadingCancelable;
    private SongPermissionPresenter songRequest;
    private Song song;
    private ViewDialog coinDialog;
    private LogoutDialog donateDialog;
    /**
     * Sent unchanged with every status report in onStatusChanged.
     */
    private int statistics;

    public static boolean isPlayEnabled() {
        // Each switch reads false until saveSwitches has stored a value for it.
        return AppPreference.getInstance().getBoolean("play", false);
    }


    public static boolean isCollectEnabled() {
        return AppPreference.getInstance().getBoolean("collect", false);
    }


    public static boolean isDownloadEnabled() {
        return AppPreference.getInstance().getBoolean("download", false);
    }


    public static boolean isProducationEnabled() {
        return AppPreference.getInstance().getBoolean("producation", false);
    }


    public static void clearPlayTips() {
        AppPreference.getInstance().putBoolean("playTips", false);
    }

    public static void saveSwitches(JSONObject switches) {
        // A null object leaves every stored switch as it was.
        if (switches == null) return;

        // optInt gives 0 for a missing or non-numeric key, so only an exact 1 turns a switch on.
        // For example, {"play":1,"download":2} stores play true, download false and every other
        // switch false.
        int search = switches.optInt("search");
        int play = switches.optInt("play");
        int collect = switches.optInt("collect");
        int download = switches.optInt("download");
        int producation = switches.optInt("producation");

        AppPreference.getInstance().putBoolean("search", search == 1);
        AppPreference.getInstance().putBoolean("play", play == 1);
        AppPreference.getInstance().putBoolean("collect", collect == 1);
        AppPreference.getInstance().putBoolean("download", download == 1);
        AppPreference.getInstance().putBoolean("producation", producation == 1);
    }

    /**
     * The presenter gets this object as both logic callback and status listener, so all of its
     * results come back through onLogicCallback and onStatusChanged.
     */
    public RingtoneDonateController(Activity activity, Song song, int statistics) {
        this.statistics = statistics;
        this.activityRef = new WeakReference<>(activity);
        this.song = song;
        initDonateDialog();
        songRequest = new SongPermissionPresenter(TAG, this, this);
        songRequest.setSong(song);
    }

    /**
     * A new dialog is built on every show and replaces the field. Its dismiss listener cancels
     * every queued request under TAG, so closing the loading dialog also drops the pending
     * request.
     */
    private void createLoadingDialog(final Activity activity) {
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                MyApplication.getRequestQueenManager().cancelAll(TAG);
            }
        });
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on the first back event of a press, and only when the dialog is
                // cancellable. Returning false lets the dialog still handle the key itself.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0 && loadingCancelable) {
                    dismissLoadingDialog();
                }
                return false;
            }
        });
    }

    private void initDonateDialog() {
        donateDialog = new LogoutDialog(activityRef.get());
    }

    /**
     * Keeps the presenter's song in step, so later requests use the new song.
     */
    public void setSong(Song song) {
        this.song = song;
        if (songRequest != null) {
            songRequest.setSong(song);
        }
    }

    /**
     * Without network only a toast is shown and no request is sent.
     */
    public void checkNetworkAndDownload() {
        if (NetWorkUtil.isNetworkAvailable(activityRef.get())) {
            showLoadingDialog(true);
            requestDownload();
        } else {
            ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.http_net_unavailable));
        }
    }

    /**
     * Handles action 6. Parse failure, a null QualityFile or no quality flag each end with a
     * toast. A finishing activity ends silently.
     */
    private void handleQualityResult(LogicResult result) {
        dismissLoadingDialog();

        int mToken = result.getArg2();
        String jstr = (String) result.getReturnObject();
        // A null or empty body ends here with no toast.
        if (jstr == null || jstr.equals("")) {
        } else {
            try {
                QualityFile qf = NetPlayController.parseQualityFile(jstr);
                if (qf != null) {
                    if (activityRef.get().isFinishing()) {
                        return;
                    }
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.other_net_err));
                    return;
                }

                // At least one of HQ, LQ or SQ must be set, otherwise server_err is shown.
                if (qf.isHQ() || qf.isLQ() || qf.isSQ()) {
                    if (qf.isLQ() || qf.isHQ() || qf.isSQ()) {
                    } else {
                        ToolUtils.showToast(activityRef.get(), "未找到歌曲文件喔");
                        return;
                    }
                } else {
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
                    return;
                }

                if (qf == null) {
                    return;
                }
                // Tries HQ first, then SQ, then LQ. For example, an empty HQ url and an SQ url of
                // "x" give "x".
                String dUrl = qf.getHQualityUrl();
                if (TextUtils.isEmpty(dUrl)) {
                    dUrl = qf.getSQualityUrl();
                    if (TextUtils.isEmpty(dUrl)) {
                        dUrl = qf.getLQualityUrl();
                    }
                }
                String dMusicHash = "";

                UmsDataReportUtil.onEvent(activityRef.get(), "5sing_v6733_whole_ringtonespage");
                // Opens the ringtone setter with the chosen url, an empty hash, mp3 format, and
                // the song's name and user name.
                RingQuantityInterfaceUtils.invokeKGRing(activityRef.get(), "1", dUrl, dMusicHash, "mp3", song.getName(), song.getUserName(), "3");

            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors show the same server_err toast as a missing quality.
                ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
            }
        }
    }

    /**
     * The flag is saved for the key listener, and the same value also controls the dialog's own
     * cancel and outside-touch behaviour.
     */
    private void showLoadingDialog(boolean cancel) {
        loadingCancelable = cancel;
        createLoadingDialog(activityRef.get());
        // While the activity is finishing, the dialog is built but not shown.
        if (loadingDialog != null && !activityRef.get().isFinishing()) {
            loadingDialog.setCancelable(cancel);
            loadingDialog.setCanceledOnTouchOutside(cancel);
            loadingDialog.show();
        }
    }

    /**
     * cancel() runs the dismiss listener, so each call here also cancels requests queued under
     * TAG. Clearing the field makes a second call do nothing.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null && !activityRef.get().isFinishing()) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    /**
     * 从服务器请求下载地址
     */
    private void requestDownload() {
        // UGC songs ask directly for the url. Other songs go through a permission check by id and
        // type code. A null song sends nothing.
        if (song != null) {
            if (song.isUGC()) {
                songRequest.requestDownloadUrl(song);
            } else {
                songRequest.requestPermission(song.getId(), getSongTypeCode());
            }
        }
    }

    /**
     * "yc" maps to 1, "fc" to 2 and "bz" to 3. Any other type also maps to 1.
     */
    private int getSongTypeCode() {
        if (song.getType().equals("yc")) {
            return 1;
        } else if (song.getType().equals("fc")) {
            return 2;
        } else if (song.getType().equals("bz")) {
            return 3;
        }
        return 1;
    }

    private void showCoinDialog() {
        if (activityRef.get().isFinishing()) {
            return;
        }
        // The dialog is built once and reused, and it is not shown again while it is already
        // showing.
        if (coinDialog == null) {
            coinDialog = createCoinDialog(activityRef.get());
        }
        if (!coinDialog.isShowing()) {
            coinDialog.show();
        }
    }

    /**
     * Reuses the logout layout. Confirm opens BePayActivity with GD -1 and buy_type 0, then
     * closes. Cancel only closes.
     */
    private ViewDialog createCoinDialog(final Activity activity) {
        View root = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
        TextView title = (TextView) root.findViewById(R.id.tv_logoutdialog_title);
        TextView confirmText = (TextView) root.findViewById(R.id.bt_logout_dailog_exit);
        TextView cancelText = (TextView) root.findViewById(R.id.bt_logout_dailog_cancle);
        final ViewDialog dialog = ViewDialog.create(activity, root);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        title.setText("金豆余额不足，赶紧去充值吧");
        confirmText.setText("确定");
        confirmText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, BePayActivity.class);
                intent.putExtra("GD", -1);
                intent.putExtra("buy_type", 0);
                activity.startActivity(intent);
                dialog.dismiss();
            }
        });
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    @Override
    public void onLogicCallback(LogicResult result, int action) {
        // The loading dialog is dismissed before any action code is handled.
        dismissLoadingDialog();
        switch (action) {
            case 4:
                String message = result.getMessage();
                // An empty server message is replaced by fixed fallback text.
                message = TextUtils.isEmpty(message) ? "未知消息" : message;
                ToolUtils.showToast(BaseApplication.getBaseContext(), message);
                break;
            case 5:
                showDonateDialog(result.getArg1());
                break;
            case 7:
                showCoinDialog();
                break;
            case 6:
                // arg1 is read as the coins spent. A positive value adds a success toast, and
                // every case then goes on to the quality handling.
                int coin = result.getArg1();
                if (coin > 0) {
                    ToolUtils.showToast(activityRef.get(), "投喂成功");
                }
                handleQualityResult(result);
                break;
        }
    }

    private void showDonateDialog(final int coin) {
        String coinString = String.valueOf(coin);
        String message = "投喂" + coinString + "个金豆给音乐人，就可以设铃声啦";
        Spannable sp = new SpannableString(message);
        // The colour covers only the coin digits, which start after the two-character prefix. For
        // example, coin 12 gives the span [2, 4).
        sp.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.oragge1)), 2, 2 + coinString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The message line is the song name, plus " - " and the user name when that is non-empty.
        // For example, song A by B gives "A - B".
        String title = song.getName();
        if (!TextUtils.isEmpty(song.getUserName())) {
            title += " - " + song.getUserName();
        }
        // Cancel does nothing beyond closing. Confirm shows a non-cancellable loading dialog and
        // requests the download with the same coin count the text showed.
        donateDialog.setMessage(title).setTitleText(sp).setCancelText("放弃").setExitText("投喂").setCancelListener(new LogoutDialog.CancelListener() {
            @Override
            public void leftClick() {

            }
        }).setConfirmListener(new LogoutDialog.ConfirmListener() {
            @Override
            public void rightClick() {
                showLoadingDialog(false);
                songRequest.downloadSong(song.getId(), getSongTypeCode(), coin);
            }
        }).show();
    }

    @Override
    public void onStatusChanged(int code) {
        //在接口回调中添加统计代码

        HashMap<String, String> map = new HashMap<>();
        // Each presenter status code is reported as p0, together with the statistics value given
        // at construction.
        map.put("statistics",String.valueOf(statistics));
        map.put("p0", String.valueOf(code));
        UmsDataReportUtil.onEvent(activityRef.get(), "5sing_v6733_whole_ringtones_click", map);
    }
}
