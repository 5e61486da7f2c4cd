/*
 * Binder interface with one remote call, startInstall, which sends a string, a list, a Bundle and
 * an InstallCallback.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import splitinstall.InstallCallback;

public interface SplitInstallService extends IInterface {
    void startInstall(String str, ArrayList arrayList, Bundle bundle, InstallCallback callback) throws RemoteException;
}
