package com.welsaro.messaging.firebase;

/**
 * Has no members; FCMService's strings come from com.welsaro.floatingbutton.R.
 */
public final class R$string {
}
