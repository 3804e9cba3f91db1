/*
 * Robolectric checks of small helpers: DensityUtil.dp at hdpi, PagerLayoutManager with a single
 * full-size page, NetworkMonitor2's receiver turning connectivity changes into listener events and
 * type queries, and ProcessUtil.isMainProcess against the package name.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.core.network.NetworkChangeListener;
import app.core.network.NetworkMonitor2;
import app.core.util.ProcessUtil;
import common.util.DensityUtil;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    @Config(qualifiers = "hdpi")
    public void dpConvertsAtDensityAndTruncates() {
        // hdpi is density 1.5, so 10 dp becomes exactly 15 px.
        assertEquals(15, DensityUtil.dp(10));
        // 3 dp at density 1.5 is 4.5 px, cut to 4
        assertEquals(4, DensityUtil.dp(3));
    }

    /**
     * Builds a connected NetworkInfo of the given type for the shadow ConnectivityManager to
     * report as active.
     */
    private static NetworkInfo info(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void pagerListKeepsItsOnlyPageShown() {
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        androidx.recyclerview.widget.RecyclerView list = new androidx.recyclerview.widget.RecyclerView(activity);
        list.setLayoutManager(new com.netease.android.cloudgame.commonui.view.PagerLayoutManager(activity));
        list.setAdapter(new androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
            @Override
            public androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int type) {
                android.view.View page = new android.view.View(activity);
                // -1 for both sizes is MATCH_PARENT, so the only page fills the 400 × 300 list.
                page.setLayoutParams(new androidx.recyclerview.widget.RecyclerView.LayoutParams(-1, -1));
                return new androidx.recyclerview.widget.RecyclerView.ViewHolder(page) { };
            }
            @Override public void onBindViewHolder(androidx.recyclerview.widget.RecyclerView.ViewHolder holder, int position) { }
            @Override public int getItemCount() { return 1; }
        });
        activity.setContentView(list);
        // Measuring and laying out by hand with exact sizes runs the layout manager at once,
        // without waiting for the looper.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(400, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(300, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 300);
        assertEquals(1, list.getChildCount());
        // Scale Y must be exactly 1 with a delta of 0, so the lone page is shown at full size.
        assertEquals(1f, list.getChildAt(0).getScaleY(), 0f);
    }

    @Test
    public void networkTypeAndListenerEvents() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        List<String> events = new ArrayList<>();
        NetworkChangeListener listener = new NetworkChangeListener() {
            public void onNetworkConnected() { events.add("connected"); }
            public void onNetworkDisconnected() { events.add("disconnected"); }
            public void onNetworkChanged() { events.add("changed"); }
        };
        NetworkMonitor2.addListener(listener);
        try {
            shadowOf(cm).setActiveNetworkInfo(null);
            // onReceive is called directly with a null intent, so the monitor takes the network
            // state from the ConnectivityManager.
            NetworkMonitor2.connectivityReceiver.onReceive(app, null);
            shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_WIFI));
            // Going from no network to Wi-Fi is expected to produce "connected".
            NetworkMonitor2.connectivityReceiver.onReceive(app, null);
            assertTrue(NetworkMonitor2.instance.isWifi());
            assertFalse(NetworkMonitor2.instance.isMobile());

            shadowOf(cm).setActiveNetworkInfo(info(ConnectivityManager.TYPE_MOBILE));
            // Switching from Wi-Fi to mobile while connected is expected to produce "changed".
            NetworkMonitor2.connectivityReceiver.onReceive(app, null);
            NetworkMonitor2.connectivityReceiver.onReceive(app, null); // same network: no event
            assertTrue(NetworkMonitor2.instance.isMobile());
            assertFalse(NetworkMonitor2.instance.isWifi());

            shadowOf(cm).setActiveNetworkInfo(null);
            // Dropping the network produces "disconnected". Only the last three events are
            // compared.
            NetworkMonitor2.connectivityReceiver.onReceive(app, null);
            assertFalse(NetworkMonitor2.instance.isConnected());
            assertEquals(List.of("connected", "changed", "disconnected"), events.subList(events.size() - 3, events.size()));
        } finally {
            // The listener is removed in finally so it hears nothing from later tests, even when
            // an assertion fails.
            NetworkMonitor2.removeListener(listener);
        }
    }

    @Test
    public void mainProcessIsThePackageProcess() {
        assertTrue(ProcessUtil.isMainProcess(RuntimeEnvironment.getApplication()));
        // The wrapper changes only getPackageName, so the false result comes from that name no
        // longer matching.
        assertFalse(ProcessUtil.isMainProcess(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "other.package";
            }
        }));
    }
}
