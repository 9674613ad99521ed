// Stand-in for the IAB Open Measurement SDK build the ad SDK imports (not served): it keeps the
// state of the measurement calls and measures nothing.
package com.iab.omid.library.voodooio.adsession;

public enum ImpressionType { BEGIN_TO_RENDER }
