/*
 * SDK platform identifiers, each paired with its lowercase wire value.
 */
package co.gartelor.internal;

public enum Platform {
    ANDROID("android"),
    UNITY_ANDROID("unity_android");
    
    public final String value;

    Platform(String str) {
        this.value = str;
    }
}
