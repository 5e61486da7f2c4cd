/*
 * An empty final class; it holds no fields and no methods.
 */
package com.welsaro.messaging.firebase;

public final class R$integer {
}
