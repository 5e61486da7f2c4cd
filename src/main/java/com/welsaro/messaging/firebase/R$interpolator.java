/*
 * Declares a final class that contains no fields or methods.
 */
package com.welsaro.messaging.firebase;

public final class R$interpolator {
}
