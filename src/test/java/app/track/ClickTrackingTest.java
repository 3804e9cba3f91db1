/*
 * Runs Robolectric activities that implement PageTrackable and checks the click tracking around
 * them. Repeated global layouts must not keep adding scroll or child-attach listeners. A click on
 * a button named through its tag must be stored as one "click" row in the EventDatabase for the
 * screen's app key and lib tag, with the page name and the screen's properties in its
 * segmentation. ShopActivity supplies the tracking answers, and ListsActivity adds a ListView and
 * a RecyclerView to the same layout.
 */
package app.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.hook.PageTrackable;
import app.track.store.EventDatabase;

@RunWith(RobolectricTestRunner.class)
public class ClickTrackingTest {

    /** A screen that takes part in tracking, as the app's screens do through PageTrackable. */
    public static class ShopActivity extends Activity implements PageTrackable {
        int clicks;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            Button buy = new Button(this);
            // This is the only button with a tag. The test expects the click name "buy" from it,
            // while the untagged button records nothing.
            buy.setTag("mcount_buy");
            buy.setOnClickListener(v -> clicks++);
            Button other = new Button(this);
            other.setOnClickListener(v -> clicks++);
            root.addView(buy);
            root.addView(other);
            setContentView(root);
        }

        public String getAppKey() { return ClickRecorder.APP_KEY; }
        public String getLibTag() { return ClickRecorder.LIB_TAG; }
        public String getTrackName(Context context) { return "shop"; }
        public Map<String, Object> getTrackProperties(Context context) { return Collections.singletonMap("gid", "g1"); }
        public boolean isIgnored() { return false; }
    }

    /** A tracked screen holding a list and a recycler list. */
    public static class ListsActivity extends ShopActivity {
        android.widget.ListView list;
        androidx.recyclerview.widget.RecyclerView recycler;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // super.onCreate has already set a LinearLayout as content, so the content frame's
            // first child is that root, and the lists are added after the two buttons.
            LinearLayout root = (LinearLayout) ((android.view.ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            list = new android.widget.ListView(this);
            recycler = new androidx.recyclerview.widget.RecyclerView(this);
            root.addView(list);
            root.addView(recycler);
        }
    }

    @Test
    public void layoutsAgainAddNoSecondListListener() throws Exception {
        ListsActivity activity = Robolectric.buildActivity(ListsActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        android.view.ViewTreeObserver observer = activity.getWindow().getDecorView().getViewTreeObserver();
        // The first dispatch lets the tracking walk the screen and attach its listeners. The
        // scroll-listener count taken after it is the baseline for the later layouts.
        observer.dispatchOnGlobalLayout();
        // The listener lists are private framework fields, so they are read by reflection.
        Object scrollListeners = org.robolectric.util.ReflectionHelpers.getField(observer, "mOnScrollChangedListeners");
        int scrollWatchers = (int) org.robolectric.util.ReflectionHelpers.callInstanceMethod(scrollListeners, "size");
        // each layout walks the screen again, as PageLayoutListener does
        observer.dispatchOnGlobalLayout();
        observer.dispatchOnGlobalLayout();
        assertEquals(scrollWatchers, (int) org.robolectric.util.ReflectionHelpers.callInstanceMethod(scrollListeners, "size"));
        List<?> attachWatchers = org.robolectric.util.ReflectionHelpers.getField(activity.recycler, "mOnChildAttachStateListeners");
        assertEquals(1, attachWatchers.size());
    }

    @Test
    public void clickInTrackedScreenIsQueuedAsRow() throws Exception {
        // EventDatabase.instances is emptied before the screen starts so no instance from an
        // earlier test is handed back by getInstance.
        EventDatabase.instances.clear();
        ShopActivity activity = Robolectric.buildActivity(ShopActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);

        root.getChildAt(0).performClick();
        root.getChildAt(1).performClick(); // no name by tag or config: not recorded

        assertEquals(2, activity.clicks);
        EventDatabase db = EventDatabase.getInstance(activity, ClickRecorder.APP_KEY, ClickRecorder.LIB_TAG);
        // The row can arrive after performClick returns, so this waits up to 100 × 20 ms for the
        // first one. It then waits another 100 ms so an unexpected second row would also be
        // counted.
        for (int i = 0; i < 100 && db.countEvents() == 0; i++) Thread.sleep(20);
        Thread.sleep(100);
        List<TrackEvent> events = db.queryEvents(10);
        assertEquals(1, events.size());
        assertEquals("click", events.get(0).evKey);
        assertEquals("shop", events.get(0).segmentation.getString("page"));
        assertEquals("buy", events.get(0).segmentation.getString("click"));
        assertEquals("g1", events.get(0).segmentation.getString("gid"));
        assertTrue(events.get(0).timestamp > 0);
    }
}
