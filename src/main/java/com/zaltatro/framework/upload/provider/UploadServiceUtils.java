/*
 * Holds one static binding to UploadService and uses it to ask the service to start an update
 * pass. mService, mConnection and mBound are shared by all callers, and only onServiceConnected
 * sets mBound to true, which happens after bindService has returned. start calls the bound service
 * directly when a connection exists; otherwise it binds again with a callback that calls start
 * once the connection is made.
 */
package com.zaltatro.framework.upload.provider;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.service.IUploadService;

/**
 * 上传服务 连接类
 *
 */
public class UploadServiceUtils {

	public static final String TAG = "UploadServiceUtils";
	private static IUploadService mService;
	private static MyServiceConnection mConnection;
	private static boolean mBound = false;

	public interface OnServiceConnected {
		void onConnected(IUploadService service);
	}

	public static boolean bindToService(final Context context) {
		return bindToService(context, null);
	}

	/**
	 * Returns true at once when already bound. Otherwise it returns the result of bindService,
	 * which tells whether the request was accepted, not whether the service is connected yet. An
	 * existing connection is reused with its old callback, and cb is then ignored; an exception
	 * returns mBound.
	 */
	private static boolean bindToService(final Context context, final UploadServiceUtils.OnServiceConnected cb) {
		boolean r = true;
		try {
			if (mBound) {
				return mBound;
			}
			Intent intent = new Intent(context, UploadService.class);
			if (mConnection == null)
				mConnection = new MyServiceConnection(cb);
			else
				KGLog.d(TAG, "bindService:mConnection != null ");
			r = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
			KGLog.d(TAG, "bindService: 绑定结果 " + r);
			return r;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBound;
	}

	/**
	 * Clears mBound and mService even when not bound, but keeps mConnection for the next bind.
	 */
	public static void unbindFromService(Context context) {
		if (mBound) {

			if (mConnection != null)
				unbindQuietly(context, mConnection);
		}
		mBound = false;
		mService = null;

	}

	/**
	 * unbindService throws for a connection that is not registered; the exception is printed and
	 * swallowed here.
	 */
	private static void unbindQuietly(Context context, ServiceConnection connection) {
		try {
			context.unbindService(connection);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean isInitialized() {
		return isInitialized(null);
	}

	/**
	 * When not bound, the old connection is unbound and discarded so the new callback is attached. This call
	 * then returns false, and cb runs once the connection is made.
	 */
	public static boolean isInitialized(OnServiceConnected cb) {
		if (!mBound) {
			if (mConnection != null)
				unbindQuietly(MyApplication.getContext(), mConnection);
			// Dropping the old connection makes bindToService build a new one that carries cb.
			mConnection = null;
			bindToService(MyApplication.getContext(), cb);
		}
		return mBound;
	}

	/**
	 * UploadProvider.insert calls this, so each insert either starts a pass at once or binds first
	 * and starts one when the connection arrives.
	 */
	public static void start() {
		if (!isInitialized(new OnServiceConnected() {
			@Override
			public void onConnected(IUploadService service) {
				try {
					service.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}))
			return;
		try {
			mService.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class MyServiceConnection implements ServiceConnection {

		private OnServiceConnected serviceConnected;

		public MyServiceConnection(OnServiceConnected serviceConnected) {
			this.serviceConnected = serviceConnected;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder iservice) {
			mService = IUploadService.UploadServiceStub.asInterface(iservice);
			mBound = true;
			KGLog.d(TAG, "onServiceConnected: " + MyApplication.getInstance().getCurrentProcessName());
			if (serviceConnected != null)
				serviceConnected.onConnected(mService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// The connection is unbound and dropped, so the next isInitialized binds again from
			// scratch; mService keeps its old value.
			mBound = false;
			unbindQuietly(MyApplication.getContext(), this);
			mConnection = null;
			KGLog.d(TAG, "onServiceDisconnected: " + MyApplication.getInstance().getCurrentProcessName());
		}

	}

}
