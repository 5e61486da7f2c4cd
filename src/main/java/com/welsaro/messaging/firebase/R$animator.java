/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.welsaro.messaging.firebase;

public final class R$animator {
}
