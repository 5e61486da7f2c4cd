/*
 * Declares the empty final class R$attr; it has no members at all.
 */
package com.welsaro.base;

public final class R$attr {
}
