/*
 * Each instance owns one worker thread, so tasks started on it run one at a time in submission
 * order, and each result or error is posted back through a main-looper Handler.
 */
package com.quaralia.core.util.task;

import android.os.Handler;
import android.os.Looper;

import com.quaralia.core.util.easythread.AsyncCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread and hands its result to the callback on the main thread.
 */
public class FrmAsynTask {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> void start(Callable<T> work, AsyncCallback<T> callback) {
        executor.execute(() -> {
            try {
                T result = work.call();
                if (callback != null) mainHandler.post(() -> callback.onSuccess(result));
            } catch (Throwable e) {
                if (callback != null) mainHandler.post(() -> callback.onFailed(e));
            }
        });
    }
}
