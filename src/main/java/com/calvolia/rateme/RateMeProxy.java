/*
 * Callback invoked once the in-app review flow finishes; it carries no data.
 */
package com.calvolia.rateme;

public interface RateMeProxy {
    public void OnReviewFlowFinished();
}
