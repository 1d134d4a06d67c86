/*
 * Defines a Binder interface for playback state callbacks and implements both of its sides by
 * hand. The stub on the receiving side turns transaction codes 1–13 into calls to the abstract
 * callbacks. The proxy on the sending side writes each callback into a Parcel under the same code
 * and the same argument order. The two sides have to agree on DESCRIPTOR, on each code and on the
 * order of each argument, or a call reaches the wrong method or reads garbage. When a transaction
 * is not handled and a static default implementation is set, the proxy calls that implementation
 * locally.
 */
package com.zaltatro.common.player.manager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PlayStateListener extends IInterface{
	/**
	 * Subclasses supply the callbacks; Binder delivers incoming transactions to onTransact, which
	 * routes each one by its code.
	 */
	abstract class PlayStateListenerStub extends Binder implements PlayStateListener {
		
		/**
		 * Returns null for a null binder. When the binder lives in the same process,
		 * queryLocalInterface yields the stub itself and calls skip parceling; otherwise the
		 * binder is wrapped in a proxy.
		 */
		public static PlayStateListener asInterface(IBinder binder){
			if (binder == null) {
	            return null;
	          }
	          IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
	          if ((iInterface != null) && ((iInterface instanceof PlayStateListener))) {
	            return (PlayStateListener)iInterface;
	          }
	          return new PlayStateListenerProxy(binder);
		}
		
	    /**
	     * Each case reads its arguments in exactly the order the matching proxy method writes
	     * them. For example, code 9 reads int type, then int index, then a string.
	     */
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
				// This code answers with the descriptor string and does not check an interface
				// token, so a caller can ask for the interface name.
				case 1598968902:
					reply.writeString(DESCRIPTOR);
					return true;
	
				case 1:
					// enforceInterface checks the token written by writeInterfaceToken; a mismatch
					// throws SecurityException, and the callback is not run.
					data.enforceInterface(DESCRIPTOR);
					onStart();
					// writeNoException marks the reply as successful, so the proxy's readException
					// returns normally.
					reply.writeNoException();
					return true;
					
				case 2:
					data.enforceInterface(DESCRIPTOR);
					onPause();
					reply.writeNoException();
					return true;
					
				case 3:
					data.enforceInterface(DESCRIPTOR);
					onStop();
					reply.writeNoException();
					return true;
					
				case 4:
					data.enforceInterface(DESCRIPTOR);
					onComplete();
					reply.writeNoException();
					return true;
					
				case 5:
					data.enforceInterface(DESCRIPTOR);
					onBuffering();
					reply.writeNoException();
					return true;
					
				case 6:
					data.enforceInterface(DESCRIPTOR);
					onPrepared();
					reply.writeNoException();
					return true;
					
				case 7:
					data.enforceInterface(DESCRIPTOR);
					// Position comes before duration, matching the order in the proxy's
					// onProgress.
					int position = data.readInt();
					int duration = data.readInt();
					onProgress(position, duration);
					reply.writeNoException();
					return true;
					
				case 8:
					data.enforceInterface(DESCRIPTOR);
					// Seek count comes before file index, as written by the proxy's onSeek.
					int seekCount = data.readInt();
					int fileIndex = data.readInt();
					onSeek(seekCount, fileIndex);
					reply.writeNoException();
					return true;
					
				case 9:
					data.enforceInterface(DESCRIPTOR);
					int type = data.readInt();
					int sizeIndex = data.readInt();
					// The string is read last, after both ints, mirroring the writes in the
					// proxy's onError.
					String fileName = data.readString();
					onError(type, sizeIndex, fileName);
					reply.writeNoException();
					return true;
					
				case 10:
					data.enforceInterface(DESCRIPTOR);
					onResume();
					reply.writeNoException();
					return true;
					
				case 11:
					data.enforceInterface(DESCRIPTOR);
					// A single int state, written by the proxy's onStateChanged.
					int state = data.readInt();
					onStateChanged(state);
					reply.writeNoException();
					return true;
					
				case 12:
					data.enforceInterface(DESCRIPTOR);
					onRelease();
					reply.writeNoException();
					return true;
					
				case 13:
					data.enforceInterface(DESCRIPTOR);
					// timeUpdate comes before quality, matching the proxy's onUpdate.
					int timeUpdate = data.readInt();
					int quality = data.readInt();
					onUpdate(timeUpdate, quality);
					reply.writeNoException();
					return true;
					
			}
			// Codes not handled above fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	    
	    /**
	     * Returns the proxy's static default implementation, which stays null until something
	     * assigns it.
	     */
	    public static PlayStateListener getDefaultImpl() {
			return PlayStateListenerProxy.sDefaultImpl;
		}

	    @Override
	    public IBinder asBinder() {
	    	// The stub is its own binder, so a local caller gets this object back.
	    	return this;
	    }
	    
	    /**
	     * Calling side. Each method obtains two Parcels, writes the token and its arguments, and
	     * transacts with flag 0, a two-way call that waits for the reply. It then reads any remote
	     * exception and recycles both Parcels in finally.
	     */
	    private static class PlayStateListenerProxy implements PlayStateListener{
	    	private IBinder mRemote;
	    	PlayStateListenerProxy(IBinder remote){
	    		mRemote = remote;
	    	}
	    	
	    	public IBinder asBinder(){
	    		return mRemote;
	    	}
	    	
			@Override
			public void onStart() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					// transact returns false when the remote did not handle the code. If a default
					// implementation exists, it is called locally and the method returns without
					// reading the reply.
					boolean _boolean = mRemote.transact(1, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onStart();
			        	return;
			        }
			        // Rethrows an exception that the remote side recorded in the reply; after
			        // writeNoException it throws nothing.
			        _reply.readException();
			      } finally {
			        // finally recycles both Parcels on every path, including the early return and
			        // any thrown exception.
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onPause() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _boolean = mRemote.transact(2, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onPause();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onStop() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _boolean = mRemote.transact(3, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onStop();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onComplete() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _boolean = mRemote.transact(4, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onComplete();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onBuffering() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _boolean = mRemote.transact(5, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onBuffering();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onPrepared() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _boolean = mRemote.transact(6, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onPrepared();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onProgress(int path, int size) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(path);
					_data.writeInt(size);
					boolean _boolean = mRemote.transact(7, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onProgress(path ,size);
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onSeek(int count, int index) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(count);
					_data.writeInt(index);
					boolean _boolean = mRemote.transact(8, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onSeek(count, index);
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onError(int type, int index, String msg)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(type);
					_data.writeInt(index);
					// The string goes after both ints. Parcel writes a null string as a marker,
					// and the stub reads it back as null.
					_data.writeString(msg);
					boolean _boolean = mRemote.transact(9, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onError(type, index, msg);
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onResume() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					// Code 10 belongs to onResume, so codes follow the stub's switch rather than
					// the order of declarations.
					boolean _boolean = mRemote.transact(10, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onResume();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onStateChanged(int state) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					// The single int state goes under code 11.
					_data.writeInt(state);
					boolean _boolean = mRemote.transact(11, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onStateChanged(state);
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}
			
			@Override
			public void onRelease() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					// No arguments are written; only the token and code 12 are sent.
					boolean _boolean = mRemote.transact(12, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onRelease();
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}

			@Override
			public void onUpdate(int timeUpdate, int quality)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try{
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(timeUpdate);
					_data.writeInt(quality);
					// Code 13 carries timeUpdate then quality, the last case in the stub's switch.
					boolean _boolean = mRemote.transact(13, _data, _reply, 0);
			        if ((!_boolean) && (PlayStateListenerStub.getDefaultImpl() != null)) {
			        	PlayStateListenerStub.getDefaultImpl().onUpdate(timeUpdate, quality);
			        	return;
			        }
			        _reply.readException();
			      } finally {
			        _reply.recycle();
			        _data.recycle();
			      }
				
			}

			/**
			 * A single static slot shared by every proxy; it is used only when transact reports
			 * the code as unhandled.
			 */
			public static PlayStateListener sDefaultImpl;
	    }
	}

	/**
	 * 开始播放
	 */
	void onStart() throws RemoteException;
	
	/**
	 * 播放器状态改变
	 */
	void onStateChanged(int state) throws RemoteException;

	/**
	 * 播放进度
	 */
	public void onProgress(final int millisec, final int duration)throws RemoteException;

	/**
	 * 异常
	 */
	public void onError(final int arg0, final int arg1, final String fileName) throws RemoteException;

	/**
	 * Ready状态
	 */
	void onPrepared() throws RemoteException;

	/**
	 * 暂停
	 */
	void onPause() throws RemoteException;

	/**
	 * 再生
	 */
	void onResume() throws RemoteException;

	/**
	 * 停止
	 */
	void onStop() throws RemoteException;

	/**
	 * 播放完毕
	 */
	void onComplete() throws RemoteException;

	/**
	 * 释放资源
	 */
	void onRelease() throws RemoteException;

	/**
	 * Seek完成
	 */
	void onSeek(int seekCount, int fileIndex) throws RemoteException;

	/**
	 * buffering状态
	 */
	void onBuffering() throws RemoteException;
	
	/**
	 * Sent under code 13, with timeUpdate before quality.
	 */
	public void onUpdate(int timeUpdate, int quality) throws RemoteException;
	
	/**
	 * Serves both as the interface token checked by enforceInterface and as the key that
	 * queryLocalInterface looks up.
	 */
	public static final String DESCRIPTOR = "com.zaltatro.common.player.manager.IPlayStateListener";
}
