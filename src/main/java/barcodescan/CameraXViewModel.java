package barcodescan;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

/**
 * Holds the scanner screen's camera provider across view re-creation. BarcodeScanFragment creates
 * the LiveData once per ViewModel, when it first asks for the provider, and observes it.
 */
public final class CameraXViewModel extends AndroidViewModel {
    public MutableLiveData<ProcessCameraProvider> cameraProviderLiveData;

    public CameraXViewModel(@NonNull Application application) {
        super(application);
    }
}
