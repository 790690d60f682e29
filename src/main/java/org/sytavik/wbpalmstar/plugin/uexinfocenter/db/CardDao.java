/*
 * Stores and reads card records in one SQLite database across the card, card_image and
 * card_content tables, with rows keyed mainly by card_id and op_id. The save and update methods
 * take either one entity or a List and call themselves on each element. saveCardData and update
 * each count matching rows first and hand the card to the other method when the row is in the
 * other state. Reads build Card objects from a card row plus the image and content rows that match
 * its card_id, op_id and app_type. Shortcut methods place a card by writing shortcut_index, and -1
 * marks a removed shortcut.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardImage;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardRect;

/**
 * 负责和数据库交互
 */
public class CardDao {

	/**
	 * Log tag used by saveCardData to report each insert result.
	 */
	private final static String TAG = "CardDao";

	private DatabaseHelper mDatabaseHelper;
	/**
	 * Single writable handle opened in the constructor; every query and write in this class goes
	 * through it until close() closes it.
	 */
	private SQLiteDatabase mDatabase;

	public CardDao(Context context) {
		mDatabaseHelper = new DatabaseHelper(context);
		mDatabase = mDatabaseHelper.getWritableDatabase();
	}

	/**
	 * 保存card数据
	 * 
	 * @param obj
	 */
	public void saveCardData(Object obj) {
		// A single card is looked up by card_id and op_id: an existing row goes to update(),
		// otherwise a full row is inserted here.
		if (obj instanceof Card) {// 单个实体
			Card cardInfo = (Card) obj;
			// 先查询数据库中有没有，如果有，进行更新
			String sql = "SELECT COUNT(*) FROM card WHERE card_id=? AND op_id=?;";
			Cursor cursor = mDatabase.rawQuery(sql, new String[] {
					cardInfo.getId(), cardInfo.getOpId() });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			// When the row exists, update() counts again and changes only title, icon, images,
			// contents and the rect columns, so fields such as name, status or view_index are not
			// refreshed by saving again.
			if (count > 0) {
				// 更新
				update(cardInfo);
			} else {
				// 保存
				ContentValues cv = new ContentValues();
				// title is not written on insert; only update() sets that column.
				cv.put("op_id", cardInfo.getOpId());// 保存opId
				cv.put("card_id", cardInfo.getId());
				cv.put("app_type", cardInfo.getAppType());
				cv.put("is_delete_allowed", cardInfo.getDeleteAllowed());
				cv.put("name", cardInfo.getCardName());
				cv.put("content", cardInfo.getContent());
				cv.put("count", cardInfo.getNotice());
				cv.put("icon", cardInfo.getIcon());
				cv.put("icon_loc", cardInfo.getIconLoc());
				cv.put("icon_loc_str", cardInfo.getIconLocStr());
				cv.put("template", cardInfo.getTemplate());
				cv.put("ui_style", cardInfo.getUiStyle());
				cv.put("view_index", cardInfo.getViewIndex());
				cv.put("widget_app_id", cardInfo.getWidgetAppId());
				cv.put("app_key", cardInfo.getAppKey());
				cv.put("pkg_url", cardInfo.getPkgUrl());
				cv.put("startPage", cardInfo.getStartPage());
				cv.put("status", cardInfo.getStatus());
				cv.put("fixed", cardInfo.getShortcutFixed());
				cv.put("shortcut_index", cardInfo.getShortcutIndex());
				cv.put("is_shortcut_card", cardInfo.isShortcutCard());
				// 保存图片
				List<CardImage> cardImages = cardInfo.getCardImageList();
				// Images are inserted before the card row and whether or not that insert succeeds;
				// saveCardImage skips any image whose src is already stored. The card's content
				// list is not stored on this path.
				saveCardImage(mDatabase, cardImages);
				CardRect cardRect = cardInfo.getCardRect();
				// With no rect the size columns stay unset, so getCardList, which needs width>0,
				// will not return this card.
				if (cardRect != null) {
					cv.put("left", cardRect.getLeft());
					cv.put("top", cardRect.getTop());
					cv.put("right", cardRect.getRight());
					cv.put("bottom", cardRect.getBottom());
					cv.put("width", cardRect.getWidth());
					cv.put("height", cardRect.getHeight());
				}
				try {
					// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails,
					// and that value is only logged.
					long result = mDatabase.insert("card", null, cv);
					Log.d(TAG, "saveCardData() : cardId=" + cardInfo.getId()
							+ ", result=" + result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (obj instanceof List<?>) {// 实体数组
			// Elements are passed back one at a time, so nested lists are flattened and elements
			// that are neither Card nor List are ignored.
			List<?> list = (List<?>) obj;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object item = list.get(i);
				saveCardData(item);
			}
		}
	}

	/**
	 * 更新 card
	 * 
	 * @param obj
	 */
	public void update(Object obj) {
		// A null argument changes nothing.
		if (obj == null) {
			return;
		}
		if (obj instanceof List<?>) {
			List<?> cards = (List<?>) obj;
			int len = cards.size();
			for (int i = 0; i < len; i++) {
				Object card = cards.get(i);
				update(card);
			}
		} else if (obj instanceof Card) {
			Card card = (Card) obj;
			try {
				String sql = "SELECT COUNT(*) FROM card WHERE card_id=? AND op_id=?;";
				Cursor cursor = mDatabase.rawQuery(sql, new String[] {
						card.getId(), card.getOpId() });
				int count = 0;
				if (cursor.moveToFirst()) {
					count = cursor.getInt(0);
				}
				cursor.close();
				// 如果没找到对应的，则保存
				if (count < 1) {
					saveCardData(card);
				} else {
					ContentValues cv = new ContentValues();
					cv.put("title", card.getTitle());
					cv.put("icon", card.getIcon());
					// 更新图片
					List<CardImage> cardImages = card.getCardImageList();
					// Images and contents are updated before the card row, and each is matched on
					// the card_id, op_id and app_type held by the image or content object itself,
					// not by this card.
					updateCardImage(cardImages);
					// 更新内容
					List<CardContent> cardContentList = card.getCardContentList();
					updateCardContent(cardContentList);
					// 更新位置
					String whereClause = "card_id=? AND op_id=?";
					String[] whereArgs = { card.getId(), card.getOpId() };
					CardRect cardRect = card.getCardRect();
					if (cardRect != null) {
						cv.put("left", cardRect.getLeft());
						cv.put("top", cardRect.getTop());
						cv.put("right", cardRect.getRight());
						cv.put("bottom", cardRect.getBottom());
						cv.put("width", cardRect.getWidth());
						cv.put("height", cardRect.getHeight());
					}
					// The number of updated rows is ignored; any exception thrown from this block
					// is only printed.
					mDatabase.update("card", cv, whereClause, whereArgs);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 保存图片
	 * 
	 * @param db
	 * @param obj
	 */
	public void saveCardImage(SQLiteDatabase db, Object obj) {
		// Writes go through the db argument, not the mDatabase field.
		if (obj == null || db == null) {
			return;
		}
		if (obj instanceof CardImage) {
			CardImage cardImage = (CardImage) obj;
			String src = cardImage.getSrc();
			// Duplicates are detected by src alone, so an image whose src is already stored for
			// any card is not inserted again. String.valueOf turns a null src into the text "null"
			// for the comparison.
			String sql = "SELECT COUNT(*) FROM card_image WHERE src=?;";
			Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(src) });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			if (count < 1) {
				ContentValues cv = new ContentValues();
				cv.put("op_id", cardImage.getOpId());
				cv.put("card_id", cardImage.getCardId());
				cv.put("app_type", cardImage.getAppType());
				cv.put("src", cardImage.getSrc());
				cv.put("title", cardImage.getTitle());
				cv.put("link", cardImage.getLink());
				db.insert("card_image", null, cv);
			}
		} else if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object item = list.get(i);
				saveCardImage(db, item);
			}
		}
	}

	/**
	 * 保存内容
	 * 
	 * @param db
	 * @param obj
	 */
	public void saveContent(SQLiteDatabase db, Object obj) {
		if (obj == null || db == null) {
			return;
		}
		// The row counts as already present only when card_id, op_id, app_type and the content
		// text all match; a card with new text gets an extra row.
		if (obj instanceof CardContent) {
			CardContent cardContent = (CardContent) obj;
			String sql = "SELECT COUNT(*) FROM card_content WHERE card_id=? AND op_id=? AND app_type=? AND content=?;";
			// The count runs on mDatabase while the insert below uses db; the only caller shown
			// passes mDatabase for db.
			Cursor cursor = mDatabase.rawQuery(sql, new String[] {
					cardContent.getCardId(), cardContent.getOpId(),
					cardContent.getAppType(), cardContent.getContent() });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			if (count < 1) {
				ContentValues cv = new ContentValues();
				cv.put("op_id", cardContent.getOpId());
				cv.put("card_id", cardContent.getCardId());
				cv.put("app_type", cardContent.getAppType());
				cv.put("content", cardContent.getContent());
				db.insert("card_content", null, cv);
			}
		} else if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object item = list.get(i);
				saveContent(db, item);
			}
		}
	}

	/**
	 * 删除数据
	 * 
	 * @param card
	 * @return
	 */
	public int delete(Card card) {
		// Returns the number of card rows deleted, or 0 when the card or handle is null. Image and
		// content rows for the card are not touched.
		if (mDatabase != null && card != null) {
			String whereClause = "card_id=?  AND op_id=?";
			String[] whereArgs = { card.getId(), card.getOpId() };
			return mDatabase.delete("card", whereClause, whereArgs);
		}
		return 0;
	}

	/**
	 * 更新内容
	 * 
	 * @param obj
	 */
	public void updateCardContent(Object obj) {
		if (obj == null) {
			return;
		}
		if (obj instanceof CardContent) {
			CardContent cardContent = (CardContent) obj;
			// Existence is checked on card_id, op_id and app_type, but the update below matches
			// only card_id and op_id, so it rewrites the content of every row for that card and
			// operator whatever their app_type.
			String sql = "SELECT COUNT(*) FROM card_content WHERE card_id=? AND op_id=? AND app_type=?";
			Cursor cursor = mDatabase.rawQuery(sql, new String[] {
					cardContent.getCardId(), cardContent.getOpId(),
					cardContent.getAppType() });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			// 如果不存在对应的，则插入，否则更新
			if (count < 1) {
				// saveContent counts again with the content text included before inserting.
				saveContent(mDatabase, cardContent);
			} else {
				String whereClause = "card_id=? AND op_id=?";
				String[] whereArgs = { cardContent.getCardId(),
						cardContent.getOpId() };
				ContentValues cv = new ContentValues();
				cv.put("content", cardContent.getContent());
				mDatabase.update("card_content", cv, whereClause, whereArgs);
			}
		} else if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object item = list.get(i);
				updateCardContent(item);
			}
		}
	}

	/**
	 * 更新图片
	 * 
	 * @param obj
	 */
	public void updateCardImage(Object obj) {
		if (obj == null) {
			return;
		}

		// Same insert-or-update pattern as updateCardContent, applied to card_image.
		if (obj instanceof CardImage) {
			CardImage cardImage = (CardImage) obj;
			String sql = "SELECT COUNT(*) FROM card_image WHERE card_id=? AND op_id=? AND app_type=?;";
			Cursor cursor = mDatabase.rawQuery(sql, new String[] {
					cardImage.getCardId(), cardImage.getOpId(),
					cardImage.getAppType() });
			int count = 0;
			if (cursor.moveToFirst()) {
				count = cursor.getInt(0);
			}
			cursor.close();
			// 如果不存在，则插入，否则更新
			if (count < 1) {
				// saveCardImage may still skip the insert when the src is already stored under
				// another card.
				saveCardImage(mDatabase, cardImage);
			} else {
				// The where clause matches every image row of the card, so given a list of three
				// images each pass overwrites all rows, and they end holding the third image's
				// src, title and link.
				String whereClause = "card_id=? AND op_id=?";
				String[] whereArgs = { cardImage.getCardId(),
						cardImage.getOpId() };
				ContentValues cv = new ContentValues();
				cv.put("src", cardImage.getSrc());
				cv.put("title", cardImage.getTitle());
				cv.put("link", cardImage.getLink());
				mDatabase.update("card_image", cv, whereClause, whereArgs);
			}
		} else if (obj instanceof List<?>) {
			List<?> list = (List<?>) obj;
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Object item = list.get(i);
				updateCardImage(item);
			}
		}
	}

	/**
	 * 获取Card
	 * 
	 * @param opId
	 * @return
	 */
	public List<Card> getCardList(String opId) {
		// Returns null when opId is empty, the handle is null, or the query throws; returns an
		// empty list when no row matches.
		Cursor cursor = null;
		List<Card> list = null;
		if (TextUtils.isEmpty(opId) || mDatabase == null) {
			return list;
		}
		try {
			// width>0 leaves out cards stored without rect data; the 0 is bound as a string.
			String selection = "op_id=? AND width>?";
			String[] selectionArgs = new String[] { opId, String.valueOf(0), };
			cursor = mDatabase.query("card", null, selection, selectionArgs,
					null, null, null);
			list = new ArrayList<Card>();
			while (cursor.moveToNext()) {
				Card cardInfo = getCardByCursor(cursor);
				// Cards whose fixed value is 1 are left out of this list.
				if (cardInfo.getShortcutFixed() != 1) {
					list.add(cardInfo);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据cursor获取Card对象
	 * 
	 * @param cursor
	 * @return
	 */
	private Card getCardByCursor(Cursor cursor) {
		// Builds a full Card from the cursor's current row; a null cursor gives null. The caller
		// must already have moved the cursor onto a row.
		Card card = null;
		if (cursor != null) {
			card = new Card();
			card.setOpId(cursor.getString(cursor.getColumnIndex("op_id")));
			card.setId(cursor.getString(cursor.getColumnIndex("card_id")));
			card.setAppType(cursor.getString(cursor.getColumnIndex("app_type")));
			card.setDeleteAllowed(cursor.getInt(cursor
					.getColumnIndexOrThrow("is_delete_allowed")));
			card.setCardName(cursor.getString(cursor.getColumnIndex("name")));
			card.setIconLoc(cursor.getString(cursor.getColumnIndex("icon_loc")));
			card.setIconLocStr(cursor.getString(cursor
					.getColumnIndex("icon_loc_str")));
			card.setTemplate(cursor.getInt(cursor.getColumnIndex("template")));
			card.setUiStyle(cursor.getInt(cursor.getColumnIndex("ui_style")));
			card.setShorcutCard(cursor.getInt(cursor
					.getColumnIndex("is_shortcut_card")));
			card.setShortcutFixed(cursor.getInt(cursor.getColumnIndex("fixed")));
			CardRect cardRect = new CardRect();
			cardRect.setLeft(cursor.getInt(cursor.getColumnIndex("left")));
			cardRect.setTop(cursor.getInt(cursor.getColumnIndex("top")));
			cardRect.setRight(cursor.getInt(cursor.getColumnIndex("right")));
			cardRect.setBottom(cursor.getInt(cursor.getColumnIndex("bottom")));
			cardRect.setWidth(cursor.getInt(cursor.getColumnIndex("width")));
			cardRect.setHeight(cursor.getInt(cursor.getColumnIndex("height")));
			card.setCardRect(cardRect);
			// Two more queries run for each card row while the outer cursor is still open.
			List<CardImage> cardImageList = getCardImageList(card);
			card.setCardImageList(cardImageList);
			List<CardContent> cardContentList = getCardContentList(card);
			card.setContentList(cardContentList);
			card.setShortcutIndex(cursor.getInt(cursor
					.getColumnIndex("shortcut_index")));
			card.setWidgetAppId(cursor.getString(cursor
					.getColumnIndex("widget_app_id")));
			card.setPkgUrl(cursor.getString(cursor.getColumnIndex("pkg_url")));
			card.setAppKey(cursor.getString(cursor.getColumnIndex("app_key")));
			card.setStartPager(cursor.getString(cursor
					.getColumnIndex("startPage")));
			// title, icon, count and content are not read back here.
			card.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		}
		return card;
	}

	/**
	 * 获取卡片内容列表
	 * 
	 * @return
	 */
	private List<CardContent> getCardContentList(Card cardInfo) {
		// Returns null rather than an empty list when no content row matches.
		List<CardContent> list = null;
		Cursor cursor = null;
		if (cardInfo != null) {
			String sql = "SELECT * FROM card_content WHERE card_id=? AND op_id=?"
					+ "  AND app_type=?;";
			String[] args = new String[] { cardInfo.getId(), cardInfo.getOpId(),
					cardInfo.getAppType(), };
			cursor = mDatabase.rawQuery(sql, args);
			// Closing here before returning keeps the no-match path from leaking the cursor.
			if (null != cursor && !cursor.isClosed() && cursor.getCount() < 1) {
				cursor.close();
				return list;
			}
			list = new ArrayList<CardContent>();
			while (cursor.moveToNext()) {
				CardContent cc = new CardContent();
				cc.setAppType(cursor.getString(cursor
						.getColumnIndex("app_type")));
				cc.setCardId(cursor.getString(cursor.getColumnIndex("card_id")));
				cc.setContent(cursor.getString(cursor.getColumnIndex("content")));
				cc.setOpId(cursor.getString(cursor.getColumnIndex("op_id")));
				list.add(cc);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 获取ImageList
	 * 
	 * @return
	 */
	public List<CardImage> getCardImageList(Card cardInfo) {
		// Returns null rather than an empty list when no image row matches; matching uses card_id,
		// op_id and app_type.
		List<CardImage> list = null;
		if (cardInfo != null) {
			Cursor cursor = null;
			String sql = "SELECT * FROM card_image"
					+ " WHERE card_id=? AND op_id=?"
					+ "  AND app_type=?;";
			cursor = mDatabase.rawQuery(sql, new String[] { cardInfo.getId(),
					cardInfo.getOpId(), cardInfo.getAppType(), });
			if (cursor != null && cursor.getCount() < 1) {
				cursor.close();
				return list;
			}
			list = new ArrayList<CardImage>();
			while (cursor.moveToNext()) {
				CardImage ci = new CardImage();
				ci.setAppType(cursor.getString(cursor
						.getColumnIndex("app_type")));
				ci.setCardId(cursor.getString(cursor.getColumnIndex("card_id")));
				ci.setLink(cursor.getString(cursor.getColumnIndex("link")));
				ci.setOpId(cursor.getString(cursor.getColumnIndex("op_id")));
				ci.setSrc(cursor.getString(cursor.getColumnIndex("src")));
				ci.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				list.add(ci);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (mDatabase != null) {
			mDatabase.close();
		}
	}

	/**
	 * 获取快捷列表
	 * 
	 * @return
	 */
	public List<Card> getShortcutList() {
		// Lists shortcuts of every operator. Rows set to -1 by removeShortcut are excluded by
		// shortcut_index>=0, and rect, images and contents are not loaded.
		String sql = "SELECT * FROM card WHERE shortcut_index>=?";
		Cursor cr = mDatabase.rawQuery(sql, new String[] {
				String.valueOf(0), });
		List<Card> list = new ArrayList<Card>();
		while (cr.moveToNext()) {
			Card cardInfo = new Card();
			cardInfo.setOpId(cr.getString(cr.getColumnIndex("op_id")));
			cardInfo.setId(cr.getString(cr.getColumnIndex("card_id")));
			cardInfo.setCardName(cr.getString(cr.getColumnIndex("name")));
			cardInfo.setTitle(cr.getString(cr.getColumnIndex("title")));
			cardInfo.setIconLocStr(cr.getString(cr.getColumnIndex("icon_loc_str")));
			cardInfo.setIcon(cr.getString(cr.getColumnIndex("icon")));
			cardInfo.setShortcutIndex(cr.getInt(cr.getColumnIndex("shortcut_index")));
			cardInfo.setAppType(cr.getString(cr.getColumnIndex("app_type")));
			cardInfo.setShortcutFixed(cr.getInt(cr.getColumnIndex("fixed")));
			list.add(cardInfo);
		}
		cr.close();
		return list;
	}

	/**
	 * 获取快捷列表 根据OpId
	 * 
	 * @return
	 */
	public List<Card> getShortcutList(String opId) {
		// Same as the no-argument version but limited to one operator, and it also reads
		// widget_app_id and app_key.
		String sql = "SELECT * FROM card WHERE op_id=? AND shortcut_index>=?";
		Cursor cr = mDatabase.rawQuery(sql, new String[] {
				opId, String.valueOf(0), });
		List<Card> list = new ArrayList<Card>();
		while (cr.moveToNext()) {
			Card cardInfo = new Card();
			cardInfo.setOpId(cr.getString(cr.getColumnIndex("op_id")));
			cardInfo.setId(cr.getString(cr.getColumnIndex("card_id")));
			cardInfo.setCardName(cr.getString(cr.getColumnIndex("name")));
			cardInfo.setTitle(cr.getString(cr.getColumnIndex("title")));
			cardInfo.setIconLocStr(cr.getString(cr.getColumnIndex("icon_loc_str")));
			cardInfo.setIcon(cr.getString(cr.getColumnIndex("icon")));
			cardInfo.setShortcutIndex(cr.getInt(cr.getColumnIndex("shortcut_index")));
			cardInfo.setAppType(cr.getString(cr.getColumnIndex("app_type")));
			cardInfo.setShortcutFixed(cr.getInt(cr.getColumnIndex("fixed")));
			cardInfo.setWidgetAppId(cr.getString(cr.getColumnIndex("widget_app_id")));
			cardInfo.setAppKey(cr.getString(cr.getColumnIndex("app_key")));
			list.add(cardInfo);
		}
		cr.close();
		return list;
	}

	/**
	 * 根据sortcutIndex获取快捷方式的个数
	 * 
	 * @return
	 */
	public int getShortcutNum(Card cardInfo, int index) {
		// Returns 0 for a null card, an index of -1, an empty card_id or op_id, or a failed query.
		int num = 0;
		// Only -1 is rejected here; other negative indexes still reach the query.
		if (cardInfo == null || index == -1) {
			return num;
		}
		String cardId = cardInfo.getId();
		String opId = cardInfo.getOpId();
		if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(opId)) {
			return num;
		}
		try {
			// Counts rows of this same card at the given index, so it tells whether the card
			// already sits there. For example, a card already at index 3 gives 1 for index 3 and 0
			// for index 2.
			String sql = "SELECT COUNT(*) FROM card WHERE op_id=? AND card_id=? AND shortcut_index=?";
			System.out.println("getShortcutNum(), sql==>  " + sql);
			Cursor cursor = mDatabase.rawQuery(sql, new String[] { opId, cardId,
					String.valueOf(index) });
			if (cursor.moveToFirst()) {
				num = cursor.getInt(0);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 设置shortcutIndex为无效值 ,-1
	 * 
	 * @param index
	 *            快捷方式 排序索引
	 */
	public int removeShortcut(int index) {
		// Resets every card row at that index, across all operators, and returns how many rows
		// changed.
		String whereClause = "shortcut_index=?";
		ContentValues contentValues = new ContentValues();
		contentValues.put("shortcut_index", -1);
		return mDatabase.update("card", contentValues, whereClause,
				new String[] { String.valueOf(index) });
	}

	/**
	 * 更新对应位置的快捷方式
	 * 
	 * @param cardInfo
	 * @param shortcutIndex
	 */
	public void addShortcut(Card cardInfo, int shortcutIndex) {
		// Negative indexes are ignored.
		if (cardInfo == null || shortcutIndex < 0) {// 无效值
			return;
		}
		String whereClause = null;
		String[] whereArgs = null;
		int shortcutNum = 0;
		// Only a placement of this same card at this index blocks the call; another card already
		// at the index does not.
		shortcutNum = getShortcutNum(cardInfo, shortcutIndex);
		if (shortcutNum >= 1) {
			return;// 对应位置已经有快捷方式了
		}
		ContentValues cv = new ContentValues();
		cv.put("shortcut_index", shortcutIndex);
		// fixed is copied from the card too, so the caller sets it before calling.
		cv.put("fixed", cardInfo.getShortcutFixed());
		whereClause = "op_id=? AND card_id=? ";
		whereArgs = new String[] { cardInfo.getOpId(), cardInfo.getId(), };
		try {
			String sql = "SELECT * FROM card WHERE op_id=? AND card_id=?;";
			Cursor cursor = mDatabase.rawQuery(sql, new String[] {
					String.valueOf(cardInfo.getOpId()),
					String.valueOf(cardInfo.getId()) });
			cursor.moveToFirst();
			// Existence comes from the row count of a SELECT * rather than COUNT(*).
			int count = cursor.getCount();
			cursor.close();
			if (count < 1) {// 没找到对应的
				// With no stored row the card is marked as a shortcut at this index and inserted
				// whole through saveCardData, which counts again and takes its insert branch.
				cardInfo.setShortcutIndex(shortcutIndex);
				cardInfo.setShorcutCard(1);
				saveCardData(cardInfo);
			} else {
				int updateRows = mDatabase.update("card", cv, whereClause,
						whereArgs);
				System.out.println("updateRows===" + updateRows);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据cardId appType 和 opId 获取card对象
	 * 
	 * @param cardId
	 * @param appType
	 * @param opId
	 * @return
	 */
	public Card getCard(String cardId, String appType, String opId) {
		// Returns null when any argument is empty or no row matches.
		Card card = null;
		if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(appType)
				|| TextUtils.isEmpty(opId)) {
			return card;
		}
		String table = "card";
		// Unlike most lookups here, this one also requires app_type to match.
		String selection = "card_id=?" + " AND app_type=?" + " AND op_id=?";
		String[] args = { cardId, appType, opId };
		Cursor cursor = mDatabase.query(table, null, selection, args, null,
				null, null);
		if (cursor != null && cursor.getCount() > 0) {
			// Only the first matching row is read.
			if (cursor.moveToNext()) {
				card = getCardByCursor(cursor);
			}
		}
		cursor.close();
		return card;
	}

	/**
	 * 删除微件信息
	 * 
	 * @param appType
	 */
	public void deleteData(String appType) {
		try {
			// Deletes every card row whose app_type differs from the given value, keeping only
			// cards of that type; image and content rows are left in place.
			String whereClause = "app_type<>?";
			String[] whereArgs = { appType };
			mDatabase.delete("card", whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
