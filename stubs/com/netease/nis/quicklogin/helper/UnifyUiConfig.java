/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin.helper;

/** Look of the SDK login page. */
public class UnifyUiConfig {
}
