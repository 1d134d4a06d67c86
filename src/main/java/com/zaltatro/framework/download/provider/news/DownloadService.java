/*
 * Runs the download background service: other components bind to it, and each call they make
 * through the Binder stub is passed to the NetDownloadControler singleton. The service registers
 * itself with that controller in onCreate. It also listens for a connectivity broadcast so the
 * controller can retry, and it subscribes to EventBus so the controller's notify events can turn
 * into toasts or a confirmation dialog. When the user confirms that dialog, the download starts.
 * onDestroy undoes each registration and pauses all downloads.
 */
package com.zaltatro.framework.download.provider.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.download.DownloadFile;
import com.zaltatro.android.player.BaseService;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.R;
import com.dalvotix.client.app.AppPreference;
import com.dalvotix.client.dialog.ViewDialog;
import com.dalvotix.client.model.Song;
import com.dalvotix.client.util.ToolUtils;
import com.ypy.eventbus.EventBus;

import java.util.List;

public class DownloadService extends BaseService implements IDownloadService {

    /**
     * Worker thread created in onCreate; its looper is the one quit in onDestroy.
     */
    private HandlerThread mHandlerThread;
    private BackgroundHandler mBackgroundHandler;

    /**
     * Returned from onBind. Each method forwards to the outer service's method of the same name,
     * which then calls the controller singleton.
     */
    private IDownloadService.Stub iPlaybackService = new IDownloadService.Stub() {

	@Override
	public void startDownload(Song dSong) throws RemoteException {
	    DownloadService.this.startDownload(dSong);
	}

	@Override
	public void pauseDownload(String songId) throws RemoteException {
	    DownloadService.this.pauseDownload(songId);
	}

	@Override
	public void pauseDownloadAll() throws RemoteException {
	    DownloadService.this.pauseDownloadAll();
	}

	@Override
	public void restartDownload(String songId) throws RemoteException {
	    DownloadService.this.restartDownload(songId);
	}

	@Override
	public void stopDownload(String songId) throws RemoteException {
	    DownloadService.this.stopDownload(songId);
	}

	@Override
	public void pausePendingDownload(String songId) throws RemoteException {
	    DownloadService.this.pausePendingDownload(songId);

	}

	@Override
	public boolean isDownloadTasks() throws RemoteException {

	    return DownloadService.this.isDownloadTasks();
	}

	@Override
	public void startDownloadList(int type, List<Song> downloadSongList)
		throws RemoteException {
	    DownloadService.this.startDownloadList(type, downloadSongList);
	}

	@Override
	public void startDownloadAll() throws RemoteException {
	    DownloadService.this.startDownloadAll();
	}

	@Override
	public void showNotification() throws RemoteException {
	    DownloadService.this.showNotification();

	}

	@Override
	public void pauseDownloadKey(String key) throws RemoteException {
	    DownloadService.this.pauseDownloadKey(key);
	}

    };

    public Handler mUIHandler = new Handler() {

	@Override
	public void handleMessage(final Message msg) {

	}

    };

    /**
     * Registered in onCreate and unregistered in onDestroy. It reacts only to the connectivity
     * action below and asks the controller to retry downloads.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    if (intent.getAction().equals("com.dalvotix.client.connectivity")) {
		NetDownloadControler.getInstance().retryDownload();
	    }
	}
    };

    @Override
    public IBinder onBind(Intent arg0) {
	return iPlaybackService;
    }

    @Override
    public void onCreate() {
	super.onCreate();
	mHandlerThread = new HandlerThread("download service worker:"
		+ this.getClass().getSimpleName());
	mHandlerThread.start();
	mBackgroundHandler = new BackgroundHandler(mHandlerThread.getLooper());
	// Gives the controller a reference to this service, and must run before any download call is
	// forwarded.
	NetDownloadControler.getInstance().setDownloadService(this);
	IntentFilter receiverFilter = new IntentFilter();
	// 有网络变化
	receiverFilter.addAction("com.dalvotix.client.connectivity");
	registerReceiver(receiver, receiverFilter);
	// Registration is what makes onEventMainThread receive NotifyMsgEvent posts.
	EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
	super.onDestroy();
	// This only starts a pause thread and returns right away, so the controller's onDestroy below
	// is not ordered after the pause.
	pauseDownloadAll();
	NetDownloadControler.getInstance().onDestroy();
	// Quitting the looper ends the worker HandlerThread. The null checks cover a handler that was
	// never created.
	if (mBackgroundHandler != null && mBackgroundHandler.getLooper() != null) {
	    mBackgroundHandler.getLooper().quit();
	}
	unregisterReceiver(receiver);
	EventBus.getDefault().unregister(this);
    }

    @Override
    public void startDownload(Song song) throws RemoteException {
	NetDownloadControler.getInstance().startDownload(song);
    }

    @Override
    public void pauseDownload(final String songId) throws RemoteException {
	NetDownloadControler.getInstance().pauseDownload(songId);
    }

    @Override
    public void pauseDownloadAll() {
	// The pause runs on a throwaway thread, so the calling binder or main thread is not blocked.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		NetDownloadControler.getInstance().pauseDownloadAll();
	    }
	}).start();
    }

    @Override
    public void restartDownload(String songId) throws RemoteException {
	NetDownloadControler.getInstance().restartDownload(songId);
    }

    @Override
    public void stopDownload(String songId) throws RemoteException {
	NetDownloadControler.getInstance().stopDownload(songId);
    }

    @Override
    public void pausePendingDownload(String songId) throws RemoteException {
	NetDownloadControler.getInstance().pausePendingDownload(songId);
    }

    @Override
    public boolean isDownloadTasks() throws RemoteException {

	return NetDownloadControler.getInstance().isDownloadTasks();
    }

    @Override
    public void startDownloadList(final int type,
	    final List<Song> downloadSongList) throws RemoteException {
	// type and the list are captured and passed unchanged to the controller on a new thread. The
	// caller gets no result or error from this call.
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		NetDownloadControler.getInstance().startDownloadList(type,
			downloadSongList);
	    }
	}).start();
    }

    @Override
    public void startDownloadAll() {
	new Thread(new Runnable() {

	    @Override
	    public void run() {
		NetDownloadControler.getInstance().startDownloadAll();
	    }
	}).start();
    }

    private class BackgroundHandler extends Handler {
	public BackgroundHandler(Looper looper) {
	    super(looper);
	}

	@Override
	public void handleMessage(final Message msg) {
	}

    }

    @Override
    public IBinder asBinder() {
	return null;
    }

    @Override
    public void showNotification() {
	// Besides showing the notification, this also resumes downloads through the controller.
	NetDownloadControler.getInstance().showNotification();
	NetDownloadControler.getInstance().resumeDownload();
    }

    @Override
    public void pauseDownloadKey(String key) {
	NetDownloadControler.getInstance().pauseDownloadKey(key);
    }

    /**
     * Called by EventBus on the main thread. Type 2 shows msg as a toast. Type 1 acts only on a
     * DownloadNotifyEvent, and any other type is ignored. For example, a type 1 event with tag 1
     * and a null dialog starts the download at once and shows the "added to download list"
     * message.
     */
    public void onEventMainThread(NotifyMsgEvent msgEvent) {
	if (msgEvent.type == 2) {
	    ToolUtils.showToast(getApplicationContext(), msgEvent.msg);
	} else if (msgEvent.type == 1) {
	    if (msgEvent instanceof DownloadNotifyEvent) {
	        DownloadNotifyEvent downloadNotifyEvent = (DownloadNotifyEvent) msgEvent;
		final ViewDialog confirmationDialog = createConfirmDialog(
			downloadNotifyEvent.song, downloadNotifyEvent.downloadFile,
			downloadNotifyEvent.test, downloadNotifyEvent.tag);
		// A null dialog means the current activity is top-level and finishing, so the download
		// starts without asking.
		if (confirmationDialog != null) {
		    confirmationDialog.show();
		} else {
		    NetDownloadControler.getInstance().startDownload(
			    downloadNotifyEvent.song, downloadNotifyEvent.downloadFile,
			    downloadNotifyEvent.test);

		    if (downloadNotifyEvent.tag == 1) {
			NetDownloadControler.getInstance().showMsg(
				"已加入“我的”下载列表");
		    }

		    // Only in debug builds, a toast reports that the dialog step was skipped.
		    if (KGLog.isDebug()) {

			ToolUtils.showToast(getApplicationContext(),
				"ConfirmDialog is null ");
		    }
		}
	    }
	}
    }

    /**
     * Builds a dialog from the dialog_logout layout that warns about downloading on a mobile
     * network. "Continue" records the choice in AppPreference, starts the download, and for tag 1
     * shows the list message. "Cancel" only dismisses, so nothing is downloaded. The method
     * returns null only in the finishing-activity case.
     */
    private ViewDialog createConfirmDialog(final Song song,
	    final DownloadFile downloadFile, final String test, final int tag) {
	final ViewDialog cofDiglog;
	// only a top-level activity is checked for finishing
	if (MyApplication.getMyApplication().getCurrentActivity().getParent() == null) {
	    if (MyApplication.getMyApplication().getCurrentActivity()
		    .isFinishing()) {
		return null;
	    }
	}
	final Activity activity = MyApplication.getMyApplication()
		.getCurrentActivity();
	View view = LayoutInflater.from(activity).inflate(
		R.layout.dialog_logout, null);
	TextView tv_logoutdialog_title = (TextView) view
		.findViewById(R.id.tv_logoutdialog_title);
	TextView bt_logout_dailog_exit = (TextView) view
		.findViewById(R.id.bt_logout_dailog_exit);
	TextView bt_logout_dailog_cancle = (TextView) view
		.findViewById(R.id.bt_logout_dailog_cancle);
	cofDiglog = ViewDialog.create(activity, view);
	// Touch-outside and back are both disabled, so the dialog closes only through one of its two
	// buttons.
	cofDiglog.setCanceledOnTouchOutside(false);
	cofDiglog.setCancelable(false);

	tv_logoutdialog_title.setText("您正在2G/3G/4G网络下，请注意流量哦");
	bt_logout_dailog_exit.setText("继续");
	bt_logout_dailog_exit.setOnClickListener(new View.OnClickListener() {

	    @Override
	    public void onClick(View arg0) {
		AppPreference.getInstance().setNetworkDownloadAlert(true);
		NetDownloadControler.getInstance().startDownload(song,
			downloadFile, test);
		cofDiglog.dismiss();
		if (tag == 1) {
		    NetDownloadControler.getInstance().showMsg("已加入“我的”下载列表");
		}
	    }
	});
	bt_logout_dailog_cancle
		.setOnClickListener(new View.OnClickListener() {

		    @Override
		    public void onClick(View arg0) {
			cofDiglog.dismiss();
		    }
		});

	return cofDiglog;
    }

}
