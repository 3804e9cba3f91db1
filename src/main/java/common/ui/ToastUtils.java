/*
 * Forwards to DensityUtil.showToast, which shows a short toast on the main thread.
 */
package common.ui;

import common.util.DensityUtil;

/** Short toasts from string resources. */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void showToast(int resId) {
        DensityUtil.showToast(resId);
    }
}
