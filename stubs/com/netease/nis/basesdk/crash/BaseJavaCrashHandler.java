/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.basesdk.crash;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uncaught-exception hook: for crashes the subclass intercepts, writes buildCrashInfo to a file in
 * the given folder, then passes the crash on to the previous handler.
 */
public abstract class BaseJavaCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler previous;
    private File dir;

    public abstract boolean interceptHandleException(Throwable throwable);

    public abstract String buildCrashInfo(Throwable throwable);

    public void initialize(String crashDir) {
        dir = new File(crashDir);
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        if (interceptHandleException(e)) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, "crash_" + System.currentTimeMillis() + ".txt"))) {
                out.write(buildCrashInfo(e).getBytes("UTF-8"));
            } catch (Exception ignored) {
            }
        }
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
