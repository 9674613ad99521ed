/*
 * Turns GartelorLogger calls into BridgeLogPayload objects and passes each one to a sink function
 * given at construction. Each call lowercases the level name and stamps the current time in UTC
 * with milliseconds.
 */
package co.gartelor.bridge.internal;

import co.gartelor.link.api.GartelorLogLevel;
import co.gartelor.link.api.GartelorLogger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import kotlin.jvm.functions.Function1;

public final class LogPayloadLogger implements GartelorLogger {
   public final Function1 sink;

   @Override
   public final void log(GartelorLogLevel logLevel, String tag, String message) {
      Function1 sink = this.sink;
      // Locale.ROOT keeps the lowercasing the same whatever the default locale is.
      String level = logLevel.name().toLowerCase(Locale.ROOT);
      // A new formatter is made on every call, so no SimpleDateFormat instance is shared between
      // threads.
      DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
      formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
      String timestamp = formatter.format(new Date());
      sink.invoke(new BridgeLogPayload(level, tag, message, timestamp));
   }

   public LogPayloadLogger(Function1 sink) {
      this.sink = sink;
   }
}
