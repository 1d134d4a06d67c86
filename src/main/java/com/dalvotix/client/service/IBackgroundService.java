/*
 * Defines the six calls clients make on the background service and the Binder plumbing that
 * carries them between processes. BackgroundServiceStub is the receiving side: a service
 * subclasses it, and onTransact unpacks each numbered transaction and calls the matching abstract
 * method. BackgroundServiceProxy is the sending side: each method writes the interface token and
 * arguments into a Parcel, calls transact on the remote binder, then rethrows any remote exception
 * from the reply. asInterface picks between the local stub and a new proxy. Both sides must agree
 * on the descriptor string, the transaction codes and the argument layout.
 */
package com.dalvotix.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dalvotix.client.ufl.entity.AddFavorLog;

public interface IBackgroundService extends IInterface {

    public static abstract class BackgroundServiceStub extends Binder implements IBackgroundService {
        /**
         * Codes 1 to 6 start at IBinder.FIRST_CALL_TRANSACTION, which is 1. The proxy and
         * onTransact must use the same value for each method; renumbering one side alone sends
         * calls to the wrong method.
         */
        static final int TRANSACTION_sendEntity = 1;
        static final int TRANSACTION_sendFavorLog = 2;
        static final int TRANSACTION_sendAction = 3;
        static final int TRANSACTION_saveEntity = 4;
        static final int TRANSACTION_refresh = 5;
        static final int TRANSACTION_flush = 6;

        /**
         * Registering itself under the descriptor lets queryLocalInterface find this object when
         * caller and service share a process.
         */
        public BackgroundServiceStub() {
            this.attachInterface(this, "com.dalvotix.client.service.IBackgroundSerivce");
        }

        /**
         * A null binder gives null. Example: in the service's own process queryLocalInterface
         * returns the stub, so calls are direct Java calls with no parceling. From another process
         * it returns null, and a new BackgroundServiceProxy wraps the binder.
         */
        public static IBackgroundService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface("com.dalvotix.client.service.IBackgroundSerivce");
            return (qin != null && qin instanceof IBackgroundService) ? ((IBackgroundService) qin) : new BackgroundServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's interface query with the descriptor, without checking a
                // token.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.dalvotix.client.service.IBackgroundSerivce");
                    return true;

                case TRANSACTION_sendEntity: {
                    // enforceInterface checks the token the proxy wrote first and throws
                    // SecurityException when it differs.
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    BackgroundEntity _arg0;
                    // A leading int says whether an entity follows: 0 means null, and anything
                    // else means the parcel holds one written by writeToParcel.
                    if ((0 != data.readInt())) {
                        _arg0 = BackgroundEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendEntity(_arg0);
                    // Writes the success marker that the proxy's readException consumes; an
                    // exception thrown by sendEntity propagates out of onTransact instead.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendFavorLog: {
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    AddFavorLog _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = AddFavorLog.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.sendFavorLog(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendAction: {
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    String _arg0;
                    // No presence flag is used here, because writeString and readString carry null
                    // on their own.
                    _arg0 = data.readString();
                    this.sendAction(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_saveEntity: {
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    BackgroundEntity _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = BackgroundEntity.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.saveEntity(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    this.refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_flush: {
                    data.enforceInterface("com.dalvotix.client.service.IBackgroundSerivce");
                    this.flush();
                    reply.writeNoException();
                    return true;
                }

            }
            // Unknown codes fall through to Binder, which handles its built-in transactions and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Returns the proxy's defaultImpl, which the proxy methods use as their fallback.
         */
        public static IBackgroundService getDefaultImpl() {
            return BackgroundServiceProxy.defaultImpl;
        }

        /**
         * Private, so in this code only asInterface builds one; it holds just the remote binder.
         */
        private static class BackgroundServiceProxy implements IBackgroundService {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            BackgroundServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public void sendEntity(BackgroundEntity entity) throws RemoteException {
                // Both parcels come from a pool and are returned in the finally block, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    // Writes 1 and then the entity, or just 0 for null, matching the check in
                    // onTransact.
                    if (entity != null) {
                        _data.writeInt(1);
                        entity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 make this a blocking two-way call that waits for the reply.
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_sendEntity, _data, _reply, 0);
                    // transact returns false when the remote side does not handle the code. Only
                    // then, and only if a default implementation is set, is the call redone on it.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendEntity(entity);
                        return;
                    }
                    // Rethrows an exception recorded by the service, or returns normally after the
                    // success marker.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Fallback target for the proxy methods, used only when it is set and transact returns
             * false.
             */
            public static IBackgroundService defaultImpl;

            @Override
            public void sendFavorLog(AddFavorLog log) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    if (log != null) {
                        _data.writeInt(1);
                        // AddFavorLog must write itself in the layout its CREATOR reads back in
                        // onTransact.
                        log.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_sendFavorLog, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendFavorLog(log);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendAction(String action) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    _data.writeString(action);
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_sendAction, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().sendAction(action);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }


            @Override
            public void saveEntity(BackgroundEntity entity) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    if (entity != null) {
                        _data.writeInt(1);
                        entity.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_saveEntity, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().saveEntity(entity);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    // No arguments, so only the interface token is sent.
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_refresh, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().refresh();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            @Override
            public void flush() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.dalvotix.client.service.IBackgroundSerivce");
                    boolean _status = remote.transact(BackgroundServiceStub.TRANSACTION_flush, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().flush();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

        }
    }


    /**
     * Implemented by the stub's subclass in the service and by the proxy; each method can throw
     * RemoteException when the binder call fails.
     */
    void sendEntity(BackgroundEntity entity) throws RemoteException;

    void sendFavorLog(AddFavorLog log) throws RemoteException;

    void sendAction(String action) throws RemoteException;

    void saveEntity(BackgroundEntity entity) throws RemoteException;

    void refresh() throws RemoteException;

    void flush() throws RemoteException;

}
