/*
 * Hands out the shared serializer for BridgeLogPayload.
 */
package co.gartelor.bridge.internal;

import kotlinx.serialization.KSerializer;

public final class BridgeLogPayloadCompanion {
   public final KSerializer<BridgeLogPayload> serializer() {
      return BridgeLogPayloadSerializer.instance;
   }
}
