package com.welsaro.messaging.firebase;

/**
 * Has no members; FCMService's drawables come from com.welsaro.floatingbutton.R.
 */
public final class R$drawable {
}
