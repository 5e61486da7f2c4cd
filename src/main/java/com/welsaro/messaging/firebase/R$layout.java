/*
 * An empty final class with no fields, methods or nested types.
 */
package com.welsaro.messaging.firebase;

public final class R$layout {
}
