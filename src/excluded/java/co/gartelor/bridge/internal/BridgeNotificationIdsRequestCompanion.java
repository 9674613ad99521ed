/*
 * Hands out the shared serializer for NotificationIdsRequest.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeNotificationIdsRequestCompanion {
   public final KSerializer<NotificationIdsRequest> serializer() {
      return BridgeNotificationIdsRequestSerializer.instance;
   }
}
