/*
 * Exposes one shared instance of a class that has no state or behaviour.
 */
package co.gartelor.internal;

public final class EmptyHolder {
    public static final EmptyHolder INSTANCE = new EmptyHolder();
}
