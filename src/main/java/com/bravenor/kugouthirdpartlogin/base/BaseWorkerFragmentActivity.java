/*
 * Adds a background HandlerThread for each activity, started in onCreate and stopped in onDestroy,
 * whose messages reach handleWorkerMessage off the main thread.
 */
package com.bravenor.kugouthirdpartlogin.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public abstract class BaseWorkerFragmentActivity extends BaseFragmentActivity {

	private HandlerThread workerThread;
	protected WorkerHandler workerHandler;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		workerThread = new HandlerThread("activity worker:" + getClass().getSimpleName());
		workerThread.start();
		// workerHandler is null until this line runs, so subclasses may send to it only after
		// super.onCreate returns.
		workerHandler = new WorkerHandler(workerThread.getLooper());
	}

	@Override
	protected void onDestroy() {
        super.onDestroy();
		if(workerHandler!=null && workerHandler.getLooper()!=null){
			// quit discards messages still queued, so work sent shortly before onDestroy may never
			// run; the thread ends once its looper stops.
			workerHandler.getLooper().quit();
		}
	}

	public class WorkerHandler extends Handler {
		WorkerHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			// Handler's default handleMessage does nothing, so all handling happens in
			// handleWorkerMessage on the worker thread.
			super.handleMessage(msg);
			handleWorkerMessage(msg);
		}
	}

	/**
	 * 子类复写， 在thread looper中处理消息
	 * @param msg
	 */
	protected abstract void handleWorkerMessage(Message msg);
	
}
