/*
 * Base activity that removes the title bar, shows messages through one reused toast, and routes
 * Handler messages on the main thread to an overridable dispatchMessage hook.
 */
package com.bravenor.kugouthirdpartlogin.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.zaltatro.framework.component.utils.ToastUtils;

import java.lang.ref.WeakReference;

public abstract class BaseFragmentActivity extends Activity {

	public final String TAG=getClass().getSimpleName();
	/**
	 * Built with the activity and bound to the looper of the thread that constructs it; subclasses
	 * post to it and override dispatchMessage to receive the messages.
	 */
	protected ActivityHandler handler = new ActivityHandler(this);
	private Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);
		// Android requires window features before any content is added, so subclasses must call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * The toast is built once from the application context and then reused, so a new message
	 * replaces the text of the one already showing instead of queueing another.
	 */
	public void showToast(String msg) {
		if(toast==null){
			toast = ToastUtils.getToast(this.getApplicationContext(), "", 0);
		}
		toast.setText(msg);
		toast.show();
	}
	public void showToast(int resId) {
		if(toast==null){
			toast = ToastUtils.getToast(this.getApplicationContext(), "", 0);
		}
		toast.setText(resId);
		toast.show();
	}
	/**
	 * Shows msg as a toast exactly as showToast(String) does; nothing is written to the system
	 * log.
	 */
	public void log(String msg){
		if(toast==null){
			toast = ToastUtils.getToast(this.getApplicationContext(), "", 0);
		}
		toast.setText(msg);
		toast.show();
	}
	protected void dispatchMessage(android.os.Message msg) {

	}

	/**
	 * Holds the activity weakly so a queued message does not keep it reachable; if the activity
	 * has been collected, the message is dropped silently.
	 */
	public static class ActivityHandler extends Handler {

		private final WeakReference<BaseFragmentActivity> activityRef;

		public ActivityHandler(BaseFragmentActivity activity) {
			activityRef = new WeakReference<BaseFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			BaseFragmentActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}
}
