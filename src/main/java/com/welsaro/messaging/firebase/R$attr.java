/*
 * Declares a final class that has no fields or methods at all.
 */
package com.welsaro.messaging.firebase;

public final class R$attr {
}
