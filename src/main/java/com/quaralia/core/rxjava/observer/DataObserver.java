package com.quaralia.core.rxjava.observer;

import com.google.gson.JsonObject;
import com.quaralia.constants.ApiError;
import com.quaralia.core.rxjava.bean.BaseData;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An observer of one platform request: the envelope's custom data when its status code is 1, else the
 * status code and text (or the network provider's code for the failure: {@link ApiError#of}) with the
 * error's data ({} when it has none).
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
        ApiError error = ApiError.of(e);
        onError(error.getCode(), error.getMessage() == null ? "" : error.getMessage(), new JsonObject());
    }

    @Override
    public void onComplete() {
    }

    protected abstract void onError(int errorCode, String errorMsg, JsonObject errorData);

    protected abstract void onSuccess(T data);
}
