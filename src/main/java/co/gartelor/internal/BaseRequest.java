/*
 * Common base type for request objects; it holds no state itself.
 */
package co.gartelor.internal;

public abstract class BaseRequest {
    public BaseRequest() {
    }
}
