/*
 * Declares the empty final class R$layout; it has no members at all.
 */
package com.welsaro.base;

public final class R$layout {
}
