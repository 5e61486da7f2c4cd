package com.welsaro.screenlock;

/**
 * Adds nothing to BaseActivity; all behavior comes from the base class.
 */
public class DonateActivity extends BaseActivity {
}
