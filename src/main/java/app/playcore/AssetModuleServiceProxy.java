/*
 * Client-side proxy for the asset-module binder service. Each of the seven methods fills a fresh
 * parcel with the interface token, its arguments in declared order and the callback binder. It
 * then sends the parcel as a one-way transaction with its own code. Nothing is read back, so any
 * reply arrives only through the callback.
 */
package app.playcore;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.ArrayList;

import app.compat.DownloadInfoCallback;
import app.compat.PackStatesCallback;
import app.compat.RemovePackCallback;
import app.compat.SessionFailedCallback;
import app.compat.ChunkTransferredCallback;
import app.compat.PackChunkCallback;
import app.compat.ModuleCompletedCallback;

public final class AssetModuleServiceProxy extends BinderServiceProxy implements AssetModuleService {
    public AssetModuleServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
    }

    @Override
    public final void requestDownloadInfo(String str, ArrayList arrayList, Bundle bundle, DownloadInfoCallback callback) throws RemoteException {
        // Every method here writes a presence flag of 1 before each Bundle and calls writeToParcel
        // on it directly, so no Bundle argument may be null.
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        // writeTypedList needs Parcelable elements. The receiver reads the list between the string
        // and the Bundle, so this order must hold.
        obtainParcel.writeTypedList(arrayList);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        // The codes 14, 10, 9, 5, 7, 6 and 11 are distinct, one per method. Each must stay in step
        // with the numbering the service expects, because a changed code runs a different remote
        // call.
        transact(obtainParcel, 14);
    }

    @Override
    public final void removePack(String str, Bundle bundle, RemovePackCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 10);
    }

    @Override
    public final void downloadPackChunk(String str, Bundle bundle, Bundle bundle2, PackChunkCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        // The second Bundle follows the first, each with its own flag of 1. The receiver reads
        // them in this order, so swapping them would exchange their meanings.
        obtainParcel.writeInt(1);
        bundle2.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 9);
    }

    @Override
    public final void getPackStates(String str, Bundle bundle, PackStatesCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 5);
    }

    @Override
    public final void notifyChunkTransferred(String str, Bundle bundle, Bundle bundle2, ChunkTransferredCallback callback) throws RemoteException {
        // notifyChunkTransferred, notifySessionFailed and notifyModuleCompleted share
        // downloadPackChunk's layout and differ only in callback type and transaction code.
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeInt(1);
        bundle2.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 7);
    }

    @Override
    public final void notifySessionFailed(String str, Bundle bundle, Bundle bundle2, SessionFailedCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeInt(1);
        bundle2.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 6);
    }

    @Override
    public final void notifyModuleCompleted(String str, Bundle bundle, Bundle bundle2, ModuleCompletedCallback callback) throws RemoteException {
        Parcel obtainParcel = obtainParcel();
        obtainParcel.writeString(str);
        int marker = ParcelUtils.marker;
        obtainParcel.writeInt(1);
        bundle.writeToParcel(obtainParcel, 0);
        obtainParcel.writeInt(1);
        bundle2.writeToParcel(obtainParcel, 0);
        obtainParcel.writeStrongBinder(callback);
        transact(obtainParcel, 11);
    }
}
