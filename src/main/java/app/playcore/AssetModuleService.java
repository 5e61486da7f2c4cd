/*
 * Binder interface for a remote service with seven void calls. Each sends a leading string, one or
 * two Bundles and a callback specific to the call, and requestDownloadInfo also sends a list.
 * Because nothing is returned, outcomes reach the caller only through the callback, and every call
 * may throw RemoteException when the binder fails. AssetModuleServiceProxy implements it on the
 * sending side and AssetModuleServiceStub on the receiving side.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

import app.compat.DownloadInfoCallback;
import app.compat.ModuleCompletedCallback;
import app.compat.PackStatesCallback;
import app.compat.RemovePackCallback;
import app.compat.SessionFailedCallback;
import app.compat.ChunkTransferredCallback;
import app.compat.PackChunkCallback;

public interface AssetModuleService extends IInterface {
    void requestDownloadInfo(String str, ArrayList arrayList, Bundle bundle, DownloadInfoCallback callback) throws RemoteException;

    void removePack(String str, Bundle bundle, RemovePackCallback callback) throws RemoteException;

    void downloadPackChunk(String str, Bundle bundle, Bundle bundle2, PackChunkCallback callback) throws RemoteException;

    void getPackStates(String str, Bundle bundle, PackStatesCallback callback) throws RemoteException;

    void notifyChunkTransferred(String str, Bundle bundle, Bundle bundle2, ChunkTransferredCallback callback) throws RemoteException;

    void notifySessionFailed(String str, Bundle bundle, Bundle bundle2, SessionFailedCallback callback) throws RemoteException;

    void notifyModuleCompleted(String str, Bundle bundle, Bundle bundle2, ModuleCompletedCallback callback) throws RemoteException;
}
