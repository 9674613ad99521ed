/*
 * Result that carries no data; INSTANCE is the shared value.
 */
package co.gartelor.internal;

public final class EmptyResult extends BaseResult {
    public static final EmptyResult INSTANCE = new EmptyResult();

    public EmptyResult() {
    }
}
