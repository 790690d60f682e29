/*
 * Stores cards in the SQLite table "shortcut", opened through DatabaseHelper. A row is identified
 * by card_id plus op_id. A shortcut_index of 0 or more places the card in a slot, and
 * removeShortcut resets it to -1. Every query passes through the instrumentation wrappers. The
 * constructor opens a writable database that stays open until close(), so each DAO instance should
 * be closed after use. saveCardData only inserts new rows, update rewrites title and icon, and
 * addShortcut moves an existing row to a slot or inserts it.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

@NBSInstrumented
public class CardDao {
	private static final String TAG = "CardDao";
	/**
	 * Opened writable in the constructor and used by every method below until close().
	 */
	private SQLiteDatabase mDatabase;
	private DatabaseHelper mDatabaseHelper;
	
	public CardDao(Context context) {
		mDatabaseHelper = new DatabaseHelper(context );
		mDatabase = mDatabaseHelper.getWritableDatabase();
	}

	
	/**
	 * Accepts a Card or a List. Lists recurse element by element, and any other type is ignored. A
	 * card is inserted only when no row has the same card_id and op_id, so repeated saves never
	 * duplicate or overwrite a row. The title column is not part of this insert.
	 */
	@SuppressWarnings("rawtypes")
	public void saveCardData(Object data) {
		if (data instanceof Card) {
			Card card = (Card) data;
			String sql = "SELECT COUNT(*) FROM shortcut WHERE card_id=? AND op_id=?;";

			String[] selectionArgs = {card.getId(), card.getOpId() };

			Cursor cursor;
			// mDatabase is declared as SQLiteDatabase, so the instrumented call runs whenever it
			// is non-null.
			if(!(mDatabase instanceof SQLiteDatabase)){
				cursor = mDatabase.rawQuery(sql, selectionArgs);
			}else{
				cursor = NBSSQLiteInstrumentation.rawQuery(mDatabase, sql, selectionArgs);
			}
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			if (count <= 0) {
				ContentValues values = new ContentValues();
				values.put(DatabaseHelper.KEY_OP_ID, card.getOpId());
				values.put(DatabaseHelper.KEY_CARD_ID, card.getId());
				values.put(DatabaseHelper.KEY_APP_TYPE, card.getAppType());
				values.put(DatabaseHelper.KEY_NAME, card.getCardName());
				values.put(DatabaseHelper.KEY_CONTENT, card.getContent());
				values.put(DatabaseHelper.KEY_COUNT, card.getNotice());
				values.put(DatabaseHelper.KEY_ICON, card.getIcon());
				values.put(DatabaseHelper.KEY_ICON_LOC, card.getIconLoc());
				values.put(DatabaseHelper.KEY_ICON_LOC_STR, card.getIconLocStr());
				values.put(DatabaseHelper.KEY_WIDGET_APP_ID, card.getWidgetAppId());
				values.put(DatabaseHelper.KEY_APP_KEY, card.getAppKey());
				values.put(DatabaseHelper.KEY_PKG_URL, card.getPkgUrl());
				values.put(DatabaseHelper.KEY_START_PAGE, card.getStartPage());
				values.put(DatabaseHelper.KEY_STATUS, card.getStatus());
				values.put(DatabaseHelper.KEY_SHORTCUT_FIXED, card.getShortcutFixed());
				values.put(DatabaseHelper.KEY_SHORTCUT_INDEX, card.getShortcutIndex());
				values.put(DatabaseHelper.KEY_IS_SHORTCUT_CARD, card.isShortcutCard());

				// SQLiteDatabase.insert returns -1 on failure. That value is only logged, and
				// exceptions are printed and swallowed.
				try{
					long result;
					if(!(mDatabase instanceof SQLiteDatabase)){
						result = mDatabase.insert(DatabaseHelper.TABLE_CARD, null, values);
					}else{
						result = NBSSQLiteInstrumentation.insert(mDatabase,DatabaseHelper.TABLE_CARD,null,values);
					}
					Log.d(TAG, "saveCardData() : cardId="+card.getId() + ", result="+result);					
				}catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else if (data instanceof List) {
			List dataList = (List) data;
			int len = dataList.size();
			Object obj = null;
			for (int i = 0; i < len; i++) {
				obj = dataList.get(i);
				saveCardData(obj);
			}
		}

	}
	


	/**
	 * Returns the number of rows removed for the card's card_id and op_id. It returns 0 if the
	 * database or the card is null.
	 */
	public int delete(Card card) {
		int rows = 0;
		if (mDatabase == null || card == null)
			return rows;
		final String WHERE_CLAUSE = DatabaseHelper.KEY_CARD_ID + "=? "
				+ " AND " + DatabaseHelper.KEY_OP_ID + "=?";
		final String[] WHERE_ARGS = { card.getId(), card.getOpId() };
		if(!(mDatabase instanceof SQLiteDatabase)){
			rows = mDatabase
				.delete(DatabaseHelper.TABLE_CARD, WHERE_CLAUSE, WHERE_ARGS);
		}else{
			rows = NBSSQLiteInstrumentation.delete(mDatabase,
					DatabaseHelper.TABLE_CARD, WHERE_CLAUSE, WHERE_ARGS);
		}
		return rows;
	}


	/**
	 * Lists recurse per element. A card with no matching row gets a full insert through
	 * saveCardData. An existing row has only its title and icon overwritten, and all other columns
	 * keep their stored values.
	 */
	public void update(Object data) {
		if (data == null)
			return;
		if (data instanceof List) {
			@SuppressWarnings("rawtypes")
			List dataList = (List) data;
			int len = dataList.size();
			Object obj = null;
			for (int i = 0; i < len; i++) {
				obj = dataList.get(i);
				update(obj);
			}
		} else if (data instanceof Card) {
			Card card = (Card) data;
			try {
				final String CARDS_SQL = "SELECT COUNT(*) FROM shortcut WHERE card_id=? AND op_id=?;";
				final String[] SELECT_ARGS = { card.getId() , card.getOpId()};
				int count = 0;
				Cursor cursor;
				if(!(mDatabase instanceof SQLiteDatabase)){
					cursor = mDatabase.rawQuery(CARDS_SQL, SELECT_ARGS);
				}else{
					cursor = NBSSQLiteInstrumentation.rawQuery(mDatabase,CARDS_SQL,SELECT_ARGS);
				}
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();

				if (count < 1)
					saveCardData(card);
				else {
					ContentValues values = new ContentValues();

					values.put(DatabaseHelper.KEY_IMG_TITLE, card.getTitle());
					values.put(DatabaseHelper.KEY_ICON, card.getIcon());

					final String WHERE_CLAUSE = DatabaseHelper.KEY_CARD_ID
							+ "=? AND " + DatabaseHelper.KEY_OP_ID + "=?";
					final String[] WHERE_ARGS = { card.getId() , card.getOpId()};
					if(!(mDatabase instanceof SQLiteDatabase)){
						 mDatabase.update(DatabaseHelper.TABLE_CARD, values,
									WHERE_CLAUSE, WHERE_ARGS);
					}else{
						 NBSSQLiteInstrumentation.update(mDatabase,DatabaseHelper.TABLE_CARD,values,WHERE_CLAUSE,WHERE_ARGS);						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	public void close() {
		if (mDatabase != null)
			mDatabase.close();
	}
	
	
	/**
	 * Returns the placed cards (index 0 or more) for one op_id. There is no ORDER BY, so callers
	 * must position each card by its shortcutIndex. Notice, content and status are not read back.
	 */
	public List<Card> getShortcutList(String opId) {
		String sql = "SELECT * FROM shortcut WHERE op_id=? AND shortcut_index>=?";
		String[] selectionArgs = new String[] { opId, String.valueOf(0) };
		Cursor cursor;
		if(!(mDatabase instanceof SQLiteDatabase)){
			cursor = mDatabase.rawQuery(sql, selectionArgs);
		}else{
			cursor = NBSSQLiteInstrumentation.rawQuery(mDatabase,sql,selectionArgs);
		}
		List<Card> cards = new ArrayList<Card>();
		Card card;
		while (cursor.moveToNext()) {
			card = new Card();
			card.setOpId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_OP_ID)));
			card.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_CARD_ID)));
			card.setCardName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_NAME)));
			card.setTitle(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_IMG_TITLE)));
			card.setIconLocStr(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_ICON_LOC_STR)));
			card.setIcon(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_ICON)));
			card.setShortcutIndex(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SHORTCUT_INDEX)));
			card.setAppType(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_APP_TYPE)));
			card.setShortcutFixed(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.KEY_SHORTCUT_FIXED)));
			card.setWidgetAppId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_WIDGET_APP_ID)));
			card.setAppKey(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_APP_KEY)));
			card.setPkgUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.KEY_PKG_URL)));
			
			
			cards.add(card);
		}
		cursor.close();

		return cards;
	}
	
	/**
	 * Counts rows that already hold this card at this index. The result is 0 for a null card,
	 * index -1, an empty card_id or op_id, or a failed query.
	 */
	public int getShortcutNum(Card card, int index) {
		int result = 0;
		if (card != null) {
			try {
				String cardId = card.getId();
				String opId = card.getOpId();
				if( index != -1 && !TextUtils.isEmpty(cardId) && !TextUtils.isEmpty(opId)) {
					String sql = "SELECT COUNT(*) FROM shortcut WHERE op_id=? AND card_id=? AND shortcut_index=?";
					System.out.println("getShortcutNum(), sql==> "+ " " + sql ); 
					String[] selectionArgs = { opId, cardId, String.valueOf(index) };
					Cursor cursor;
					if(!(mDatabase instanceof SQLiteDatabase)){
						 cursor = mDatabase.rawQuery(sql, selectionArgs);
					}else{
						 cursor = NBSSQLiteInstrumentation.rawQuery(mDatabase, sql, selectionArgs);
					}
					
					if (cursor.moveToFirst()) {
						result = cursor.getInt(0);
					}
					cursor.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Resets every row at this index to -1, across all op_id values, and returns the number of
	 * rows changed.
	 */
	public int removeShortcut(int index) {
		String whereClause = DatabaseHelper.KEY_SHORTCUT_INDEX + "=?";
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_SHORTCUT_INDEX, -1);
		int rows;
		if(!(mDatabase instanceof SQLiteDatabase)){
		 rows = mDatabase.update(DatabaseHelper.TABLE_CARD, values, whereClause, new String[] {String.valueOf(index)});
		}else{
		 rows = NBSSQLiteInstrumentation.update(mDatabase,DatabaseHelper.TABLE_CARD,values,whereClause,new String[] {String.valueOf(index)});
		}
		return rows;
	}
	
	/**
	 * Does nothing if the card already sits at this index. If no row exists for the card, it
	 * inserts the card with this index and the shortcut flag set to 1. Otherwise it updates only
	 * the index and the fixed flag. Other cards already at this index are left unchanged.
	 */
	public void addShortcut(Card card, int index) {
		if (card == null || index < 0) {
			return ;
		}
		int shortcutNum = getShortcutNum(card, index);
		if (shortcutNum < 1) {
			String WHERE_CLAUSE;
			int updateRows;
			ContentValues values = new ContentValues();
			values.put(DatabaseHelper.KEY_SHORTCUT_INDEX, index);
			values.put(DatabaseHelper.KEY_SHORTCUT_FIXED, card.getShortcutFixed());
			WHERE_CLAUSE = DatabaseHelper.KEY_OP_ID+"=?"+" AND "+DatabaseHelper.KEY_CARD_ID+"=? ";
			String[] WHERE_ARGS = { card.getOpId() ,card.getId() };
			try {
				String sql = "SELECT * FROM shortcut WHERE op_id=? AND card_id=?;";
				String[] selectionArgs = { String.valueOf(card.getOpId()), String.valueOf(card.getId()) };
				Cursor cursor;
				if(!(mDatabase instanceof SQLiteDatabase)){
					 cursor = mDatabase.rawQuery(sql, selectionArgs);
				}else{
					 cursor = NBSSQLiteInstrumentation.rawQuery(mDatabase,sql,selectionArgs);
				}
				cursor.moveToFirst();
				int count = cursor.getCount();
				if (count < 1) {
					card.setShortcutIndex(index);
					card.setShorcutCard(1);
					saveCardData(card);
				} else {
					if(!(mDatabase instanceof SQLiteDatabase)){
						updateRows = mDatabase.update(DatabaseHelper.TABLE_CARD, values, WHERE_CLAUSE, WHERE_ARGS);
					}else{
						updateRows = NBSSQLiteInstrumentation.update(mDatabase,DatabaseHelper.TABLE_CARD,values,WHERE_CLAUSE,WHERE_ARGS);
					}
					System.out.println("updateRows===" + updateRows);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Deletes every row whose app_type differs from the given value. Rows with a NULL app_type are
	 * kept, because <> against NULL is never true in SQL.
	 */
	public void deleteData(String appType) {
		String whereClause;
		String[] whereArgs ;
		try {
			 whereClause = DatabaseHelper.KEY_APP_TYPE
					+ "<>?";
			 whereArgs = new String[]{appType};
			if(!(mDatabase instanceof SQLiteDatabase)){
				mDatabase.delete(DatabaseHelper.TABLE_CARD, whereClause, whereArgs);
			}else{
				NBSSQLiteInstrumentation.delete(mDatabase,DatabaseHelper.TABLE_CARD,whereClause,whereArgs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
