/*
 * Empty final class; it has no members for code to read.
 */
package com.welsaro.icon.provider;

public final class R$id {}
