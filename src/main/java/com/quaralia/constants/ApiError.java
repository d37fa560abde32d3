package com.quaralia.constants;

import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.INetworkProvider;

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

    /**
     * A request's failure as the network provider maps it (code -1 without a provider).
     */
    public static ApiError of(Throwable e) {
        INetworkProvider network = EpointServiceLoader.getNullable(INetworkProvider.class);
        if (network != null) return network.handleException(e);
        return e instanceof ApiError ? (ApiError) e : new ApiError(-1, e);
    }

    public int getCode() {
        return code;
    }

    public int getHttpCode() {
        return httpCode;
    }
}
