// Stand-in for the crash-reporting SDK's Java crash callback.
package com.netease.androidcrashhandler.javacrash;

public interface JavaCrashCallBack {
    void crashCallBack(Throwable e);
}
