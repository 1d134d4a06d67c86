/*
 * Stores timestamps per name in a lazily created singleton preference store named after the
 * package name plus "musicbox".
 */
package com.dalvotix.client.app;

import android.content.Context;

import com.zaltatro.framework.component.preference.PreferenceOpenHelper;
import com.dalvotix.client.MyApplication;

import java.util.Date;

public class MusicBoxPreferences extends PreferenceOpenHelper{

	private volatile static MusicBoxPreferences instance = null;

	private MusicBoxPreferences(Context context, String name) {
		super(context,name);
	}
	
	public static MusicBoxPreferences getInstance(){
		if(instance == null) {
			synchronized(MusicBoxPreferences.class) {
				if(instance == null) {
					Context context = MyApplication.getContext();
					String pb = context.getPackageName()+"musicbox";
					instance = new MusicBoxPreferences(context, pb);
				}
			}    
		}   
		return instance;
	}


	public long getSavedTime(String name){
		// The name "x" maps to key "date[x]"; a missing key yields the current epoch milliseconds,
		// so repeated reads of it differ.
		return instance.getLong("date[" + name + "]", new Date().getTime());
	}
	
	public void saveTime(String name,long time) {
		instance.putLong("date["+name+"]", time);
	}

}
