/*
 * Shows a live back-camera preview with barcode analysis, and scans barcodes in still images the
 * user picks from the gallery. When the view is created, the fragment works out a target
 * resolution, then watches a ViewModel-held ProcessCameraProvider; once the provider arrives,
 * bindCamera attaches the Preview and ImageAnalysis use cases. The needsRebind flag is shared by
 * onCreateView, onPause, onDestroyView and onResume, and decides when binding runs again. Picked
 * images go through the photo picker or an ACTION_PICK intent, and the result is passed to
 * scanImage, which runs a one-shot ML Kit scan.
 */
package barcodescan

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView

import androidx.activity.DebugLog
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.color.MaterialColors
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.common.InputImage
import com.welsaro.floatingbutton.R
import com.welsaro.screenlock.barcode.barcodescanner.BarcodeScannerProcessor
import com.welsaro.screenlock.barcode.barcodescanner.GraphicOverlay

import app.listener.BarcodeListener
import app.accessibility.RomPermissionUtils
import app.accessibility.ScreenUtils
import app.ui.PermissionActivity
import app.util.AppUtils

import java.io.IOException

class BarcodeScanFragment : Fragment() {

    /**
     * Holds the torch state across rebinds and toggles, so bindCamera can restore the torch and
     * the icon tint each time it binds.
     */
    private var torchOn = false

    private var camera: Camera? = null

    /**
     * Target resolution for both use cases, set once in onCreateView; it stays null when no back
     * camera or window manager is found, and then CameraX chooses the size.
     */
    private var previewSize: Size? = null

    /**
     * Registered in the property initializer so it exists before the fragment starts, as the
     * Activity Result API requires; it is null below API 33, where pickImage uses ACTION_PICK
     * instead.
     */
    private var pickImageLauncher: ActivityResultLauncher<PickVisualMediaRequest>? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerForActivityResult(
                ActivityResultContracts.PickVisualMedia(),
                { uri -> uri?.let { scanImage(it) } }
            )
        } else {
            null
        }

    /**
     * Set when the storage permission request has not yet been granted; onResume clears it and
     * retries pickImage once.
     */
    private var pendingPickImage = false

    private lateinit var previewView: PreviewView
    private lateinit var cameraSelector: CameraSelector
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    private var imageAnalysis: ImageAnalysis? = null
    private var barcodeAnalyzer: BarcodeScannerProcessor? = null
    private var analyzerAttached = false
    private lateinit var graphicOverlay: GraphicOverlay
    private lateinit var scanPictureButton: ImageView
    private lateinit var lightButton: ImageView
    /**
     * Starts true so that the first provider delivery or the first onResume binds; it goes back to
     * true whenever onPause or onDestroyView stops an existing analyzer.
     */
    private var needsRebind = true

    /**
     * Rebuilds the camera session: it unbinds everything, binds a fresh Preview and reads the
     * torch capability from the returned Camera, then replaces the analyzer and binds a new
     * ImageAnalysis in a second call. If the provider has not arrived yet, it returns without
     * doing anything and needsRebind stays set, so a later call retries. If the activity is gone,
     * everything is still unbound but nothing new is bound.
     */
    fun bindCamera() {
        val currentProvider = cameraProvider ?: return
        currentProvider.unbindAll()
        val activity = this.activity
        if (activity != null) {
            cameraProvider?.let { provider ->
                preview?.let {
                    provider.unbind(it)
                    preview = null
                }
                val builder = Preview.Builder()
                previewSize?.let {
                    builder.setTargetResolution(it)
                }
                preview = builder.build()
                preview!!.setSurfaceProvider(previewView.surfaceProvider)

                // The Camera from this first bind supplies the torch control and the flash check;
                // the analysis bind below discards its return value.
                camera = provider.bindToLifecycle(this, cameraSelector, preview)
                val isFlashAvailable = camera!!.cameraInfo.hasFlashUnit()
                if (isFlashAvailable) {
                    lightButton.visibility = View.VISIBLE
                    // torchOn outlives rebinds, so the torch is restored and the icon is re-tinted
                    // to match it.
                    camera!!.cameraControl.enableTorch(torchOn)
                    tintIcon(activity, lightButton, torchOn)
                    // Sends the inverted state to the camera before flipping torchOn, so the field
                    // and the icon tint follow what was requested.
                    lightButton.setOnClickListener {
                        camera?.cameraControl?.enableTorch(!torchOn)
                        torchOn = !torchOn
                        tintIcon(activity, lightButton, torchOn)
                    }
                } else {
                    lightButton.visibility = View.GONE
                }
            }
        }

        cameraProvider?.let { provider ->
            imageAnalysis?.let {
                provider.unbind(it)
                imageAnalysis = null
            }
            // Stops the previous processor before replacing it, so two analyzers never write to
            // the shared graphicOverlay.
            barcodeAnalyzer?.let {
                it.stop()
                barcodeAnalyzer = null
            }

            val activity = this.activity ?: return

            barcodeAnalyzer = BarcodeScannerProcessor(activity).apply {
                barcodeListener = BarcodeListener(this@BarcodeScanFragment, activity)
            }

            @Suppress("DEPRECATION")
            val builder = ImageAnalysis.Builder()
            @Suppress("DEPRECATION")
            previewSize?.let {
                builder.setTargetResolution(it)
            }
            imageAnalysis = builder.build()
            analyzerAttached = true

            val executor = ContextCompat.getMainExecutor(activity)
            // Frames are delivered on the main thread, and each one is drawn onto graphicOverlay
            // by the current processor.
            imageAnalysis!!.setAnalyzer(executor) { imageProxy ->
                barcodeAnalyzer?.processImageProxy(imageProxy, graphicOverlay)
            }
            provider.bindToLifecycle(this, cameraSelector, imageAnalysis)
        }
    }

    /**
     * Decodes the picked URI and runs a one-shot scan; the scanner client is handed to the
     * completion listener. A URI that cannot be read raises IOException and is dropped without any
     * message to the user.
     */
    fun scanImage(uri: Uri) {
        val activity = this.activity ?: return
        val barcodeScanner = BarcodeScanning.getClient()
        val image: InputImage

        try {
            image = InputImage.fromFilePath(activity, uri)
        } catch (e: IOException) {
            return
        }

        barcodeScanner
            .process(image)
            .addOnSuccessListener(BarcodeListener(this, activity))
            .addOnFailureListener(ScanImageFailureListener())
            .addOnCompleteListener(ScanImageCompleteListener(barcodeScanner))
    }

    fun pickImage() {
        val activity = this.activity ?: return

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                // Any exception from launching the picker falls through to the
                // older ACTION_PICK path below.
                pickImageLauncher?.launch(
                    PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly)
                        .build()
                )
                // On API 33 and above, a successful launch ends here; the result arrives through
                // the launcher callback, not through onActivityResult.
                return
            } catch (ignore: Exception) {
            }
        }

        // If the permission is not granted yet, the pick is deferred; onResume calls pickImage
        // again once requestStoragePermission reports true.
        if (activity is PermissionActivity && !activity.requestStoragePermission()) {
            pendingPickImage = true
            return
        }

        if (!AppUtils.isImagePickAllowed(activity)) {
            AppUtils.showImagePickError(activity)
            return
        }

        var intent: Intent? = null

        // Picks a target in order: the vendor gallery package if this ROM matches and it resolves,
        // then the named photos package, then the first activity that handles a generic
        // ACTION_PICK. If no activity matches at all, the intent is left without a package.
        if (RomPermissionUtils.isXiaomi(activity)) {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setPackage("com.miui.gallery")
            if (!ScreenUtils.hasActivityFor(activity, intent)) {
                intent = null
            }
        }

        if (intent == null) {
            intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            intent.setPackage("com.google.android.apps.photos")

            if (!ScreenUtils.hasActivityFor(activity, intent)) {
                intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                val resInfoList = activity.packageManager.queryIntentActivities(intent, 0)

                if (resInfoList != null && resInfoList.size > 0) {
                    intent.setPackage(resInfoList[0].activityInfo.packageName)
                }
            }
        }

        try {
            // An unresolvable intent throws ActivityNotFoundException here, and the user then sees
            // the same error as when picking is not allowed.
            startActivityForResult(intent, REQUEST_PICK_IMAGE)
        } catch (e: ActivityNotFoundException) {
            AppUtils.showImagePickError(activity)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_PICK_IMAGE) {
            if (data == null) {
                DebugLog.log("e", "REQUEST_PICK_IMAGE intent == null")
                return
            }

            val imageUri = data.data
            if (imageUri == null) {
                DebugLog.log("e", "imageUri == null")
                return
            }

            scanImage(imageUri)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val activity = this.activity

        // Inflated with no parent, so layout params from the container are not applied to the root
        // view.
        val view = LayoutInflater.from(activity)
                .inflate(R.layout.fragment_barcode_scanner, null,
                        false)

        previewView = view.findViewById(R.id.preview_view)
        graphicOverlay = view.findViewById(R.id.graphic_overlay)
        scanPictureButton = view.findViewById(R.id.action_scan_picture)
        lightButton = view.findViewById(R.id.action_light)

        cameraSelector = CameraSelector
            .Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        // Take the first back camera output size below a quarter of the screen area, else the last one
        val screenAspectRatio = activity?.let { activity ->
            val cameraManager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Uses the first camera ID reporting a back-facing lens; an access failure gives null
            // characteristics, which leaves previewSize null.
            val characteristics = try {
                cameraManager.cameraIdList.asSequence().map { cameraId ->
                    cameraManager.getCameraCharacteristics(cameraId)
                }.firstOrNull {
                    it.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                }
            } catch (e: CameraAccessException) {
                null
            }
            characteristics?.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
                    ?.getOutputSizes(SurfaceTexture::class.java)
                    ?.takeIf { it.isNotEmpty() }
                    ?.let { sizes ->
                        val windowManager = activity.application.getSystemService(Context.WINDOW_SERVICE)
                                as? WindowManager
                        windowManager?.let {
                            val defaultDisplay = windowManager.defaultDisplay
                            val realSize = Point()
                            defaultDisplay.getRealSize(realSize)
                            val screenSize = realSize.x * realSize.y
                            // Scans the sizes in the order the map returns them. For example, a
                            // 1080x2400 screen is 2,592,000 pixels, so the limit is 648,000:
                            // 1920x1080 (2,073,600) is skipped and 640x480 (307,200) is chosen. If
                            // no size is below the limit, the last entry is used.
                            sizes.find { size -> screenSize * 0.25 > size.width * size.height }
                                    ?: sizes.last()
                        }
                    }
        }
        previewSize = screenAspectRatio

        activity?.let { activity ->
            val viewModel = ViewModelProvider(
                this, ViewModelProvider.AndroidViewModelFactory.getInstance(
                    activity.application
                )
            ).get(CameraXViewModel::class.java)
            // The provider future is requested only once per ViewModel, so a view recreated while
            // the ViewModel survives reuses the same LiveData.
            if (viewModel.cameraProviderLiveData == null) {
                viewModel.cameraProviderLiveData = MutableLiveData()
                val cameraProviderFuture =
                    ProcessCameraProvider.getInstance(viewModel.getApplication<Application>())
                cameraProviderFuture.addListener(
                    {
                        viewModel.cameraProviderLiveData?.value = cameraProviderFuture.get()
                    },
                    ContextCompat.getMainExecutor(viewModel.getApplication<Application>())
                )
            }
            // Observed with the view's lifecycle, so the observer goes away with the view. On
            // first creation onResume may run before the provider arrives; that bind returns
            // early, needsRebind stays true, and this observer does the bind.
            viewModel.cameraProviderLiveData!!.observe(viewLifecycleOwner, Observer {
                cameraProvider = it
                if (needsRebind) {
                    bindCamera()
                    needsRebind = false
                }
            })
        }

        scanPictureButton.setOnClickListener { pickImage() }
        tintIcon(activity, scanPictureButton, false)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Only an existing analyzer marks the session for rebinding; if binding never got that
        // far, needsRebind keeps its current value.
        barcodeAnalyzer?.let {
            it.stop()
            needsRebind = true
        }
    }

    override fun onPause() {
        super.onPause()

        barcodeAnalyzer?.let {
            it.stop()
            needsRebind = true
        }
    }

    override fun onResume() {
        super.onResume()
        // Resuming after onPause rebinds because the analyzer was stopped there; needsRebind is
        // cleared only by the provider observer, so a provider that arrives later can still bind
        // again.
        if (needsRebind) {
            bindCamera()
        }
        if (pendingPickImage) {
            pendingPickImage = false

            val activity = getActivity()
            // Retries only when permission is now granted; otherwise the pending pick is dropped,
            // not kept for the next resume.
            if (activity is PermissionActivity &&
                 activity.requestStoragePermission()) {
                pickImage()
            }
        }
    }

    companion object {
        /**
         * Request code that links the legacy ACTION_PICK launch in pickImage to onActivityResult.
         */
        private const val REQUEST_PICK_IMAGE = 1000
        const val FLAG_NONE = 0

        @JvmStatic
        fun tintIcon(activity: Activity?, view: ImageView, on: Boolean) {
            if (on) {
                val color = MaterialColors.getColor(activity!!, android.R.attr.colorPrimary,
                        Color.RED)
                view.setColorFilter(color, PorterDuff.Mode.SRC_IN)
            } else {
                view.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
            }
        }
    }
}
