package com.quaralia.core.rxjava.observer;

import com.google.gson.JsonObject;
import com.quaralia.constants.ApiError;
import com.quaralia.platform.service.EpointServiceLoader;
import com.quaralia.platform.service.providers.INetworkProvider;
import com.quaralia.core.rxjava.bean.BaseData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * An observer of one platform request: the envelope's custom data when its status code is 1, else the
 * status code and text (or the HTTP code, or the network provider's code for the failure; -1 without a
 * provider) with the error's data ({} when it has none).
 */
public abstract class DataObserver<T> implements Observer<BaseData<T>> {
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseData<T> data) {
        if (data.status != null && data.status.code == 1) {
            onSuccess(data.custom);
        } else {
            onError(data.status == null ? -1 : data.status.code, data.status == null || data.status.text == null ? "" : data.status.text,
                    data.custom instanceof JsonObject ? (JsonObject) data.custom : new JsonObject());
        }
    }

    @Override
    public void onError(Throwable e) {
        INetworkProvider network = EpointServiceLoader.getNullable(INetworkProvider.class);
        if (network != null) e = network.handleException(e);
        String msg = e.getMessage() == null ? "" : e.getMessage();
        if (e instanceof ApiError) {
            onError(((ApiError) e).getCode(), msg, new JsonObject());
        } else if (e instanceof HttpException) {
            onError(((HttpException) e).code(), msg, new JsonObject());
        } else {
            onError(-1, msg, new JsonObject());
        }
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(int errorCode, String errorMsg, JsonObject errorData);

    protected abstract void onSuccess(T data);
}
