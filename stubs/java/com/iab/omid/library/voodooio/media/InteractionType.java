// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): the kinds of
// user interaction a media session is told of.
package com.iab.omid.library.voodooio.media;

public enum InteractionType {
    CLICK,
    INVITATION_ACCEPTED
}
