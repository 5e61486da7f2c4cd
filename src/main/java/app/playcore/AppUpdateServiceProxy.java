/*
 * Client-side proxy that turns startUpdate into a one-way binder transaction sent to the remote
 * service under its interface descriptor.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import appupdate.UpdateCallback;

public final class AppUpdateServiceProxy extends BinderServiceProxy implements AppUpdateService {
    public AppUpdateServiceProxy(IBinder remoteService) {
        super(remoteService, "com.google.android.play.core.appupdate.protocol.IAppUpdateService");
    }

    @Override
    public final void startUpdate(String packageName, Bundle bundle, UpdateCallback callback) throws RemoteException {
        Parcel parcel = obtainParcel();
        parcel.writeString(packageName);
        int marker = ParcelUtils.marker;
        // 1 marks a non-null Bundle
        parcel.writeInt(1);
        // The bundle must not be null, because the presence flag is always 1 and writeToParcel is
        // called on it directly.
        bundle.writeToParcel(parcel, 0);
        parcel.writeStrongBinder(callback);
        // Code 2 must match the number the service gives startUpdate. No reply is read, so results
        // reach the caller only through the callback binder written above.
        transact(parcel, 2);
    }
}
