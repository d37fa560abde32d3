package com.quaralia.constants;

/**
 * A failed request: its code, message and, where there is one, the HTTP code or cause.
 */
public class ApiError extends Exception {
    private final int code;
    private int httpCode;

    public ApiError(int code, String message, int httpCode) {
        super(message);
        this.code = code;
        this.httpCode = httpCode;
    }

    public ApiError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public ApiError(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
