// Stand-in for the MPay login/pay SDK (no registry serves it): only the members the project calls; no network.
package com.netease.mpay.task.base.error;

public enum ErrorType {
    ERR_LOGOUT,
    ERR_SCAN_CODE
}
