/*
 * An empty final class; no fields or methods are declared.
 */
package com.welsaro.messaging.firebase;

public final class R$style {
}
