/*
 * Final class with no members, so it supplies no values.
 */
package com.welsaro.config.firebase;

public final class R$color {}
