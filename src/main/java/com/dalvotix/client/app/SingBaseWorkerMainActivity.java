/*
 * Base activity that ties each screen into app-wide services. onCreate builds a loading dialog,
 * adds the activity to MyApplication, initializes ShareSDK and subscribes to NewChatObservable and
 * EventBus. onDestroy reverses the list, bus and observer steps and unregisters the media button
 * receiver. Play-state events from EventBus and observer notifications both go through update(),
 * which turns login and logout action strings into the empty onLoginSuccess and onLogoutSuccess
 * hooks for subclasses. Each resume records the activity as top activity, registers the media
 * button receiver and resumes ImageLoader, which onPause pauses again.
 */
package com.dalvotix.client.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import analytics.event.stats.core.EventStatistics;

import cn.sharesdk.framework.ShareSDK;

import com.zaltatro.android.player.NewChatObservable;
import com.zaltatro.android.player.NotifyPlayStateEvent;
import com.zaltatro.android.player.Observable;
import com.zaltatro.android.player.Observer;
import com.zaltatro.framework.component.log.Logger;
import com.zaltatro.framework.component.base.BaseWorkerActivity;
import com.dalvotix.client.MyApplication;
import com.dalvotix.client.broadcast.MediaButtonReceiver;
import com.dalvotix.client.dialog.LoadingDialog;
import com.dalvotix.client.loadimage.ImageLoader;
import com.ypy.eventbus.EventBus;

import java.lang.reflect.Method;

public class SingBaseWorkerMainActivity extends BaseWorkerActivity implements Observer{ 
	
	
	/**
	 * Assigned in onCreate, so subclasses can use it only after super.onCreate has run.
	 */
	protected LoadingDialog loadingDialog;

	/**
	 * Does nothing, so any Message passed here is ignored unless a subclass overrides this method.
	 */
	@Override
	protected void handleMessage(Message message){
	}
	
	public void closeActivity(){
		finish();
	}
     
    /**
	 * 注册MediaButton
	 */
	private void registerMediaButton() {
		// Looks the AudioManager method up by name through reflection and calls it with this app's
		// MediaButtonReceiver; any exception, including a missing method, is caught and printed,
		// so a failed registration does not stop the activity.
		if(Build.VERSION.SDK_INT >= 8){
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName componentName = new ComponentName(getPackageName(),MediaButtonReceiver.class.getName());
			Class audioManagerClass = audioManager.getClass();
			try {
				Method rMethod = audioManagerClass.getDeclaredMethod("registerMediaButtonEventReceiver", new Class[] { ComponentName.class});
				rMethod.invoke(audioManager, new Object[] { componentName });
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	/**
	 * 解除注册MediaButton
	 */
	private void unregisterMediaButton() {
		// Called only from onDestroy, while registration runs on every onResume, so the receiver
		// stays registered across pauses until the activity is destroyed.
		if(Build.VERSION.SDK_INT >= 8){
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			ComponentName componentName = new ComponentName(getPackageName(),MediaButtonReceiver.class.getName());
			Class audioManagerClass = audioManager.getClass();
			try {
				Method rMethod = audioManagerClass.getDeclaredMethod("unregisterMediaButtonEventReceiver", new Class[] {ComponentName.class });
				rMethod.invoke(audioManager, new Object[] { componentName });
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		loadingDialog=new LoadingDialog(this);
		MyApplication.getInstance().addActivity(this);
		ShareSDK.initSDK(this);
		//Register with NewChatObservable
        NewChatObservable.getInstance().addObserver(this);
        EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate; without it EventBus would keep this destroyed
		// activity as a subscriber.
		EventBus.getDefault().unregister(this);
		MyApplication.getInstance().removeActivity(this);
		//Unregister MediaButton
		unregisterMediaButton();
        //Unregister observer
        NewChatObservable.getInstance().deleteObserver(this);
	}
	
	protected String getLogTag() {
			return "123";
	}
	/**
	 * Passing a null observable sends the event's action through the same update() dispatch that
	 * observer notifications use.
	 */
	public void onEvent(NotifyPlayStateEvent event){
		update(null, event.action);
	}
	
	public void onLoginSuccess() {
	}
	public void onLogoutSuccess() {
	}

	/**
	 * Volume keys move STREAM_MUSIC one step from its current level, so level 7 becomes 8 on
	 * volume up, show the system volume UI and return true so the key is consumed. The back key
	 * notifies ImageLoader first and then falls through to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//当点击音量调节键时候实现音量的+－
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		int local_volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		switch(event.getKeyCode()){
			
			case KeyEvent.KEYCODE_VOLUME_UP: 
				local_volume ++;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, local_volume, AudioManager.FLAG_SHOW_UI);
			    return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				local_volume --;
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, local_volume, AudioManager.FLAG_SHOW_UI);
			    return true;
		    case KeyEvent.KEYCODE_BACK:
		    	ImageLoader.getInstance().onBack();
				return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ImageLoader.getInstance().pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApplication.getInstance().setTopActivity(this);
		registerMediaButton();
		ImageLoader.getInstance().resume();
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (Logger.isDebug()) {
			EventStatistics.getInstance().start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (Logger.isDebug()) {
			EventStatistics.getInstance().stop();
		}
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// data must be a String or null; null is ignored, and otherwise the action is logged under
		// getLogTag() before the matching hook runs.
		String action = (String) data;
		if (null != action) {
			Logger.debug("action", getLogTag()+":-------action:"+action);
			if (action.equals("com.dalvotix.client.login.SUCCESS")) {
				onLoginSuccess();
			}
			if (action.equals("com.dalvotix.client.logout.SUCCESS")) {
				onLogoutSuccess();
			}
		}
		
	}
}
