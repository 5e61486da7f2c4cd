/*
 * Empty final class; it has no members for code to read.
 */
package com.welsaro.config.firebase;

public final class R$xml {}
