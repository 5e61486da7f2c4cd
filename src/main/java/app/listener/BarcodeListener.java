package app.listener;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

import app.barcode.BarcodeHistory;
import app.barcode.ParsedBarcode;
import app.ui.BarcodeScanResultActivity;

/**
 * Takes the codes a scan found, in a camera frame or in a picked image: the first one is kept as
 * the latest scan in BarcodeHistory and the result screen opens on it. An empty list, or a scanner
 * fragment that has left its activity, does nothing.
 */
public final class BarcodeListener implements OnSuccessListener<List<Barcode>> {
    public final Fragment fragment;
    public final Activity activity;

    public BarcodeListener(Fragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onSuccess(List<Barcode> barcodes) {
        if (barcodes == null || barcodes.isEmpty() || !fragment.isAdded()) {
            return;
        }
        BarcodeHistory.getInstance(activity).setLatestCode(new ParsedBarcode(activity, barcodes.get(0)));
        BarcodeScanResultActivity.open(activity);
    }
}
