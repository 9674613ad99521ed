/*
 * Returns the shared SdkPreferences serializer singleton as a KSerializer.
 */
package co.gartelor.internal;

import kotlinx.serialization.KSerializer;

public final class SdkPreferencesCompanion {
    public final KSerializer<SdkPreferences> serializer() {
        return SdkPreferencesSerializer.INSTANCE;
    }
}
