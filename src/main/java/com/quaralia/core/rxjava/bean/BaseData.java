/*
 * A plain holder for the response envelope: a nested status with its code, text and url, and the
 * custom payload typed as T.
 */
package com.quaralia.core.rxjava.bean;

/**
 * The platform's response envelope: {"status":{"code":1,"text":"","url":""},"custom":...}.
 */
public class BaseData<T> {
    public Status status;
    public T custom;

    public static class Status {
        public int code;
        public String text;
        public String url;
    }
}
