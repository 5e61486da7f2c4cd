/*
 * Edits one boom menu item that arrives in the launching intent. `onCreate` reads the item and its
 * menu context, then fills the preview, coloration, name and, for custom id 34, web address
 * editors, and presets a cancelled result. Text edits, color picks and icon picks change the item
 * or the preview through `refreshPreviewIcon` and the two validation methods, and set
 * `scrollBeforeExit`. `saveAndFinish` copies the edited name, address and color into the item and
 * returns it, with the menu id and indices, on the launching intent. Every view method needs the
 * item to be non-null, because `onCreate` finishes early without it.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import app.dispatch.ClickDispatcher;
import app.icon.ImageLoadBuilder;
import app.icon.StorageImageLoader;
import app.ui.input.SettingsClickListener;
import app.util.AppUtils;
import boommenu.ThemeColors;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.ObjectKey;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.widget.RoundedImageView;
import com.welsaro.screenlock.widget.SLSwitchBox;
import config.ConfigMgr;
import java.io.File;

/**
 * Activity for editing a boom menu item's name, web address and icon color settings.
 */
@SuppressLint("Registered")
public class BoomMenuItemEditActivity extends BaseActivity implements ColorPickerDialogListener {
    /**
     * Read by `FocusChangeListener3` in the case used for the web address field.
     */
    public static final int DEFAULT_FOCUS_FLAG = 0;

    public TextInputEditText nameEditText;
    public TextInputLayout nameInputLayout;
    public TextInputEditText webAddressEditText;
    public TextInputLayout webAddressInputLayout;
    public ImageView previewIcon;
    public ImageView recoveryIcon;
    public View previewGroup;
    public View editListButton;
    public View colorationGroup;
    public ViewGroup nameEditorGroup;
    public ViewGroup webAddressEditorGroup;
    public SLSwitchBox colorationCheckbox;
    public ColorPanelView colorPanel;
    /**
     * Working coloration state. It is copied from the item in `onCreate` and written back to the
     * item's `iconColorEnabled` only in `saveAndFinish`.
     */
    public boolean colorationEnabled = true;

    public BoomMenuItem boomMenuItem;
    /**
     * Menu context read from the intent, with -1 when an extra is absent. The id and both indices
     * are sent back unchanged in the result intent.
     */
    public long fromMenuId;
    public String fromBkImage;
    public int fromPageIndex;
    public int fromItemIndex;
    /**
     * Fills the preview background when there is no background image, or when the image fails to
     * load.
     */
    public int themeColor;
    /**
     * Tint for the edit and recovery icons; it starts equal to `defaultTextColor`.
     */
    public int textColor;
    /**
     * Starting panel color when coloration is off, and the tint for uncolored type 2 and type 4
     * icons.
     */
    public int defaultTextColor;
    /**
     * Pixel size passed to Glide's `override` when an `iconUri` is loaded.
     */
    public int iconSize;
    public boolean isFolder;

    /**
     * True only for a custom id 34 item with no `activityName`. It switches the OK label to "add"
     * and suppresses both undo icons.
     */
    public boolean isNewItem = false;

    @Override
    public final String getScreenName() {
        return "Boom_Menu_Item_Edit";
    }

    @Override
    public final void onColorSelected(int dialogId, int color) {
        // 2000 is the only dialog id handled here. The color is stored on the item and the panel
        // at once, but the preview tint changes only while coloration is on. With coloration off,
        // `saveAndFinish` later replaces the stored color with white.
        if (dialogId == 2000) {
            scrollBeforeExit = true;
            boomMenuItem.iconColor = color;
            colorPanel.setColor(color);
            if (colorationEnabled) {
                previewIcon.setColorFilter(color);
            }
        }
    }

    @Override
    public final void onDialogDismissed(int dialogId) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the icon picker request. A non-OK result, or a result without an icon, leaves
        // the item untouched.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                IconInfo iconInfo = data.getParcelableExtra("com.welsaro.floatingbuttonSelectedIcon");
                if (iconInfo != null) {
                    boomMenuItem.iconInfo = iconInfo;
                    // A picked icon starts without coloration.
                    colorationEnabled = false;
                    // White is also the color `saveAndFinish` stores whenever coloration is off.
                    boomMenuItem.iconColor = Color.WHITE;
                    colorPanel.setEnabled(false);
                    colorationCheckbox.setChecked(false);
                    // Runs after `colorationEnabled` becomes false, so the refreshed preview
                    // clears its color filter instead of tinting the new icon.
                    refreshPreviewIcon();
                    scrollBeforeExit = true;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With a null intent every field keeps its default and `boomMenuItem` stays null, so the
        // check below finishes the activity.
        Intent caller = getIntent();
        if (caller != null) {
            boomMenuItem = caller.getParcelableExtra("defBoomMenuItem");
            fromMenuId = caller.getLongExtra("fromBoomMenuId", -1L);
            fromBkImage = caller.getStringExtra("fromBoomMenuBkImage");
            fromPageIndex = caller.getIntExtra("fromBoomMenuPageIndex", -1);
            fromItemIndex = caller.getIntExtra("fromBoomMenuItemIndex", -1);
            isFolder = caller.getBooleanExtra("folder", false);
            // Both theme colors default to white when the caller omits them.
            themeColor = caller.getIntExtra("themePrimaryColor", Color.WHITE);
            defaultTextColor = caller.getIntExtra("themePrimaryTextColor", Color.WHITE);
            textColor = defaultTextColor;
        }

        // Returning before `setContentView` leaves every view field null; the other methods
        // dereference these fields, so they cannot run on this path.
        if (boomMenuItem == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The color panel and checkbox below are initialised from this value.
        colorationEnabled = boomMenuItem.iconColorEnabled;

        Resources r = getResources();
        // `Math.max` keeps the size at least 1, so `override()` never receives zero. The 1.0f
        // factor leaves the dimension unchanged.
        iconSize = Math.max((int) (r.getDimensionPixelSize(R.dimen.boom_menu_icon_size) * 1.0f), 1);

        // Custom id 34 is the web address shortcut.
        if (boomMenuItem.customId == 34 &&
                boomMenuItem.activityName == null) {
            // Such an item is treated as new: the OK button reads "add" and no undo icon is ever
            // shown for it.
            isNewItem = true;
        }

        setContentView(R.layout.activity_boom_menu_item_edit);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The action bar takes the theme's `colorSurface`; red is used only if that attribute
            // cannot be resolved.
            actionBar.setBackgroundDrawable(new ColorDrawable(MaterialColors.getColor(this,
                    R.attr.colorSurface, Color.RED)));
        }

        recoveryIcon = findViewById(R.id.recovery_icon);

        // Set up theme color and text color.
        previewGroup = findViewById(R.id.preview_group);
        GradientDrawable tintDrawable = new GradientDrawable();
        tintDrawable.setShape(GradientDrawable.RECTANGLE);
        tintDrawable.setColor(themeColor);
        ThemeColors themeColors = new ThemeColors(fromMenuId, this, isFolder);
        RoundedImageView bkImageView = findViewById(R.id.preview_icon_background);
        // An empty or null background name shows the flat theme color. Otherwise the file at
        // `themeColors.imagePath` is loaded with full disk caching, keyed by `imageSignature` so a
        // changed signature forces a reload, and it falls back to the theme color on error.
        if (TextUtils.isEmpty(fromBkImage)) {
            bkImageView.setImageDrawable(tintDrawable);
        } else {
            System.currentTimeMillis();
            ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(this)
                    .load(new File(themeColors.imagePath))
                    .diskCacheStrategy(DiskCacheStrategy.ALL))
                    .signature(new ObjectKey(themeColors.imageSignature)))
                    .error(tintDrawable))
                    .into(bkImageView);
        }
        ImageView editIcon = findViewById(R.id.edit);
        editIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
        recoveryIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);

        recoveryIcon.setOnClickListener(new OwnerClickListener(this, 0));

        previewGroup.setOnClickListener(new ActionClickListener3(this, 0));

        previewIcon = findViewById(R.id.preview_icon);

        colorPanel = findViewById(R.id.coloration_color_panel);
        colorPanel.setEnabled(colorationEnabled);

        colorationGroup = findViewById(R.id.icon_coloration_group);
        colorationGroup.setOnClickListener(new OptionToggleListener(this, 0));

        colorationCheckbox = colorationGroup.findViewById(R.id.coloration_checkbox);
        colorationCheckbox.setChecked(colorationEnabled);

        // With coloration off, the panel starts at `defaultTextColor` rather than the item's
        // stored color, which `saveAndFinish` would have set to white.
        if (boomMenuItem.iconColorEnabled) {
            colorPanel.setColor(boomMenuItem.iconColor);
        } else {
            colorPanel.setColor(defaultTextColor);
        }

        View colorationPanelGroup = findViewById(R.id.coloration_color_panel_group);
        colorationPanelGroup.setOnClickListener(new ClickDispatcher(3, this));

        View customNameLabel = findViewById(R.id.shortcut_name_label);
        customNameLabel.setVisibility(View.VISIBLE);

        nameEditorGroup = findViewById(R.id.shortcut_name_editor);
        nameEditorGroup.setVisibility(View.VISIBLE);

        nameInputLayout = nameEditorGroup.findViewById(R.id.name_edit_group);
        nameEditText = nameEditorGroup.findViewById(R.id.name_edit_text);
        // Web address shortcuts show `getClassName`, and other items show `getLabel`. The undo
        // check compares against `activityName` and `getDefaultLabel` respectively.
        if (boomMenuItem.customId == 34) {
            nameEditText.setText(boomMenuItem.getClassName());
        } else {
            nameEditText.setText(boomMenuItem.getLabel());
        }

        nameEditText.setOnFocusChangeListener(new FocusChangeListener2());

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Validation re-runs on every change, so the undo icon and the length error follow
                // the text as it is typed.
                updateNameValidation();
                scrollBeforeExit = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Runs once, so the initial text already shows the right undo icon and length error before
        // any edit.
        updateNameValidation();

        // Web Address editor.
        if (boomMenuItem.customId == 34) {
            View webAddressLabel = findViewById(R.id.web_address_label);
            webAddressLabel.setVisibility(View.VISIBLE);

            webAddressEditorGroup = findViewById(R.id.web_address_editor);
            webAddressEditorGroup.setVisibility(View.VISIBLE);

            // The web editor reuses the name editor's layout, so its children have the same ids
            // and are looked up inside this group.
            webAddressInputLayout = webAddressEditorGroup.findViewById(R.id.name_edit_group);
            webAddressEditText = webAddressInputLayout.findViewById(R.id.name_edit_text);
            // `packageName` is shown through `Uri.decode`, so "%20" displays as a space.
            // `saveAndFinish` stores the typed text without encoding it again.
            webAddressEditText.setText(Uri.decode(boomMenuItem.packageName));
            webAddressEditText.setOnFocusChangeListener(new FocusChangeListener3(0));
            webAddressEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateWebAddressValidation();
                    scrollBeforeExit = true;
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            updateWebAddressValidation();
        }

        // Boom menu list editor.
        editListButton = findViewById(R.id.edit_boom_menu_list);
        // The list editor button appears only for type 4 items, and only when the config flag
        // `v1_edit_folder_content_btn` is true (default false).
        if (boomMenuItem.type == 4 &&
                ConfigMgr.getInstance().getConfigBoolean("v1_edit_folder_content_btn", false)) {
            editListButton.setVisibility(View.VISIBLE);
            editListButton.setOnClickListener(new ActionClickListener7(4, this));
        } else {
            editListButton.setVisibility(View.GONE);
        }

        // Ok, cancel, and save button.
        View cancelButton = findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new SettingsClickListener(4, this));

        TextView okButton = findViewById(R.id.finish);
        if (isNewItem) {
            okButton.setText(R.string.action_add);
        } else {
            okButton.setText(R.string.action_update);
        }
        okButton.setOnClickListener(new OwnerClickListener(this, 1));

        refreshPreviewIcon();

        // Presetting `RESULT_CANCELED` means every exit other than `saveAndFinish` returns a
        // cancelled result.
        setResult(RESULT_CANCELED);
    }

    public void saveAndFinish() {
        // The name is trimmed before saving, although the validation methods check the untrimmed
        // text.
        String name = nameEditText.getText() != null ? nameEditText.getText().toString().trim() : null;

        // Only web address shortcuts block saving. An empty address puts an error on its field and
        // returns, leaving the activity open. A too-long name does not block saving.
        if (boomMenuItem.customId == 34) {
            String web = webAddressEditText.getText() != null ? webAddressEditText.getText().toString().trim() : null;
            boolean hasParseError = false;
            if (TextUtils.isEmpty(web)) {
                hasParseError = true;
                webAddressEditText.setError(getString(R.string.type_web_address_required));
            }
            if (hasParseError) {
                return;
            }
            // For these shortcuts the name goes into `activityName` as well as `customName` below.
            boomMenuItem.activityName = name;
            boomMenuItem.packageName = web;
        }

        // The assignment both copies `colorationEnabled` into the item and tests it. With
        // coloration off, the stored color is reset to white.
        if ((boomMenuItem.iconColorEnabled = colorationEnabled)) {
            boomMenuItem.iconColor = colorPanel.getColor();
        } else {
            boomMenuItem.iconColor = Color.WHITE;
        }
        boomMenuItem.customName = name;

        // The result reuses the launching intent, so its other extras go back to the caller too,
        // with the edited item replacing the original.
        Intent result = getIntent();
        result.putExtra("defBoomMenuItem", boomMenuItem);
        result.putExtra("fromBoomMenuId", fromMenuId);
        result.putExtra("fromBoomMenuPageIndex", fromPageIndex);
        result.putExtra("fromBoomMenuItemIndex", fromItemIndex);
        setResult(RESULT_OK, result);
        finish();
    }

    public final void refreshPreviewIcon() {
        // A picked icon (`iconInfo`) takes precedence over the item's own icon, and the recovery
        // icon is visible only in that case.
        IconInfo iconInfo = boomMenuItem.iconInfo;
        if (iconInfo != null) {
            int sourceType = iconInfo.mSourceType;
            if (sourceType == 5) {
                // Firebase
                AnimationDrawable loadingDrawable = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.loading);
                loadingDrawable.start();
                ImageLoadBuilder builder = ShortcutIconHelper.getInstance().getRequestBuilder();
                builder.url = iconInfo.mFirebasePath;
                builder.placeholder = loadingDrawable;
                builder.imageView = previewIcon;
                StorageImageLoader imageLoader = builder.build();
                if (imageLoader != null) {
                    imageLoader.load(this);
                }

            } else if (sourceType == 4) {
                // User icon file
                String iconImagePath = AppUtils.getUserIconPath(this, iconInfo.mKey);
                ((RequestBuilder<Drawable>) Glide.with(this)
                        .load(new File(iconImagePath))
                        .error(R.drawable.question))
                        .into(previewIcon);

            } else if (sourceType == 1) {
                // Local icons.
                previewIcon.setImageResource(iconInfo.getIconResId());
            }

            // Source types other than 5, 4 and 1 leave the previous image in place but still show
            // the recovery icon.
            recoveryIcon.setVisibility(View.VISIBLE);

        } else {

            // Type 2 items and every type other than 1, 3 and 4 use the item's own drawable. Types
            // 1, 3 and 4 load `iconUri` through Glide at `iconSize` when it is set; for example, a
            // type 3 item with a null `iconUri` falls back to `getIcon(false)`.
            int type = boomMenuItem.type;
            if (type == 2) {
                previewIcon.setImageDrawable(boomMenuItem.getIcon(false));
            } else if (type != 1 &&
                    type != 3 &&
                    type != 4) {
                previewIcon.setImageDrawable(boomMenuItem.getIcon(false));
            } else if (boomMenuItem.iconUri == null) {
                previewIcon.setImageDrawable(boomMenuItem.getIcon(false));
            } else {
                ((RequestBuilder<Drawable>) ((RequestBuilder<Drawable>) Glide.with(this)
                        .load(boomMenuItem.iconUri)
                        .override(iconSize, iconSize))
                        .error(R.drawable.question))
                        .into(previewIcon);
            }
            recoveryIcon.setVisibility(View.GONE);
        }

        // With coloration on, the panel color tints any icon. With it off, only the item's own
        // type 2 or type 4 icon is tinted with `defaultTextColor`; picked icons and other types
        // are drawn untinted.
        if (colorationEnabled) {
            previewIcon.setColorFilter(colorPanel.getColor());
        } else {
            if (iconInfo == null) {
                int type = boomMenuItem.type;
                if (type == 2 || type == 4) {
                    previewIcon.setColorFilter(defaultTextColor);
                } else {
                    previewIcon.clearColorFilter();
                }
            } else {
                previewIcon.clearColorFilter();
            }
        }
    }

    public final void updateNameValidation() {
        String name = nameEditText.getText() != null ? nameEditText.getText().toString() : "";
        boolean shouldShowUndo = false;
        // For web shortcuts the undo icon appears once the text differs from the saved
        // `activityName`, and never for a new item. For other items it appears when the text
        // differs from the default label. Both comparisons ignore case, so a case-only change
        // shows no undo.
        if (boomMenuItem.customId == 34) {
            shouldShowUndo = !(isNewItem || name.equalsIgnoreCase(boomMenuItem.activityName));

        } else {
            shouldShowUndo = !name.equalsIgnoreCase(boomMenuItem.getDefaultLabel());
        }
        if (shouldShowUndo) {
            nameInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            nameInputLayout.setEndIconDrawable(R.drawable.ic_undo_24);
            nameInputLayout.setEndIconOnClickListener(new OptionToggleListener(this, 1));

        } else {
            nameInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }

        // Printable ASCII counts as one unit, any other character as two.
        int size = 0;
        int length = name.length();
        for (int i = 0; i < length; ++i) {
            char c = name.charAt(i);
            if (c >= 32 && c <= 126) {
                size += 1;
            } else {
                size += 2;
            }
        }
        // For example, "Hello" counts 5. Ten non-ASCII characters count 20 and are still allowed,
        // while eleven count 22 and show the too-long error. Leading and trailing spaces count
        // too, since the text is not trimmed here.
        if (size > 20) {
            nameInputLayout.setErrorEnabled(true);
            nameInputLayout.setError(getString(R.string.warning_text_too_long));
        } else {
            nameInputLayout.setErrorEnabled(false);
        }
    }

    public final void updateWebAddressValidation() {
        String address = webAddressEditText.getText() != null ? webAddressEditText.getText().toString() : "";
        // The undo icon appears when the address differs, ignoring case, from the decoded
        // original, and never for a new item.
        boolean shouldShowUndo = !(isNewItem || address.equalsIgnoreCase(Uri.decode(boomMenuItem.packageName)));
        if (shouldShowUndo) {
            webAddressInputLayout.setEndIconMode(TextInputLayout.END_ICON_CUSTOM);
            webAddressInputLayout.setEndIconDrawable(R.drawable.ic_undo_24);
            webAddressInputLayout.setEndIconOnClickListener(new ActionClickListener3(this, 1));

        } else {
            webAddressInputLayout.setEndIconMode(TextInputLayout.END_ICON_NONE);
        }
    }
}
