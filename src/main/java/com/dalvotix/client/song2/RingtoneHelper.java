/*
 * Runs the set-as-ringtone flow for one song: it checks the network, shows a loading dialog and
 * asks SongStateDownloadRequest for a download URL (UGC songs) or a permission check (other
 * songs). Results come back through onLogicCallback, which by code shows a message, a top-up
 * dialog or a dialog to spend coins, or parses the quality file and passes the best URL to
 * RingQuantityInterfaceUtils. The static helpers read and write feature switches in
 * AppPreferences. The weak activity reference, the progress dialog and the song are shared by all
 * steps, and setSong keeps the song in step with the requester.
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
import com.zaltatro.framework.download.provider.news.QualityFile;
import com.zaltatro.framework.http.NetWorkUtil;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreferences;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.myhome.ui.BePayActivity;
import com.dalvotix.client.songdownload.SongStateDownloadRequest;
import com.dalvotix.client.util.RingQuantityInterfaceUtils;
import com.dalvotix.client.util.ToolUtils;
import com.dalvotix.client.util.UmsDataReportUtil;
import com.dalvotix.client.videorecord.dialog.LoadingDialog;
import com.dalvotix.client.widget.ConfirmDialog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设铃声业务处理类
 */
public class RingtoneHelper implements BaseLogic.LogicCallback, SongStateDownloadRequest.StateListener{

	private final static String TAG = RingtoneHelper.class.getSimpleName();

	/**
	 * Held weakly so the helper does not keep the activity alive; every use calls get() and relies
	 * on the activity still existing.
	 */
	private WeakReference<Activity> activityRef;
	
	/**
	 * Built afresh by each showProgress call and set to null by dismissProgress, so at most one
	 * loading dialog is tracked at a time.
	 */
	private LoadingDialog progressDialog;
	/**
	 * Created on first use by showCoinDialog and then reused for the life of the helper.
	 */
	private ViewDialog coinDialog;
	private ConfirmDialog messageDialog;
	private SongStateDownloadRequest requester;

	private Song song;
	
	/**
	 * Only used as the "statistics" value in the report sent by onStateChanged.
	 */
	private int statistics;
	
	public static boolean isProductEnabled() { 
		return AppPreferences.getInstance().getBoolean("producation", false); 
	}
	
	public static boolean isDownloadEnabled() { 
		return AppPreferences.getInstance().getBoolean("download", false); 
	}
	
	public static boolean isCollectEnabled() { 
		return AppPreferences.getInstance().getBoolean("collect", false); 
	}
	
	public static boolean isPlayEnabled() { 
		return AppPreferences.getInstance().getBoolean("play", false); 
	}
	
	public static boolean isSearchEnabled() { 
		return AppPreferences.getInstance().getBoolean("search", false); 
	}
	
	public static void disablePlayTips() {
		AppPreferences.getInstance().putBoolean("playTips", false);
	}
	
	/**
	 * A switch is stored as true only when its value is exactly 1; optInt gives 0 for a missing
	 * key, so a missing or other value turns it off (for example "play":2 gives false).
	 */
	public static void saveFeatureSwitches(JSONObject data) {
        int search = data.optInt("search");
        int play = data.optInt("play");
        int collect = data.optInt("collect");
        int download = data.optInt("download");
        int production = data.optInt("producation");
        
        AppPreferences.getInstance().putBoolean("search", (search == 1));
        AppPreferences.getInstance().putBoolean("play", (play == 1));
        AppPreferences.getInstance().putBoolean("collect", (collect == 1));
        AppPreferences.getInstance().putBoolean("download", (download == 1));
        AppPreferences.getInstance().putBoolean("producation", (production == 1));
	}
	
	
	public RingtoneHelper(Activity activity, Song song , int statistics) {
		super();
		this.statistics = statistics;
		activityRef = new WeakReference<Activity>(activity);
		this.song = song;
		
		// The confirm dialog is bound to the activity held at construction time and is reused by
		// every showVoteDialog call.
		initMessageDialog();
		// TAG is also the tag that the progress dialog's dismiss listener cancels on the request
		// queue, and this helper serves as both the logic callback and the state listener.
		requester = new SongStateDownloadRequest(TAG, this, this);
		requester.setSong(song);
	}

	private void initProgressDialog(Activity activity) {
		progressDialog = new LoadingDialog(activity);
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override 
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the loading dialog cancels every queued request tagged with TAG, so
				// closing it drops the pending ringtone request.
				MyApplication.getRequestQueenManager().cancelAll(TAG);
			}});
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent keyevent) {
				// Reacts only to the first back press, not to key repeats; returning false leaves
				// the dialog's own back handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK && keyevent.getRepeatCount() == 0) {
					dismissProgress();
				}
				return false;
			}
		});
	}
	
	private void initMessageDialog() {
		messageDialog = new ConfirmDialog(activityRef.get());
	}
	
	public void setSong(Song s) {
		this.song = s;
		// Keeps the requester on the same song, so later requests and dialogs refer to the new
		// one.
		if (requester != null) {
			requester.setSong(song);
		}
	}

	
	public void makeRingtone() {
		if (!NetWorkUtil.isNetworkAvailable(activityRef.get()) ) {
			ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.http_net_unavailable));
			return;
		}
		// The dialog is cancellable here, so the user can back out of the first request, which
		// cancels it.
		showProgress(true);
		fetchRingtoneUrl();
	}

	private void handleQualityResult(LogicResult result) {
		dismissProgress(); 
        int lmPlayAble = result.getArg2();
        if (lmPlayAble == 1011) {
        }
		
		// The return object holds the quality-file text; when it is null or empty, nothing follows
		// after the dialog is closed.
		String value = (String) result.getReturnObject();
			if (value != null && !value.equals("")) {
                QualityFile file = null;
                try {
                    file = NetPlayControler.createQualityFile(value);
                    if (file != null) {
                        // When the activity is finishing, no toast or ringtone call is made.
                        if (!activityRef.get().isFinishing()) {
                            if (!file.isHQ() && !file.isLQ() && !file.isSQ())
                            	ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
                            else if (!file.isLQ() && !file.isHQ() && !file.isSQ()) {
                            	ToolUtils.showToast(activityRef.get(), "未找到歌曲文件喔");
                            }else if (file != null) { 
                                // Prefers the HQ URL, then SQ, then LQ; for example, an empty HQ
                                // and a non-empty SQ make the SQ URL the one used.
                                String downloadUrl = file.getHQualityUrl();
                                if(TextUtils.isEmpty(downloadUrl)){
                                    downloadUrl = file.getSQualityUrl();
                                    if(TextUtils.isEmpty(downloadUrl)) {
                                        downloadUrl = file.getLQualityUrl();
                                    }
                                }
                                int quality = 3;
                                int size = 1;
                                String format = ".mp3";
                                
                                UmsDataReportUtil.onEvent(activityRef.get(), "5sing_v6733_whole_ringtonespage");
                                
                                // Size "1" and quality "3" go as strings, and format.substring(1)
                                // drops the dot so "mp3" is sent.
                                RingQuantityInterfaceUtils.invokeKGRing(activityRef.get(), 
                                		size + "", downloadUrl, "", format.substring(1), song.getName(), song.getUserName(), quality + "");
                            }
                        }
                    }
                    else {
                        // A null quality file from a non-empty string is reported as a network
                        // error, while a parse exception is reported as a server error.
                        ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.other_net_err));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToolUtils.showToast(activityRef.get(), activityRef.get().getResources().getString(R.string.server_err));
                }
            }
	}
	
	private void showProgress(boolean cancelable) {
		// A new LoadingDialog with fresh listeners is made on every call, replacing any earlier
		// reference.
		initProgressDialog(activityRef.get());
		if (progressDialog != null && !activityRef.get().isFinishing()) {
			progressDialog.setCancelable(cancelable);
			progressDialog.setCanceledOnTouchOutside(cancelable);
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null && !activityRef.get().isFinishing()) {
			// cancel() also triggers the dismiss listener, which cancels the TAG requests; nulling
			// the field prevents a second cancel.
			progressDialog.cancel();
			progressDialog = null;
		}		
	}
	
	private void fetchRingtoneUrl() {
		if (song == null) {
			return;
		}
		
		// UGC songs ask directly for a download URL, while other songs first send a permission
		// request with the numeric type code.
		if (song.isUGC()) {
			requester.requestDownloadUrl(song);
		}else {
			requester.requestPermission(song.getId(), getSongTypeCode());
		}
	}
	
	/**
	 * Maps the type string to a code: "yc" gives 1, "fc" gives 2, "bz" gives 3, and any other
	 * value also gives 1.
	 */
	private int getSongTypeCode() {
		int songType = 1;
		if (!song.getType().equals("yc")) {
			if (song.getType().equals("fc")) {
				songType = 2;
			}else {
				if (song.getType().equals("bz")) {
					songType = 3;
				}
			}
		}
		return songType;
	}
	
	private void showCoinDialog() {
		if (activityRef.get().isFinishing()) return;
		
		if (coinDialog == null) {
			coinDialog = createCoinDialog(activityRef.get());
		}
		
		// The dialog is shown only if it is not already visible, so repeated callbacks do not
		// stack it.
		if (!coinDialog.isShowing()) {
			coinDialog.show();
		}
	}
	
	private ViewDialog createCoinDialog(final Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_logout, null);
		TextView tvTitle = (TextView)view.findViewById(R.id.tv_logoutdialog_title);
		TextView tvReJudge = (TextView)view.findViewById(R.id.bt_logout_dailog_exit);
		TextView tvTag = (TextView)view.findViewById(R.id.bt_logout_dailog_cancle);
		final ViewDialog dialog = ViewDialog.create(activity, view);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		tvTitle.setText("金豆余额不足，赶紧去充值吧");
		tvReJudge.setText("确定");
		
		tvReJudge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The confirm button opens BePayActivity with GD = -1 and buy_type = 0, then
				// closes the dialog.
				Intent mIntent = new Intent(activity,BePayActivity.class);
				mIntent.putExtra("GD",-1);
				mIntent.putExtra("buy_type",0);
				activity.startActivity(mIntent);
				dialog.dismiss();
			}
		});
		
		tvTag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	@Override
	public void onLogicCallback(LogicResult result, int code) {
		
		// The loading dialog is closed before any branch, so every outcome ends the wait state.
		dismissProgress();
		switch (code) {
		case 4:			
			String msg = TextUtils.isEmpty(result.getMessage()) ? "未知消息" : result.getMessage();
			// Uses the application context, so the toast does not depend on the activity
			// reference; an empty message falls back to a fixed text.
			ToolUtils.showToast(BaseApplication.getBaseContext(), msg);
			break;
		case 7:
			showCoinDialog();
			break;
		case 5:
			// arg1 is the coin count shown in the dialog and later sent with the download request.
			showVoteDialog(result.getArg1());
			break;
		case 6:
			// A positive arg1 means coins were spent, so a success toast comes before the URL is
			// handled.
			if (result.getArg1() > 0) {
				ToolUtils.showToast(activityRef.get(), "投喂成功");
			}
			handleQualityResult(result);
			break;
		default:
			break;
		}
	}
	
	private void showVoteDialog(final int vote) {
		String coin = String.valueOf(vote);
		String feedinfo = "投喂" + coin + "个金豆给音乐人，就可以设铃声啦";
		
        SpannableString sp = new SpannableString(feedinfo);
        // The text starts with two characters before the number, so the span from 2 to 2 + length
        // colours just the count; for vote 30 it covers indices 2 to 4.
        sp.setSpan(new ForegroundColorSpan(activityRef.get().getResources().getColor(R.color.oragge1)), 2, 2+coin.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
        
		// The title is "name - user" when a user name exists; otherwise it is the song name alone.
		String name = !TextUtils.isEmpty(song.getUserName()) ? song.getName() + " - " + song.getUserName() : song.getName();
		
		messageDialog.setTitleText(name)
			.setMessage(sp)
			.setLeftText("放弃")
			.setRightText("投喂")
			.setLeftClickListener(new ConfirmDialog.LeftClickListener() {
				
				@Override
				public void leftClick() {		
				}
			})
			.setRightClickListener(new ConfirmDialog.RightClickListener() {
				
				@Override
				public void rightClick() {
					// This wait cannot be cancelled, so the coin-spending request is not dropped
					// by a back press.
					showProgress(false);
					requester.requestDownload(song.getId(), getSongTypeCode(), vote);
				}
			}).show();
		
	}

	@Override
	public void onStateChanged(int state) {
		// Reports each state change along with the statistics value passed to the constructor,
		// sending the state as p0.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("statistics", String.valueOf(statistics));
		map.put("p0", String.valueOf(state));
		UmsDataReportUtil.onEvent(activityRef.get(), "5sing_v6733_whole_ringtones_click", map);
	}
}
