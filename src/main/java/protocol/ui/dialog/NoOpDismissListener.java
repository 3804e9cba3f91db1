/*
 * Shared dismiss listener whose callback does nothing; the private constructor leaves the static
 * instance as the only one, and ProtocolDialog installs it on each Dialog it builds.
 */
package protocol.ui.dialog;

import android.content.DialogInterface;

/**
 * 无操作隐藏监听器
 */
public final class NoOpDismissListener implements DialogInterface.OnDismissListener {

    /**
     * 实例
     */
    public static final NoOpDismissListener instance = new NoOpDismissListener();

    /**
     * 无操作隐藏监听器
     */
    private NoOpDismissListener() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDismiss(final DialogInterface dialogInterface) {
        // Do nothing.
    }

}
