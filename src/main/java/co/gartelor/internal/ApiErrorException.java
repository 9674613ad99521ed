/*
 * Builds an ApiError from a code and an optional reason; a null reason becomes "Error: " plus the
 * code, for example "Error: 404".
 */
package co.gartelor.internal;

public final class ApiErrorException extends co.gartelor.internal.ApiError {
    public ApiErrorException(int code, String reason, String correlationId, String identifierHash) {
        super(code, reason == null ? "Error: " + code : reason, false, null, correlationId, identifierHash);
    }
}
