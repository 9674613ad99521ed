// Stand-in for the Ogury SDK's ad error (an ad network that is not served): a type, a code and a
// message, read through getters.
package com.ogury.ad;

public class OguryAdError {
    public enum Type { LOAD_ERROR, SHOW_ERROR }

    public static final int SDK_NOT_STARTED = 2000;
    public static final int NO_FILL = 2008;
    public static final int NO_AD_LOADED = 2010;

    private final Type type;
    private final int code;
    private final String message;

    public OguryAdError(Type type, int code, String message) {
        this.type = type;
        this.code = code;
        this.message = message;
    }

    public Type getType() { return type; }

    public int getCode() { return code; }

    public String getMessage() { return message; }
}
