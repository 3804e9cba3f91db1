/*
 * Keeps tracking events in a SQLite table, with one shared instance per joined appKey and channel
 * key. Events are inserted as rows, read back oldest first by timestamp in batches, and deleted by
 * id, all at once or before a timestamp cutoff. Instance methods are synchronized, so calls
 * through one instance are serialized. SQL errors are swallowed, and show up as empty or partial
 * lists, a count of 0 or rows left in place.
 */
package app.track.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.track.TrackEvent;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase {
    public SQLiteDatabase database;
    public String appKey;
    public String channel;
    public static final Map<String, EventDatabase> instances = new ConcurrentHashMap<>();
    /**
     * Double-checked creation: the unlocked check skips the lock once the key exists, and the
     * locked re-check stops two racing threads from each creating an instance for the same key.
     * The context is used only on the first call for a key.
     */
    public static EventDatabase getInstance(Context context, String appKey, String channel) {
        String taskKey = AppUtils.joinKey(appKey, channel);
        if(!instances.containsKey(taskKey)) {
            synchronized (instances) {
                if(!instances.containsKey(taskKey)) {
                    instances.put(taskKey, new EventDatabase(context, appKey, channel));
                }
            }
        }
        return instances.get(taskKey);
    }

    public EventDatabase(Context context, String appKey, String channel) {
        this.appKey = appKey;
        this.channel = channel;
        // The application context is preferred, so the helper keeps that rather than the caller's
        // context.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        EventDbHelper helper = new EventDbHelper(appContext, appKey, channel);
        // Opening creates the file on first use, which runs EventDbHelper.onCreate to build the
        // table.
        database = helper.getWritableDatabase();
    }

    public synchronized List<TrackEvent> queryEvents(long limit) {
        List<TrackEvent> events = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Ascending timestamp order returns the oldest events first. In SQLite a LIMIT of 0
            // returns no rows, and a negative LIMIT means no limit.
            cursor = database.rawQuery("select * from " + Schema.EVENT_TABLE_NAME + " order by " + Schema.COL_TIMESTAMP + " limit ?", new String[]{String.valueOf(limit)});
            if (cursor != null) {
                cursor.moveToFirst();
                // On an empty result, isAfterLast is already true, so the loop body never runs and
                // an empty list is returned.
                while (!cursor.isAfterLast()) {
                    EventCursor ec = new EventCursor(cursor);
                    TrackEvent event = ec.toEvent();
                    events.add(event);
                    cursor.moveToNext();
                }
                cursor.close();
                // Clearing the reference keeps finally from closing the cursor again. If reading
                // fails midway, the rows read so far are returned and finally closes the cursor.
                cursor = null;
            }
        }catch (Exception e) {
        }finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return events;
    }

    public synchronized void deleteEvents(List<TrackEvent> events) {
        AppUtils.log(appKey, channel, "DatabaseManager: deleteEvents: size=" + events.size());
        for (TrackEvent e: events) {
            String id = e.id;
            try {
                // Each id is deleted in its own statement, so a failure on one event leaves that
                // row and the loop goes on.
                database.delete(Schema.EVENT_TABLE_NAME, Schema.COL_ID + " = ?", new String[]{id});
            } catch (Exception ex){}
        }
    }

    public synchronized void deleteAllEvents() {
        AppUtils.log(appKey, channel, "DatabaseManager: deleteAllEvents");

        try {
            int rowsDeleted = database.delete(Schema.EVENT_TABLE_NAME, null, null);
            // Clearing the table's sqlite_sequence row makes the AUTOINCREMENT id restart from 1
            // after the wipe.
            String query = String.format("delete from sqlite_sequence where name = '%s'", Schema.EVENT_TABLE_NAME);
            database.execSQL(query);

            AppUtils.log(appKey, channel, "DatabaseManager: deleteAllEvents: deleted size=" + rowsDeleted);
        } catch (Exception e){}
    }

    public synchronized void insertEvent(TrackEvent event) {
        ContentValues values = toContentValues(event);
        try {
            database.insert(Schema.EVENT_TABLE_NAME, null, values);
        } catch (Exception e){}
    }

    public synchronized long countEvents() {
        long count = 0;
        try {
            SQLiteStatement stmt = database.compileStatement("select count(*) from event_table");
            count = stmt.simpleQueryForLong();
        } catch (Exception e){}
        return count;
    }

    public synchronized void trimEvents(long maxEventSize) {
        if (countEvents() <= maxEventSize) {
            deleteAllEvents();
        } else {
            // Offset maxEventSize in ascending order picks the timestamp just past the oldest
            // maxEventSize rows. With 10 rows and a max of 3, offset 3 gives the 4th-oldest
            // timestamp, and the strict cutoff removes the 3 rows older than it. Rows sharing that
            // timestamp stay.
            String query = String.format("select timestamp from event_table order by timestamp limit %s,1",String.valueOf(maxEventSize));
            try {
                SQLiteStatement stmt = database.compileStatement(query);
                long lastTimestamp = stmt.simpleQueryForLong();
                deleteEventsBefore(lastTimestamp);
            } catch (Exception e){}
        }
    }

    public synchronized void deleteEventsBefore(long lastTimestamp) {
        AppUtils.log(appKey, channel, "DatabaseManager: deleteEventsBefore: timestamp=" + lastTimestamp);

        try {
            // The comparison is strictly less-than, so rows at exactly lastTimestamp are kept.
            int rowsDeleted = database.delete(Schema.EVENT_TABLE_NAME, Schema.COL_TIMESTAMP + " < ?", new String[]{String.valueOf(lastTimestamp)});
            AppUtils.log(appKey, channel, "DatabaseManager: deleteEventsBefore: deleted size=" + rowsDeleted);
        } catch (Exception e){}
    }

    /**
     * Maps each TrackEvent field to its Schema column, and stores segmentation as JSON text. A
     * null segmentation throws here, outside insertEvent's try block.
     */
    public static ContentValues toContentValues(TrackEvent event) {
        ContentValues values = new ContentValues();
        values.put(Schema.COL_ID, event.id);
        values.put(Schema.COL_EV_KEY, event.evKey);
        values.put(Schema.COL_TIMESTAMP, event.timestamp);
        values.put(Schema.COL_CARRIER, event.carrier);
        values.put(Schema.COL_NETWORK_TYPE, event.networkType);
        values.put(Schema.COL_VPN, event.vpn);
        values.put(Schema.COL_INSTALL_TIME, event.installTime);
        values.put(Schema.COL_SEGMENTATION, event.segmentation.toString());
        return values;
    }

    public static class EventCursor extends CursorWrapper {

        public EventCursor(Cursor cursor) {
            super(cursor);
        }

        /**
         * Reads the current row by column name, so the column order of select * does not matter.
         * Segmentation text that fails to parse yields a null segmentation.
         */
        public TrackEvent toEvent() {
            String id = getString(getColumnIndex(Schema.COL_ID));
            String evKey = getString(getColumnIndex(Schema.COL_EV_KEY));
            long timestamp = getLong(getColumnIndex(Schema.COL_TIMESTAMP));
            String carrier = getString(getColumnIndex(Schema.COL_CARRIER));
            String networkType = getString(getColumnIndex(Schema.COL_NETWORK_TYPE));
            String vpn = getString(getColumnIndex(Schema.COL_VPN));
            long installTime = getLong(getColumnIndex(Schema.COL_INSTALL_TIME));
            String segmentation = getString(getColumnIndex(Schema.COL_SEGMENTATION));
            JSONObject seg = null;
            try {
                seg = new JSONObject(segmentation);
            } catch (JSONException e) {
            }
            return new TrackEvent(id, evKey, timestamp, carrier, networkType, vpn, installTime, seg);
        }

    }

    /**
     * These names are shared with EventDbHelper's create-table statement, so the queries here and
     * the created table use the same columns.
     */
    static class Schema {
        static final String EVENT_TABLE_NAME = "event_table";
        // table columns
        static final String COL_ID = "id";
        static final String COL_EV_KEY = "ev_key";
        static final String COL_TIMESTAMP = "timestamp";
        static final String COL_CARRIER = "carrier";
        static final String COL_NETWORK_TYPE = "network_type";
        static final String COL_VPN = "vpn";
        static final String COL_INSTALL_TIME = "install_time";
        static final String COL_SEGMENTATION = "segmentation";

    }

}
