/*
 * Defines a Binder interface for a background service that reports an int state, returns lyrics
 * for a song and accepts songs to start info work on, with the marshalling written by hand. Stub
 * is the receiving side: the serving process subclasses it, and onTransact decodes each call and
 * forwards it to the abstract methods. asInterface gives a caller either the Stub itself, when it
 * lives in the same process, or a Proxy that writes arguments into a Parcel, sends them under a
 * shared transaction code and reads the reply. Both sides must write and read fields in the same
 * order.
 */
package com.zaltatro.android.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

public abstract interface IBackgroundService
  extends IInterface
{
  /**
   * The Proxy reads this value straight from the reply as a plain int, after the exception status.
   */
  public abstract int getLrcState()
    throws RemoteException;
  
  public abstract void startInfoSong(Song song)
    throws RemoteException;
  
  public abstract void startInfoSongToPlayer(Song song)
    throws RemoteException;
  
  /**
   * Both the argument and the result may be null; each travels behind an int marker, 1 for present
   * and 0 for null.
   */
  public abstract Song getLrc(Song song)throws RemoteException;
  /**
   * The constructor registers this object under the descriptor, so queryLocalInterface finds it
   * and callers in the same process skip marshalling.
   */
  public static abstract class Stub
    extends Binder
    implements IBackgroundService
  {
    /**
     * This is the interface token that enforceInterface checks on every call; each string literal
     * copy of it in this class must stay identical to it.
     */
    private static final String DESCRIPTOR = "com.zaltatro.android.player.IBackgroundService";
    /**
     * These codes are shared by Stub.onTransact and Proxy. Changing one side alone sends a call to
     * the wrong method.
     */
    static final int TRANSACTION_getLrcState = 1;
    static final int TRANSACTION_getLrc = 2;
    static final int TRANSACTION_startInfoSong = 3;
    static final int TRANSACTION_startInfoSongToPlayer = 4;
    
    public Stub()
    {
      attachInterface(this, "com.zaltatro.android.player.IBackgroundService");
    }
    
    /**
     * Returns null for a null binder and the local implementation when the binder lives in this
     * process. Otherwise it returns a new Proxy that forwards calls over IPC.
     */
    public static IBackgroundService asInterface(IBinder binder)
    {
      IBackgroundService service;
      if (binder == null) {
        service = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.zaltatro.android.player.IBackgroundService");
        if ((localInterface != null) && ((localInterface instanceof IBackgroundService))) {
          service = (IBackgroundService)localInterface;
        } else {
          service = new Proxy(binder);
        }
      }
      return service;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Returns true for every code handled here; for any other code the result comes from
     * Binder.onTransact. For each call the stub checks the token, unpacks arguments in the order
     * the Proxy wrote them, calls the implementation, then writes the exception status before any
     * result.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool = true;
      Song song = null;
      Song lrc = null;
      switch (code)
      {
      default: 
        bool = super.onTransact(code, data, reply, flags);
        break;
      // Answers a descriptor query without a token check.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.zaltatro.android.player.IBackgroundService");
        break;
      case TRANSACTION_getLrc:
        data.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        Song song1;
        // A 0 marker means the caller passed null, so no Song bytes follow it.
        if (data.readInt() != 0) {
          song1 = Song.CREATOR.createFromParcel(data);
        } else {
          song1 = null;
        }
        lrc = getLrc(song1);
        // The status must come before the result, because the Proxy calls readException first and
        // only then reads the marker.
        reply.writeNoException();
        if (lrc != null)
        {
          reply.writeInt(1);
          // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE and marks the Song as a return
          // value; the Proxy writes its arguments with 0.
          lrc.writeToParcel(reply, 1);
        }
        else
        {
          reply.writeInt(0);
        }
        break;
        
      case TRANSACTION_startInfoSong:
        data.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        if (data.readInt() != 0) {
          song = Song.CREATOR.createFromParcel(data);
        } else {
          song = null;
        }
        startInfoSong(song);
        reply.writeNoException();
        break;
        
      case TRANSACTION_startInfoSongToPlayer: 
        data.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        if (data.readInt() != 0) {
          song = Song.CREATOR.createFromParcel(data);
        } else {
          song = null;
        }
        startInfoSongToPlayer(song);
        reply.writeNoException();
        break;
      // This is the last case and reaching the end of the switch leaves it, so a case added below
      // needs a break here. code is reused to hold the state.
      case TRANSACTION_getLrcState: 
        data.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        code = getLrcState();
        reply.writeNoException();
        reply.writeInt(code);
      }
      return bool;
    }
    
    /**
     * Holds only the remote binder. Each method obtains two Parcels and sends one transaction with
     * flags 0, so transact blocks until the reply arrives. Both Parcels are recycled in finally,
     * even when the call throws.
     */
    private static class Proxy
      implements IBackgroundService
    {
      private IBinder mRemote;
      
      Proxy(IBinder binder)
      {
        this.mRemote = binder;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      /**
       * Returns the same descriptor that the Stub registers.
       */
      public String getInterfaceDescriptor()
      {
        return "com.zaltatro.android.player.IBackgroundService";
      }
      
      public int getLrcState()
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
          this.mRemote.transact(Stub.TRANSACTION_getLrcState, _data, _reply, 0);
          // Rethrows an exception the remote side recorded in the reply, so after a failure
          // readInt is never reached.
          _reply.readException();
          return _reply.readInt();
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

    
        @Override
        public Song getLrc(Song s) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                if (s != null)
                {
                    _data.writeInt(1);
                    // This is written right after the 1 marker. The Stub reads the marker and then
                    // calls Song.CREATOR, so the order must match.
                    s.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                this.mRemote.transact(Stub.TRANSACTION_getLrc, _data, _reply, 0);
                _reply.readException();
                Song s1 ;
                if (_reply.readInt() != 0)
                {
                    s1 = Song.CREATOR.createFromParcel(_reply);
                } else
                {
                    s1 = null;
                }
                return s1;
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public void startInfoSong(Song s) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                if (s != null)
                {
                    _data.writeInt(1);
                    s.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                // There is no return value, but the call still waits for the reply so that remote
                // exceptions surface here.
                this.mRemote.transact(Stub.TRANSACTION_startInfoSong, _data, _reply, 0);
                _reply.readException();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public void startInfoSongToPlayer(Song s) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                if (s != null)
                {
                    _data.writeInt(1);
                    s.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                this.mRemote.transact(Stub.TRANSACTION_startInfoSongToPlayer, _data, _reply, 0);
                _reply.readException();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }
    }
  }
}
