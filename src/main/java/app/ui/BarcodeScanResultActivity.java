/*
 * Shows the most recent scanned barcode from BarcodeHistory as a titled detail screen. onCreate
 * reads the result and closes the screen when there is none. Otherwise it picks a title and a
 * detail fragment from the result's type code, then sets up up to three action buttons and an
 * optional disclaimer. Every detail fragment goes through showDetailFragment into one container,
 * and button clicks go to dispatcher objects that receive this activity.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;
import app.barcode.BarcodeHistory;
import app.barcode.ParsedBarcode;
import app.dispatch.ClickDispatcher;
import app.scan.result.CalendarEventResultFragment;
import app.scan.result.CallResultFragment;
import app.scan.result.ContactResultFragment;
import app.scan.result.EmailResultFragment;
import app.scan.result.GeoResultFragment;
import app.scan.result.IsbnResultFragment;
import app.scan.result.SmsResultFragment;
import app.scan.result.TextResultFragment;
import app.scan.result.UnknownResultFragment;
import app.scan.result.UrlResultFragment;
import app.scan.result.WifiResultFragment;
import app.ui.input.MultiActionClickListener;

import com.google.android.material.button.MaterialButton;
import com.welsaro.floatingbutton.R;
import com.welsaro.screenlock.BarcodeScanResultVariantActivity;

import androidx.appcompat.app.ActionBar;

public class BarcodeScanResultActivity extends BaseActivity {
    /**
     * Filled in onCreate from BarcodeHistory's latest code. It is left null only when the activity
     * finishes straight away, so the code after that check can read it freely.
     */
    public ParsedBarcode parsedResult;

    @Override
    public final String getScreenName() {
        return "Barcode_Scanner_Result";
    }

    /**
     * Empty override of the base class hook; this screen does all its setup in onCreate.
     */
    @Override
    public final void onLayoutReady() {
    }

    /**
     * Starts BarcodeScanResultVariantActivity, not this class, from the given activity. The two
     * flag bits are OR-ed into one int, and setFlags replaces any flags already on the intent. The
     * platform slide-in and slide-out animations are applied to the calling activity right after
     * the launch.
     */
    public static void open(Activity activity) {
        Intent intent = new Intent(activity, BarcodeScanResultVariantActivity.class);
        int i = 268435456 | 67108864;
        intent.setFlags(i);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_scan_result);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setHomeButtonEnabled(true);
        }

        // With no stored scan there is nothing to show, so the screen finishes and returns before
        // any view lookup or fragment transaction.
        parsedResult = BarcodeHistory.getInstance(this).getLatestCode();
        if (parsedResult == null) {
            finish();
            return;
        }

        MaterialButton actionBtnOne = findViewById(R.id.btn_action_1);
        // All three locals are assigned in every switch branch, including default, so Java's
        // definite-assignment rule is met when they are read after the switch.
        int iconRes, actionBtnOneTextRes;
        boolean showActionBtnOne;
        // A format of -1 hides the first button and shows a toast. No title is set and no detail
        // fragment is added, so the detail area keeps whatever the layout holds.
        if (parsedResult.format == -1) {
            actionBtnOne.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(),
                    getString(R.string.type_unsupported_format), Toast.LENGTH_SHORT).show();
        } else {
            // The type code selects the title, fragment, icon and label. For example, type 8 gives
            // the URL fragment with an open-link button. Types 3 and 5 share IsbnResultFragment
            // and a web search, differing only in title, and type 7 also searches the web. Any
            // unlisted code falls to default, which shows UnknownResultFragment and hides the
            // button.
            switch (parsedResult.type) {
                case 8:
                    setTitle(R.string.type_url);
                    showDetailFragment(new UrlResultFragment());
                    iconRes = R.drawable.ic_bs_web_20;
                    actionBtnOneTextRes = R.string.action_open_link;
                    showActionBtnOne = true;
                    break;
                case 2:
                    setTitle(R.string.type_email_message);
                    showDetailFragment(new EmailResultFragment());
                    iconRes = R.drawable.ic_bs_email_20;
                    actionBtnOneTextRes = R.string.action_send_email;
                    showActionBtnOne = true;
                    break;
                case 4:
                    setTitle(R.string.type_phone_number);
                    showDetailFragment(new CallResultFragment());
                    iconRes = R.drawable.ic_bs_call_20;
                    actionBtnOneTextRes = R.string.action_call;
                    showActionBtnOne = true;
                    break;
                case 6:
                    setTitle(R.string.type_sms);
                    showDetailFragment(new SmsResultFragment());
                    iconRes = R.drawable.ic_bs_sms_20;
                    actionBtnOneTextRes = R.string.action_send_sms;
                    showActionBtnOne = true;
                    break;
                case 1:
                    setTitle(R.string.type_contact_info);
                    showDetailFragment(new ContactResultFragment());
                    iconRes = R.drawable.ic_bs_add_contact_20;
                    actionBtnOneTextRes = R.string.action_add_contact;
                    showActionBtnOne = true;
                    break;
                case 9:
                    setTitle(R.string.type_wifi);
                    showDetailFragment(new WifiResultFragment());
                    iconRes = R.drawable.ic_bs_wifi_20;
                    actionBtnOneTextRes = R.string.action_connect_wifi;
                    showActionBtnOne = true;
                    break;
                case 3:
                    setTitle(R.string.type_isbn);
                    showDetailFragment(new IsbnResultFragment());
                    iconRes = R.drawable.ic_bs_search_20;
                    actionBtnOneTextRes = R.string.action_search_on_web;
                    showActionBtnOne = true;
                    break;
                case 5:
                    setTitle(R.string.type_product_code);
                    showDetailFragment(new IsbnResultFragment());
                    iconRes = R.drawable.ic_bs_search_20;
                    actionBtnOneTextRes = R.string.action_search_on_web;
                    showActionBtnOne = true;
                    break;
                case 10:
                    setTitle(R.string.type_geo_code);
                    showDetailFragment(new GeoResultFragment());
                    iconRes = R.drawable.ic_bs_location_20;
                    actionBtnOneTextRes = R.string.action_open_map;
                    showActionBtnOne = true;
                    break;
                case 11:
                    setTitle(R.string.type_calendar_event);
                    showDetailFragment(new CalendarEventResultFragment());
                    iconRes = R.drawable.ic_bs_calendar_event_20;
                    actionBtnOneTextRes = R.string.action_add_calendar_event;
                    showActionBtnOne = true;
                    break;
                case 7:
                    setTitle(R.string.type_text);
                    showDetailFragment(new TextResultFragment());
                    iconRes = R.drawable.ic_bs_search_20;
                    actionBtnOneTextRes = R.string.action_search_on_web;
                    showActionBtnOne = true;
                    break;
                default:
                    setTitle(R.string.type_unsupported_format);
                    showDetailFragment(new UnknownResultFragment());
                    iconRes = R.drawable.ic_bs_unknown_format_40;
                    actionBtnOneTextRes = R.string.type_unsupported_format;
                    showActionBtnOne = false;
                    break;
            }
            if (showActionBtnOne) {
                actionBtnOne.setVisibility(View.VISIBLE);
                actionBtnOne.setIconResource(iconRes);
                actionBtnOne.setText(actionBtnOneTextRes);
                // A new ClickDispatcher with code 1 and this activity handles the primary action;
                // which action runs is decided inside that class.
                actionBtnOne.setOnClickListener(new ClickDispatcher(1, this));
            } else {
                actionBtnOne.setVisibility(View.GONE);
            }
        }

        MaterialButton actionBtnTwo = findViewById(R.id.btn_action_2);
        // The copy button is hidden for format -1 and shown for every other format. For type 9 its
        // label asks to copy the password; every other type gets the plain copy label.
        if (parsedResult.format == -1) {
            actionBtnTwo.setVisibility(View.GONE);
        } else {
            actionBtnTwo.setIconResource(R.drawable.ic_bs_copy_20);
            actionBtnTwo.setVisibility(View.VISIBLE);
            if (parsedResult.type == 9) {
                actionBtnTwo.setText(R.string.action_copy_password);
            } else {
                actionBtnTwo.setText(R.string.action_copy);
            }
            actionBtnTwo.setOnClickListener(new MultiActionClickListener(4, this));
        }

        MaterialButton actionBtnThree = findViewById(R.id.btn_action_3);
        // The third button ends up hidden on both branches.
        if (parsedResult.format == -1) {
            actionBtnThree.setVisibility(View.GONE);
        } else {
            actionBtnThree.setVisibility(View.GONE);
        }

        // This check runs whatever the format, so a matching type still shows the disclaimer when
        // the format is -1.
        int type = parsedResult.type;
        // URL and contact results show a disclaimer
        boolean needDisclaimer = type == 8
                || type == 1;
        if (needDisclaimer) {
            // Builds the text as the literal characters "*", title, "*", a newline, then the
            // content. No spans are attached, so the asterisks appear as typed.
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("*");
            spannableStringBuilder.append(getString(R.string.qr_code_disclaimer_title));
            spannableStringBuilder.append("*");
            spannableStringBuilder.append("\n");
            spannableStringBuilder.append(getString(R.string.qr_code_disclaimer_content));
            findViewById(R.id.disclaimer).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.disclaimer)).setText(spannableStringBuilder);
        }
    }

    /**
     * Adds nothing beyond the base class teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void showDetailFragment(Fragment fragment) {
        // replace removes any fragment already in detail_group, so the container holds one detail
        // fragment at a time. commit is asynchronous, and it is safe to call here because onCreate
        // runs before the state is saved.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.detail_group, fragment);
        transaction.commit();
    }
}
