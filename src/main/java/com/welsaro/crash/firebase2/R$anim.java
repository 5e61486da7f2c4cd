/*
 * Final class with no members, so it supplies no values.
 */
package com.welsaro.crash.firebase2;

public final class R$anim {}
