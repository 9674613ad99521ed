/*
 * Marker type with no members; NeedsRecreate implements it.
 */
package co.gartelor.internal;

public interface RecreateState {
}
