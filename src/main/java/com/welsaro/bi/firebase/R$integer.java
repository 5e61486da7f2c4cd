/*
 * Final class with no members, so it supplies no values.
 */
package com.welsaro.bi.firebase;

public final class R$integer {}
