/*
 * Lets the user choose an icon, either from the grid the adapter builds for the requested type or
 * by turning a gallery image into a new custom icon. The custom path spans four steps: pickImage,
 * a shape dialog that is handed the picked image and crop output URIs, startCrop's square UCrop
 * session, and CropHandler on a background HandlerThread. CropHandler shapes and saves the crop
 * and registers its new id. iconShape is shared between the crop options and that final shaping
 * step, and the worker thread lives from onCreate until onDestroy quits it. Chosen icons go back
 * to the caller through finishWithIcon under the "selectedIcon" extra.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.CycleInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.y0_2;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import action.OpenSettingsListener;
import app.ui.ActionClickListener;
import app.ui.BaseActivity;
import app.CircleShapeClickListener;
import app.CustomIconCreator;
import app.IconListScrollListener;
import app.LoveShapeClickListener;
import app.RectangleShapeClickListener;
import callback.NegativeButtonListener;
import device.DeviceUtils;
import device.RomUtils;
import dialog.MessageDialog;
import logging.Logger;
import network.NetworkUtils;
import settings.SettingsManager;
import settings.SettingsStore;
import util.IconIdGenerator;
import util.IconUtils;
import util.LayoutUtils;
import app.util.PermissionHelper;

public class IconPickerActivity extends BaseActivity {

    /**
     * Receives permission results first in onRequestPermissionsResult, before any pending action
     * is resumed.
     */
    public PermissionHelper permissionHelper;

    /**
     * Icon category passed to the adapter; values of 0 or below make onCreate finish, and type 2
     * also refreshes FloatingShortcutService on destroy and before custom icon creation.
     */
    public int iconType = 1;

    /**
     * Kept after it is first created, so showNoNetworkDialog builds and shows it at most once per
     * activity.
     */
    public MessageDialog noNetworkDialog;

    /**
     * Set when an action is waiting on storage permission; onRequestPermissionsResult runs the
     * waiting action once storage is not denied, and clears both flags when it is denied.
     */
    public boolean pendingPickImage = false;
    public boolean pendingCustomIcon = false;


    public RecyclerView recyclerView;
    public IconAdapter adapter;
    public GridLayoutManager layoutManager;
    public ImageView indicator;

    @Override
    public final String getScreenName() {
        return "IconPicker";
    }

    /**
     * Crop shape shared by startCrop and CropHandler; 2, the default, uses a circular dimmed crop
     * layer, while 1 and 3 show a crop frame.
     */
    public int iconShape = 2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        if (null != savedInstanceState) {
            // A recreated activity takes its type from the saved bundle, where a missing key gives
            // -1 and so leads to finishing.
            iconType = savedInstanceState.getInt("type", -1);
        } else {

            Intent intent = getIntent();
            if (null != intent) {
                iconType = intent.getIntExtra("type",
                        1);
            }
        }
        if (iconType <= 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        setContentView(R.layout.activity_icon_picker_ad);

        permissionHelper = new PermissionHelper(this);

        // The worker thread must exist before any crop result arrives, since onActivityResult
        // sends its message to workerHandler.
        workerThread = new HandlerThread(getClass().getSimpleName() + "-NoneUIHandlerThread");
        workerThread.start();
        workerHandler = new CropHandler(workerThread.getLooper());

        adapter = new IconAdapter(this, iconType);
        // Four spans laid out horizontally, as orientation 0 is RecyclerView.HORIZONTAL.
        layoutManager = new GridLayoutManager(this, 4, 0);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.h(new IconListScrollListener(this));
        // The global layout listener runs after the grid has been laid out, which is when it
        // decides whether the indicator shows.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(indicatorLayoutListener);
        adapter.onItemClickListener = new IconSelectListener(this);

        indicator = (ImageView) findViewById(R.id.indicator);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // terminate workerHandler
        if (null != workerHandler) {
            // Pending crop messages are dropped before the thread quits, so no queued icon is
            // written after the activity is gone.
            workerHandler.removeCallbacksAndMessages(null);
        }
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
        if (iconType == 2) {
            FloatingShortcutService.refresh(this, true);
        }
        // Clearing recyclerView also makes the worker and the layout listener skip their recycler
        // work, since both check it for null.
        if (null != recyclerView) {
            recyclerView.setAdapter(null);
            recyclerView = null;
        }
        if (null != adapter) {
            adapter = null;
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Saving the type lets a recreated activity rebuild the same adapter instead of finishing
        // on the -1 fallback.
        savedInstanceState.putInt("type", iconType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If both flags are set, only the image pick runs, and pendingCustomIcon stays set until a
        // later permission result.
        if (!PermissionHelper.isDenied(PermissionHelper.Permission.STORAGE)) {
            if (pendingPickImage) {
                pickImage();
                pendingPickImage = false;
            } else if (pendingCustomIcon) {
                if (iconType == 2) {
                    FloatingShortcutService.refresh(this, true);
                }
                CustomIconCreator.start(this);
                pendingCustomIcon = false;
            }
        } else {
            pendingPickImage = false;
            pendingCustomIcon = false;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful crop only wakes the worker; the cropped image is read back from the
            // shared temp URI, not from the returned intent.
            case UCrop.REQUEST_CROP:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (null == data) {
                    Logger.warn("IconPickerActivity",
                            "REQUEST_CROP intent == null");
                    return;
                }
                workerHandler.sendEmptyMessage(CropHandler.MSG_CREATE_CUSTOM_ICON);
                break;
            // Gallery result for the request code pickImage uses; resultCode is not checked, so a
            // cancelled pick arrives here with null data and only logs.
            case 1000:
                if (null == data) {
                    Logger.warn("IconPickerActivity",
                            "REQUEST_PICK_IMAGE intent == null");
                    return;
                }
                Uri imageUri = data.getData();
                if (null == imageUri) {
                    Logger.warn("IconPickerActivity",
                            "imageUri == null");
                    break;
                }
                // The crop output goes to the shared temp URI, the same one CropHandler later
                // reads and deletes.
                Uri cropOutUri = IconUtils.getCropTempUri();
                if (null == cropOutUri) {
                    Logger.warn("IconPickerActivity",
                            "cropTempUri == null");
                    return;
                }
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_shape, null);
                View circle = dialogView.findViewById(R.id.circle);
                circle.setOnClickListener(new CircleShapeClickListener(this, imageUri, cropOutUri));

                View rectangle = dialogView.findViewById(R.id.rectangle);
                rectangle.setOnClickListener(new RectangleShapeClickListener(this, imageUri, cropOutUri, 1));

                ImageView love = (ImageView) dialogView.findViewById(R.id.love);
                love.setOnClickListener(new LoveShapeClickListener(this, imageUri, cropOutUri, 2));
                // The love drawable is mutated before tinting so the color filter does not change
                // other users of the same drawable.
                Drawable d = ContextCompat.getDrawable(this, R.drawable.love).mutate();
                d.setColorFilter(ContextCompat.getColor(this, R.color.shape_background), PorterDuff.Mode.SRC_ATOP);
                love.setImageDrawable(d);

                // The dialog is not cancelable, so back presses and outside touches do not close
                // it.
                shapeDialog = new MessageDialog();
                shapeDialog.setCancelable(false);
                shapeDialog.customView = dialogView;
                shapeDialog.show(getFragmentManager(), "icon shape chooser dlg");
                break;
            // Result of custom icon creation; a non-null intent posts the same recycler task that
            // the worker posts after saving a new icon.
            case 2000:
                if (null == data) {
                    Logger.warn("IconPickerActivity",
                            "REQUEST_CREATE_CUSTOM_ICON intent == null");
                    return;
                }
                recyclerView.post(new y0_2(this, 2));
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        onBackPressed();
        return true;
    }

    /**
     * Callers receive the chosen icon in onActivityResult under request code 1000, with the
     * "selectedIcon" extra set by finishWithIcon.
     */
    public static void launchForResult(Activity activity, int iconType) {
        Intent intent = new Intent(activity, IconPickerActivity.class);
        intent.putExtra("type", iconType);
        activity.startActivityForResult(intent, 1000);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public final ViewTreeObserver.OnGlobalLayoutListener indicatorLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (null == recyclerView) {
                return;
            }
            // Removing the listener first makes the indicator check run only once.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            if (layoutManager.b1() < layoutManager.F() - 1) {

                AnimationSet animationSet = new AnimationSet(false);
                // The pulse scales from 0.9 to 1.0 around the center over 800 ms; a
                // CycleInterpolator of one cycle makes it grow and shrink back each time, repeated
                // forever.
                Animation animation = new ScaleAnimation(0.9f, 1.0f, 0.9f, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(800);
                animation.setInterpolator(new CycleInterpolator(1.f));
                animation.setRepeatCount(Animation.INFINITE);
                animationSet.addAnimation(animation);


                // In right-to-left layouts a 5 ms rotation fixed at 180 degrees, filled before and
                // after, keeps the indicator image turned while the pulse runs.
                if (LayoutUtils.isRtl(IconPickerActivity.this)) {
                    animation = new RotateAnimation(180, 180, Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    animation.setDuration(5);
                    animation.setFillBefore(true);
                    animation.setFillAfter(true);
                    animationSet.addAnimation(animation);
                }

                indicator.startAnimation(animationSet);
                indicator.setVisibility(View.VISIBLE);
                indicator.setOnClickListener(new ActionClickListener(IconPickerActivity.this, 9));
            } else {
                indicator.setVisibility(View.GONE);
            }
        }
    };

    public CropHandler workerHandler = null;
    public HandlerThread workerThread = null;

    public MessageDialog shapeDialog;
    public boolean pendingFlag;

    /**
     * Does nothing without an output URI; otherwise it crops a square from imageUri into resultUri
     * as a PNG.
     */
    public final void startCrop(Uri imageUri, Uri resultUri) {
        if (resultUri == null) {
            return;
        }

        int defaultIconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
        // The result size is the launcher icon size scaled by the icon_max_size percentage, e.g.
        // 144 px at 150 gives 216 px on each side.
        int width = defaultIconSize * getResources().getInteger(R.integer.icon_max_size) / 100;
        int height = defaultIconSize * getResources().getInteger(R.integer.icon_max_size) / 100;


        Point screenSize = DeviceUtils.getScreenSize(this, true);
        // Input bitmaps are capped at half the shorter screen side, e.g. 540 px on a 1080 x 2400
        // screen.
        int maxSize = Math.min(screenSize.x, screenSize.y) / 2;

        UCrop.Options options = new UCrop.Options();
        options.setMaxBitmapSize(maxSize);
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.window_background_color));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.window_background_color));
        options.setToolbarWidgetColor(ContextCompat.getColor(this, android.R.color.white));
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);

        int shape = iconShape;
        // The chosen shape is saved to settings, when the store exists, before the crop starts.
        SettingsStore settingsStore = SettingsManager.getInstance().store;
        if (settingsStore != null) {
            settingsStore.setIconShape(shape);
        }

        if (shape == 2) {
            options.setCircleDimmedLayer(true);
        } else if (shape == 1) {
            options.setShowCropFrame(true);
        } else if (shape == 3) {
            options.setShowCropFrame(true);
        }

        UCrop.of(imageUri, resultUri)
                .withOptions(options)
                .withAspectRatio(1, 1)
                .withMaxResultSize(width, height)
                .start(IconPickerActivity.this);
    }

    /**
     * Returns false, with the same error shown, when picking is not possible or no activity
     * accepts the intent, and true once the picker is launched.
     */
    public final boolean pickImage() {
        if (!IconUtils.canPickImage(this)) {
            IconUtils.showPickImageError(this);
            return false;
        }

        Intent intent = null;
        // Picker order is the MIUI gallery on MIUI devices, then Google Photos, then the first
        // activity that answers a plain pick request; if none answers, the intent stays unpinned
        // and the launch may fail below.
        if (RomUtils.isMiui(this)) {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.miui.gallery");
            if (!DeviceUtils.canResolve(this, intent)) {
                intent = null;
            }
        }
        if (null == intent) {
            intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setPackage("com.google.android.apps.photos");
            if (!DeviceUtils.canResolve(this, intent)) {
                intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
                if (null != resolveInfoList && resolveInfoList.size() > 0) {
                    ResolveInfo resolveInfo = resolveInfoList.get(0);
                    intent.setPackage(resolveInfo.activityInfo.packageName);
                }
            }
        }

        boolean hasFailed = false;
        try {
            startActivityForResult(intent, 1000);
        } catch (ActivityNotFoundException e) {
            hasFailed = true;
        }
        if (hasFailed) {
            IconUtils.showPickImageError(this);
            return false;
        }
        return true;
    }

    /**
     * A null icon cancels with the launching intent; otherwise the icon is added to that same
     * intent as "selectedIcon" and returned with RESULT_OK, and only this path sets the fade
     * transition.
     */
    public final void finishWithIcon(IconInfo iconInfo) {
        if (null == iconInfo) {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        } else {
            Intent data = getIntent();
            data.putExtra("selectedIcon", iconInfo);
            setResult(Activity.RESULT_OK, data);
            finish();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Shows nothing while connected; the negative and positive button listeners are both built
     * with code 11.
     */
    public static void showNoNetworkDialog(IconPickerActivity activity) {
        if (!NetworkUtils.isConnected(activity)) {
            if (null == activity.noNetworkDialog) {
                activity.noNetworkDialog = new MessageDialog();
                activity.noNetworkDialog.setCancelable(false);
                activity.noNetworkDialog.message = activity.getString(R.string.no_network_icon_msg);
                activity.noNetworkDialog.negativeListener = new NegativeButtonListener(activity, 11);
                activity.noNetworkDialog.negativeTextRes = android.R.string.cancel;
                activity.noNetworkDialog.setPositiveButton(R.string.dlg_nv_btn_settings, new OpenSettingsListener(activity,
                        11));
                activity.noNetworkDialog.show(activity.getFragmentManager(), "no network for weather dialog");
            }
        }
    }

    /**
     * Runs on the worker looper, so decoding, shaping and writing the bitmap stay off the main
     * thread; it reads activity state such as iconShape and recyclerView when each message is
     * handled.
     */
    public final class CropHandler extends Handler {

        public static final int MSG_CREATE_CUSTOM_ICON = 0;

        public CropHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_CUSTOM_ICON:
                    // The temp URI is fetched again because the message carries no data.
                    Uri cropResultUri = IconUtils.getCropTempUri();
                    if (null == cropResultUri) {
                        Logger.warn("IconPickerActivity",
                                "cropTempUri == null");
                        return;
                    }
                    int defaultIconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size);
                    int width = defaultIconSize * getResources().getInteger(R.integer.icon_max_size)
                            / 100;
                    int height = defaultIconSize * getResources().getInteger(R.integer.icon_max_size)
                            / 100;
                    // Uses the same size rule as startCrop, and reads iconShape now, so the shape
                    // is the one current when the message is handled.
                    Bitmap bitmap = IconUtils.createShapedBitmap(width, height, cropResultUri.getPath(), iconShape);
                    if (null != bitmap && !bitmap.isRecycled()) {
                        // A new id is taken only for a usable bitmap, and the file path is derived
                        // from that id.
                        int iconId = IconIdGenerator.getInstance().nextId();
                        final String iconPath = IconUtils.getCustomIconPath(IconPickerActivity.this, iconId);
                        try {
                            FileOutputStream secureFOS = new FileOutputStream(iconPath);
                            // setHasAlpha keeps the alpha channel in the written PNG; the quality
                            // argument of 100 is ignored for PNG.
                            bitmap.setHasAlpha(true);
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, secureFOS);
                            secureFOS.close();
                            bitmap.recycle();
                        } catch (IOException e) {
                            // On a write error the id is not added to the custom icon list and the
                            // temp crop file is kept.
                            Logger.warn("IconPickerActivity",
                                    "fail to create bitmap file");
                            e.printStackTrace();
                            return;
                        }
                        // Appending the id and storing the list back makes the new icon part of
                        // the saved custom icons.
                        ArrayList<Integer> customIconList = IconUtils.getCustomIconIds();
                        customIconList.add(iconId);
                        IconUtils.setCustomIconIds(customIconList);

                        String path = cropResultUri.getPath();
                        File file = new File(path);
                        // The temp crop file is deleted once the icon is saved; a failed or
                        // refused delete is ignored.
                        try {
                            //noinspection ResultOfMethodCallIgnored
                            file.delete();
                        } catch (SecurityException ignore) {
                        }
                        // The local copy guards against onDestroy nulling the field in between;
                        // the task is posted to the recycler's thread, the same one the
                        // custom-icon result path uses.
                        RecyclerView view = recyclerView;
                        if (null != view) {
                            view.post(new y0_2(IconPickerActivity.this,
                                    2));
                        }
                    } else {
                        Logger.warn("IconPickerActivity",
                                "fail to create circle bitmap");
                        return;
                    }
                // After a successful save, control falls through into this empty default case.
                default:
            }
        }
    }

}
