/*
 * Keeps an in-memory map of downloads in step with the download provider's rows and drives them
 * through a scheduler. Creation, start commands and provider changes all call ensureUpdateThread,
 * which raises a request flag and schedules an UpdateThread only when none exists. That thread
 * trims old rows and removes unreferenced cache files once, then runs passes while requests keep
 * arriving: it reads every row, creates or refreshes cached DownloadInfo objects, drops entries
 * whose rows are gone, updates notifications and writes storage info for dirty entries. When no
 * request is pending it clears itself, stops the service if nothing needs to run now, and sets an
 * alarm for the earliest wake time.
 */
package com.zaltatro.framework.download.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载服务
 */
public class DownloadServiceBak extends Service{

	private ChangeObserver observer;
	
	/**
	 * Updates the status bar notifications for the current downloads.
	 * Set in onCreate.
	 */
	protected DownloadNotifier helper;
	
	protected Scheduler scheduler;

	/**
	 * Maps download id to its cached DownloadInfo; it is concurrent because both the update thread
	 * and onDestroy walk it.
	 */
	private Map downloads = new ConcurrentHashMap();

	/**
	 * Guarded by the service's monitor; it is set by ensureUpdateThread and consumed at the top of
	 * each update pass, so a request made during a pass causes another pass.
	 */
	private boolean updateRequested;

	/**
	 * Non-null while an update thread is scheduled or running; only that thread clears it, under
	 * the same monitor.
	 */
	UpdateThread updateThread;
	
	@Override
	public IBinder onBind(Intent intent) {
		// The service works only through start commands, so any bind attempt fails.
		throw new UnsupportedOperationException(
			     "Cannot bind to Download Manager Service");
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.v("DownloadService", "Service onCreate");
		if(Constants.LOGVV){
			Log.v("DownloadManager", "Service onCreate");
		}
		if(scheduler == null){
			// A scheduler already assigned to this protected field is kept.
			scheduler = new DownloadScheduler(this);
		}
		observer = new ChangeObserver();
		// With descendants included, a change to any download row under the URI wakes the update
		// loop.
		getContentResolver().registerContentObserver(DownloadProvider.CONTENT_URI, true, observer);
		helper = new DownloadNotifier(this,scheduler);
		
		// The scheduler is started before the first update thread is handed to it.
		scheduler.start();
		ensureUpdateThread();
	}
	
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	
	/**
	 * Each start command asks for another update pass, and the superclass's return value is passed
	 * back unchanged.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		int i = 0;
		i = super.onStartCommand(intent, flags, startId);
		if(Constants.LOGVV){
			Log.v("DownloadManager", "Service onStart");
		}
		ensureUpdateThread();
		return i;
	}
	
	public void onDestroy() {
		// The observer is unregistered before pausing, so the provider writes below cannot reach
		// it and request a new pass.
		getContentResolver().unregisterContentObserver(observer);
		if(Constants.LOGVV){
			Log.v("DownloadManager", "Service onDestroy");
		}
		pauseAllDownloads();
		super.onDestroy();
	}

	/**
	 * Walks the cached downloads and pauses each non-null one whose control is 0 or whose status
	 * is 2; the inner loop skips all others. It writes control 1 and no_integrity 1 to that row.
	 * The cached object is only marked when the update touched a row.
	 */
	public void pauseAllDownloads(){
		Iterator iterator = downloads.values().iterator();
		do
		{
			DownloadInfo downloadinfo;
			do
			{
				if(!iterator.hasNext())
				{
					Log.v("DownloadService", "[onDestroy][pauseAllDownload]");
					return;
				}
				downloadinfo = (DownloadInfo)iterator.next();
			} while(downloadinfo == null || downloadinfo.control != 0 && downloadinfo.status != 2);
			ContentValues contentvalues = new ContentValues();
			contentvalues.put("control", Integer.valueOf(1));
			contentvalues.put("no_integrity", Integer.valueOf(1));
			String as[] = new String[1];
			as[0] = String.valueOf(downloadinfo.id);
			if(getContentResolver().update(DownloadProvider.CONTENT_URI, contentvalues, "_id = ?", as) > 0)
			{
				downloadinfo.control = 1;
				downloadinfo.pendingUpdate = true;
			}
		} while(true);
	}
	
	/**
	 * Makes sure the update thread is running; if it isn't, starts it.
	 * Note: this does not cancel any pending updateThread instances.
	 */
	private void ensureUpdateThread(){
		// This is the same monitor the update thread holds while it decides to exit, so a request
		// cannot slip in between that check and the thread clearing itself.
		synchronized(this){
			updateRequested = true;
			if(updateThread == null){
				updateThread = new UpdateThread();
				scheduler.schedule(updateThread);
			}
		}
	}
	
	/**
	 * Deletes files in the download cache directory that no download row refers to.
	 */
	private void deleteSpuriousFiles(){
		File file;
		File afile[];
		file = Environment.getDownloadCacheDirectory();
		afile = file.listFiles();
		if(afile != null)
		{
			HashSet hashset;
			Cursor cursor;
			hashset = new HashSet();
			for(int i = 0; i < afile.length; i++)
			{
				String s = afile[i].getName();
				// These two entries are never treated as spurious.
				if(!s.equals("lost+found") && !s.equalsIgnoreCase("recovery"))
					hashset.add(afile[i].getPath());
			}
			cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, new String[] {
				"_data"
			}, null, null, null);
			if(cursor != null)
			{
				// Every path still named in a row's _data column is kept; whatever remains in the
				// set is deleted.
				if(cursor.moveToFirst())
					do
						hashset.remove(cursor.getString(0));
					while(cursor.moveToNext());
				cursor.close();
			}
			Iterator iterator = hashset.iterator();
			while(iterator.hasNext())
			{
				String s2 = (String)iterator.next();
				if(Constants.LOGV)
					Log.v("DownloadManager", (new StringBuilder("deleting spurious file ")).append(s2).toString());
				(new File(s2)).delete();
			}
		}
	}

	private void trimDatabase(){
		int i;
		int j;
		Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, new String[]{
			"_id"
		},(new StringBuilder("status >= '")).append(200).append("'").toString(), null,"lastmod");
		if(cursor == null){
			Log.e("DownloadManager", "null cursor in trimDatabase");
		}else{
			if(cursor.moveToFirst() == true){
				// This is the number of rows beyond 10000 to delete; for example, 10003 rows gives
				// 3, and the three oldest are removed. A count of 10000 or less deletes nothing.
				i = cursor.getCount() - 10000;
				j = cursor.getColumnIndexOrThrow("_id");
				do{
					if(i <= 0){
						break;
					}
					Uri uri = ContentUris.withAppendedId(DownloadProvider.CONTENT_URI, cursor.getLong(j));
					getContentResolver().delete(uri, null, null);
					i--;
				}while(cursor.moveToNext() != false);
			}
			cursor.close();
		}
	}

	/**
	 * Builds a DownloadInfo from the cursor's current row, caches it under its id, and stamps it
	 * with the pass time.
	 */
	private DownloadInfo createDownload(DownloadInfo.DownloadInfoCursor downloadinfocursor, long l){
		DownloadInfo downloadinfo = downloadinfocursor.toDownloadInfo(this, scheduler);
		downloads.put(Long.valueOf(downloadinfo.id), downloadinfo);
		if(Constants.LOGVV){
			downloadinfo.logDetails();
		}
		downloadinfo.setLastUpdate(l);
		return downloadinfo;
	}
	
	/**
	 * Overwrites the cached object in place from the cursor's current row, then stamps it with the
	 * pass time.
	 */
	private void updateDownload(DownloadInfo.DownloadInfoCursor downloadinfocursor, DownloadInfo downloadinfo, long l)
    {
        int i = downloadinfo.visibility;
        int j = downloadinfo.status;
        downloadinfocursor.readInto(downloadinfo);
        boolean flag;
        boolean flag1;
        if(i == 1 && downloadinfo.visibility != 1 && DownloadProvider.isStatusTerminal(downloadinfo.status))
            flag = true;
        else
            flag = false;
        if(DownloadProvider.isStatusTerminal(j) || !DownloadProvider.isStatusTerminal(downloadinfo.status))
            flag1 = false;
        else
            flag1 = true;
        if(flag || flag1);
        downloadinfo.setLastUpdate(l);
        return;
    }
	
	private class ChangeObserver extends ContentObserver{
		
		public ChangeObserver(){
			// The Handler binds to the looper of the thread that builds the observer, the one
			// running onCreate, so onChange is delivered there.
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			if(Constants.LOGVV){
				Log.v("DownloadManager", "Service ContentObserver received notification");
			}
			ensureUpdateThread();
		}
	}

	/**
	 * The id must be in the map; the update thread only passes ids taken from the map's own key
	 * snapshot. The backing file is deleted only when storageFlag is non-zero and a file name is
	 * set.
	 */
	private void removeDownload(long l)
    {
        DownloadInfo downloadinfo = (DownloadInfo)downloads.get(Long.valueOf(l));
        if(downloadinfo.status == 192)
            downloadinfo.status = 490;
        if(downloadinfo.storageFlag != 0 && downloadinfo.fileName != null)
            (new File(downloadinfo.fileName)).delete();
        downloads.remove(Long.valueOf(downloadinfo.id));
    }

	private class UpdateThread extends Thread{
		public UpdateThread() {
			super("Download Service");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(10);
			// These cleanups run once per thread start, not on every pass.
			trimDatabase();
			deleteSpuriousFiles();
			// The maximum long value means that no retry time has been found.
			long l1 = 9223372036854775807L;
			boolean flag = false;
			do
			{
				synchronized(DownloadServiceBak.this)
				{
					// Only the thread recorded in updateThread may run passes.
					if(updateThread != this)
						throw new IllegalStateException("multiple UpdateThreads in DownloadService");
					if(!updateRequested){
						updateThread = null;
						// The flag keeps the result of the last pass, so the service stops only
						// when no download needed to run right away.
						if(!flag){
							stopSelf();
						}
						if(l1 != 0x7fffffffffffffffL){
							scheduleRetry(l1);
						}
						return;
					}
					updateRequested = false;
				}
				// One timestamp serves the whole pass, so every download is compared against the
				// same now.
				long l = scheduler.now();
				flag = false;
				l1 = 0x7fffffffffffffffL;
				// This is a snapshot of the cached ids; ids still left after the scan have no
				// provider row.
				Set set = new HashSet(downloads.keySet());
				Cursor cursor = getContentResolver().query(DownloadProvider.CONTENT_URI, null, null, null, null);
				if(cursor == null){
					// With no cursor the pass ends early; the loop check then exits, unless a new
					// request arrived.
					continue;
				}
				try{
					DownloadInfo.DownloadInfoCursor downloadinfocursor = new DownloadInfo.DownloadInfoCursor(getContentResolver(), cursor);
                    int j = cursor.getColumnIndexOrThrow("_id");
                    for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext())
                    {
                        long l2 = cursor.getLong(j);
                        set.remove(l2);
                        DownloadInfo downloadinfo = (DownloadInfo)downloads.get(l2);
                        if(downloadinfo == null)
                        {
                            downloadinfo = createDownload(downloadinfocursor, l);
                        } else
                        {
                            updateDownload(downloadinfocursor, downloadinfo, l);
                        }
                        if(downloadinfo.shouldRestart())
                            flag = true;
                        // A result of 0 means the download should run now and keeps the service
                        // alive. The smallest positive result becomes the retry delay, so results
                        // of 5000 and 2000 give 2000. Negative results are ignored.
                        long l3 = downloadinfo.scheduleNext(l);
                        if(l3 == 0L)
                            flag = true;
                        else
                        if(l3 > 0L && l3 < l1)
                            l1 = l3;
                    }
				}finally{
					cursor.close();
				}
				// Drops cached downloads whose rows have disappeared.
				for(Iterator iterator = set.iterator(); iterator.hasNext(); removeDownload(((Long)iterator.next()).longValue()));
                DownloadInfo downloadinfo1;
                // Any dirty download also keeps the service running.
                for(Iterator iterator1 = downloads.values().iterator(); iterator1.hasNext();)
                {
                    downloadinfo1 = (DownloadInfo)iterator1.next();
                    if(downloadinfo1.dirty){
                    	flag = true;
                    	break;
                    }
                }

                helper.updateNotifications(downloads.values(), scheduler);

				// Storage info is written back for each dirty download; the dirty flag is not
				// cleared here.
				Iterator iterator2 = downloads.values().iterator();
				do{
					if(!iterator2.hasNext()){
						break;
					}
					DownloadInfo downloadinfo2 = (DownloadInfo)iterator2.next();
					if(downloadinfo2.dirty){
						DownloadStorage.updateStorage(getContentResolver(), downloadinfo2.id, downloadinfo2.fileName, downloadinfo2.notified);
					}
				}while(true);
			}while(true);
		}
		/**
		 * Sets an alarm at scheduler.now() plus the delay that broadcasts the wakeup action to
		 * DownloadReceiver.
		 */
		private void scheduleRetry(long l){
			AlarmManager alarmmanager= (AlarmManager)getSystemService(ALARM_SERVICE);
			if(alarmmanager == null){
				Log.e("DownloadManager","couldn't get alarm manager");
			}else{
				if(Constants.LOGV){
					Log.v("DownloadManager", (new StringBuilder("scheduling retry in ")).append(l).append("ms").toString());
				}
				Intent intent = new Intent("com.zaltatro.action.DOWNLOAD_WAKEUP");
				intent.setClassName(getPackageName(), DownloadReceiver.class.getName());
				alarmmanager.set(0, scheduler.now() + l,PendingIntent.getBroadcast(DownloadServiceBak.this, 0, intent, 0x40000000));
			}
		}
	}
	
}
