// Stand-in for the crash-reporting SDK's constants class (its presence marks the SDK as available).
package com.netease.androidcrashhandler;

public final class Const {
}
