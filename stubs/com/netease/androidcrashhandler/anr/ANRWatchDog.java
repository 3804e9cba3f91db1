// Stand-in for the crash-reporting SDK's ANR watchdog thread.
package com.netease.androidcrashhandler.anr;

public class ANRWatchDog extends Thread {
}
