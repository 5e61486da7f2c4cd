/*
 * Declares the empty final class R$color; it has no members at all.
 */
package com.welsaro.base;

public final class R$color {
}
