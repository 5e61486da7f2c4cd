/*
 * Lets the user design a round launcher icon and saves it as a PNG file, returning the file's key
 * as the activity result. onCreate builds an oval GradientDrawable preview only for icon type 7. A
 * slider sets the stroke width, and two color swatches open a color picker whose result comes back
 * through onColorSelected. That result changes the stroke color (id 0) or the fill color (id 1).
 * saveIcon redraws the same oval at the icon size and records the new key in the icon set.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import androidx.fragment.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.activity.DebugLog;

import app.accessibility.SharedPrefs;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import app.dispatch.ClickDispatcher;
import app.ui.input.ClockSevenClickListener;
import app.util.AppSettings;
import app.util.AppUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.slider.Slider;
import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.welsaro.floatingbutton.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import androidx.appcompat.app.ActionBar;

@SuppressLint("Registered")
public class IconGeneratorActivity extends BaseActivity implements ColorPickerDialogListener {
    /**
     * DEFAULT_COLOR is the initial stroke and first swatch color. TRANSPARENT_COLOR is the initial
     * fill and second swatch color, with zero alpha.
     */
    public static final int NO_VALUE = 0;
    public static final int DEFAULT_COLOR = Color.parseColor("#00bcd4");

    public static final int TRANSPARENT_COLOR = Color.parseColor("#00000000");
    /**
     * Read from the "type" extra in onCreate, defaulting to 7. Only type 7 builds the preview and
     * the controls that edit it.
     */
    public int iconType;
    /**
     * Output bitmap side length in pixels: the launcher icon dimension scaled by a percentage
     * resource. For example, 192 px at 80 gives 192*80/100 = 153 with integer division.
     */
    public int iconSize;
    public int strokeColor = DEFAULT_COLOR;
    public int fillColor = TRANSPARENT_COLOR;
    /**
     * Stroke width in dp, converted to pixels with AppUtils.dpToPx wherever it is drawn. The
     * slider holds ten times this value, so the default of 4.5 is shown as 45.
     */
    public float strokeWidth = 4.5f;
    public int firstColor;
    public int secondColor;

    public ImageView firstColorView;
    public ImageView secondColorView;
    /**
     * Created only for type 7. The slider, color callbacks and saveIcon all use it, so they rely
     * on the type 7 setup having run.
     */
    public GradientDrawable previewDrawable;


    @Override
    public final String getScreenName() {
        // Reports "CircleIcon" for type 7 and "Undefined" for every other type.
        return iconType == 7 ? "CircleIcon" : "Undefined";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iconType = getIntent().getIntExtra("type", 7);
        // Multiplying before dividing keeps precision in integer arithmetic; dividing by 100 first
        // would truncate the percentage to 0 or 1.
        iconSize = getResources().getDimensionPixelSize(R.dimen.launcher_icon_size) *
                getResources().getInteger(R.integer.icon_max_size) / 100;

        setContentView(R.layout.activity_icon_generator);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
            supportActionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this, R.attr.colorSurface, Color.RED)));
        }

        // Both buttons receive listener objects built with code 5 and this activity; the action
        // each one runs is decided inside those classes.
        findViewById(R.id.cancel).setOnClickListener(new ClockSevenClickListener(5, this));
        findViewById(R.id.finish).setOnClickListener(new DispatchClickListener(5, this));

        if (iconType == 7) {
            previewDrawable = new GradientDrawable();
            previewDrawable.setColor(fillColor);
            previewDrawable.setShape(GradientDrawable.OVAL);
            previewDrawable.setStroke((int) AppUtils.dpToPx(strokeWidth), strokeColor);
            ImageView previewDrawableView = findViewById(R.id.icon_preview);
            previewDrawableView.setImageDrawable(previewDrawable);

            Slider stroke_seek_bar = findViewById(R.id.stroke_seek_bar);
            stroke_seek_bar.setVisibility(View.VISIBLE);
            // The slider range tops out at 240, which is 24 dp of stroke after the division by 10
            // in strokeListener.
            stroke_seek_bar.setValueTo(240f);
            stroke_seek_bar.setValue(strokeWidth * 10);
            // Field initializers run before onCreate, so strokeListener and the two swatch
            // listeners below already exist when they are attached here.
            stroke_seek_bar.addOnChangeListener(strokeListener);

            findViewById(R.id.color_pattern).setVisibility(View.VISIBLE);

            firstColor = DEFAULT_COLOR;
            firstColorView = findViewById(R.id.color_1);
            firstColorView.setVisibility(View.VISIBLE);
            firstColorView.setImageDrawable(new ColorDrawable(firstColor));
            firstColorView.setOnClickListener(firstColorClickListener);

            secondColor = TRANSPARENT_COLOR;
            secondColorView = findViewById(R.id.color_2);
            secondColorView.setVisibility(View.VISIBLE);
            secondColorView.setImageDrawable(new ColorDrawable(secondColor));
            secondColorView.setOnClickListener(secondColorClickListener);
        }
    }

    /**
     * Divides the slider value by 10 to get the width in dp (45 becomes 4.5) and restrokes the
     * preview. Only user drags set scrollBeforeExit; the initial setValue call passes fromUser as
     * false and does not.
     */
    public final Slider.OnChangeListener strokeListener =
            new Slider.OnChangeListener() {
                @Override
                public final void onValueChange(Slider slider, float value, boolean fromUser) {
                    strokeWidth = value / 10;
                    if (iconType == 7) {
                        if (fromUser) scrollBeforeExit = true;
                        previewDrawable.setStroke((int) AppUtils.dpToPx(strokeWidth), strokeColor);
                    }
                }
            };

    /**
     * The first argument becomes the dialog id and the tag suffix, and the second is the initially
     * selected color. onColorSelected acts only on ids 0 and 1, so callers must pass one of those
     * as the first argument. commitAllowingStateLoss lets the dialog be added even after the state
     * is saved, at the cost of losing it on restore.
     */
    public final void showColorPicker(int color, int id) {
        ColorPickerDialog.Builder builder = ColorPickerDialog.newBuilder();
        builder.setDialogType(1);
        builder.setDialogId(color);
        builder.setSelectedButtonText(android.R.string.ok);
        builder.setColorShape(1);
        builder.setPresets(ColorPickerDialog.MATERIAL_COLORS);
        builder.setAllowPresets(true);
        builder.setShowAlphaSlider(true);
        builder.setAllowCustom(true);
        builder.setCustomButtonText(R.string.color_palette);
        builder.setPresetsButtonText(R.string.custom_colors);
        builder.setShowColorShades(true);
        builder.setColor(id);
        ColorPickerDialog dialog = builder.create();
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().add(dialog, "ColorPickerDialog " + color).commitAllowingStateLoss();
    }

    /**
     * Swatch listeners created with codes 2 and 6 and this activity; what they open is decided
     * inside those classes.
     */
    public final MultiActionClickListener4 firstColorClickListener =
            new MultiActionClickListener4(2, this);
    public final ClickDispatcher secondColorClickListener =
            new ClickDispatcher(6, this);

    @Override
    public final void onColorSelected(int id, int color) {
        // Ignores results that arrive after the activity is destroyed, when the views and preview
        // may no longer be in use.
        if (destroyed) {
            return;
        }
        // Id 0 updates the first swatch and, for type 7, the stroke color. Id 1 updates the second
        // swatch and, for type 7, the fill color. Any other id changes nothing.
        if (id == 0) {
            firstColor = color;
            firstColorView.setImageDrawable(new ColorDrawable(firstColor));
            if (iconType == 7) {
                scrollBeforeExit = true;
                strokeColor = firstColor;
                previewDrawable.setStroke((int) AppUtils.dpToPx(strokeWidth), strokeColor);
            }
        } else if (1 == id) {
            scrollBeforeExit = true;
            secondColor = color;
            secondColorView.setImageDrawable(new ColorDrawable(secondColor));
            if (iconType == 7) {
                fillColor = secondColor;
                previewDrawable.setColor(fillColor);
            }
        }
    }

    @Override
    public final void onDialogDismissed(int dialogId) {

    }

    public void saveIcon() {
        SharedPrefs prefs = AppSettings.getInstance().prefs;
        // Keys count down from the stored value, defaulting to -10000. The first save uses -10001
        // and the next -10002. The counter is stored before the file is written, so a failed write
        // still uses up a key.
        int iconKey = prefs.getInt("IncrementKey", -10000) - 1;
        prefs.putInt(iconKey, "IncrementKey");
        String filepath = AppUtils.getUserIconPath(AppUtils.context, iconKey);
        Rect bounds = previewDrawable.getBounds();
        // Scales the on-screen stroke to the bitmap size. For example, a 300 px preview and a 150
        // px icon give 0.5, so a 9 px stroke is drawn as (int) 4.5 = 4 px. The preview must
        // already be laid out so that its bounds have a width.
        final float ratio = (float) iconSize / bounds.width();
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw shape with calculated bounds
        GradientDrawable drawableDefault = new GradientDrawable();
        drawableDefault.setColor(fillColor);
        drawableDefault.setShape(GradientDrawable.OVAL);
        // Redraws the oval over the whole bitmap with the current fill, stroke width and stroke
        // color, rather than copying the preview's pixels.
        drawableDefault.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawableDefault.setStroke((int) (AppUtils.dpToPx(strokeWidth) * ratio), strokeColor);
        drawableDefault.draw(canvas);

        // Save icon as bitmap
        try {
            FileOutputStream out = new FileOutputStream(filepath);
            bitmap.setHasAlpha(true);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            bitmap.recycle();
        } catch (IOException e) {
            // On a write failure the method logs and returns before the icon set is changed or a
            // result is set, so the activity stays open.
            DebugLog.log("f3", "fail to create bitmap file");
            e.printStackTrace();
            return;
        }

        // The new key is appended to the saved icon set only after the PNG is written.
        ArrayList<Integer> idList = AppUtils.getIconSet();
        idList.add(iconKey);
        AppUtils.saveIconSet(idList);

        // Return user icon by Intent
        Intent intent = new Intent();
        // The caller reads the icon's key from the "key" extra of the RESULT_OK intent.
        intent.putExtra("key", iconKey);
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
