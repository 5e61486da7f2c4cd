/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.welsaro.icon.provider;

public final class R$drawable {}
