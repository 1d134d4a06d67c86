/*
 * Keeps one process-wide monitor that init registers on the Application. In the main process,
 * handleResumed and handlePaused share isForeground, wasPaused and a single pending Runnable. A
 * pause schedules a one-second check and a resume cancels it, so only a pause that stands for that
 * second moves the state to background. init must run before the first main-process pause, because
 * the Handler that posts the delayed check is set only there.
 */
package com.zaltatro.common.player.minidesk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.zaltatro.common.player.DebugLog;
import com.zaltatro.common.player.PlayerController;
import com.zaltatro.common.player.manager.provider.PlayStateNotifier;
import com.zaltatro.framework.component.base.BaseApplication;
import com.zaltatro.framework.component.debug.KGLog;
import com.dalvotix.client.setting.SettingPrefs;
import com.dalvotix.client.splash.EntryActivity;

/**
 * Tracks whether the main process's UI is in the foreground, and turns resume/pause into player
 * hide/show desk lyric calls when the mini desk setting is on. Other processes only broadcast each
 * resume or pause through PlayStateNotifier.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {

	private static ActivityLifecycleMonitor instance ;

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static ActivityLifecycleMonitor getInstance(){

		if(instance == null){
			instance = new ActivityLifecycleMonitor();
		}
		return instance;
	}
	
	/**
	 * Marking the main process as foreground at start means the first resume finds isForeground
	 * already true. That resume is then not a return from background and does not hide the desk
	 * lyric. A null handler is replaced by one bound to the calling thread's Looper, so that
	 * thread must have one.
	 */
	public void init(Application application,boolean isMain,Handler handler){
		KGLog.d("ActivityLifecycleMonitor", "ActivityLifecycleMonitor init ");
		DebugLog.print("ActivityLifecycleMonitor init :"+isMain);
		isMainProcess=isMain;
		application.registerActivityLifecycleCallbacks(this);
		setForeground(isMain);
		if (handler==null) {
			this.handler = new Handler();
		}else{
			this.handler = handler;
		}
	}
	
	private ActivityLifecycleMonitor(){
	}
	private Application.ActivityLifecycleCallbacks delegate;
	
	/**
	 * Cleared only by the delayed pause task; while it is true, a resume counts as a switch
	 * between activities rather than a return to the app.
	 */
	private boolean isForeground=false ;
	/**
	 * Set by each main-process pause and cleared by each resume; the delayed task and
	 * handleRecovery both read it.
	 */
	private boolean wasPaused =false;
	private boolean isMainProcess ;
	public void setForeground(boolean val){
		this.isForeground = val ;
	}
	public boolean isMainProcess() {
		return isMainProcess;
	}

	
	private Handler handler;
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if(delegate != null){
			delegate.onActivityCreated(activity, savedInstanceState);
		}
	}


	@Override
	public void onActivityStarted(Activity activity) {
		if(delegate != null){
			delegate.onActivityStarted(activity);
		}
		
	}
	@Override
	public void onActivityResumed(Activity activity) {
		if (delegate != null && activity != null) {
			delegate.onActivityStarted(activity);
		}
		handleResumed(activity);
	}


	@Override
	public void onActivityPaused(Activity activity) {
		if(delegate != null && activity!= null){
			delegate.onActivityPaused(activity);
		}
		handlePaused(activity);
	}
	private Runnable pendingPauseTask;
	public void handleResumed(final Activity activity){
		if (!isMainProcess()) {
			DebugLog.print("resumed is Process:" + (activity != null ? activity.getClass().getSimpleName() : ""));
			PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.activity.resemed");
			return;
		}


		wasPaused=false;
		// True only when the pause task already ran and marked the app as background, which is the
		// one case that hides the desk lyric.
		final boolean isrecord = !isForeground ;
		isForeground = true ;
		// Cancelled before the mini desk check, so the foreground state stays correct even while
		// the setting is off.
		if (pendingPauseTask != null) {
			handler.removeCallbacks(pendingPauseTask);
		}
		KGLog.d("ActivityLifecycleMonitor","onActivityResumed-------");
		DebugLog.print("resumed :" + (activity != null ? activity.getClass().getSimpleName() : ""));
		if(!SettingPrefs.isMiniDesk()){
			return;
		}
		DebugLog.print("resumed 2:" + (activity != null ? activity.getClass().getSimpleName() : ""));
		if(!isrecord){
			DebugLog.print("resumed 5:" + (activity != null ? activity.getClass().getSimpleName() : ""));
			return;
		}
		// Resuming the entry screen never hides the lyric, even after a return from background.
		if(activity!=null&&activity instanceof EntryActivity){//第一次进去除去
			DebugLog.print("resumed 4:" + (activity != null ? activity.getClass().getSimpleName() : ""));
			return;
		}
		PlayerController.hideDeskLyric();
		DebugLog.print("resumed 3:" + (activity != null ? activity.getClass().getSimpleName() : ""));
	}
	/**
	 * Reruns the pause path only when the last main-process event was a pause, which restarts its
	 * one-second timer; after a resume it does nothing.
	 */
	public void handleRecovery(final Activity activity){
		DebugLog.print("recovery :" + (activity != null ? activity.getClass().getSimpleName() : ""));
		if(!SettingPrefs.isMiniDesk()){
			return;
		}
		DebugLog.print("recovery 2:" + (activity != null ? activity.getClass().getSimpleName() : ""));
		if(!wasPaused){
			return;
		}
		handlePaused(activity);
	}
	public void handlePaused(final Activity activity){
		if (!isMainProcess()) {
			DebugLog.print("paused is Process:" + (activity != null ? activity.getClass().getSimpleName() : ""));
			PlayStateNotifier.notifyPlayChanged(BaseApplication.getBaseContext(), "com.dalvotix.android.activity.paused");
			return;
		}

		wasPaused=true;
		// Removing the earlier task keeps at most one check pending, so two quick pauses give a
		// single one-second window counted from the later one.
		if (pendingPauseTask != null) {
			handler.removeCallbacks(pendingPauseTask);
		}
		DebugLog.print("paused :" + (activity != null ? activity.getClass().getSimpleName() : ""));
		KGLog.d("ActivityLifecycleMonitor","onActivityPaused-------");
		// With the setting off, wasPaused is still recorded but nothing is scheduled, so
		// isForeground stays true and the next resume will not hide the lyric.
		if(!SettingPrefs.isMiniDesk()){
			return;
		}
		DebugLog.print("paused 2:" + (activity != null ? activity.getClass().getSimpleName() : ""));
		// Runs 1000 ms later. Any resume in between clears wasPaused or removes this task, so
		// showDeskLyric fires only when no activity came back within a second. The task holds the
		// activity until it runs.
		pendingPauseTask = new Runnable() {
			@Override
			public void run() {
				if (isForeground&&wasPaused) {
					// Marking background here lets the next resume see isrecord as true. For
					// example, a pause at 0 ms with no resume shows the lyric at 1000 ms, and a
					// later resume then hides it.
					isForeground = false;
					PlayerController.showDeskLyric();
					DebugLog.print("paused 3:" + (activity != null ? activity.getClass().getSimpleName() : ""));
				}
				DebugLog.print("paused 4:" + (activity != null ? activity.getClass().getSimpleName() : ""));
			}
		};
		handler.postDelayed(pendingPauseTask, 1000);
	}


	@Override
	public void onActivityStopped(Activity activity) {
		if(delegate != null && activity!= null){
			delegate.onActivityStopped(activity);
		}
		
	}


	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		if(delegate != null && activity != null){
			delegate.onActivitySaveInstanceState(activity, outState);
		}
		
	}


	@Override
	public void onActivityDestroyed(Activity activity) {
		if(delegate != null && activity != null){
			delegate.onActivityDestroyed(activity);
		}
		
	}


	

}
