/*
 * Defines a Binder interface through which a client can hand songs to a service to play, to set as
 * the playing song or to pass to a player. It can also send a string notification and trigger a
 * ranking request, with the marshalling written by hand. Stub decodes incoming transactions and
 * forwards them to the abstract methods the serving side implements, while Proxy encodes the same
 * calls from another process, and asInterface decides which of the two a caller gets. Every method
 * returns nothing, so replies carry only the exception status, yet each call still waits for that
 * reply.
 */
package com.zaltatro.android.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

public abstract interface ICommunicationService
  extends IInterface
{
  /**
   * Song arguments here may be null; they travel behind a 1 or 0 marker int.
   */
  public abstract void playMusic(Song s)throws  RemoteException;
  public abstract void startInfoSongToPlayer(Song s)throws  RemoteException;
  public abstract void setPlaySong(Song s)throws  RemoteException;
    /**
     * The string goes through Parcel.writeString and readString with no marker, since those calls
     * encode null themselves.
     */
    public abstract void notifyChanged(String what)throws  RemoteException;
    /**
     * Takes and returns nothing; only a failure comes back, as an exception raised by
     * readException.
     */
    public abstract void getRankIng()throws  RemoteException;

  public static abstract class Stub
    extends Binder
    implements ICommunicationService
  {
    /**
     * This is the token that the Proxy writes and enforceInterface checks; the string literals in
     * this class must equal it.
     */
    private static final String DESCRIPTOR = "com.zaltatro.android.player.ICommunicationService";
    /**
     * onTransact and Proxy share these codes, so a mismatch on either side routes a call to the
     * wrong method. Numbering starts at IBinder.FIRST_CALL_TRANSACTION, which is 1.
     */
    static final int TRANSACTION_playMusic = 1;
    static final int TRANSACTION_startInfoSongToPlayer = 2;
    static final int TRANSACTION_setPlaySong = 3;
    static final int TRANSACTION_notifyChanged = 4;
    static final int TRANSACTION_getRankIng = 5;

    public Stub()
    {
      // Registering under the descriptor lets asInterface hand this object directly to callers in
      // the same process.
      attachInterface(this, "com.zaltatro.android.player.ICommunicationService");
    }
    
    /**
     * A null binder gives null, and a local object that implements this interface is returned as
     * it is. Anything else is wrapped in a new Proxy on every call.
     */
    public static ICommunicationService asInterface(IBinder binder)
    {
      ICommunicationService service;
      if (binder == null) {
        service = null;
      } else {
        IInterface localInterface = binder.queryLocalInterface("com.zaltatro.android.player.ICommunicationService");
        if ((localInterface != null) && ((localInterface instanceof ICommunicationService))) {
          service = (ICommunicationService)localInterface;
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
     * Returns true for the codes handled here and defers all others to Binder.onTransact. Case
     * order does not matter, because each case ends with break.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      boolean bool = true;
      // The three Song cases reuse this variable; each assigns it before making its call.
      Song song = null;
      switch (code)
      {
      default: 
        bool = super.onTransact(code, data, reply, flags);
        break;
      // Answers a descriptor query from the framework without a token check.
      case IBinder.INTERFACE_TRANSACTION: 
        reply.writeString("com.zaltatro.android.player.ICommunicationService");
        break;

        case TRANSACTION_getRankIng:
            // enforceInterface throws SecurityException when the caller's token differs, so the
            // implementation is not reached.
            data.enforceInterface("com.zaltatro.android.player.ICommunicationService");
            getRankIng();
            reply.writeNoException();
            break;

        case TRANSACTION_notifyChanged:
            data.enforceInterface("com.zaltatro.android.player.ICommunicationService");
            notifyChanged(data.readString());
            reply.writeNoException();
            break;
        case TRANSACTION_setPlaySong:
           data.enforceInterface("com.zaltatro.android.player.ICommunicationService");
           // A 0 marker means null, and no Song data follows it.
           if (data.readInt() != 0) {
             song = Song.CREATOR.createFromParcel(data);
           } else {
             song = null;
           }
           setPlaySong(song);
           reply.writeNoException();
           break;

      case TRANSACTION_playMusic: 
        data.enforceInterface("com.zaltatro.android.player.ICommunicationService");
        if (data.readInt() != 0) {
            song = Song.CREATOR.createFromParcel(data);
        } else {
          song = null;
        }
        playMusic(song);
        reply.writeNoException();
        break;
        
      case TRANSACTION_startInfoSongToPlayer:
        data.enforceInterface("com.zaltatro.android.player.ICommunicationService");
        if (data.readInt() != 0) {
          song = Song.CREATOR.createFromParcel(data);
        } else {
            song = null;
        }
        startInfoSongToPlayer(song);
        reply.writeNoException();
        break;
      }
      return bool;
    }
    
    /**
     * Holds only the remote binder. Each method obtains two Parcels, writes the token and then the
     * arguments, and calls transact with flags 0, so it blocks for the reply. It rethrows any
     * remote exception through readException and recycles both Parcels in finally.
     */
    private static class Proxy
      implements ICommunicationService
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
       * Matches the descriptor that the Stub registers and checks.
       */
      public String getInterfaceDescriptor()
      {
        return "com.zaltatro.android.player.ICommunicationService";
      }
      
      public void playMusic(Song song)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
          if (song != null)
          {
            _data.writeInt(1);
            // This must follow the 1 marker, because the Stub reads the marker before deciding
            // whether to call Song.CREATOR.
            song.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_playMusic, _data, _reply, 0);
          _reply.readException();
          // The finally block still runs after this return, so both Parcels are recycled.
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }
      
      public void startInfoSongToPlayer(Song song)
        throws RemoteException
      {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try
        {
          _data.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
          if (song != null)
          {
            _data.writeInt(1);
            song.writeToParcel(_data, 0);
          }
          else
          {
            _data.writeInt(0);
          }
          this.mRemote.transact(TRANSACTION_startInfoSongToPlayer, _data, _reply, 0);
          _reply.readException();
          return;
        }
        finally
        {
          _reply.recycle();
          _data.recycle();
        }
      }

        @Override
        public void setPlaySong(Song s) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try
            {
                _data.writeInterfaceToken("com.zaltatro.android.player.ICommunicationService");
                if (s != null)
                {
                    _data.writeInt(1);
                    s.writeToParcel(_data, 0);
                }
                else
                {
                    _data.writeInt(0);
                }
                this.mRemote.transact(TRANSACTION_setPlaySong, _data, _reply, 0);
                _reply.readException();
            }
            finally
            {
                _reply.recycle();
                _data.recycle();
            }
        }

        @Override
        public void notifyChanged(String what) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                // Uses DESCRIPTOR where the other methods use the same literal; both produce the
                // same token.
                _data.writeInterfaceToken(DESCRIPTOR);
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
