package com.welsaro.screenlock;

/**
 * Declares no members; layouts here come from com.welsaro.floatingbutton.R.
 */
public final class R$layout {
}
