/*
 * Client-side proxy that turns startInstall into a one-way binder transaction sent under the
 * service's interface descriptor.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import splitinstall.InstallCallback;

public final class SplitInstallServiceProxy extends BinderServiceProxy implements SplitInstallService {
    public SplitInstallServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.splitinstall.protocol.ISplitInstallService");
    }

    @Override
    public final void startInstall(String str, ArrayList arrayList, Bundle bundle, InstallCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        // writeTypedList needs Parcelable elements. The receiver reads the string, the list, the
        // Bundle and then the callback, so this order must hold.
        obtainParcel.writeTypedList(arrayList);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        // Code 2 must match the service's numbering for startInstall. Results come back only
        // through the callback.
        transact(obtainParcel, 2);
    }
}
