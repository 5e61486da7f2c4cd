/*
 * An empty final class; it declares no members of any kind.
 */
package com.welsaro.messaging.firebase;

public final class R$bool {
}
