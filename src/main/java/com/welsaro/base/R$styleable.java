/*
 * Declares the empty final class R$styleable; it has no members at all.
 */
package com.welsaro.base;

public final class R$styleable {
}
