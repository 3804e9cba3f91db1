/*
 * Robolectric tests of ServiceLocator: one module registered under two classes, and a named
 * service reachable only by its name. The named one is a dynamic proxy whose every method returns
 * null, so no real implementation is needed.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import app.base.BaseModule;
import app.mini.MiniGameRunner;
import app.mini.MiniPlayListener;
import app.mini.MiniStartCallback;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocatorTest {
    static class PlayModule extends BaseModule implements MiniPlayListener {
        int registered;

        @Override public void register() { registered++; }
        @Override public void startPlay(Activity context, MiniStartCallback callback) { }
        @Override public boolean isPlaying() { return true; }
    }

    @Test
    public void moduleIsFoundByEachClassItIsRegisteredUnderAndSetUpOnce() {
        PlayModule module = new PlayModule();
        ServiceLocator.register(MiniPlayListener.class, module);
        // The same module is registered a second time, and the count below checks its register
        // hook ran only once.
        ServiceLocator.register(PlayModule.class, module);

        assertSame(module, ServiceLocator.get(MiniPlayListener.class));
        // getService on INSTANCE must reach the same registry as the static get.
        assertSame(module, ServiceLocator.INSTANCE.getService(PlayModule.class));
        assertEquals(1, module.registered);
    }

    @Test
    public void namedServiceIsFoundByItsNameOnly() {
        MiniGameRunner push = (MiniGameRunner) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MiniGameRunner.class}, (proxy, method, args) -> null);
        ServiceLocator.register("push", MiniGameRunner.class, push);

        assertSame(push, ServiceLocator.getByName("push", MiniGameRunner.class));
        assertSame(push, ServiceLocator.getModuleService("push", MiniGameRunner.class));
        assertSame(push, ServiceLocator.getPluginService("push", MiniGameRunner.class));
        // Lookups by class alone or under another name throw IllegalStateException, since the
        // proxy was stored only under push.
        assertThrows(IllegalStateException.class, () -> ServiceLocator.get(MiniGameRunner.class));
        assertThrows(IllegalStateException.class, () -> ServiceLocator.getNamed("gaming", MiniGameRunner.class));
    }
}
