/*
 * Final class with no members, so it supplies no values.
 */
package com.welsaro.location.google;

public final class R$animator {}
