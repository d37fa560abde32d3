package com.quaralia.core.rxjava.observer;

import com.google.gson.JsonObject;
import com.quaralia.constants.ApiError;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.INetworkProvider;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * An observer of one request: its result, or the error's code and message (the envelope's status,
 * the HTTP code, or the network provider's code for the failure; -1 without a provider).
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
        INetworkProvider network = EpointServiceLoader.getNullable(INetworkProvider.class);
        if (network != null) e = network.handleException(e);
        if (e instanceof ApiError) {
            onError(((ApiError) e).getCode(), e.getMessage(), null);
        } else if (e instanceof HttpException) {
            onError(((HttpException) e).code(), e.getMessage(), null);
        } else {
            onError(-1, e.getMessage(), null);
        }
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(int errorCode, String errorMsg, JsonObject errorDetail);

    protected abstract void onSuccess(T t);
}
