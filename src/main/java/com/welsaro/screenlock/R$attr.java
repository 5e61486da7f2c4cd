/*
 * Declares an empty final class with no fields or methods.
 */
package com.welsaro.screenlock;

public final class R$attr {
}
