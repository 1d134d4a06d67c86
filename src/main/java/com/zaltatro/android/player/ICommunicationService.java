package com.zaltatro.android.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

/**
 * Binder interface through which the player side is called. Codes 1 to 5 and the argument order of
 * each call must match between Stub and Proxy.
 */
public abstract interface ICommunicationService
  extends IInterface
{
  public abstract void playMusic(Song s)throws  RemoteException;
  public abstract void startInfoSongToPlayer(Song s)throws  RemoteException;
  public abstract void setPlaySong(Song s)throws  RemoteException;
    public abstract void notifyChanged(String what)throws  RemoteException;
    public abstract void getRankIng()throws  RemoteException;

  public static abstract class Stub
    extends Binder
    implements ICommunicationService
  {
    private static final String DESCRIPTOR = "com.zaltatro.android.player.ICommunicationService";
    /**
     * Proxy.playMusic and startInfoSongToPlayer send the literals 1 and 2, so these two constants
     * cannot be renumbered without also changing those calls.
     */
    static final int TRANSACTION_playMusic = 1;
    static final int TRANSACTION_startInfoSongToPlayer = 2;
    static final int TRANSACTION_setPlaySong = 3;
    static final int TRANSACTION_notifyChanged = 4;
    static final int TRANSACTION_getRankIng = 5;

    public Stub()
    {
      // Registering the descriptor lets queryLocalInterface in the same process return this object
      // instead of a Proxy.
      attachInterface(this, "com.zaltatro.android.player.ICommunicationService");
    }
    
    /**
     * Returns null for a null binder and the local Stub when in the same process. Otherwise it
     * returns a Proxy that marshals each call.
     */
    public static ICommunicationService asInterface(IBinder paramIBinder)
    {
      ICommunicationService service;
      if (paramIBinder == null) {
        service = null;
      } else {
        IInterface localInterface = paramIBinder.queryLocalInterface("com.zaltatro.android.player.ICommunicationService");
        if ((localInterface != null) && ((localInterface instanceof ICommunicationService))) {
          service = (ICommunicationService)localInterface;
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
     * Each branch must read in the order the Proxy wrote: interface token first, then the
     * arguments. Unknown codes go to Binder, which reports them as unhandled.
     */
    public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2)
      throws RemoteException
    {
      boolean bool = true;
      Song song = null;
      switch (paramInt1)
      {
      default: 
        bool = super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
        break;
      // The descriptor query, IBinder.INTERFACE_TRANSACTION, is answered with the descriptor
      // string and no token check.
      case 1598968902: 
        paramParcel2.writeString("com.zaltatro.android.player.ICommunicationService");
        break;

        // Only the interface token travels in. The reply holds just the no-exception marker.
        case TRANSACTION_getRankIng:
            paramParcel1.enforceInterface("com.zaltatro.android.player.ICommunicationService");
            getRankIng();
            paramParcel2.writeNoException();
            break;

        case TRANSACTION_notifyChanged:
            paramParcel1.enforceInterface("com.zaltatro.android.player.ICommunicationService");
            // readString returns null when the sender wrote null, so notifyChanged receives null
            // in that case.
            notifyChanged(paramParcel1.readString());
            paramParcel2.writeNoException();
            break;
        case TRANSACTION_setPlaySong:
           paramParcel1.enforceInterface("com.zaltatro.android.player.ICommunicationService");
           // A zero int means the caller passed null, and no Song body follows.
           if (paramParcel1.readInt() != 0) {
             song = (Song)Song.CREATOR.createFromParcel(paramParcel1);
           } else {
             song = null;
           }
           setPlaySong(song);
           paramParcel2.writeNoException();
           break;

      case 1: 
        paramParcel1.enforceInterface("com.zaltatro.android.player.ICommunicationService");
        if (paramParcel1.readInt() != 0) {
            song = (Song)Song.CREATOR.createFromParcel(paramParcel1);
        } else {
          song = null;
        }
        playMusic((Song)song);
        paramParcel2.writeNoException();
        break;
        
      case TRANSACTION_startInfoSongToPlayer:
        paramParcel1.enforceInterface("com.zaltatro.android.player.ICommunicationService");
        if (paramParcel1.readInt() != 0) {
          song = (Song)Song.CREATOR.createFromParcel(paramParcel1);
        } else {
            song = null;
        }
        startInfoSongToPlayer(song);
        paramParcel2.writeNoException();
        break;
      }
      return bool;
    }
    
    /**
     * Client side used across processes. Both parcels are recycled in finally even when transact
     * or readException throws.
     */
    private static class Proxy
      implements ICommunicationService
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
        return "com.zaltatro.android.player.ICommunicationService";
      }
      
      public void playMusic(Song song)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
          // Presence flag 1 or 0 tells onTransact whether a Song body follows.
          if (song != null)
          {
            localParcel1.writeInt(1);
            song.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          // Literal 1 equals TRANSACTION_playMusic.
          this.mRemote.transact(1, localParcel1, localParcel2, 0);
          // Rethrows any exception the service reported. Flags 0 make the call wait for that
          // reply.
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }
      
      public void startInfoSongToPlayer(Song song)
        throws RemoteException
      {
        Parcel localParcel1 = Parcel.obtain();
        Parcel localParcel2 = Parcel.obtain();
        try
        {
          localParcel1.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
          if (song != null)
          {
            localParcel1.writeInt(1);
            song.writeToParcel(localParcel1, 0);
          }
          else
          {
            localParcel1.writeInt(0);
          }
          this.mRemote.transact(2, localParcel1, localParcel2, 0);
          localParcel2.readException();
          return;
        }
        finally
        {
          localParcel2.recycle();
          localParcel1.recycle();
        }
      }

        @Override
        public void setPlaySong(Song s) throws RemoteException {
            Parcel localParcel1 = Parcel.obtain();
            Parcel localParcel2 = Parcel.obtain();
            try
            {
                localParcel1.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
                if (s != null)
                {
                    localParcel1.writeInt(1);
                    s.writeToParcel(localParcel1, 0);
                }
                else
                {
                    localParcel1.writeInt(0);
                }
                this.mRemote.transact(TRANSACTION_setPlaySong, localParcel1, localParcel2, 0);
                localParcel2.readException();
            }
            finally
            {
                localParcel2.recycle();
                localParcel1.recycle();
            }
        }

        @Override
        public void notifyChanged(String what) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // A null string is written with a null marker and arrives as null.
                _data.writeString(what);
                mRemote.transact(TRANSACTION_notifyChanged, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public void getRankIng() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(TRANSACTION_getRankIng, _data, _reply, 0);
                _reply.readException();
            } finally {
                _reply.recycle();
                _data.recycle();
            }
        }
    }
  }
}
