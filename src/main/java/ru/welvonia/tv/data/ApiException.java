/*
 * Carries an error reply from the API as an IOException, so callers that already handle I/O
 * failures also catch it, while the getters expose its status, code, message, wait in seconds and
 * reason.
 */
package ru.welvonia.tv.data;

import java.io.IOException;

/** Error devuelto por el API: status, código, mensaje, segundos de espera y motivo. */
public final class ApiException extends IOException {
    private final int status;
    private final String code;
    private final String message;
    private final int retryAfterSeconds;
    private final String reason;

    public ApiException(int status, String code, String message,
                        int retryAfterSeconds, String reason) {
        // Passing the message to the parent keeps Throwable's own detail message equal to the
        // field that getMessage returns.
        super(message);
        this.status = status;
        this.code = code;
        this.message = message;
        this.retryAfterSeconds = retryAfterSeconds;
        this.reason = reason;
    }

    public int getStatus() { return status; }
    public String getCode() { return code; }
    @Override public String getMessage() { return message; }
    public int getRetryAfterSeconds() { return retryAfterSeconds; }
    public String getReason() { return reason; }
}
