/*
 * Exercises EventDatabase's read, delete and trim on five rows that setUp inserts with timestamps
 * 1 to 5 (ev1 to ev5), each with segmentation {"n": t}. The static instances map is cleared first,
 * so each test works on a database just taken for key "k1" and tag "queue".
 */
package app.track;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.track.store.EventDatabase;

@RunWith(RobolectricTestRunner.class)
public class EventDatabaseTest {
    private EventDatabase db;

    @Before
    public void setUp() throws Exception {
        EventDatabase.instances.clear();
        db = EventDatabase.getInstance(RuntimeEnvironment.getApplication(), "k1", "queue");
        for (long t = 1; t <= 5; t++) {
            // A null id leaves the id for the database to assign, and the trim test later expects
            // "1" after a full clear.
            db.insertEvent(new TrackEvent(null, "ev" + t, t, "c", "wifi", "0", 9, new JSONObject().put("n", t)));
        }
    }

    @Test
    public void readsOldestFirstUpToLimitAndDeletesById() throws Exception {
        // The oldest rows come first, so a limit of 3 returns ev1 to ev3. deleteEvents removes
        // those by id and leaves ev4 and ev5.
        List<TrackEvent> first = db.queryEvents(3);
        assertEquals(3, first.size());
        assertEquals("ev1", first.get(0).evKey);
        assertEquals(3, first.get(2).segmentation.getLong("n"));
        db.deleteEvents(first);
        assertEquals(2, db.countEvents());
        assertEquals("ev4", db.queryEvents(10).get(0).evKey);
    }

    @Test
    public void trimKeepsNewestBeyondLimitAndClearsWhenWithinIt() {
        db.trimEvents(3);               // 5 > 3: rows before the 4th-oldest timestamp go
        assertEquals(2, db.countEvents());
        assertEquals("ev4", db.queryEvents(10).get(0).evKey);
        db.trimEvents(2);               // 2 <= 2: everything goes, ids start again
        assertEquals(0, db.countEvents());
        db.insertEvent(new TrackEvent(null, "again", 7, null, null, null, 0, new JSONObject()));
        // After the clear, the next id read back is the string "1".
        assertEquals("1", db.queryEvents(10).get(0).id);
    }

    @Test
    public void deleteBeforeTimestamp() {
        // Timestamps 1 to 3 are strictly before 4 and go, while 4 and 5 stay, which leaves 2 rows.
        db.deleteEventsBefore(4);
        assertEquals(2, db.countEvents());
    }
}
