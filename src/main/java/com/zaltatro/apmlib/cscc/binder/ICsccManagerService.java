/*
 * Defines a Binder interface for passing report entities between components, with a Stub that
 * unpacks incoming transactions and calls report or reportBatch on the implementation.
 */
package com.zaltatro.apmlib.cscc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.zaltatro.svapm.core.statistics.cscc.entity.CsccEntity;

import java.util.List;

public interface ICsccManagerService extends IInterface {
    boolean report(CsccEntity csccEntity, boolean isRealtime) throws RemoteException;

    boolean reportBatch(List<CsccEntity> list) throws RemoteException;

    public abstract class Stub extends Binder implements ICsccManagerService {

        public Stub() {
            // Registers this object under the descriptor, so a same-process lookup by that
            // descriptor returns it directly; both sides must use this exact string.
            this.attachInterface(this, "com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    // Parcel layout for code 1: descriptor token, an int that is nonzero when an
                    // entity follows, the entity, then an int for isRealtime; the reply holds no
                    // exception and then 1 or 0.
                    boolean result = this.report(data.readInt() != 0 ? CsccEntity.CREATOR.createFromParcel(data) : null, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt((int) (result == true ? 1 : 0));
                    return true;
                }

                case 2: {
                    data.enforceInterface("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    boolean result = this.reportBatch(data.createTypedArrayList(CsccEntity.CREATOR));
                    reply.writeNoException();
                    reply.writeInt((int) (result == true ? 1 : 0));
                    return true;
                }

                // Answers a descriptor query by writing the descriptor string; unknown codes go to
                // Binder's own handling.
                case 1598968902: {
                    reply.writeString("com.zaltatro.apmlib.statis.cscc.ICsccManagerService");
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }
}
