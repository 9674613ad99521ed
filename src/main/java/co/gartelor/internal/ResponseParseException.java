/*
 * IOException for a response body that failed to parse, for example "Failed to parse response
 * [200] for /path", with the cause attached.
 */
package co.gartelor.internal;

import java.io.IOException;

public final class ResponseParseException extends IOException {
    public ResponseParseException(int httpCode, String path, Throwable cause) {
        super("Failed to parse response [" + httpCode + "] for " + path, cause);
    }
}
