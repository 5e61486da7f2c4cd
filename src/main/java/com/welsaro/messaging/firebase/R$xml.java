/*
 * An empty final class holding no fields, methods or nested types.
 */
package com.welsaro.messaging.firebase;

public final class R$xml {
}
