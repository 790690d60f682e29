/*
 * Keeps a local SQLite queue of events, one JSON row each. Every static method opens its own
 * helper on x.app(), does one job and closes the helper in finally. All three methods are
 * synchronized on the class, so an insert never overlaps a read or a delete. Readers get rows in
 * id order and pass the ids they have handled back to deleteEvents.
 */
package com.obradex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obradex.TalkingDataEventVO;

import java.util.LinkedHashMap;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.DataHelper;
import org.xutils.x;

/**
 * The events waiting for upload, one row each (the event as JSON), in the application set by
 * x.Ext.init. TalkingDataHttpService reads them and deletes the ones it has sent.
 */
public class TalkingDataDb extends SQLiteOpenHelper {

    private static final String NAME = "talkingdata.db";

    private TalkingDataDb(Context context) {
        // Schema version 1; onUpgrade is empty, so raising this number leaves the existing table
        // as it is.
        super(context, NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps ids rising even after deletes, so sorting by id gives the order of
        // insertion.
        db.execSQL("CREATE TABLE event (id INTEGER PRIMARY KEY AUTOINCREMENT, json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public static synchronized void insertEvent(TalkingDataEventVO event) {
        TalkingDataDb helper = new TalkingDataDb(x.app());
        try {
            ContentValues values = new ContentValues();
            // The whole event, kv list included, is stored as one JSON string from
            // DataHelper.gson.
            values.put("json", DataHelper.gson.toJson(event));
            helper.getWritableDatabase().insert("event", null, values);
        } finally {
            helper.close();
        }
    }

    /** The stored events, oldest first: row id to the event's JSON. */
    public static synchronized Map<Long, String> queryEvents() {
        // LinkedHashMap keeps the cursor's ascending id order for callers that iterate the result.
        Map<Long, String> events = new LinkedHashMap<Long, String>();
        TalkingDataDb helper = new TalkingDataDb(x.app());
        try {
            // Sorting by id returns the oldest first; rows 3, 7 and 9 come back in that order even
            // if the rows between them were deleted.
            Cursor cursor = helper.getReadableDatabase().query("event", new String[] {"id", "json"},
                    null, null, null, null, "id");
            try {
                while (cursor.moveToNext()) {
                    events.put(cursor.getLong(0), cursor.getString(1));
                }
            } finally {
                // The cursor is closed before the helper, so it never outlives its database.
                cursor.close();
            }
        } finally {
            helper.close();
        }
        return events;
    }

    /**
     * Ids that no longer exist match no row and are passed over; an empty iterable opens and
     * closes the database and changes nothing.
     */
    public static synchronized void deleteEvents(Iterable<Long> ids) {
        TalkingDataDb helper = new TalkingDataDb(x.app());
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            for (Long id : ids) {
                // Each id is deleted by its own statement with no enclosing transaction, so if one
                // delete fails, the deletes before it stay done.
                db.delete("event", "id = ?", new String[] {String.valueOf(id)});
            }
        } finally {
            helper.close();
        }
    }
}
