/*
 * A view that callers can tell to show or hide loading.
 */
package com.quaralia.ui.baseactivity.control;

public interface IBaseView {
    void showLoading();

    void hideLoading();
}
