/*
 * An empty final class that holds no fields and no methods.
 */
package com.welsaro.messaging.firebase;

public final class R$dimen {
}
