/*
 * Declares an activity that adds nothing beyond what BaseActivity provides.
 */
package com.welsaro.screenlock;

import app.ui.BaseActivity;

public class DonateActivity extends BaseActivity {
}
