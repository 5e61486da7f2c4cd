/*
 * Binder interface with one remote call, startUpdate, which sends a string, a Bundle and an
 * UpdateCallback.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import appupdate.UpdateCallback;

public interface AppUpdateService extends IInterface {
    void startUpdate(String str, Bundle bundle, UpdateCallback callback) throws RemoteException;
}
