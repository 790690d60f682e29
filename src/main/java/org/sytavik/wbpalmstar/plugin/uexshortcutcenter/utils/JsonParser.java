/*
 * Converts JSON text into Card objects and back, using the key names from Constants. Array input
 * becomes a list of cards that share one opId, while object input becomes a single card or
 * refreshes the display fields of an existing one. Outgoing JSON text gets an opId pair inserted
 * into it. Fields are read with opt accessors, so a missing key yields an empty string or 0 rather
 * than an error. Parse errors are printed and produce null, or leave an existing card unchanged.
 */
package org.sytavik.wbpalmstar.plugin.uexshortcutcenter.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.plugin.uexshortcutcenter.model.Card;

public class JsonParser {

    /**
     * Returns null for null or empty text and for text that is not a JSON array; the input []
     * gives an empty list, not null.
     */
    public static List<Card> parseAddCardInfo(String result, String opId) {
        List<Card> cards = null;
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONArray array = new JSONArray(result);
                cards = new ArrayList<Card>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    Card card = new Card();
                    // Every card in the batch gets the same opId.
                    card.setOpId(opId);
                    card.setId(obj.optString(Constants.KEY_ID));
                    card.setTemplate(obj.optInt(Constants.KEY_TEMPLATE));
                    card.setAppType(obj.optString(Constants.KEY_APP_TYPE));
                    card.setUiStyle(obj.optInt(Constants.KEY_UI_STYLE));
                    card.setIconLocStr(obj.optString(Constants.KEY_ICON_LOC_STR));

                    card.setCardName(obj.optString(Constants.KEY_TAB_NAME));

                    // A missing status yields 0, which is Card.CARD_STATUS_VALLID.
                    card.setStatus(obj.optInt(Constants.KEY_STATUS));
                    // 卡片是否允许删除
                    card.setDeleteAllowed(obj.optInt(Constants.KEY_DELETE_ALLOWED));

                    // The wgtAppId key lands in the widgetAppId field, which getWidgetAppId
                    // returns; getWgtAppId is not set here.
                    card.setWidgetAppId(obj.optString(Constants.KEY_WGT_APP_ID));
                    card.setAppKey(obj.optString(Constants.KEY_WGT_APP_KEY));
                    card.setPkgUrl(obj.optString(Constants.KEY_PKG_URL));
                    card.setStartPager(obj.optString(Constants.KEY_START_PAGER));
                    card.setAppCategory(obj.optString(Constants.KEY_APP_CATEGORY));
                    cards.add(card);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                cards = null;
            }
        }
        return cards;
    }

    /**
     * Does nothing when either argument is null. A parse failure happens before any setter runs,
     * so the card stays unchanged; on success, absent keys overwrite the old values with an empty
     * string or 0.
     */
    public static void updateCardFromJson(Card card, String html) {
        if (html == null || card == null) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(html);
            card.setHtml(obj.optString(Constants.KEY_HTML));
            card.setTitle(obj.optString(Constants.KEY_TITLE));
            card.setCount(obj.optInt(Constants.KEY_COUNT));
            card.setIcon(obj.optString(Constants.KEY_ICON));
            // KEY_NOTICE equals KEY_COUNT and both setters write one field, so this stores the
            // same number that setCount just stored.
            card.setNotice(obj.optInt(Constants.KEY_NOTICE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null or malformed data; otherwise every listed field is set, and missing
     * keys become an empty string or 0.
     */
    public static Card parserShortcut(String data) {
        Card card = null;
        if (data != null) {
            try {
                // The card exists before parsing starts, so the catch resets it to null instead of
                // returning an empty card.
                card = new Card();
                JSONObject obj = new JSONObject(data);
                card.setAnimtion(obj.optString(Constants.KEY_ANIMATION));
                card.setAppType(obj.optString(Constants.KEY_APP_TYPE));
                // 图标
                card.setIconLoc(obj.optString(Constants.KEY_ICON_LOC));
                card.setIconLocStr(obj.optString(Constants.KEY_ICON_LOC_STR));
                card.setId(obj.optString(Constants.KEY_ID));
                card.setCardName(obj.optString(Constants.KEY_TAB_NAME));
                card.setPackageName(obj.optString(Constants.KEY_PACKAGE_NAME));
                card.setPkgUrl(obj.optString(Constants.KEY_PKG_URL));
                card.setTemplate(obj.optInt(Constants.KEY_TEMPLATE));
                card.setUiStyle(obj.optInt(Constants.KEY_UI_STYLE));
                card.setWidgetAppId(obj.optString(Constants.KEY_WGT_APP_ID));
                card.setAppKey(obj.optString(Constants.KEY_WGT_APP_KEY));
                card.setWgtVersion(obj.optString(Constants.KEY_WGT_VERSION));
                // A value of 1 equals Card.CARD_SHORT_TYPE_FIXED.
                card.setShortcutFixed(obj.optInt(Constants.KEY_FIXED));
            } catch (JSONException e) {
                card = null;
                e.printStackTrace();
            }
        }
        return card;
    }

    /**
     * Inserts the opId pair after every "{" that opens an object, nested objects included; braces
     * inside string values are left alone; e.g. opId a1 and {"x":1}
     * give {"opId":"a1", "x":1}, and {} gives {"opId":"a1"}. opId is inserted as is. html must be
     * non-null whenever opId is non-null, and a null opId returns null.
     */
    public static String makeJsonByOpId(String opId, String html) {
        if (opId != null) {
            String addedStr = "\"" + Constants.KEY_OP_ID + "\":\"" + opId + "\"";
            StringBuilder sb = new StringBuilder();
            // Tracks whether the scan is inside a quoted string, so braces inside string values
            // are copied untouched.
            boolean inString = false;
            for (int i = 0; i < html.length(); i++) {
                char c = html.charAt(i);
                sb.append(c);
                if (inString) {
                    // Copies the escaped character immediately and skips over it, so an escaped
                    // quote does not end the string; a backslash at the very end is copied alone.
                    if (c == '\\' && i + 1 < html.length()) {
                        sb.append(html.charAt(++i));
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    sb.append(addedStr);
                    // Looks past whitespace for a closing brace, so { } becomes {"opId":"a1" }
                    // without a trailing comma, which would make the JSON invalid.
                    int j = i + 1;
                    while (j < html.length() && Character.isWhitespace(html.charAt(j))) {
                        j++;
                    }
                    if (j >= html.length() || html.charAt(j) != '}') {
                        sb.append(", ");
                    }
                }
            }
            html = sb.toString();
        } else {
            html = null;
        }
        return html;
    }

    /**
     * Returns null for null text, an empty array or a parse error, and otherwise one string per
     * element; optString turns non-string elements into text, e.g. [3,"a"] gives "3" and "a".
     */
    public static List<String> getCardIds(String result) {
        List<String> cardIds = null;
        try {
            if (result != null) {
                JSONArray array = new JSONArray(result);
                if (array.length() > 0) {
                    cardIds = new ArrayList<String>();
                    int N = array.length();
                    for (int i = 0; i < N; i++) {
                        cardIds.add(array.optString(i));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cardIds;
    }
}
