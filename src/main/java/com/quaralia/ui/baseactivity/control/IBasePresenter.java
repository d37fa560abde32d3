/*
 * A presenter with one entry point, start, that begins its work.
 */
package com.quaralia.ui.baseactivity.control;

public interface IBasePresenter {
    void start();
}
