/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.welsaro.config.firebase;

public final class R$integer {}
