/*
 * Creates and opens the SQLite file behind EventDatabase, with one file per appKey and channel
 * pair, at schema version 2. The file name is the joined key passed through AppUtils.safeName.
 * onCreate builds event_table from the column names in EventDatabase.Schema.
 */
package app.track.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.util.AppUtils;

public class EventDbHelper extends SQLiteOpenHelper {
    public EventDbHelper(Context cx, String appKey, String taskKey) {
        // EventDatabase passes its channel as taskKey, so the file name matches that instance's
        // cache key.
        super(cx, AppUtils.safeName(AppUtils.joinKey(appKey, taskKey)), null, 2);
    }

    /*電話狀態 - 連網型態 - VPN 有無 - APP 安裝時間 - Segementation 參數*/
    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs this only when the file does not exist yet. The id column uses
        // AUTOINCREMENT, whose counter deleteAllEvents clears through sqlite_sequence.
        String sql = "create table " + EventDatabase.Schema.EVENT_TABLE_NAME + "("
                +EventDatabase.Schema.COL_ID + " integer primary key autoincrement, "
                +EventDatabase.Schema.COL_EV_KEY + " varchar, "
                +EventDatabase.Schema.COL_TIMESTAMP + " long, "
                +EventDatabase.Schema.COL_CARRIER + " varchar, "
                +EventDatabase.Schema.COL_NETWORK_TYPE + " varchar, "
                +EventDatabase.Schema.COL_VPN + " varchar, "
                +EventDatabase.Schema.COL_INSTALL_TIME + " long, "
                +EventDatabase.Schema.COL_SEGMENTATION + " varchar)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
