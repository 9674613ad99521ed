/*
 * Returns (hashCode + prime) * multiplier with int wraparound; for example "a" (97), 31, 17 gives
 * 2176.
 */
package co.gartelor.internal;

public abstract class HashUtilsKt {
    public static final int hash(String value, int prime, int multiplier) {
        return (value.hashCode() + prime) * multiplier;
    }
}
