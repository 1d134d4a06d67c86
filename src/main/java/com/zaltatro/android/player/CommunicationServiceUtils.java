/*
 * Holds, in static fields, the client side of the CommunicationService binding, following the same
 * pattern as BackgroundServiceUtils. Calls are forwarded only while mBound is true, and
 * RemoteException is printed and swallowed. Binding does not start the service, and no record of a
 * bind request is kept.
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

public class CommunicationServiceUtils{
	
		 /**
		   * 客户端与服务端对话的桥梁，一旦客户端获取到了这个对象，客户端就可以通过它来调用服务端的方法了
		   */
		 public static ICommunicationService mService;
		 static ServiceConnection mConnection =new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				mService  = ICommunicationService.Stub.asInterface(service);
				mBound = true;
			}
			public void onServiceDisconnected(ComponentName name) {
				mBound = false;
			}
		};
		
		static boolean mBound = false;		
		
		  /**
		   * Uses BIND_AUTO_CREATE without startService, so the service lives only as long as some
		   * client stays bound.
		   */
		  public static boolean bindToService(Context context) {
		    if (mBound)
		    {
		      return mBound;
		    }
		    boolean ret =false;
		    ret = context.bindService(new Intent().setClass(context,CommunicationService.class),mConnection,Context.BIND_AUTO_CREATE);
		    return ret;
		  }
		  
		  public static void startInfoSongToPlayer(Song song){
			  if(mBound){
				  try {
					  mService.startInfoSongToPlayer(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }else{				  
			 	  Logger.debug("infox", "startInfoSongToPlayer Error");
			  }
		  }
		  
		  /**
		   * Catches every Exception, not only RemoteException.
		   */
		  public static void getRankIng(){
			  if(isBind()){
				  try {
					mService.getRankIng();
				} catch (Exception e) {
					e.printStackTrace();
				}
			  }
		  }
		  
		  public static boolean isBind(){
			  return mBound;
		  }
		  
		  public static void notifyChanged(String what){
			  if(mBound){
				  try {
					mService.notifyChanged(what);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
		  }
		  
		  public static void setPlaySong(Song song){
			  if(mBound){
				  try {
					mService.setPlaySong(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
		  }
		  
		  public static void playMusic(Song song){
			  if(mBound){
				  try {
					mService.playMusic(song);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			  }
		  }
		  
		  public static void unbindFromService(Context context) {
		    if (mConnection != null){context.unbindService(mConnection);}
		    // Resetting both fields turns later forwarding calls into no-ops until a new
		    // connection arrives.
		    mBound = false;
		    mService = null;
		  }

}
