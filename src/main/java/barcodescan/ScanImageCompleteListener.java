package barcodescan;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * Closes the scanner made for one picked image once its scan has ended, whatever the outcome.
 */
public final class ScanImageCompleteListener implements OnCompleteListener<List<Barcode>> {
    public final BarcodeScanner scanner;

    public ScanImageCompleteListener(BarcodeScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onComplete(@NonNull Task<List<Barcode>> task) {
        scanner.close();
    }
}
