// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.adsession;

import java.util.List;

public final class AdSessionContext {
    final Partner partner;
    final String omidJsScriptContent;

    private AdSessionContext(Partner partner, String omidJsScriptContent) {
        this.partner = partner;
        this.omidJsScriptContent = omidJsScriptContent;
    }

    public static AdSessionContext createNativeAdSessionContext(Partner partner, String omidJsScriptContent,
            List<VerificationScriptResource> verificationScriptResources, String contentUrl,
            String customReferenceData) {
        if (partner == null || omidJsScriptContent == null || verificationScriptResources == null) {
            throw new IllegalArgumentException("Context values are required");
        }
        return new AdSessionContext(partner, omidJsScriptContent);
    }
}
