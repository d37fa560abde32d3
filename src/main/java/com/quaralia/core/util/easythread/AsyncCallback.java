/*
 * Receives the outcome of background work: either its result or the thrown error.
 */
package com.quaralia.core.util.easythread;

public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFailed(Throwable error);
}
