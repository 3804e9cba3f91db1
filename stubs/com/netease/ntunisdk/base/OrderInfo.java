// Stand-in for the UniSDK host base (proprietary), which loads channel plug-ins such as SdkGl.
package com.netease.ntunisdk.base;

/** An order handed to a channel; the glsdk channel has no pay, so it carries nothing here. */
public class OrderInfo {
}
