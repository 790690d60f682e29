/*
 * Serialises MagnetDataModel cards back to JSON for the front end. onCardTapJson copies a card's
 * fields into a JSONObject under the same keys the parsers read. getJsonArray applies it to each
 * card of a list in order and returns the array as text.
 */
package com.obradex.dh.infocenter.json;

import com.obradex.dh.infocenter.model.MagnetDataModel;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java对象转JSON工具类
 *
 */
public class ObjectToJSON {
	/**
	 * 应用信息转JSON
	 * 
	 * @return
	 */
	public static JSONObject onCardTapJson(MagnetDataModel model, int type,
			int position) {

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("id", model.getId());
			jsonObject.put("appId", model.getAppId());
			jsonObject.put("download", model.getDownload());
			// index comes from the position argument, not from the model's stored index, so the
			// output reflects where the card sits in the list now.
			jsonObject.put("index", position);
			jsonObject.put("userRole", model.getUserRole());
			jsonObject.put("appCategory", model.getAppCategory());
			jsonObject.put("maxPatchVersion", model
					.getMaxPatchVersion());
			jsonObject.put("maxVersion", model.getMaxVersion());
			jsonObject.put("patchPkgUrl", model.getPatchPkgUrl());
			jsonObject.put("pkgUrl", model.getPkgUrl());
			jsonObject.put("badge", model.getBadge());
			jsonObject.put("badgeStyle", model.getBadgeStyle());
			jsonObject.put("downloadTime", model.getDownloadTime());
			jsonObject.put("allIndex", model.getAllIndex());
			jsonObject.put("topIndex", model.getTopIndex());
			jsonObject.put("icon", model.getIcon());
			jsonObject.put("tilesname", model.getTilesname());
			jsonObject.put("startPage", model.getStartPage());

		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSONException the result is null rather than a partly filled object.
			jsonObject = null;
		}

		return jsonObject;
	}

	/**
	 * 应用列表转JSON数组字符串
	 * 
	 * @param model
	 * @param type
	 * @return
	 */
	public static String getJsonArray(List<MagnetDataModel> model, int type) {

		JSONArray jsonAray = new JSONArray();

		// Each card's index becomes its list position, so three cards are written with indexes 0,
		// 1 and 2 whatever their stored indexes were.
		for (int i = 0; i < model.size(); i++) {
			jsonAray.put(onCardTapJson(model.get(i), type, i));
		}
		return jsonAray.toString();
	}

}
