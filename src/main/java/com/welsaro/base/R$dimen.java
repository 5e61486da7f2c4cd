/*
 * Declares the empty final class R$dimen; it has no members at all.
 */
package com.welsaro.base;

public final class R$dimen {
}
