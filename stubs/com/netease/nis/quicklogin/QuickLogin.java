/* Stand-in for the QuickLogin one-key login SDK (com.netease.nis), written from its callers. */
package com.netease.nis.quicklogin;

/** SDK-wide state read by the token fetchers and the report uploader. */
public class QuickLogin {
    /** When the current prefetch started (ms); token timings are measured from it. */
    public static long prefetchDataStartTime;
    /** Whether device info and success-rate reports may be uploaded. */
    public static boolean isAllowedUploadInfo;
}
