package com.zaltatro.android.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

/**
 * Binder interface for the background service. Both ends must agree on the transaction codes below
 * and on the order in which each call writes and reads its arguments.
 */
public abstract interface IBackgroundService
  extends IInterface
{
  public abstract int getLrcState()
    throws RemoteException;
  
  public abstract void startInfoSong(Song paramSong)
    throws RemoteException;
  
  public abstract void startInfoSongToPlayer(Song paramSong)
    throws RemoteException;
  
  public abstract Song getLrc(Song song)throws RemoteException;
  public static abstract class Stub
    extends Binder
    implements IBackgroundService
  {
    private static final String DESCRIPTOR = "com.zaltatro.android.player.IBackgroundService";
    /**
     * These codes are shared by Stub.onTransact and Proxy. Changing one side alone sends a call to
     * the wrong method. Proxy.getLrcState and getLrc pass the literals 1 and 2, so those two codes
     * are also fixed there.
     */
    static final int TRANSACTION_getLrcState = 1;
    static final int TRANSACTION_getLrc = 2;
    static final int TRANSACTION_startInfoSong = 3;
    static final int TRANSACTION_startInfoSongToPlayer = 4;
    
    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface in the same process return this
      // object, so asInterface can skip marshalling.
      attachInterface(this, "com.zaltatro.android.player.IBackgroundService");
    }
    
    /**
     * Returns null for a null binder and the Stub itself when the binder lives in this process.
     * Otherwise it returns a Proxy that marshals every call.
     */
    public static IBackgroundService asInterface(IBinder paramIBinder)
    {
      IBackgroundService service;
      if (paramIBinder == null) {
        service = null;
      } else {
        IInterface localInterface = paramIBinder.queryLocalInterface("com.zaltatro.android.player.IBackgroundService");
        if ((localInterface != null) && ((localInterface instanceof IBackgroundService))) {
          service = (IBackgroundService)localInterface;
        } else {
          service = new Proxy(paramIBinder);
        }
      }
      return service;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each branch reads the request in the exact order the Proxy wrote it: interface token, then a
     * presence int, then the Song body. Unknown codes go to Binder, which reports them as
     * unhandled.
     */
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      Song song = null;
      Song lrc = null;
      switch (paramInt1)
      {
      default: 
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      // The descriptor query, IBinder.INTERFACE_TRANSACTION, is answered with the descriptor
      // string and no token check.
      case 1598968902: 
        paramParcel2.writeString("com.zaltatro.android.player.IBackgroundService");
        break;
      case 2:
        paramParcel1.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        Song song1;
        // A zero int means the caller passed null, and no Song body follows.
        if (paramParcel1.readInt() != 0) {
          song1 = (Song)Song.CREATOR.createFromParcel(paramParcel1);
        } else {
          song1 = null;
        }
        lrc = getLrc(song1);
        // The no-exception marker must come before the result, since the Proxy calls readException
        // before it reads anything else.
        paramParcel2.writeNoException();
        if (lrc != null)
        {
          paramParcel2.writeInt(1);
          // Flag 1 is PARCELABLE_WRITE_RETURN_VALUE, which marks the Song as a return value.
          lrc.writeToParcel(paramParcel2, 1);
        }
        else
        {
          paramParcel2.writeInt(0);
        }
        break;
        
      case TRANSACTION_startInfoSong:
        paramParcel1.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        if (paramParcel1.readInt() != 0) {
          song = (Song)Song.CREATOR.createFromParcel(paramParcel1);
        } else {
          song = null;
        }
        startInfoSong(song);
        paramParcel2.writeNoException();
        break;
        
      case TRANSACTION_startInfoSongToPlayer: 
        paramParcel1.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        if (paramParcel1.readInt() != 0) {
          song = (Song)Song.CREATOR.createFromParcel(paramParcel1);
        } else {
          song = null;
        }
        startInfoSongToPlayer(song);
        paramParcel2.writeNoException();
        break;
      // This is the last case and reaching the end of the switch leaves it, so a case added below
      // needs a break here. paramInt1 is reused to hold the state.
      case 1: 
        paramParcel1.enforceInterface("com.zaltatro.android.player.IBackgroundService");
        paramInt1 = getLrcState();
        paramParcel2.writeNoException();
        paramParcel2.writeInt(paramInt1);
      }
      return bool;
    }
    
    /**
     * Client side used across processes. Every method obtains two parcels and recycles both in
     * finally, even when transact or readException throws.
     */
    private static class Proxy
      implements IBackgroundService
    {
      private IBinder mRemote;
      
      Proxy(IBinder paramIBinder)
      {
        this.mRemote = paramIBinder;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.zaltatro.android.player.IBackgroundService";
      }
      
      public int getLrcState()
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows any exception the service reported before the int is read.
          localParcel2.readException();
          int j = localParcel2.readInt();
          return j;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

    
        @Override
        public Song getLrc(Song s) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                // Presence flag 1 or 0 tells onTransact whether a Song body follows.
                if (s != null)
                {
                    localParcel1.writeInt(1);
                    s.writeToParcel(localParcel1, 0);
                }
                else
                {
                    localParcel1.writeInt(0);
                }
                this.mRemote.transact(2, localParcel1, localParcel2, 0);
                localParcel2.readException();
                Song s1 ;
                // Zero means the service returned null.
                if (localParcel2.readInt() != 0)
                {
                    s1 = (Song)Song.CREATOR.createFromParcel(localParcel2);
                } else
                {
                    s1 = null;
                }
                return s1;
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }

        @Override
        public void startInfoSong(Song s) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                if (s != null)
                {
                    localParcel1.writeInt(1);
                    s.writeToParcel(localParcel1, 0);
                }
                else
                {
                    localParcel1.writeInt(0);
                }
                // Flags 0 make this a blocking call. Even with no return value, exceptions from
                // the service still reach the caller through readException.
                this.mRemote.transact(Stub.TRANSACTION_startInfoSong, localParcel1, localParcel2, 0);
                localParcel2.readException();
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }

        @Override
        public void startInfoSongToPlayer(Song s) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.zaltatro.android.player.IBackgroundService");
                if (s != null)
                {
                    localParcel1.writeInt(1);
                    s.writeToParcel(localParcel1, 0);
                }
                else
                {
                    localParcel1.writeInt(0);
                }
                this.mRemote.transact(Stub.TRANSACTION_startInfoSongToPlayer, localParcel1, localParcel2, 0);
                localParcel2.readException();
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }
    }
  }
}
