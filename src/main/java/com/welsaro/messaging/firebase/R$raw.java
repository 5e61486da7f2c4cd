/*
 * Declares a final class that holds no members at all.
 */
package com.welsaro.messaging.firebase;

public final class R$raw {
}
