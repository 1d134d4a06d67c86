/*
 * Defines a Binder interface for controlling a download service from another process: starting one
 * song, a list or everything, pausing, stopping, restarting, asking whether tasks exist and
 * showing a notification. Stub is the receiving side. A service subclasses it, and onTransact
 * unpacks each incoming Parcel and calls the matching method. Callers get an IDownloadService from
 * Stub.asInterface, which returns either the local object or a Proxy that writes the arguments
 * into a Parcel and sends them with transact. Proxy and onTransact must agree on each method's
 * transaction code and on the order and encoding of its arguments. A process-wide default
 * implementation can take calls that the remote binder does not handle.
 */
package com.zaltatro.framework.download.provider.news;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.model.Song;

import java.util.List;

public interface IDownloadService extends IInterface {
    /**
     * This is the only method with a result. Over Binder the result travels as an int in the
     * reply, where nonzero means true.
     */
    boolean isDownloadTasks() throws RemoteException;
    
    void pauseDownload(String str) throws RemoteException;
    
    void pauseDownloadAll() throws RemoteException;
    
    void pauseDownloadKey(String str) throws RemoteException;
    
    void pausePendingDownload(String str) throws RemoteException;
    
    void restartDownload(String str) throws RemoteException;
    
    void showNotification() throws RemoteException;
    
    /**
     * A null song is allowed. It is sent as a 0 marker and arrives as null on the service side.
     */
    void startDownload(Song song) throws RemoteException;
    
    void startDownloadAll() throws RemoteException;
    
    /**
     * The int is sent before the list. A null list arrives as null on the service side.
     */
    void startDownloadList(int i, List<Song> list) throws RemoteException;
    
    void stopDownload(String str) throws RemoteException;
    
    public static abstract class Stub extends Binder implements IDownloadService {
        /**
         * This string is written as the interface token before every call's arguments and is
         * checked by enforceInterface on arrival. It is also the key under which Stub registers
         * itself, so both sides must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.zaltatro.framework.download.provider.news.IDownloadService";
        /**
         * There is one transaction code per method. Each must equal the literal passed to transact
         * in Proxy and the matching case in onTransact, or calls reach the wrong method.
         */
        static final int TRANSACTION_isDownloadTasks = 11;
        static final int TRANSACTION_pauseDownload = 5;
        static final int TRANSACTION_pauseDownloadAll = 9;
        static final int TRANSACTION_pauseDownloadKey = 6;
        static final int TRANSACTION_pausePendingDownload = 8;
        static final int TRANSACTION_restartDownload = 1;
        static final int TRANSACTION_showNotification = 10;
        static final int TRANSACTION_startDownload = 2;
        static final int TRANSACTION_startDownloadAll = 4;
        static final int TRANSACTION_startDownloadList = 3;
        static final int TRANSACTION_stopDownload = 7;

        private static class Proxy implements IDownloadService {
            /**
             * This field is shared by all proxies. It is set at most once through
             * Stub.setDefaultImpl and is consulted only when transact returns false.
             */
            public static IDownloadService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Shows the common pattern: the token, then the file name, then code 1. If transact
             * returns true, or no default is set, readException checks the reply and rethrows any
             * exception the service wrote. If transact returns false and a default exists, the
             * same call is repeated on that default instead.
             */
            public void restartDownload(String filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(filename);
                    if (this.mRemote.transact(1, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().restartDownload(filename);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startDownload(Song song) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The 1/0 marker tells onTransact whether a Song follows. Without it, a null
                    // could not be told apart from a parcelled Song.
                    if (song != null) {
                        _data.writeInt(1);
                        song.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().startDownload(song);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Sent as code 3, with the int written before the typed list, which is the order in
             * which onTransact reads them back.
             */
            public void startDownloadList(int arg0, List<Song> arg1) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeInt(arg0);
                    _data.writeTypedList(arg1);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().startDownloadList(arg0, arg1);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void startDownloadAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Calls without arguments send only the token. The fallback rule is the same
                    // as in the other methods, written as if/else instead of an early return.
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().startDownloadAll();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Uses code 5. pauseDownloadKey, stopDownload and pausePendingDownload below follow
             * the same one-string pattern with codes 6, 7 and 8.
             */
            public void pauseDownload(String filename) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(filename);
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().pauseDownload(filename);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pauseDownloadKey(String arg0) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(arg0);
                    if (this.mRemote.transact(6, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().pauseDownloadKey(arg0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stopDownload(String arg0) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(arg0);
                    if (this.mRemote.transact(7, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().stopDownload(arg0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void pausePendingDownload(String arg0) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(arg0);
                    if (this.mRemote.transact(8, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().pausePendingDownload(arg0);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Codes 9 and 10 (this method and showNotification) carry no arguments.
             */
            public void pauseDownloadAll() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(9, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().pauseDownloadAll();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void showNotification() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(10, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().showNotification();
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * The check is inverted here. The default handles the call only when transact returns
             * false and a default is set. Otherwise readException runs first and then one int is
             * read: the service writes 1 for true, and 0 gives false.
             */
            public boolean isDownloadTasks() throws RemoteException {
                boolean _status = false;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(11, _data, _reply, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isDownloadTasks();
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        _status = true;
                    }
                    return _status;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Only the first non-null implementation is accepted. Later calls, and calls with null,
         * return false and leave the existing default in place. Only Proxy reads the default, so
         * it affects remote calls and not local ones.
         */
        public static boolean setDefaultImpl(IDownloadService impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IDownloadService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Registers this object under DESCRIPTOR, so that queryLocalInterface in asInterface can
         * find it within the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. If the binder belongs to this process and was attached
         * under this descriptor as an IDownloadService, the object itself is returned and calls
         * skip parcelling. Otherwise a new Proxy wraps the binder.
         */
        public static IDownloadService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin == null || !(iin instanceof IDownloadService)) {
                return new Proxy(obj);
            }
            return (IDownloadService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Each case first checks the interface token; a mismatch makes enforceInterface throw
         * SecurityException. It then reads arguments in the order Proxy wrote them, calls the
         * implementation and writes a no-exception header, which Proxy's readException expects
         * first. Returning true marks the code as handled, and unknown codes go to Binder's own
         * handling.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    restartDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the 1/0 marker first. Only a nonzero marker is followed by a Song.
                    startDownload(data.readInt() != 0 ? Song.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    startDownloadList(data.readInt(), data.createTypedArrayList(Song.CREATOR));
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface(DESCRIPTOR);
                    startDownloadAll();
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface(DESCRIPTOR);
                    pauseDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface(DESCRIPTOR);
                    pauseDownloadKey(data.readString());
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface(DESCRIPTOR);
                    stopDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case 8:
                    data.enforceInterface(DESCRIPTOR);
                    pausePendingDownload(data.readString());
                    reply.writeNoException();
                    return true;
                case 9:
                    data.enforceInterface(DESCRIPTOR);
                    pauseDownloadAll();
                    reply.writeNoException();
                    return true;
                case 10:
                    data.enforceInterface(DESCRIPTOR);
                    showNotification();
                    reply.writeNoException();
                    return true;
                case 11:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = isDownloadTasks();
                    reply.writeNoException();
                    // The result follows the no-exception header: 1 for true and 0 for false.
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                // Answers with the descriptor string alone, without a token check or an exception
                // header.
                case 1598968902:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * Does nothing, reports no tasks, and returns null from asBinder because no Binder backs it.
     * Passed to setDefaultImpl, it turns calls the remote binder does not handle into no-ops, and
     * isDownloadTasks then answers false.
     */
    public static class Default implements IDownloadService {
        public IBinder asBinder() {
            return null;
        }

        public boolean isDownloadTasks() throws RemoteException {
            return false;
        }

        public void pauseDownload(String str) throws RemoteException {
        }

        public void pauseDownloadAll() throws RemoteException {
        }

        public void pauseDownloadKey(String str) throws RemoteException {
        }

        public void pausePendingDownload(String str) throws RemoteException {
        }

        public void restartDownload(String str) throws RemoteException {
        }

        public void showNotification() throws RemoteException {
        }

        public void startDownload(Song song) throws RemoteException {
        }

        public void startDownloadAll() throws RemoteException {
        }

        public void startDownloadList(int i, List<Song> list) throws RemoteException {
        }

        public void stopDownload(String str) throws RemoteException {
        }
    }
}
