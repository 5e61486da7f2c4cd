/*
 * Declares the empty final class R$drawable; it has no members at all.
 */
package com.welsaro.base;

public final class R$drawable {
}
