/*
 * Declares the empty final class R$integer; it has no members at all.
 */
package com.welsaro.base;

public final class R$integer {
}
