package co.gartelor.internal;

import kotlinx.serialization.Serializable;

/**
 * Uses its own serializer rather than one generated from these fields.
 */
@Serializable(
        with = OpportunisticIdCollectionSerializer.class
)
public final class OpportunisticIdCollection {
    public static final OpportunisticIdCollectionCompanion Companion = new OpportunisticIdCollectionCompanion();
    public final boolean advertisingIds;
    public final boolean vendorIds;

    /**
     * By default both kinds of ID are collected.
     */
    public OpportunisticIdCollection() {
        this.advertisingIds = true;
        this.vendorIds = true;
    }

    public OpportunisticIdCollection(boolean advertisingIds, boolean vendorIds) {
        this.advertisingIds = advertisingIds;
        this.vendorIds = vendorIds;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof OpportunisticIdCollection)) {
            return false;
        } else {
            OpportunisticIdCollection that = (OpportunisticIdCollection) other;
            if (this.advertisingIds != that.advertisingIds) {
                return false;
            } else {
                return this.vendorIds == that.vendorIds;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hash combines both flags in field order with the usual factor of 31.
        return Boolean.hashCode(this.advertisingIds) * 31 + Boolean.hashCode(this.vendorIds);
    }

    @Override
    public String toString() {
        return "OpportunisticIdCollection(advertisingIds=" + this.advertisingIds + ", vendorIds=" + this.vendorIds + ")";
    }
}
