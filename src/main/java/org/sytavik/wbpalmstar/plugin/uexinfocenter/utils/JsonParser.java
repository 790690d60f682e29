/*
 * Turns JSON text into Card model objects and fills in card details. parseAddCardInfo and
 * parserShortcut create new Cards from an array or a single object. updateCardFromJson fills an
 * existing Card with display fields, content lines, flight entries, images, a pie chart and a line
 * or column chart, each handled by a private helper. Missing keys fall back to the org.json
 * defaults ("" for strings, 0 for ints, NaN for doubles). JSON parse errors are printed and
 * swallowed, leaving a null result or the card's earlier state. makeJsonByOpId and getCardIds work
 * on raw JSON text apart from the Card path.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter.utils;

import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Line;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.chart.Pie;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.Card;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardContent;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardFlightInfo;
import org.sytavik.wbpalmstar.plugin.uexinfocenter.model.CardImage;

/**
 * JSON text is parsed through the NBS instrumentation init wrappers, which return org.json arrays
 * and objects, instead of through the JSONArray and JSONObject constructors.
 */
@NBSInstrumented
public class JsonParser {

	/**
	 * String json -> Card list
	 */
	public static List<Card> parseAddCardInfo(String jsonStr, String opId) {
		// Returns null for null or empty text and for malformed JSON; "[]" gives an empty list.
		List<Card> cards = null;
		if (TextUtils.isEmpty(jsonStr)) {
			return cards;
		}
		try {
			JSONArray arr = NBSJSONArrayInstrumentation.init(jsonStr);
			cards = new ArrayList<Card>();
			Card card;
			for (int i = 0; i < arr.length(); i++) {
				JSONObject jsonObject = arr.optJSONObject(i);
				card = new Card();
				// The opId comes from the caller and is stamped on every card; it is not read from
				// the JSON.
				card.setOpId(opId);
				card.setId(jsonObject.optString(Constants.KEY_ID));
				card.setTemplate(jsonObject.optInt(Constants.KEY_TEMPLATE));
				card.setAppType(jsonObject.optString(Constants.KEY_APP_TYPE));
				card.setUiStyle(jsonObject.optInt(Constants.KEY_UI_STYLE));
				card.setIconLocStr(jsonObject
						.optString(Constants.KEY_ICON_LOC_STR));
				card.setCardName(jsonObject.optString(Constants.KEY_TAB_NAME));
				card.setStatus(jsonObject.optInt(Constants.KEY_STATUS));
				card.setDeleteAllowed(jsonObject
						.optInt(Constants.KEY_DELETE_ALLOWED));
				card.setWidgetAppId(jsonObject
						.optString(Constants.KEY_WGT_APP_ID));
				card.setAppKey(jsonObject.optString(Constants.KEY_WGT_APP_KEY));
				card.setPkgUrl(jsonObject.optString(Constants.KEY_PKG_URL));
				card.setStartPager(jsonObject
						.optString(Constants.KEY_START_PAGER));
				card.setAppCategory(jsonObject
						.optString(Constants.KEY_APP_CATEGORY));
				cards.add(card);
			}
		} catch (JSONException e) {
			// A parse error drops any partly built list, so callers get null rather than a partial
			// result.
			cards = null;
			e.printStackTrace();
		}
		return cards;
	}

	/**
	 * 解析Card json数据
	 */
	public static void updateCardFromJson(Card card, String jsonStr) {
		// An empty string passes this check, fails in the JSONObject parse and leaves the card
		// unchanged.
		if (jsonStr == null || card == null) {
			return;
		}
		JSONObject obj;
		try {
			obj = NBSJSONObjectInstrumentation.init(jsonStr);
			// Each optString or optInt writes "" or 0 for an absent key, so earlier values on the
			// card are overwritten.
			card.setHtml(obj.optString(Constants.KEY_HTML));
			card.setTitle(obj.optString(Constants.KEY_TITLE));
			card.setCount(obj.optInt(Constants.KEY_COUNT));
			card.setIcon(obj.optString(Constants.KEY_ICON));
			card.setNotice(obj.optInt(Constants.KEY_NOTICE));
			// Content and flight info reparse the raw text, while the other helpers reuse obj.
			// Content and images copy the card's appType, id and opId, so those must already be
			// set on the card.
			updateContentList(card, jsonStr);
			updateFlightInfoList(card, jsonStr);
			updateCardImage(card, obj);
			updateCardPie(card, obj);
			updateCardLine(card, obj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 折线图或柱状图
	private static void updateCardLine(Card card, JSONObject obj) {
		JSONObject lineObj = null;
		// "line" wins over "column" and both fill the same Line. If "line" exists but is not an
		// object, lineObj stays null and "column" is never tried.
		if (obj.has(Constants.KEY_LINE)) {
			lineObj = obj.optJSONObject(Constants.KEY_LINE);
		} else if (obj.has(Constants.KEY_COLUMN)) {
			lineObj = obj.optJSONObject(Constants.KEY_COLUMN);
		} else {
			lineObj = null;
		}
		if (lineObj != null) {
			String title = lineObj.optString(Constants.KEY_TITLE);
			int allValue = lineObj.optInt(Constants.KEY_ALL_VALUE);
			JSONArray dataArr = lineObj.optJSONArray(Constants.KEY_DATA);
			JSONArray categoryArr = lineObj.optJSONArray(Constants.KEY_CATEGORIES);
			String[] categories = null;
			int[] data = null;
			// Non-numeric entries become 0 through optInt, and an empty data array leaves data
			// null.
			if ((dataArr != null) && (dataArr.length() > 0)) {
				int len = dataArr.length();
				if (len > 0) {
					data = new int[dataArr.length()];
					for (int i = 0; i < len; i++) {
						data[i] = dataArr.optInt(i);
					}
				}
			}
			if (categoryArr != null) {
				int len = categoryArr.length();
				if (len>0) {
					categories = new String[len];
					for (int i = 0; i < len; i++) {
						categories[i] = categoryArr.optString(i);
					}
				}
			}
			// Example: {"line":{"title":"T","data":[3,5],"categories":[]}} gives data [3,5] and
			// categories null, and a Line is still set. With both arrays empty or absent, the card
			// keeps its earlier line.
			if ((data!=null) || (categories!=null)) {
				Line line = new Line();
				line.setCategories(categories);
				line.setData(data);
				line.setTitle(title);
				line.setAllValue(allValue);
				card.setLine(line);
			}
		}
	}

	private static void updateCardPie(Card card, JSONObject obj) {
		// Each entry in the data array becomes one Pie carrying its "name" and its "y" value as a
		// double (NaN if absent). The pie title is copied onto every entry.
		JSONObject pieObj = obj.optJSONObject(Constants.KEY_PIE);// 饼图
		String pieTitle = null;
		if (pieObj != null) {
			pieTitle = pieObj.optString(Constants.KEY_TITLE);
			JSONArray arr = pieObj.optJSONArray(Constants.KEY_DATA);
			if (arr != null) {
				List<Pie> pieList = new ArrayList<Pie>();
				for (int i = 0; i < arr.length(); i++) {
					JSONObject jsonObject = arr.optJSONObject(i);
					Pie pie = new Pie();
					pie.setTitle(pieTitle);
					pie.setName(jsonObject.optString(Constants.KEY_NAME));
					pie.setValue(jsonObject.optDouble(Constants.KEY_Y));
					pieList.add(pie);
				}
				// An empty data array still replaces the card's pie list with an empty list.
				card.setPieList(pieList);
			}
		}
	}

	/**
	 * 更新起降信息
	 */
	private static void updateFlightInfoList(Card card, String jsonStr) {
		if (TextUtils.isEmpty(jsonStr)) {
			return;
		}
		JSONArray arr;
		try {
			// Reparses the whole text and reads only its infoList array.
			arr = NBSJSONObjectInstrumentation.init(jsonStr)
					.optJSONArray(Constants.KEY_INFO_LIST);
			if (arr != null) {
				List<CardFlightInfo> cardFlightInfoList = new ArrayList<CardFlightInfo>();
				CardFlightInfo info = null;
				JSONObject jsonObject;
				for (int i = 0; i < arr.length(); i++) {
					jsonObject = arr.optJSONObject(i);
					// parseFlightInfo returns null for a non-object element, so the list can hold
					// nulls at those positions.
					info = parseFlightInfo(jsonObject);
					cardFlightInfoList.add(info);
				}
				if (card != null) {
					card.setFlightInfos(cardFlightInfoList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void updateCardImage(Card card, JSONObject obj) {
		if (obj == null) {
			return;
		}
		JSONArray imgs = obj.optJSONArray(Constants.KEY_IMGS);// get image from
																// json
		if (imgs != null) {
			List<CardImage> cardImageList = new ArrayList<CardImage>();
			for (int i = 0; i < imgs.length(); i++) {
				JSONObject img = imgs.optJSONObject(i);
				CardImage cardImage = new CardImage();
				cardImage.setSrc(img.optString(Constants.KEY_SRC));
				cardImage.setTitle(img.optString(Constants.KEY_TITLE));
				cardImage.setLink(img.optString(Constants.KEY_LINK));
				// Copying the card's identity onto each image ties the image back to its card.
				if (card != null) {
					cardImage.setAppType(card.getAppType());
					cardImage.setCardId(card.getId());
					cardImage.setOpId(card.getOpId());
				}
				cardImageList.add(cardImage);
			}
			if (card != null) {
				card.setCardImageList(cardImageList);
			}
		}
	}

	private static void updateContentList(Card card, String jsonStr) {
		try {
			if (jsonStr != null) {
				JSONObject obj = NBSJSONObjectInstrumentation.init(jsonStr);
				JSONArray arr = obj.optJSONArray(Constants.KEY_CONTENT);
				if (arr != null) {
					List<CardContent> cardContentList = new ArrayList<CardContent>();
					// Besides one CardContent per entry, all entries are joined into the card's
					// content string. For example, ["a","b","c"] becomes "a；b；c", with the
					// full-width semicolon placed only between entries.
					StringBuffer contentBuffer = new StringBuffer();
					for (int i = 0; i < arr.length(); i++) {
						CardContent cardContent = new CardContent();
						cardContent.setContent(arr.optString(i));
						if (card != null) {
							cardContent.setAppType(card.getAppType());
							cardContent.setCardId(card.getId());
							cardContent.setOpId(card.getOpId());
						}
						cardContentList.add(cardContent);
						contentBuffer.append(arr.optString(i));
						if (i < arr.length() - 1) {
							contentBuffer.append("；");
						}
					}
					if (card != null) {
						card.setContent(contentBuffer.toString());
						card.setContentList(cardContentList);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析Shortcut
	 */
	public static Card parserShortcut(String jsonString) {
		Card shortcut = null;
		// Null input returns null and malformed JSON returns null. Otherwise every listed field is
		// filled, with defaults for absent keys.
		if (jsonString != null) {
			shortcut = new Card();
			JSONObject obj;
			try {
				obj = NBSJSONObjectInstrumentation.init(jsonString);
				shortcut.setAnimtion(obj.optString(Constants.KEY_ANIMATION));
				shortcut.setAppType(obj.optString(Constants.KEY_APP_TYPE));
				shortcut.setIconLoc(obj.optString(Constants.KEY_ICON_LOC));
				shortcut.setIconLocStr(obj
						.optString(Constants.KEY_ICON_LOC_STR));
				shortcut.setId(obj.optString(Constants.KEY_ID));
				shortcut.setCardName(obj.optString(Constants.KEY_TAB_NAME));
				shortcut.setPackageName(obj.optString(Constants.KEY_PACKAGE_NAME));
				shortcut.setPkgUrl(obj.optString(Constants.KEY_PKG_URL));
				shortcut.setTemplate(obj.optInt(Constants.KEY_TEMPLATE));
				shortcut.setUiStyle(obj.optInt(Constants.KEY_UI_STYLE));
				shortcut.setWidgetAppId(obj.optString(Constants.KEY_WGT_APP_ID));
				shortcut.setAppKey(obj.optString(Constants.KEY_WGT_APP_KEY));
				shortcut.setWgtVersion(obj.optString(Constants.KEY_WGT_VERSION));
				shortcut.setUiStyle(obj.optInt(Constants.KEY_UI_STYLE));
				shortcut.setTemplate(obj.optInt(Constants.KEY_TEMPLATE));
				// The fixed flag is stored as an int (0 when absent).
				shortcut.setShortcutFixed(obj.optInt(Constants.KEY_FIXED));
			} catch (JSONException e) {
				shortcut = null;
				e.printStackTrace();
			}
		}
		return shortcut;
	}

	public static CardFlightInfo parseFlightInfo(JSONObject jsonObject) {
		CardFlightInfo info = null;
		// A null object gives a null info. Every flight field, including the times and status, is
		// kept as a string.
		if (jsonObject != null) {
			info = new CardFlightInfo();
			info.setFlightNo(jsonObject
					.optString(Constants.KEY_FLIGHT_NO));
			info.setStatus(jsonObject
					.optString(Constants.KEY_STATUS));
			info.setStart(jsonObject.optString(Constants.KEY_START));
			info.setArrive(jsonObject
					.optString(Constants.KEY_ARRIVE));
			info.setPlanStart(jsonObject
					.optString(Constants.KEY_PLAN_START));
			info.setPlanArrive(jsonObject
					.optString(Constants.KEY_PLAN_ARRIVE));
			info.setActualStart(jsonObject
					.optString(Constants.KEY_ACTUAL_START));
			info.setActualArrive(jsonObject
					.optString(Constants.KEY_ACTUAL_ARRIVE));
			info.setPredictStart(jsonObject
					.optString(Constants.KEY_PREDICT_START));
			info.setPredictArrive(jsonObject
					.optString(Constants.KEY_PREDICT_ARRIVE));
		}
		return info;
	}

	/**
	 * Inserts the opId field after every "{" that opens an object in the json text.
	 */
	public static String makeJsonByOpId(String opId, String jsonStr) {
		// Every object's "{", nested ones included, gets the field, e.g. opId "7" turns {"a":1} into
		// {"opId":"7", "a":1} and {} into {"opId":"7"}; braces inside string values are left alone.
		// Returns null when opId is null.
		String result = null;
		if (opId != null) {
			// The opId value is placed between quotes as given, without JSON escaping.
			String keyOpId = "\"" + Constants.KEY_OP_ID + "\"";
			String opIdJson = keyOpId + ":" + "\"" + opId + "\"";
			StringBuilder sb = new StringBuilder();
			// Tracks whether the scan is inside a string literal, so braces and quotes in values
			// are not treated as structure.
			boolean inString = false;
			for (int i = 0; i < jsonStr.length(); i++) {
				char c = jsonStr.charAt(i);
				sb.append(c);
				if (inString) {
					// A backslash copies the next character at once, so an escaped quote does not
					// end the string.
					if (c == '\\' && i + 1 < jsonStr.length()) {
						sb.append(jsonStr.charAt(++i));
					} else if (c == '"') {
						inString = false;
					}
				} else if (c == '"') {
					inString = true;
				} else if (c == '{') {
					sb.append(opIdJson);
					// Looks past whitespace after the brace. The comma is added only when
					// something other than the closing brace follows, so "{ }" becomes {"opId":"7"
					// }.
					int j = i + 1;
					while (j < jsonStr.length() && Character.isWhitespace(jsonStr.charAt(j))) {
						j++;
					}
					if (j >= jsonStr.length() || jsonStr.charAt(j) != '}') {
						sb.append(", ");
					}
				}
			}
			result = sb.toString();
		}
		return result;
	}

	public static List<String> getCardIds(String json) {
		try {
			// Returns null for null text, an empty array or malformed JSON. Each element goes
			// through optString, so numeric ids come back as their string form.
			if (json != null) {
				JSONArray array = NBSJSONArrayInstrumentation.init(json);
				int length = array.length();
				if (length > 0) {
					List<String> ids = new ArrayList<String>();
					for (int i = 0; i < length; i++) {
						ids.add(array.optString(i));
					}
					return ids;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
