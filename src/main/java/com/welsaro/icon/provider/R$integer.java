/*
 * Final class with no members, so it supplies no values.
 */
package com.welsaro.icon.provider;

public final class R$integer {}
