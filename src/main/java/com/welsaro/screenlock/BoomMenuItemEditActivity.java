/*
 * Edits one boom menu item received as the "defBoomMenuItem" intent extra. onCreate binds the
 * name, icon preview and coloration views, plus the web address field for action type 34, and
 * fills them from the item. validateName runs on every name edit to toggle the restore-name button
 * and flag names that are too long. updateIconPreview redraws the preview from either a newly
 * picked IconInfo or the item's own icon, and applies the selected tint only while coloration is
 * on. Picked icons arrive in onActivityResult and picked colors in onColorSelected, and both feed
 * back into the same preview and tint state.
 */
package com.welsaro.screenlock;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.BaseRequestOptions;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jaredrummler.android.colorpicker.ColorPanelView;
import com.welsaro.base.icon.IconInfo;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.item.BoomMenuItem;
import com.welsaro.screenlock.widget.SLSwitchBox;

import java.io.File;

import app.ui.ActionClickListener;
import app.ui.BaseActivity;
import app.CancelClickListener;
import app.ColorationClickListener;
import app.FinishClickListener;
import app.ImageLoaders;
import app.PreviewClickListener;
import app.RecoverIconClickListener;
import app.RecoverNameClickListener;
import color.ColorPickerListener;
import imageloader.ImageRequest;
import imageloader.ImageRequestBuilder;
import loader.LoadTask;
import util.IconUtils;
import util.SizeUtils;

public class BoomMenuItemEditActivity extends BaseActivity implements ColorPickerListener {

    /**
     * Item being edited; onCreate finishes the activity when it is missing, so every later method
     * relies on it being non-null.
     */
    public BoomMenuItem menuItem;
    /**
     * True for a type-34 item with no default website name; it makes the finish button read "add"
     * instead of "update", and it stops validateName from changing the restore-name button.
     */
    public boolean webAddressMissing = false;


    public TextInputLayout nameEditGroup;
    public TextInputEditText nameEditText;
    public ImageView recoveryNameButton;
    public ImageView recoveryIconButton;


    /**
     * Icon picked in this screen; while it is null the preview shows the item's own icon and the
     * restore-icon button stays hidden.
     */
    public IconInfo iconInfo;
    /**
     * Pixel size from SizeUtils at scale 1, used to size the item's icon when it is loaded from
     * iconUri.
     */
    public int iconSize;
    public View previewGroup;
    public ImageView previewIcon;


    /**
     * Tint for the preview, white until a color is chosen; it is kept while coloration is off, and
     * updateIconPreview applies it whenever coloration is enabled.
     */
    public int selectedColor = Color.WHITE;
    public ColorPanelView colorPanel;
    /**
     * Starts enabled, so the checkbox is shown checked and the preview is tinted until a newly
     * picked icon turns coloration off.
     */
    public boolean colorationEnabled = true;
    public View iconColorationGroup;
    public SLSwitchBox colorationCheckbox;

    public TextInputLayout webAddressGroup;
    public TextInputEditText webAddressEditText;


    @Override
    public final String getScreenName() {
        return "Boom_Menu_Item_Edit";
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.o(true);
        }

        Intent intent = getIntent();
        if (null != intent) {
            menuItem = intent.getParcelableExtra("defBoomMenuItem");
        }
        // Without an item there is nothing to edit, so the activity reports a cancel and closes
        // before any layout is set.
        if (menuItem == null) {
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // The website check runs before the finish button is set up because webAddressMissing
        // chooses that button's label.
        if (menuItem.actionType == 34) {
            setTitle(R.string.boom_menu_open_website);
            if (menuItem.defaultWebsiteName == null) {
                webAddressMissing = true;
            }
        }
        setContentView(R.layout.activity_boom_menu_item_edit);

        findViewById(R.id.cancel).setOnClickListener(new CancelClickListener(this, 3));

        int finishActionTextId = webAddressMissing ? R.string.action_add : R.string.action_update;
        TextView finishActionTextView = (TextView) findViewById(R.id.finish);
        finishActionTextView.setText(finishActionTextId);
        finishActionTextView.setOnClickListener(new FinishClickListener(this, 3));

        nameEditGroup = (TextInputLayout) findViewById(R.id.name_edit_group);
        nameEditText = (TextInputEditText) findViewById(R.id.name_edit_text);
        recoveryNameButton = (ImageView) findViewById(R.id.recovery_name);
        recoveryIconButton = (ImageView) findViewById(R.id.recovery_icon);

        previewGroup = findViewById(R.id.preview_group);
        previewIcon = (ImageView) findViewById(R.id.preview_icon);
        colorPanel = (ColorPanelView) findViewById(R.id.coloration_color_panel);

        iconColorationGroup = findViewById(R.id.icon_coloration_group);
        iconColorationGroup.setOnClickListener(new ColorationClickListener(this, 3));
        colorationCheckbox = (SLSwitchBox) iconColorationGroup.findViewById(R.id.coloration_checkbox);
        colorationCheckbox.setCheckedNoAnimation(colorationEnabled);

        webAddressGroup = (TextInputLayout) findViewById(R.id.web_address_group);
        webAddressEditText = (TextInputEditText) findViewById(R.id.web_address_edit_text);

        // restore default values
        if (menuItem.actionType == 34) {
            // Website items show the website name and make the address field visible, decoding the
            // stored URL so escaped characters appear as typed text, e.g. %20 shows as a space.
            nameEditText.setText(menuItem.getWebsiteName());
            webAddressGroup.setVisibility(View.VISIBLE);
            webAddressEditText.setText(Uri.decode(menuItem.websiteUrl));
        } else {
            nameEditText.setText(menuItem.getName());
        }

        recoveryNameButton.setOnClickListener(new RecoverNameClickListener(this, 3));
        recoveryIconButton.setOnClickListener(new RecoverIconClickListener(this, 2));

        colorPanel.setColor(selectedColor);
        colorPanel.setOnClickListener(new ActionClickListener(this, 4));

        // Revalidates on each text change so the length error and the restore-name button track
        // the current text.
        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateName();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        previewGroup.setOnClickListener(new PreviewClickListener(this, 2));
        // The size must be set before the first updateIconPreview call, which uses it to scale a
        // URI-based icon.
        iconSize = SizeUtils.getIconSize(getResources(), 1f);
        updateIconPreview(false);
        validateName();

        // Cancel is the default result, so leaving by back or up without the finish action reports
        // no change.
        setResult(Activity.RESULT_CANCELED);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    /**
     * revertColoration is true only when a new icon has just been picked; it switches coloration
     * off so the picked icon first shows untinted.
     */
    public final void updateIconPreview(boolean revertColoration) {
        // A picked icon wins over the item's icon: type 5 loads iconInfo.url with an animated
        // loading placeholder, type 4 loads the saved custom icon file for customIconId, type 1
        // sets a drawable resource, and any other type leaves the previous image in place.
        if (null != iconInfo) {
            if (iconInfo.type == 5) {
                AnimationDrawable loadingDrawable = (AnimationDrawable) ContextCompat.getDrawable(this, R.drawable.loading);
                loadingDrawable.start();
                ImageRequestBuilder requestBuilder = ImageLoaders.getInstance().newRequest();
                requestBuilder.source = iconInfo.url;
                requestBuilder.placeholder = loadingDrawable;
                requestBuilder.target = previewIcon;
                requestBuilder.listener = null;
                LoadTask task = requestBuilder.build();
                // build may return null, in which case no load is started and the preview keeps
                // its current image.
                if (task != null) {
                    ((ImageRequest) task).start(this);
                }
            } else if (iconInfo.type == 4) {
                String iconPath = IconUtils.getCustomIconPath(this,
                        iconInfo.customIconId);
                ((RequestBuilder) Glide.c(this).d(this)
                        .load(new File(iconPath)).i()).into(previewIcon);
            } else if (iconInfo.type == 1) {
                previewIcon.setImageResource(iconInfo.resId);
            }
            recoveryIconButton.setVisibility(View.VISIBLE);
        } else {
            // Item icon types 1, 3 and 4 load from iconUri when it is present, scaled to an
            // iconSize square; type 2, other types and a null URI use the item's drawable.
            if (menuItem.iconType == 2) {
                previewIcon.setImageDrawable(menuItem.getIconDrawable());
            } else if (menuItem.iconType == 1
                    || menuItem.iconType == 3
                    || menuItem.iconType == 4) {

                if (null == menuItem.iconUri) {
                    previewIcon.setImageDrawable(menuItem.getIconDrawable());
                } else {
                    BaseRequestOptions requestBuilder = Glide.c(this).d(this)
                            .load(menuItem.iconUri);
                    RequestBuilder builder = (RequestBuilder) requestBuilder.override(iconSize, iconSize);
                    ((RequestBuilder) builder.i()).into(previewIcon);
                }
            } else {
                previewIcon.setImageDrawable(menuItem.getIconDrawable());
            }
            recoveryIconButton.setVisibility(View.GONE);
        }

        if (revertColoration) {
            colorationEnabled = false;
            colorationCheckbox.setCheckedNoAnimation(false);
        }
        // The tint and the color panel are shown together, so the panel is hidden whenever the
        // preview has no filter.
        if (colorationEnabled) {
            colorPanel.setVisibility(View.VISIBLE);
            previewIcon.setColorFilter(selectedColor);
        } else {
            colorPanel.setVisibility(View.GONE);
            previewIcon.clearColorFilter();
        }
    }

    @Override
    public final void onDialogDismissed() {
    }

    /**
     * Treats the field as empty text when getText returns null, then updates the restore-name
     * button and the length error.
     */
    public final void validateName() {
        String name = (nameEditText.getText() != null) ? nameEditText.getText().toString() : "";

        // The restore-name button shows only when the text differs from the default name, ignoring
        // case; for a website item without a default name its visibility is left as it is.
        if (menuItem.actionType == 34) {
            if (!webAddressMissing) {
                if (name.equalsIgnoreCase(menuItem.defaultWebsiteName)) {
                    recoveryNameButton.setVisibility(View.GONE);
                } else {
                    recoveryNameButton.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (name.equalsIgnoreCase(menuItem.getDefaultName())) {
                recoveryNameButton.setVisibility(View.GONE);
            } else {
                recoveryNameButton.setVisibility(View.VISIBLE);
            }
        }

        // printable ASCII characters count as one, all others as two
        int nameLen = 0;
        // For example "Mail" counts 4, while an 11-character name with no characters between space
        // and tilde counts 22 and exceeds the limit of 20.
        for (int i = 0, c = name.length(); i < c; i++) {
            if ((name.charAt(i)) >= ' ' && (name.charAt(i) <= '~')) {
                nameLen++;
            } else {
                nameLen += 2;
            }
        }
        if (nameLen > 20) {
            nameEditGroup.setErrorEnabled(true);
            nameEditGroup.setError(getString(R.string.warning_text_too_long));
        } else {
            nameEditGroup.setErrorEnabled(false);
        }
    }

    @Override
    public final void onColorSelected(int dialogId, int color) {
        // Only dialog 2000 is handled; the color is stored and shown in the panel either way, but
        // the preview is tinted only while coloration is enabled.
        switch (dialogId) {
            case 2000:
                selectedColor = color;
                colorPanel.setColor(color);
                if (colorationEnabled) {
                    previewIcon.setColorFilter(selectedColor);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 and the "selectedIcon" extra match what
        // IconPickerActivity.launchForResult and finishWithIcon use; a result without an icon
        // leaves the preview unchanged.
        switch (requestCode) {
            case 1000:
                if (resultCode == Activity.RESULT_OK) {
                    // setup icon
                    IconInfo iconInfo = data.getParcelableExtra("selectedIcon");
                    if (null != iconInfo) {
                        this.iconInfo = iconInfo;
                        updateIconPreview(true);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation also reports a cancel, then takes the back-press path with a fade
        // transition.
        setResult(Activity.RESULT_CANCELED);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        onBackPressed();
        return true;
    }
}
