// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.intent;

public class ErrorResult extends ResultIntent {
    public final boolean retry;

    public ErrorResult(String message, boolean retry) {
        super(message);
        this.retry = retry;
    }
}
