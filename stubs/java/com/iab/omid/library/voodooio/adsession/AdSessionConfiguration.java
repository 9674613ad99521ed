// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.adsession;

public final class AdSessionConfiguration {
    final CreativeType creativeType;

    private AdSessionConfiguration(CreativeType creativeType) {
        this.creativeType = creativeType;
    }

    public static AdSessionConfiguration createAdSessionConfiguration(CreativeType creativeType,
            ImpressionType impressionType, Owner impressionOwner, Owner mediaEventsOwner,
            boolean isolateVerificationScripts) {
        if (creativeType == null || impressionType == null || impressionOwner == null) {
            throw new IllegalArgumentException("Configuration values are required");
        }
        return new AdSessionConfiguration(creativeType);
    }
}
