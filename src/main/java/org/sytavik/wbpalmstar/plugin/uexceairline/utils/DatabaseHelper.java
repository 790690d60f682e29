/*
 * Stores airport records in one SQLite table and turns them into CityResult objects for lookup.
 * add inserts a batch of column maps, query reads rows, optionally filtered by a substring of the
 * airport name, and delete empties the table. Each of these opens the database through
 * SQLiteOpenHelper and closes it before returning, so no connection is held between calls. The
 * column name constants are also the keys that callers must use in the ContentValues they pass to
 * add.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.TracePoints;

public class DatabaseHelper extends SQLiteOpenHelper{
	
	public final static String TAG = "DatabaseHelper";
	
	private static final String DATABASE_NAME = "airport.db";
	
	private static final String TABLE_NAME = "airport";
	
	/**
	 * Passed to SQLiteOpenHelper, which compares it with the stored version to decide whether
	 * onCreate or onUpgrade runs.
	 */
	private static final int VERSION = 1;
	
	public static final String ID = "_id";
	
	public static final String CITY = "city";
	
	public static final String ALPHA = "alpha";
	
	public static final String IATA = "iata";
	
	public static final String HOT = "hot";
	
	public static final String IORD = "iord";

	public static final String NEARBY = "nearby";

	public static final String COUNTRY = "country";
	
	public static final String AIRPORT = "airport";
	
	public static final String LATITUDE = "latitude";
	
	public static final String LONGITUDE = "longitude";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table " + TABLE_NAME + "(" 
		+ ID + " int, " 
		+ CITY + " varchar(20), " 
		+ ALPHA + " char, " 
		+ IATA + " varchar(5), " 
		+ HOT + " char, " 
		+ IORD + " char, " 
		+ NEARBY + " char, " 
		+ COUNTRY + " varchar(20), "
		+ AIRPORT + " varchar(20), "
		+ LATITUDE + " double, "
		+ LONGITUDE + " double)");
	}

	/**
	 * Does nothing, so raising VERSION alone leaves the existing table exactly as onCreate built
	 * it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	//append airport data
	public void add(List<ContentValues> cities) {
		SQLiteDatabase db = this.getWritableDatabase();
		
		// Rows are inserted one at a time with no transaction. Columns missing from a
		// ContentValues are stored as null.
		for(ContentValues ce : cities) {
			String tmp = String.format("airport:%s iata:%s", ce.get(AIRPORT), ce.get(IATA));
			Log.i(TAG, "insert:" + tmp);
			db.insert(TABLE_NAME, null, ce);
		}
		
		db.close();
	}
	
	//get airport datas
	public List<CityResult> query(String keyWord) {
		List<CityResult> airports = new ArrayList<CityResult>();
		SQLiteDatabase db = this.getReadableDatabase();
		String current_sql_sel;
		String[] selectionArgs = null;
		// A null or empty keyword returns every row. Otherwise the keyword is bound as a parameter
		// and matched anywhere in the airport column only, so "Pu" matches any airport name
		// containing it.
		if(keyWord != null && !keyWord.equals("")) {
			current_sql_sel = "SELECT * FROM airport where airport like ?";
			selectionArgs = new String[] { "%" + keyWord + "%" };
		}else {
			current_sql_sel = "SELECT * FROM airport";
		}
		Log.i(TAG, "sql:" + current_sql_sel);
		Cursor cursor = db.rawQuery(current_sql_sel, selectionArgs);
		int i = 0;
		while(cursor.moveToNext()) {
			String airport = cursor.getString(cursor.getColumnIndex(AIRPORT));
			String iata = cursor.getString(cursor.getColumnIndex(IATA));
			String country = cursor.getString(cursor.getColumnIndex(COUNTRY));
			String city = cursor.getString(cursor.getColumnIndex(CITY));
			String alpha = cursor.getString(cursor.getColumnIndex(ALPHA));
			String iOrD = cursor.getString(cursor.getColumnIndex(IORD));
			// getFloat reads the stored double at float precision before widening it back to
			// double.
			double latitude = cursor.getFloat(cursor.getColumnIndex(LATITUDE));
			double longitude = cursor.getFloat(cursor.getColumnIndex(LONGITUDE));
			String hotCity = cursor.getString(cursor.getColumnIndex(HOT));

			CityResult ele = new CityResult();
			ele.setAirportName(airport);
			ele.setIataCode(iata);
			ele.setCountryName(country);
			ele.setCityName(city);
			ele.setAlphacode(alpha);
			ele.setIntOrDom(iOrD);
			ele.setHotCity(hotCity);
			TracePoints aPoint = new TracePoints();
			aPoint.setLatitude(latitude);
			aPoint.setLongtitude(longitude);
			ele.setAirportLocation(aPoint);
			
			if(!airports.contains(airport)) {
				// i counts the rows actually added and is used only for logging.
				Log.i(TAG, "query i :" + ++i);
				airports.add(ele);
			}
		}
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		return airports;
	}
	
	//delete airport data
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase();
		// A null where clause removes every row, but the table itself remains.
		db.delete(TABLE_NAME, null, null);
		db.close();
	}
}
