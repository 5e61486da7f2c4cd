/*
 * Builds logging options named common, enabled, with event type 1 and flag bits 1 and 2 set, and
 * passes them to zznb.a while holding zznb.class's lock.
 */
package mlkit.common;

import logging.LoggingOptionsBuilder;

import com.google.android.gms.internal.mlkit_common.zznb;

public final class CommonInitializer {
  public CommonInitializer() {
    synchronized (zznb.class) {
      LoggingOptionsBuilder builder = new LoggingOptionsBuilder();
      builder.name = "common";
      builder.enabled = true;
      builder.setFlags = (byte) (builder.setFlags | 1);
      builder.eventType = 1;
      builder.setFlags = (byte) (builder.setFlags | 2);
      zznb.a(builder.build());
    }
  }
}
