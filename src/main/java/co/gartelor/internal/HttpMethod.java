/*
 * HTTP verbs, each paired with the exact string used on the wire.
 */
package co.gartelor.internal;

public enum HttpMethod {
    GET("GET"),
    POST("POST");
    
    public final String value;

    HttpMethod(String str) {
        this.value = str;
    }
}
