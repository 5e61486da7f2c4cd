/*
 * Empty final class; it has no members for code to read.
 */
package com.welsaro.bi.firebase;

public final class R$animator {}
