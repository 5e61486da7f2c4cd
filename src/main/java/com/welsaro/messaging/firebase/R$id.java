/*
 * Declares a final class with no members of any kind.
 */
package com.welsaro.messaging.firebase;

public final class R$id {
}
