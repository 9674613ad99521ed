/*
 * Common base type for result objects; it holds no state itself.
 */
package co.gartelor.internal;

public abstract class BaseResult {
    public BaseResult() {
    }
}
