package menus3;

import static com.netease.android.cloudgame.GameTicket.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.netease.android.cloudgame.GameTicket;
import com.netease.android.cloudgame.stub.ApiServer;
import com.netease.android.cloudgame.stub.GatewayServer;

import app.base.activity.BaseMiniActivity;
import app.event.EventBusHolder;
import app.event.Subscribe;
import app.mobile.MobileGamingFragment;
import app.mobile.menu.BackPressEvent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The cloud-phone fragment plays a game from its "request" argument inside any mini activity. */
@RunWith(RobolectricTestRunner.class)
public class MobileGamingFragmentTest {
    public static class Host extends BaseMiniActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(androidx.appcompat.R.style.Theme_AppCompat);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(android.R.id.custom);
            setContentView(root);
        }
    }

    private GatewayServer gateway;
    private ApiServer api;
    private final List<Object> seen = new CopyOnWriteArrayList<>();

    @Subscribe("back")
    public void on(BackPressEvent e) {
        seen.add(e);
    }

    @Before
    public void setUp() throws Exception {
        gateway = GatewayServer.launch();
        api = ApiServer.start();
        EventBusHolder.bus.register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBusHolder.bus.unregister(this);
        gateway.stop(500);
        api.stop();
    }

    private Host host(Bundle args) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        MobileGamingFragment fragment = new MobileGamingFragment();
        fragment.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment, "game").commitNow();
        return host;
    }

    @Test
    public void playsTheRequestCancelsHangUpAndPostsBack() throws Exception {
        Bundle args = new Bundle();
        args.putSerializable("request", GameTicket.request(gateway, "g-phone", false));
        Host host = host(args);
        MobileGamingFragment fragment = (MobileGamingFragment) host.getSupportFragmentManager().findFragmentByTag("game");

        await(() -> gateway.answers.size() == 1);
        await(() -> !api.callsTo("/api/v2/game-hang-up").isEmpty());
        assertEquals("g-phone", api.callsTo("/api/v2/game-hang-up").get(0).json().get("game_code").getAsString());

        // Back: DOWN then UP posts one BackPressEvent; an UP alone posts nothing.
        fragment.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        fragment.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        fragment.onKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, seen.size());
    }

    @Test
    public void noRequestFinishesTheHost() {
        Host host = host(new Bundle());
        assertTrue(host.isFinishing());
    }
}
