// Stand-in for the Logan SDK (not served by any registry): only the members this app calls.
package com.dianping.logan;

import java.io.File;

/** Sends one day's log file; Logan.s runs it on a worker thread. */
public abstract class SendLogRunnable implements Runnable {
    private File logFile;

    void setLogFile(File logFile) {
        this.logFile = logFile;
    }

    @Override
    public void run() {
        if (logFile != null) {
            sendLog(logFile);
        }
    }

    public abstract void sendLog(File logFile);
}
