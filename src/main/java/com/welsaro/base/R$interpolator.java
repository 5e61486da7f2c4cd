/*
 * Declares the empty final class R$interpolator; it has no members at all.
 */
package com.welsaro.base;

public final class R$interpolator {
}
