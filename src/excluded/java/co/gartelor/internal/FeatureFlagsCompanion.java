/*
 * Returns the shared FeatureFlagsSerializer singleton as the kotlinx serializer for FeatureFlags
 * values.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class FeatureFlagsCompanion {
    public final KSerializer<FeatureFlags> serializer() {
        return FeatureFlagsSerializer.INSTANCE;
    }
}
