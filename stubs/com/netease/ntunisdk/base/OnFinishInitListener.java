// Stand-in for the UniSDK host base (proprietary), which loads channel plug-ins such as SdkGl.
package com.netease.ntunisdk.base;

public interface OnFinishInitListener {
    void finishInit(int code);
}
