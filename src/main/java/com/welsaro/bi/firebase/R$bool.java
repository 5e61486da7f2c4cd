/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.welsaro.bi.firebase;

public final class R$bool {}
