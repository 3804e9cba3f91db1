/*
 * Probes ServiceLocator for the "push" runner on every call; the result is not cached.
 */
package app.base.util;

import app.core.ServiceLocator;
import app.mini.MiniGameRunner;

/** How the running app is put together, decided at run time. */
public final class RuntimeFlags {
    private RuntimeFlags() {
    }

    /** True when the app serves its modules (the "push" runner among them) through ServiceLocator. */
    public static boolean useServiceLocator() {
        try {
            ServiceLocator.getModuleService("push", MiniGameRunner.class);
            return true;
        } catch (IllegalStateException e) {
            // Only IllegalStateException gives false; any other exception from the lookup reaches
            // the caller.
            return false;
        }
    }
}
