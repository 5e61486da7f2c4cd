package com.welsaro.messaging.firebase;

/**
 * Has no members; FCMService takes its resources from com.welsaro.floatingbutton.R.
 */
public final class R$anim {
}
