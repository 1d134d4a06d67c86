/*
 * Holds, in static fields, the client side of the BackgroundService binding. bindToService starts
 * and binds the service. The connection callback stores the proxy and sets mBound. Each forwarding
 * method calls through only while mBound is true, and falls back to null, -1 or nothing when
 * unbound or on RemoteException. unbindFromService stops the service, unbinds if a bind was
 * requested, and resets the fields.
 */
package com.zaltatro.android.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.zaltatro.framework.component.log.Logger;
import com.dalvotix.client.model.Song;

public class BackgroundServiceUtils{
	
		 /**
		   * 客户端与服务端对话的桥梁，一旦客户端获取到了这个对象，客户端就可以通过它来调用服务端的方法了
		   */
		 public static IBackgroundService mService;
		 /**
		  * onServiceConnected arrives asynchronously. Calls made right after bindToService
		  * therefore still see mBound false and are skipped.
		  */
		 static ServiceConnection mConnection =new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService  = IBackgroundService.Stub.asInterface(service);
				mBound = true;
			}
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
				// mConnection is kept so that bindToService and unbindFromService can still use it.
			}
		};
		
		static boolean mBound = false;		
		private static boolean mBindCalled = false;
		
		  /**
		   * startService runs first so the service keeps running after unbinding, until
		   * stopService. If already bound, it returns true without binding again.
		   */
		  public static boolean bindToService(Context context) {
			  context.startService(new Intent(context,BackgroundService.class));
		    if (mBound)
		    {
		      return mBound;
		    }
		    boolean ret =false;
		    ret = context.bindService(new Intent().setClass(context,BackgroundService.class),mConnection,Context.BIND_AUTO_CREATE);
		    // Records an accepted bind request even before the connection arrives, so
		    // unbindFromService knows a registration exists.
		    if (ret) { mBindCalled = true; }
		    return ret;
		  }
		  
		  public static Song getLrc(Song song){
			  if(mBound){
				  try {
					return mService.getLrc(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
			 return null;
		  }
		  
		  public static int getLrcState(){
			  if(mBound){
				  try {
					return mService.getLrcState();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
			// -1 lies outside the LRC_STATE_* values 7 to 10, so callers can tell "no answer"
			// apart from a real state.
			return -1;
		  }
		  
		  public static void startInfoSong(Song song){
			  if(mBound){
				  try {
					  mService.startInfoSong(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
		  }
		  
		  public static void startInfoSongToPlayer(Song song){
			  if(mBound){
				  try {
					  mService.startInfoSongToPlayer(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }else{				  
			 	  // Of the forwarding methods here, only this one logs when the call is skipped.
			 	  Logger.debug("infox", "startInfoSongToPlayer Error");
			  }
		  }
		  	  
		/**
		   * 释放掉服务
		   * 调用 bindToService(Context context)，就必须调用 unbindFromService(ContextContext )
		   * @param context
		   */
		  public static void unbindFromService(Context context) {
			  
			// The service is stopped first, then unbound if a binding is registered.
			context.stopService(new Intent(context,BackgroundService.class));
			
		    // The mBindCalled check keeps unbindService from running on a connection that was
		    // never registered. Android throws IllegalArgumentException in that case.
		    if (mConnection != null && mBindCalled){context.unbindService(mConnection);}
		    mBindCalled = false;
		    mBound = false;
		    mService = null;
		  }
	


}
