/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.welsaro.location.google;

public final class R$string {}
