package com.quaralia.core.util.log;

/**
 * Log types written through Logan (which keeps type 1 for itself).
 */
public class LoggerType {
    public static final int CODELOG = 2;
}
