package com.quaralia.core.rxjava.interfaces;

/**
 * A view that shows loading while a request runs.
 */
public interface ILoadingView {
    void showLoading();

    void hideLoading();
}
