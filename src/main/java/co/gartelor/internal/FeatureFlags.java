package co.gartelor.internal;

import kotlinx.serialization.Serializable;

/**
 * A missing field decodes to false, the same as the no-argument constructor.
 */
@Serializable
public final class FeatureFlags {
    public static final FeatureFlagsCompanion Companion = new FeatureFlagsCompanion();

    public final boolean displayPayoutStructure;

    public FeatureFlags() {
        this.displayPayoutStructure = false;
    }

    // Used by the serializer: bit 0 of seen1 tells whether the field was present.
    public FeatureFlags(int seen1, boolean displayPayoutStructure) {
        // Bit 0 clear means the field was absent, so the passed value is ignored and false is
        // used.
        if ((seen1 & 1) == 0) {
            this.displayPayoutStructure = false;
        } else {
            this.displayPayoutStructure = displayPayoutStructure;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof FeatureFlags)) return false;

        FeatureFlags that = (FeatureFlags) o;

        return this.displayPayoutStructure == that.displayPayoutStructure;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(displayPayoutStructure);
    }

    @Override
    public String toString() {
        return "FeatureFlags(displayPayoutStructure=" + displayPayoutStructure + ")";
    }
}
