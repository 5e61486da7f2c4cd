/*
 * Receiving-side binder base. onTransact checks the interface token on app-range codes and routes
 * every code that Binder does not consume to dispatch, which subclasses override.
 */
package app.playcore;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    public BinderStub(String str) {
        this.attachInterface(this, str);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
        // codes above LAST_CALL_TRANSACTION are system transactions handled by Binder
        if (code <= 16777215) {
            // enforceInterface throws when the caller's token differs from this binder's
            // descriptor, so mismatched calls never reach dispatch.
            parcel.enforceInterface(this.getInterfaceDescriptor());
        }
        else if (super.onTransact(code, parcel, reply, flags)) {
            return true;
        }
        return dispatch(code, parcel);
    }

    public boolean dispatch(int code, Parcel parcel) throws RemoteException {
        // dispatch receives only the code and the data parcel, with no reply parcel or flags. This
        // base version throws NullPointerException for every code.
        throw null;
    }
}
