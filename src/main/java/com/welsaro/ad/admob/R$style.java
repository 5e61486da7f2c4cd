/*
 * Declares the empty final class R$style; it has no members at all.
 */
package com.welsaro.ad.admob;

public final class R$style {
}
