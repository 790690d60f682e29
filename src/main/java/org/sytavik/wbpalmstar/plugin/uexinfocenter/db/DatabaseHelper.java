/*
 * Creates and migrates the SQLite database card.db, which holds three tables: card, card_image and
 * card_content, each with an autoincrement _id and the text columns card_id, op_id and app_type.
 * The public KEY_ and TABLE_ constants are the table and column names that other code uses to read
 * and write these rows. On a first install onCreate builds all three tables. On a version bump
 * onUpgrade only adds the is_shortcut_card and fixed columns to card when they are missing. Every
 * statement runs through the NBSSQLiteInstrumentation wrapper, and most are also logged through
 * Debug.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "card.db";
    /**
     * Raising this above the version stored on a device makes SQLiteOpenHelper call onUpgrade the
     * next time the database is opened.
     */
    private static final int DB_VERSION = 6;
    private static final String TAG = "DatabaseHelper";
    /**
     * These values are the stored column names. Renaming one leaves existing databases with the
     * old column, because CREATE TABLE IF NOT EXISTS does not touch a table that already exists.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_OP_ID = "op_id";
    public static final String KEY_APP_TYPE = "app_type";
    public static final String TABLE_CARD = "card";                // 卡片表
    public static final String TABLE_CARD_IMAGE = "card_image";    // 图片表
    public static final String TABLE_CARD_CONTENT = "card_content";// 内容表
    public static final String KEY_CARD_ID = "card_id";
    public static final String KEY_NAME = "name";
    public static final String KEY_TEMPLATE = "template";
    public static final String KEY_UI_STYLE = "ui_style";
    public static final String KEY_VIEW_INDEX = "view_index";
    public static final String KEY_STATUS = "status";
    public static final String KEY_LEFT = "left";
    public static final String KEY_TOP = "top";
    public static final String KEY_RIGHT = "right";
    public static final String KEY_BOTTOM = "bottom";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_SHORTCUT_INDEX = "shortcut_index";
    public static final String KEY_ICON = "icon";
    public static final String KEY_TITLE = "title";
    public static final String KEY_IMG_SRC = "src";
    public static final String KEY_IMG_LINK = "link";
    /**
     * Has the same value as KEY_TITLE, so both name the one title column; card_image is created
     * with KEY_TITLE.
     */
    public static final String KEY_IMG_TITLE = "title";
    public static final String KEY_CONTENT = "content";
    public static final String KEY_COUNT = "count";
    public static final String KEY_IS_SHOW_APP_TYPE = "show_app_type";
    public static final String KEY_IS_DELETE_ALLOWED = "is_delete_allowed";
    public static final String KEY_START_PAGE = "startPage";
    public static final String KEY_ICON_LOC = "icon_loc";
    public static final String KEY_ICON_LOC_STR = "icon_loc_str";
    public static final String KEY_WIDGET_APP_ID = "widget_app_id";
    public static final String KEY_APP_KEY = "app_key";
    public static final String KEY_PKG_URL = "pkg_url";
    /**
     * These two columns are created by createTable for new databases and added by addFields for
     * upgraded ones, so a new card column has to go in both places.
     */
    public static final String KEY_SHORTCUT_FIXED = "fixed";
    public static final String KEY_IS_SHORTCUT_CARD = "is_shortcut_card";

    /**
     * Does not open the database; onCreate or onUpgrade runs on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Called only when the database has no stored version yet, that is, on a fresh file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade runs the same column check. An exception
     * is printed rather than rethrown, so the framework still records the new version and does not
     * call this again for it.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            addFields(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * INTEGER here and INT in createTable both give the column integer affinity in SQLite.
     */
    private void addFields(SQLiteDatabase db) {
        addColumn(db, TABLE_CARD, KEY_IS_SHORTCUT_CARD, "INTEGER");
        addColumn(db, TABLE_CARD, KEY_SHORTCUT_FIXED,   "INTEGER");
    }

    /**
     * One StringBuilder is reused for the three statements and cleared between them. IF NOT EXISTS
     * means a repeated call leaves existing tables and their rows untouched.
     */
    private void createTable(SQLiteDatabase db) {
        StringBuilder sqlStr = new StringBuilder();
        sqlStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CARD).append("(");
        sqlStr.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlStr.append(KEY_OP_ID + " TEXT, ");
        sqlStr.append(KEY_CARD_ID + " TEXT, ");
        sqlStr.append(KEY_APP_TYPE + " TEXT, ");
        sqlStr.append(KEY_NAME + " TEXT, ");
        sqlStr.append(KEY_TITLE + " TEXT, ");
        sqlStr.append(KEY_COUNT + " INT, ");
        sqlStr.append(KEY_ICON_LOC + " TEXT, ");
        sqlStr.append(KEY_ICON_LOC_STR + " TEXT, ");
        sqlStr.append(KEY_ICON + " TEXT, ");
        sqlStr.append(KEY_IS_SHOW_APP_TYPE + " INT, ");
        sqlStr.append(KEY_IS_DELETE_ALLOWED + " INT, ");
        sqlStr.append(KEY_CONTENT + " TEXT, ");
        sqlStr.append(KEY_UI_STYLE + " INT, ");
        sqlStr.append(KEY_TEMPLATE + " INT, ");
        sqlStr.append(KEY_VIEW_INDEX + " INT, ");
        sqlStr.append(KEY_STATUS + " INT, ");
        sqlStr.append(KEY_LEFT + " INT, ");
        sqlStr.append(KEY_TOP + " INT, ");
        sqlStr.append(KEY_RIGHT + " INT, ");
        sqlStr.append(KEY_BOTTOM + " INT, ");
        sqlStr.append(KEY_WIDTH + " INT, ");
        sqlStr.append(KEY_HEIGHT + " INT, ");
        // A row inserted without a shortcut_index reads back as -1, the same value Card's
        // mShortcutIndex starts with.
        sqlStr.append(KEY_SHORTCUT_INDEX + "  INT DEFAULT -1, ");
        sqlStr.append(KEY_START_PAGE + " TEXT, ");
        sqlStr.append(KEY_WIDGET_APP_ID + " TEXT, ");
        sqlStr.append(KEY_APP_KEY + " TEXT, ");
        sqlStr.append(KEY_PKG_URL + " TEXT,");
        sqlStr.append(KEY_SHORTCUT_FIXED + " INT,");
        // The last column has no trailing comma, so appending a column after it needs a comma
        // added here.
        sqlStr.append(KEY_IS_SHORTCUT_CARD + " INT");
        sqlStr.append(");");
        Debug.log(TAG, "createTable", sqlStr.toString());
        // Any non-null SQLiteDatabase passes this test, so the statement runs through
        // NBSSQLiteInstrumentation.execSQL.
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlStr.toString());
        } else {
            db.execSQL(sqlStr.toString());
        }

        sqlStr.delete(0, sqlStr.length());
        sqlStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CARD_IMAGE).append("(");
        sqlStr.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlStr.append(KEY_CARD_ID + " TEXT, ");
        sqlStr.append(KEY_OP_ID + " TEXT, ");
        sqlStr.append(KEY_APP_TYPE + " TEXT, ");
        sqlStr.append(KEY_TITLE + " TEXT, ");
        sqlStr.append(KEY_IMG_SRC + " TEXT, ");
        sqlStr.append(KEY_IMG_LINK + " TEXT");
        sqlStr.append(");");
        Debug.log(TAG, "createTable", sqlStr.toString());
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlStr.toString());
        } else {
            db.execSQL(sqlStr.toString());
        }

        sqlStr.delete(0, sqlStr.length());
        sqlStr.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_CARD_CONTENT).append("(");
        sqlStr.append(KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sqlStr.append(KEY_CARD_ID + " TEXT, ");
        sqlStr.append(KEY_OP_ID + " TEXT, ");
        sqlStr.append(KEY_APP_TYPE + " TEXT, ");
        sqlStr.append(KEY_CONTENT + " TEXT");
        sqlStr.append(");");
        Debug.log(TAG, "createTable", sqlStr.toString());
        if (db instanceof SQLiteDatabase) {
            NBSSQLiteInstrumentation.execSQL(db, sqlStr.toString());
        } else {
            db.execSQL(sqlStr.toString());
        }
    }

    /**
     * Finds a column by reading the result-set column names of SELECT * on the table.
     * getColumnIndex returns -1 when the column is absent, even on an empty table, because the
     * names come from the query and not from rows. Example: an old card table without fixed gives
     * -1, so ALTER TABLE card ADD fixed INTEGER runs, and a second call finds the column and does
     * nothing. Any exception, such as a missing table, is printed and the column is not added.
     */
    private void addColumn(SQLiteDatabase db, String table, String column, String type) {
        try {
            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append("SELECT * FROM " + table);
            Cursor cursor = null;
            if (db instanceof SQLiteDatabase) {
                cursor = NBSSQLiteInstrumentation.rawQuery(db, sqlStr.toString(), null);
            } else {
                cursor = db.rawQuery(sqlStr.toString(), null);
            }

            if (cursor != null) {
                int index = cursor.getColumnIndex(column);
                // Only the index is needed, so the cursor is closed before deciding whether to
                // alter the table.
                cursor.close();
                if (index == -1) {
                    sqlStr.delete(0, sqlStr.length());
                    sqlStr.append("ALTER TABLE ").append(table).append(" ADD ").append(column).append(" ").append(type);
                    if (db instanceof SQLiteDatabase) {
                        NBSSQLiteInstrumentation.execSQL(db, sqlStr.toString());
                    } else {
                        db.execSQL(sqlStr.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
