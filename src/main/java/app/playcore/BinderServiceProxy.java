/*
 * Shared sending-side binder plumbing: obtainParcel starts a parcel with the interface token,
 * callers append their arguments, and transact sends the parcel and recycles it.
 */
package app.playcore;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderServiceProxy implements IInterface {

    public final IBinder remote;
    public final String descriptor;

    public BinderServiceProxy(IBinder iBinder, String str) {
        this.remote = iBinder;
        this.descriptor = str;
    }

    public final void transact(Parcel pParcel, int i) throws RemoteException {
        try {
            // flag 1: one-way call, no reply parcel
            remote.transact(i, pParcel, null, 1);
        } finally {
            // The parcel is recycled even if transact throws, so callers must not touch it
            // afterwards and need a fresh parcel for each call.
            pParcel.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    public final Parcel obtainParcel() {
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(descriptor);
        return obtain;
    }
}
