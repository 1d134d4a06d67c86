/*
 * Static client for DownloadService: bindToService connects, and the proxy it receives is stored
 * in mService. Every forwarding method checks isBind first and does nothing when not bound. A
 * RemoteException is printed and swallowed, so callers only see a boolean fallback (false) or
 * nothing.
 */
package com.zaltatro.framework.download.provider.news;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

import java.util.List;

public class DownloadServiceUtils {

	/**
	 * Set in onServiceConnected and cleared only by unbindFromService, not by a disconnect.
	 */
	public static IDownloadService mService = null;

	/**
	 * True from onServiceConnected until a disconnect or unbindFromService.
	 */
	private static boolean mBound = false;

	/**
	 * The connection that bindService accepted. unbindService must receive this same object, and
	 * while it is non-null, further binds are skipped.
	 */
	private static ServiceConnection mRequestedConnection = null;

	private static ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			mService = IDownloadService.Stub.asInterface((IBinder) obj);
			mBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			mBound = false;
			// Dropping the connection makes bindToService create a new one on the next bind after
			// unbindFromService; until then the system reconnects this still-registered one.
			mConnection = null;
		}
	};

	/**
	 * Returns true at once if already bound or a bind is still registered. Otherwise it returns bindService's result, where true
	 * only means the bind was requested. isBind stays false until onServiceConnected runs.
	 */
	public static boolean bindToService(Context context) {

		if (mBound)
			return mBound;
		if (mRequestedConnection != null)
			return true;

		// Explicit intent naming the service class. BIND_AUTO_CREATE below creates the service if
		// it is not running.
		Intent intent = new Intent(context, DownloadService.class);
		// Non-null unless a disconnect cleared it; in that case a fresh connection with the same
		// callbacks is made.
		if (mConnection == null) {
			mConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName classname,
						IBinder obj) {
					mService = IDownloadService.Stub.asInterface((IBinder) obj);
					mBound = true;
				}

				@Override
				public void onServiceDisconnected(ComponentName classname) {
					mBound = false;
					mConnection = null;
				}
			};
		}
		boolean requested = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		// Stored only on success, so unbindFromService never unbinds a connection the system did
		// not register.
		if (requested)
			mRequestedConnection = mConnection;
		return requested;
	}

	public static void unbindFromService(Context context) {
		if (mRequestedConnection != null)
			context.unbindService(mRequestedConnection);
		// Reset even when nothing was bound, so the next bindToService starts from a clean state.
		mRequestedConnection = null;
		mBound = false;
		mService = null;
	}

	public static boolean isBind() {
		return mBound;
	}
	
	public static void restartDownload(String songId){
		if (isBind()) {
			try {
				mService.restartDownload(songId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void startDownload(Song dSong) {
		if (isBind()) {
			try {
				mService.startDownload(dSong);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void pauseDownload(String songId) {
		if (isBind()) {
			try {
				mService.pauseDownload(songId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void pauseDownloadKey(String key) {
		if (isBind()) {
			try {
				mService.pauseDownloadKey(key);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void pausePendingDownload(String songId) {
		if (isBind()) {
			try {
				mService.pausePendingDownload(songId);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns true only when the call reached the service without a RemoteException. It returns
	 * false both when unbound and when the remote call fails.
	 */
	public static boolean stopDownload(String songId) {
		if (isBind()) {
			try {
				mService.stopDownload(songId);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * False is returned both when unbound and when the service reports no tasks, so the two cases
	 * cannot be told apart.
	 */
	public static boolean isDownloadTasks() {
		if (isBind()) {
			try {
				return mService.isDownloadTasks();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void pauseDownloadAll() {
		if (isBind()) {
			try {
				mService.pauseDownloadAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void startDownloadList(int type,
			List<Song> downloadSongList) {
		if (isBind()) {
			try {
				mService.startDownloadList(type, downloadSongList);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void startDownloadAll() {
		if (isBind()) {
			try {
				mService.startDownloadAll();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static void showNotification() {
		if (isBind()) {
			try {
				mService.showNotification();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
