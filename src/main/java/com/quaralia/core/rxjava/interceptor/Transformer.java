package com.quaralia.core.rxjava.interceptor;

import com.quaralia.core.rxjava.interfaces.ILoadingView;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class Transformer {
    /**
     * Work on the io scheduler, results on the main thread.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers() {
        return switchSchedulers(true);
    }

    /**
     * @param observeOnMain false leaves the results on the io scheduler.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers(boolean observeOnMain) {
        return upstream -> observeOnMain
                ? upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                : upstream.subscribeOn(Schedulers.io());
    }

    /**
     * Work on the io scheduler, results on the main thread; the view shows loading until the request ends.
     */
    public static <T> ObservableTransformer<T, T> switchSchedulers(ILoadingView view) {
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(d -> {
                    if (view != null) view.showLoading();
                })
                .doFinally(() -> {
                    if (view != null) view.hideLoading();
                });
    }
}
