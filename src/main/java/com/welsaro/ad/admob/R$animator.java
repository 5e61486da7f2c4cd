/*
 * Declares the empty final class R$animator; it has no members at all.
 */
package com.welsaro.ad.admob;

public final class R$animator {
}
