/*
 * Defines a binder interface with one call, onSongEvent(song, current, event), which returns a
 * boolean. Stub is the receiving side: an object extending it gets calls through onTransact(),
 * which reads the parcel in the same order Proxy2 writes it. asInterface() returns the local
 * object directly when the binder lives in this process; otherwise it wraps the binder in Proxy2,
 * which writes the arguments, runs the transaction and reads back the result. Both sides must
 * agree on DESCRIPTOR and the transaction code.
 */
package com.zaltatro.common.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

public interface TeenyListener extends IInterface {
    public static abstract class Stub extends Binder implements TeenyListener{
        private static final java.lang.String DESCRIPTOR = "com.zaltatro.common.player.ITeenyListener";
        /**
         * The transaction code for onSongEvent; any change must be matched on both the sending and
         * the receiving side.
         */
        static final int TRANSACTION_onSongEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static TeenyListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }

            // queryLocalInterface returns the object only when it was attached in this process, so
            // local calls skip parceling entirely.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof TeenyListener))) {
                return ((TeenyListener) iin);
            }
            return new Proxy2(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the standard descriptor query so callers can check which interface this
                // binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case TRANSACTION_onSongEvent: {
                    // Throws if the parcel's interface token does not match DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    Song _arg0;
                    // A leading int says whether a Song follows: 1 means the song's fields come
                    // next, 0 means null.
                    if ((0 != data.readInt())) {
                        _arg0 = Song.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    _arg2 = data.readInt();
                    // The reply carries a no-exception header and then the boolean as 1 or 0,
                    // which Proxy2 reads back in that order.
                    boolean _result = this.onSongEvent(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
            }
            // Codes not handled here fall through to Binder's default handling.
            return (super.onTransact(code, data, reply, flags));
        }

        private static class Proxy2 implements TeenyListener {

            private IBinder remote;

            /**
             * The fallback used when transact() reports failure; it stays null until some caller
             * assigns it.
             */
            public static TeenyListener defaultImpl;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return remote;
            }

            @SuppressWarnings("unused")
            public boolean onSongEvent(Song songEvent, java.lang.String current, int event) throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so neither
                // may be used after this method returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((songEvent != null)) {
                        _data.writeInt(1);
                        songEvent.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(current);
                    _data.writeInt(event);
                    // Flags of 0 make this a blocking call that waits for the reply.
                    boolean _status = remote.transact(Stub.TRANSACTION_onSongEvent, _data, _reply, 0);
                    // When transact() returns false and a default implementation is set, the call
                    // goes to that implementation instead; otherwise the reply is still read.
                    if (!_status && getDefault() != null) {
                        return getDefault().onSongEvent(songEvent, current, event);
                    }
                    // readException() rethrows any exception the remote side wrote into the reply,
                    // before the result is read.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Exposes Proxy2's fallback implementation, which is null unless assigned.
         */
        public static TeenyListener getDefault() {
            return Proxy2.defaultImpl;
        }
    }

    @SuppressWarnings("unused")
    boolean onSongEvent(Song songEvent, java.lang.String current, int event) throws RemoteException;
}
