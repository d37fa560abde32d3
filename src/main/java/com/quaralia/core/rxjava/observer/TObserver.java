package com.quaralia.core.rxjava.observer;

import com.google.gson.JsonObject;
import com.quaralia.constants.ApiError;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of one request: its result, or the error's code and message (the envelope's status,
 * or the network provider's code for the failure: {@link ApiError#of}).
 */
public abstract class TObserver<T> implements Observer<T> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        ApiError error = ApiError.of(e);
        onError(error.getCode(), error.getMessage(), null);
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(int errorCode, String errorMsg, JsonObject errorDetail);

    protected abstract void onSuccess(T t);
}
