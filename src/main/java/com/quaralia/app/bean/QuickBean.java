package com.quaralia.app.bean;

/**
 * A quick-start app.
 */
public class QuickBean extends ApplicationBean {
}
