/*
 * Keeps an in-memory map from row id to UploadInfo in step with the provider's pending upload
 * rows. A start command, the bound stub's start and a change under the upload URI each call
 * updateFromProvider, which sets a pending flag and either starts the single UpdateThread or wakes
 * it. On each pass the thread queries the current user's rows with column_deleted 0 and status
 * below 200, at most MAX_UPLOAD_TASK of them by ascending waitstamp. It then refreshes or creates
 * their UploadInfo and calls startIfReady, and stops and drops every entry the query no longer
 * returns. On destroy the thread is interrupted, and each upload whose status is not 200 is
 * stopped and saved with status 190.
 */
package com.zaltatro.framework.upload.provider;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;

import com.zaltatro.framework.component.debug.KGLog;
import com.zaltatro.framework.download.provider.news.DownloadNotificationOperation;
import com.dalvotix.client.myhome.UserApi;
import com.dalvotix.client.service.IUploadService;
import com.dalvotix.client.util.ToolUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

public class UploadService extends Service {

	/**
	 * Used as the LIMIT of each pass, so with 1 only the row with the smallest waitstamp stays in
	 * mUploads, and any other entry is stopped as stale.
	 */
	public static final int MAX_UPLOAD_TASK = 1;
	public static final String TAG = "UploadService";
	public static final String UPLOADPREF = "UploadPref";
	private Object mLock = new Object();
	private boolean mPendingUpdate;
	/**
	 * Guarded by synchronizing on the map itself, both in the update pass and in pauseAllDownload.
	 */
	private Map<Long, UploadInfo> mUploads = new HashMap<Long, UploadInfo>();
	@Override
	public IBinder onBind(Intent t) {
		// Each bind returns a new stub whose start runs updateFromProvider.
		return new IUploadService.UploadServiceStub() {

			@Override
			public void start() {
				updateFromProvider();
			}
		};
	}

	private DownloadManagerContentObserver mObserver;
	private ConnectionChangeReceiver mReceiver;


	@Override
	public void onCreate() {
		super.onCreate();
		mObserver = new DownloadManagerContentObserver();
		// With notifyForDescendants set to true, the observer also receives the per-id
		// notifications the provider sends for single-row URIs.
		getContentResolver().registerContentObserver(UploadContants.SINGLE_UPLOAD_URI, true, mObserver);
		mReceiver = new ConnectionChangeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvotix.client.connectivity");
		registerReceiver(mReceiver, filter);
		KGLog.e("UploadService", "UploadService onCreate");
	}

	public static Notification getNotification(Context context, String contentText) {
		return DownloadNotificationOperation.getNotificationBuilder(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE), "upload").setContentText(contentText).build();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent startingIntent, int flags, int startId) {
		super.onStartCommand(startingIntent, flags, startId);
		updateFromProvider();
		// If the process is killed, the system does not restart the service until another start
		// request arrives.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		getContentResolver().unregisterContentObserver(mObserver);
		unregisterReceiver(mReceiver);
		// Interrupting a waiting thread makes wait throw, and run returns; a thread in the middle
		// of a pass checks isInterrupted before touching mUploads.
		if (mUpdateThread != null) {
			try {
				mUpdateThread.interrupt();
			} catch (Exception e) {
			}
		}
		pauseAllDownload();
		UploadNotification.cancelNotification(this);
		super.onDestroy();
		KGLog.e("UploadService", "UploadService onDestroy");
	}

	/**
	 * Starts the update thread, or wakes it if it is waiting, to re-read the provider.
	 */
	private void updateFromProvider() {
		synchronized (mLock) {
			// The flag is set before the wake-up, and the thread checks it under the same monitor
			// before waiting. A request that arrives mid-pass is therefore not lost.
			mPendingUpdate = true;
			if (mUpdateThread == null) {
				mUpdateThread = new UpdateThread();
				mUpdateThread.start();
			} else {
				synchronized (mUpdateThread) {
					mUpdateThread.notify();
				}
			}
		}
	}

	UpdateThread mUpdateThread;

	private class UpdateThread extends Thread {

		public UpdateThread() {
			super("Upload Service");
		}

		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Runs once each time a thread starts, before its first pass.
			removeSpuriousFiles();
			while (!mUpdateThread.isInterrupted()) {

				if (mUpdateThread != this) {
					throw new IllegalStateException(
							"multiple UpdateThreads in DownloadService");
				}

				synchronized (mUpdateThread) {
					// The thread waits only when no request is pending, so a request made during
					// the previous pass leads straight to another pass.
					if (!mPendingUpdate) {
						try {
							mUpdateThread.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
					}
				}

				// Cleared before the query, so a request that arrives during this pass leaves it
				// true and causes one more pass.
				mPendingUpdate = false;
				long now = System.currentTimeMillis();
				// The LIMIT is appended to the sort order, giving "waitstamp asc limit 1"; SQLite
				// accepts this because LIMIT follows ORDER BY.
				String orderBy = String.format("%s asc limit %d", "waitstamp", MAX_UPLOAD_TASK);
				Cursor cursor = getContentResolver().query(UploadContants.SINGLE_UPLOAD_URI, null, "userid=? AND status<? AND column_deleted=?", new String[] { String.valueOf(UserApi.getUserId()), "200", "0" }, orderBy);
				synchronized (mUploads) {
					if (isInterrupted()) {
						if (cursor != null) cursor.close();
						break;
					}
					// Starts with every known id; each id read from the cursor is removed, which
					// leaves the entries the query no longer returns.
					HashSet<Long> staleFiles = new HashSet<Long>(mUploads.keySet());
					if (cursor != null) {
						try {

							final int idColumn = cursor.getColumnIndexOrThrow("_id");
							while (cursor.moveToNext()) {
								long id = cursor.getLong(idColumn);
								staleFiles.remove(id);
								UploadInfo curInfo = mUploads.get(id);
								if (curInfo != null) {

									// An existing entry is refreshed in place, so the same
									// UploadInfo object stays in the map.
									UploadInfo.UpDataFromDataBase(cursor, curInfo);
									curInfo.startIfReady(UploadService.this, now);
									KGLog.d("UploadThread", "开始上传2222。。。。");
								} else {

									curInfo = UploadInfo.reader(cursor);
									mUploads.put(id, curInfo);
									curInfo.startIfReady(UploadService.this, now);
									KGLog.d("UploadThread", "开始上传3333。。。。");
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							cursor.close();
						}
					}

					clearUnUploadTask(staleFiles);
				}
			}
		}

		/**
		 * Runs while the caller holds the mUploads lock.
		 */
		private void clearUnUploadTask(HashSet<Long> staleData) {
			for (Long ids : staleData) {
				deleteDownload(ids);
			}

		}
	}

	/**
	 * Removes the entry from the map and stops its upload.
	 */
	private void deleteDownload(Long id) {
		UploadInfo downloadinfo = mUploads.remove(id);
		downloadinfo.stopUploadThread();
	}

	/**
	 * Deletes rows that are marked as deleted or already uploaded.
	 */
	private void removeSpuriousFiles() {
		String selectClause = "column_deleted=? OR status=?";
		String[] selectArgs = new String[]{"1", String.valueOf(200)};
		getContentResolver().delete(UploadContants.SINGLE_UPLOAD_URI, selectClause, selectArgs);
	}

	/**
	 * Entries stay in the map; each one whose status is not 200 is set to 190 and written back
	 * through updateSelf.
	 */
	public void pauseAllDownload() {

		synchronized (mUploads) {
			Collection<UploadInfo> allUpload = mUploads.values();
			Iterator<UploadInfo> ite = allUpload.iterator();
			while (ite.hasNext()) {

				UploadInfo info = ite.next();
				info.stopUploadThread();
				if (!(info.state.status == 200)) {
					info.state.status = 190;
					info.updateSelf(this, true);
				}
			}
		}
	}

	public void notification() {
		String orderBy = String.format("%s asc limit %d", "waitstamp", 1);
		Cursor cursor = getContentResolver().query(UploadContants.SINGLE_UPLOAD_URI, null, "userid=? AND status=? AND column_deleted=?", new String[] { String.valueOf(UserApi.getUserId()), "190", "0" }, orderBy);
		if (cursor != null) {
			try {
				cursor.getCount();
			}  catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}

		}
	}

	class ConnectionChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			// Intents with no action, or with an action other than the connectivity one, are
			// ignored.
			if (TextUtils.isEmpty(intent.getAction()))
				return;
			if (intent.getAction().equals("com.dalvotix.client.connectivity")) {
				if (ToolUtils.checkNetwork(context)) {
					ContentValues contentValues = new ContentValues();
					// Updating the base URI goes through the provider's whole-table path, which
					// notifies that URI, so the observer starts a new pass.
					contentValues.put("status", 190);
					context.getContentResolver().update(UploadContants.SINGLE_UPLOAD_URI, contentValues,
							"status=?", new String[]{String.valueOf(198)});
				}
			}
		}

	}

	private class DownloadManagerContentObserver extends ContentObserver {

		public DownloadManagerContentObserver() {
			// The Handler is tied to the looper of the thread that builds the observer; that
			// thread is onCreate's, so onChange is delivered there.
			super(new Handler());
		}

		public void onChange(final boolean selfChange) {
			updateFromProvider();
			KGLog.d("UploadThread", "开始上传44444。。。。");
		}
	}
}
