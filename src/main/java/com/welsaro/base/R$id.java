/*
 * Declares the empty final class R$id; it has no members at all.
 */
package com.welsaro.base;

public final class R$id {
}
