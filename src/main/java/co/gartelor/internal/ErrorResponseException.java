/*
 * ApiError built from an HTTP error response, for example with the message "Error: 404".
 */
package co.gartelor.internal;

public final class ErrorResponseException extends ApiError {
    public ErrorResponseException(int httpCode, Integer errorCode, String path, String message) {
        super(httpCode, "Error: " + httpCode, true, errorCode, path, message);
    }
}
