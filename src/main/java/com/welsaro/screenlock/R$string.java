package com.welsaro.screenlock;

/**
 * Declares no members; strings here come from com.welsaro.floatingbutton.R.
 */
public final class R$string {
}
