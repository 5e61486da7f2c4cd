/*
 * Declares the empty final class R$bool; it has no members at all.
 */
package com.welsaro.base;

public final class R$bool {
}
