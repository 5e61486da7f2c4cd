package com.welsaro.screenlock;

/**
 * Declares no members; anim ids here come from com.welsaro.floatingbutton.R.
 */
public final class R$anim {
}
