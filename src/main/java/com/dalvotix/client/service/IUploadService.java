/*
 * Follows the same Binder pattern as the background service interface, reduced to one
 * argument-free call, start. UploadServiceStub answers transactions on the receiving side, and
 * UploadServiceProxy writes the descriptor token and calls transact on the sending side.
 * asInterface picks a direct local object or a new proxy. A process-wide default implementation
 * can be registered once, as a fallback for codes the remote side does not handle.
 */
package com.dalvotix.client.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUploadService extends IInterface {


    public static abstract class UploadServiceStub extends Binder implements IUploadService {
        private static final String DESCRIPTOR = "com.dalvotix.client.service.IUploadSerivce";
        /**
         * Equals 1, since FIRST_CALL_TRANSACTION is 1; the stub and the proxy both refer to this
         * constant.
         */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public UploadServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUploadService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface qin = binder.queryLocalInterface(DESCRIPTOR);
            return (qin != null && qin instanceof IUploadService) ? ((IUploadService) qin) : new UploadServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start:
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, so start
                    // is not reached.
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return true;

            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class UploadServiceProxy implements IUploadService {
            private IBinder remote;

            @Override
            public IBinder asBinder() {
                return remote;
            }

            UploadServiceProxy(IBinder remote) {
                this.remote = remote;
            }


            public static IUploadService defaultImpl;

            @Override
            public void start() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    boolean _status = remote.transact(UploadServiceStub.TRANSACTION_start, _data, _reply, 0);
                    // Falls back to the registered default only when the remote side did not
                    // handle the code.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().start();
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Set once: the first non-null impl is stored and true is returned. A null argument, or
         * any call after a value is stored, returns false and keeps the existing value.
         */
        public static boolean setDefaultImpl(IUploadService impl) {
            if (UploadServiceProxy.defaultImpl == null && impl != null) {
                UploadServiceProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IUploadService getDefaultImpl() {
            return UploadServiceProxy.defaultImpl;
        }
    }

    void start() throws RemoteException;
}
