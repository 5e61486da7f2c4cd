/*
 * Declares a final class with no fields, methods or constructors.
 */
package com.welsaro.messaging.firebase;

public final class R$styleable {
}
