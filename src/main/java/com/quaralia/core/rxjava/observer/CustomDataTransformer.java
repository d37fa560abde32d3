package com.quaralia.core.rxjava.observer;

import com.quaralia.core.rxjava.bean.BaseData;
import com.quaralia.constants.ApiError;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;

/**
 * Unwraps the envelope: status code 1 hands the custom data to {@link #handleCustomData},
 * any other code is an {@link ApiError} with the status text.
 */
public abstract class CustomDataTransformer<T, R> implements ObservableTransformer<BaseData<T>, R> {
    @Override
    public ObservableSource<R> apply(Observable<BaseData<T>> upstream) {
        return upstream.map(data -> {
            if (data.status == null || data.status.code != 1) {
                int code = data.status == null ? 0 : data.status.code;
                throw new ApiError(code, data.status == null ? "" : data.status.text, code);
            }
            return handleCustomData(data.custom);
        });
    }

    public abstract R handleCustomData(T data) throws Exception;
}
