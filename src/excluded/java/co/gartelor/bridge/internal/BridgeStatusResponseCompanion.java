/*
 * Hands out the shared serializer for BridgeStatusResponse.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeStatusResponseCompanion {
   public final KSerializer<BridgeStatusResponse> serializer() {
      return BridgeStatusResponseSerializer.instance;
   }
}
