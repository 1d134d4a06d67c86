/*
 * Process-wide Observable that delivers argument arrays posted from any thread to its observers on
 * the looper of a bound Handler. bindHandler must run before postMessage, or posts are silently
 * dropped.
 */
package com.dalvotix.client.musician;

import android.os.Handler;
import android.os.Message;

import java.util.Observable;

public class MusicianNotifier extends Observable{
	private Handler handler;
	
	private MusicianNotifier(){}
	
	public static MusicianNotifier instance;

	public static MusicianNotifier getInstance(){
		if(instance == null){
			instance = new MusicianNotifier();
		}
		return instance;
	}
	
	public void bindHandler(Handler h){
		handler = new Handler(h.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				MusicianNotifier.this.setChanged();
				MusicianNotifier.this.notifyObservers(msg.obj);
			}
		};
	}
	
	public void postMessage(Object...args){
		if(handler!=null){
			handler.sendMessage(handler.obtainMessage(0, args));
		}
	}
	
}
