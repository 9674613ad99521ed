package co.gartelor.internal;

/**
 * HTTP verbs; value is the exact method string sent on the wire.
 */
public enum HttpMethod2 {
    GET("GET"),
    POST("POST");
    
    public final String value;

    HttpMethod2(String str) {
        this.value = str;
    }
}
