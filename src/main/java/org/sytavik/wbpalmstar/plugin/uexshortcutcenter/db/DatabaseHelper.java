/*
 * Opens shortcut.db and owns the one shortcut table that the card queries read and write. A fresh
 * install runs onCreate, which builds the full table. An older database runs onUpgrade instead,
 * which adds only the is_shortcut_card and fixed columns, and only when they are absent. The KEY_
 * constants are the column names the query code uses, so renaming one changes the SQL on both
 * sides. Upgrade errors are caught and printed, so a failed column add does not stop the database
 * from opening.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this value triggers onUpgrade, which only adds missing columns.
	 */
	private static final int DB_VERSION = 6;
	private static final String DB_NAME = "shortcut.db";
	private static final String TAG = "DatabaseHelper";

	public static final String TABLE_CARD = "shortcut";
	
	/**
	 * Autoincrement key; the card queries match rows by op_id and card_id rather than by this key.
	 */
	public static final String KEY_ID = "_id";
	public static final String KEY_OP_ID = "op_id";
	public static final String KEY_CARD_ID = "card_id";
	public static final String KEY_APP_TYPE = "app_type";
	public static final String KEY_NAME = "name";
	public static final String KEY_COUNT = "count";
	public static final String KEY_ICON_LOC = "icon_loc";
	public static final String KEY_ICON_LOC_STR = "icon_loc_str";
	public static final String KEY_ICON = "icon";
	public static final String KEY_IS_SHOW_APP_TYPE = "show_app_type";
	public static final String KEY_CONTENT = "content";
	public static final String KEY_TITLE = "title";

	/**
	 * Same column name as KEY_TITLE, so both constants address one column.
	 */
	public static final String KEY_IMG_TITLE = "title";
	public static final String KEY_IMG_SRC = "src";
	public static final String KEY_IMG_LINK = "link";

	public static final String KEY_STATUS = "status";
	public static final String KEY_START_PAGE = "startPage";
	public static final String KEY_WIDGET_APP_ID = "widget_app_id";
	public static final String KEY_APP_KEY = "app_key";
	public static final String KEY_PKG_URL = "pkg_url";
	
	public static final String KEY_SHORTCUT_INDEX = "shortcut_index";
	public static final String KEY_SHORTCUT_FIXED = "fixed";
	public static final String KEY_IS_SHORTCUT_CARD = "is_shortcut_card";
	
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// oldVersion and newVersion are ignored, so every upgrade, from any version, runs the same
		// column checks. Caught errors let the upgrade finish and the new version be recorded, so
		// a failed add is not retried on later opens.
		try {
			addFields(db);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * A column added to createTable reaches existing databases only if it is also listed here; a
	 * new install gets both of these columns from createTable.
	 */
	private void addFields(SQLiteDatabase db) {
		addColumn(db, TABLE_CARD, KEY_IS_SHORTCUT_CARD, "INTEGER");
		addColumn(db, TABLE_CARD, KEY_SHORTCUT_FIXED, "INTEGER");
	}

	/**
	 * IF NOT EXISTS makes this a no-op on an existing table. shortcut_index defaults to -1, which
	 * the queries treat as "not placed".
	 */
	private void createTable(SQLiteDatabase db) {
		final String CREATE_CARD_SQL = "CREATE TABLE IF NOT EXISTS "
				+ TABLE_CARD + "(" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + KEY_OP_ID
				+ " TEXT, " + KEY_CARD_ID + " TEXT, "
				+ KEY_APP_TYPE + " TEXT, " + KEY_NAME + " TEXT, "
				+ KEY_TITLE + " TEXT, " + KEY_COUNT + " INT, "
				+ KEY_ICON_LOC + " TEXT, " + KEY_ICON_LOC_STR + " TEXT, "
				+ KEY_ICON + " TEXT, " + KEY_IS_SHOW_APP_TYPE + " INT, "
				+ KEY_CONTENT + " TEXT, " + KEY_STATUS + " INT, "
				+ KEY_SHORTCUT_INDEX + "  INT DEFAULT -1, " + KEY_START_PAGE + " TEXT, "
				+ KEY_WIDGET_APP_ID + " TEXT, " + KEY_APP_KEY + " TEXT, "
				+ KEY_PKG_URL+" TEXT," + KEY_SHORTCUT_FIXED + " INT," + KEY_IS_SHORTCUT_CARD + " INT" +");";
		Debug.log(TAG, "createTable", "createCardSql",CREATE_CARD_SQL);
		// db is typed SQLiteDatabase, so only a null db takes the direct branch; any real database
		// goes through the instrumentation wrapper.
		if(!(db instanceof SQLiteDatabase)){
			db.execSQL(CREATE_CARD_SQL);
		}else{
			NBSSQLiteInstrumentation.execSQL(db,CREATE_CARD_SQL);
		}
	}

	/**
	 * Checks for the column by reading the column names of a SELECT * cursor. ALTER runs only when
	 * the column is absent, so repeating an upgrade is harmless.
	 */
	private void addColumn(SQLiteDatabase db, String tableName, String column,
			String keyType) {
		try {
			String sql = "SELECT * FROM " + tableName;
			Cursor cursor;
			if(!(db instanceof SQLiteDatabase)){
				cursor = db.rawQuery(sql, null);
			}else{
				cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,null);
			}
			if (cursor != null) {
				// getColumnIndex gives -1 when the column is absent, and the cursor is closed
				// before the ALTER runs.
				int index = cursor.getColumnIndex(column);
				cursor.close();
				if (index == -1) {
					// Rows that already exist get NULL in the added column, since no default is
					// given.
					String sqlStr = "ALTER TABLE " + tableName + " ADD "
							+ column + " " + keyType;
					if(!(db instanceof SQLiteDatabase)){
						db.execSQL(sqlStr);
					}else{
						 NBSSQLiteInstrumentation.execSQL(db,sqlStr);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
