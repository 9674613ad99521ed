/*
 * Returns the shared RemoteConfigResponse serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class RemoteConfigResponseCompanion {
    public final KSerializer<RemoteConfigResponse> serializer() {
        return RemoteConfigResponseSerializer.INSTANCE;
    }
}
