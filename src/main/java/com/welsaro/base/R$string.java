/*
 * Declares the empty final class R$string; it has no members at all.
 */
package com.welsaro.base;

public final class R$string {
}
