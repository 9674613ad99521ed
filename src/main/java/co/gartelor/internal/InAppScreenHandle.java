/*
 * Marker type for an open in-app screen; it declares no members.
 */
package co.gartelor.internal;

public interface InAppScreenHandle {
}
