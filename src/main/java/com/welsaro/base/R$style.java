/*
 * Declares the empty final class R$style; it has no members at all.
 */
package com.welsaro.base;

public final class R$style {
}
