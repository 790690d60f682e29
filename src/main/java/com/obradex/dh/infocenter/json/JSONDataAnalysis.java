/*
 * Turns JSON strings from the front end into MagnetDataModel objects, with one static parser per
 * message shape. Each parser creates an empty model, reads known keys with optInt or optString so
 * that absent keys get defaults (-1 or 0 for numbers, an empty string for text), and catches
 * JSONException. On malformed input the open, add-block and card-list parsers return whatever was
 * filled so far. The tip, progress and single-card parsers return null instead.
 */
package com.obradex.dh.infocenter.json;

import com.obradex.dh.infocenter.Utils.ContantsUtils;
import com.obradex.dh.infocenter.model.MagnetDataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json解析工具类
 *
 */
public class JSONDataAnalysis {

	/**
	 * 解析open接口传回的JSON数据
	 * 
	 * @param json
	 * @return
	 */
	public static MagnetDataModel getOpenJSONdataAnalysis(String json) {

		// The model is created before parsing, so a JSONException still returns it with only the
		// fields set before the failure; this method never returns null.
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {

			JSONObject jsonObject = new JSONObject(json);
			// x, y and height fall back to -1 when they are missing or not numeric, so -1 marks an
			// absent value.
			ObradexDataModel.setX(jsonObject.optInt("x", -1));
			ObradexDataModel.setY(jsonObject.optInt("y", -1));
			ObradexDataModel.setHeight(jsonObject.optInt("height", -1));
			ObradexDataModel.setType(jsonObject.optString("type", ""));
			ObradexDataModel.setOpId(jsonObject.optString("opId", ""));
			ObradexDataModel.setBackgroundColor(jsonObject
					.optString("backgroundColor", ""));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ObradexDataModel;
	}

	/**
	 * Parses the block header: type, title, opId and the two row limits, with each limit
	 * defaulting to -1. Like the open parser, it returns a partly filled model rather than null on
	 * malformed JSON.
	 */
	public static MagnetDataModel getAddBlockViewJSONdataAnalysis(String json) {
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {

			JSONObject jsonObject = new JSONObject(json);
			ObradexDataModel.setType(jsonObject.optString("type", ""));
			ObradexDataModel.setMaxRowNum(jsonObject.optInt("maxRowNum", -1));
			ObradexDataModel.setMaxShowRowNum(jsonObject.optInt("maxShowRowNum",
					-1));
			ObradexDataModel.setTitle(jsonObject.optString("title", ""));
			ObradexDataModel.setOpId(jsonObject.optString("opId", ""));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ObradexDataModel;

	}

	/**
	 * 添加应用信息 添加数据
	 * 
	 * @return
	 */
	public static List<MagnetDataModel> getAddCardsJSONdataAnalysis(String json) {
		// The list is returned even on failure and holds every element parsed before the error; an
		// empty array yields an empty list.
		List<MagnetDataModel> listObradexModel = new ArrayList<MagnetDataModel>();
		try {
			// The input must be a top-level JSON array; an object or invalid text throws here, and
			// the method then returns an empty list.
			JSONArray jsonArray = new JSONArray(json);
			int count = jsonArray.length();
			for (int i = 0; i < count; i++) {
				MagnetDataModel ObradexDataModel = new MagnetDataModel();
				// getJSONObject throws if this element is not an object, which ends the loop; for
				// example [card, 5, card] yields a list with only the first card.
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				ObradexDataModel
						.setIcon(jsonObject.optString("icon", ""));
				ObradexDataModel.setId(jsonObject.optString("id", ""));
				// The key is spelled tilesname, the same key ObjectToJSON writes back.
				String titlename =jsonObject.optString("tilesname", "");
				ObradexDataModel.setTilesname(titlename);
				ObradexDataModel.setAppId(jsonObject.optString("appId", ""));
				// download defaults to 0, while fixed below defaults to -1.
				ObradexDataModel.setDownload(jsonObject.optInt("download", 0));
				ObradexDataModel.setIndex(jsonObject.optString("index", ""));
				ObradexDataModel.setStartPage(jsonObject
						.optString("startPage", ""));
				ObradexDataModel.setFixed(jsonObject.optInt("fixed", -1));
				// Every parsed card starts unselected whatever the JSON holds, so the selection
				// state is never read from the input.
				ObradexDataModel.setStatus(ContantsUtils.SELECT_UN_CHECK);
				ObradexDataModel.setUserRole(jsonObject.optString("userRole", ""));
				ObradexDataModel.setAppCategory(jsonObject
						.optString("appCategory", ""));
				ObradexDataModel.setMaxPatchVersion(jsonObject
						.optString("maxPatchVersion", ""));
				ObradexDataModel.setMaxVersion(jsonObject
						.optString("maxVersion", ""));
				ObradexDataModel.setPatchPkgUrl(jsonObject
						.optString("patchPkgUrl", ""));
				ObradexDataModel.setPkgUrl(jsonObject
						.optString("pkgUrl", ""));
				ObradexDataModel.setBadge(jsonObject.optString("badge", ""));
				ObradexDataModel.setBadgeStyle(jsonObject
						.optString("badgeStyle", ""));
				ObradexDataModel.setDownloadTime(jsonObject
						.optString("downloadTime", ""));
				ObradexDataModel.setAllIndex(jsonObject
						.optString("allIndex", ""));
				ObradexDataModel.setTopIndex(jsonObject.optString(
						"topIndex", ""));
				listObradexModel.add(ObradexDataModel);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return listObradexModel;
	}

	/**
	 * 接收tip解析
	 * 
	 * @param json
	 * @return
	 */
	public static MagnetDataModel getTipJson(String json) {
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {

			JSONObject jsonObject = new JSONObject(json);
			ObradexDataModel.setOpId(jsonObject.optString("opId", ""));
			String tip = jsonObject.optString("tip", "");
			ObradexDataModel.setTip(tip);

		} catch (JSONException e) {
			// Malformed JSON gives null here, unlike the open parsers, so callers must null-check
			// the result before reading opId or tip.
			ObradexDataModel = null;
			e.printStackTrace();

		}
		return ObradexDataModel;
	}

	/**
	 * 设置进度条进度 解析JSON
	 * 
	 * @param json
	 * @return
	 */
	public static MagnetDataModel getSetProgressJson(String json) {
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {
			JSONObject jsonObject = new JSONObject(json);
			ObradexDataModel.setOpId(jsonObject.optString("opId", ""));
			String id = jsonObject.optString("id", "");
			ObradexDataModel.setId(id);
			// progress is kept as a string; no numeric conversion or range check happens here.
			ObradexDataModel.setProgress(jsonObject.optString("progress", ""));

		} catch (JSONException e) {
			ObradexDataModel = null;
			e.printStackTrace();
		}
		return ObradexDataModel;
	}

	/**
	 * 设置文字提示框 解析JSON
	 * 
	 * @param json
	 * @return
	 */
	public static MagnetDataModel getShowProgressJson(String json) {
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {

			JSONObject jsonObject = new JSONObject(json);
			ObradexDataModel.setOpId(jsonObject.optString("opId", ""));
			// progressString, progress and tip are all stored as raw strings for display.
			String progressString = jsonObject.optString("progressString", "");
			ObradexDataModel.setProgressString(progressString);
			String progress = jsonObject.optString("progress", "");
			ObradexDataModel.setProgress(progress);
			ObradexDataModel.setTip(jsonObject.optString("tip", ""));

		} catch (JSONException e) {
			ObradexDataModel = null;
			e.printStackTrace();
		}

		return ObradexDataModel;
	}

	/**
	 * 添加或者取消被选中的应用信息
	 * 
	 * @return
	 */
	public static MagnetDataModel getCardsJson(String json) {
		MagnetDataModel ObradexDataModel = new MagnetDataModel();
		try {
			// Reads the same keys as one element of getAddCardsJSONdataAnalysis, but from a single
			// object; the result is null if the text is not a JSON object.
			JSONObject jsonObject = new JSONObject(json);
			ObradexDataModel
					.setIcon(jsonObject.optString("icon", ""));
			ObradexDataModel.setId(jsonObject.optString("id", ""));
			ObradexDataModel.setIndex(jsonObject.optString("index", ""));
			String title=jsonObject.optString("tilesname", "");
			ObradexDataModel.setTilesname(title);
			ObradexDataModel.setIndex(jsonObject.optString("index", ""));
			ObradexDataModel.setAppId(jsonObject.optString("appId", ""));
			ObradexDataModel.setStartPage(jsonObject.optString("startPage", ""));
			// Status is forced to unselected here too, so the caller must apply any selection
			// after parsing.
			ObradexDataModel.setStatus(ContantsUtils.SELECT_UN_CHECK);
			ObradexDataModel.setFixed(jsonObject.optInt("fixed", -1));
			ObradexDataModel.setDownload(jsonObject.optInt("download", 0));
			ObradexDataModel.setUserRole(jsonObject.optString("userRole", ""));
			ObradexDataModel.setAppCategory(jsonObject
					.optString("appCategory", ""));
			ObradexDataModel.setMaxPatchVersion(jsonObject
					.optString("maxPatchVersion", ""));
			ObradexDataModel.setMaxVersion(jsonObject.optString("maxVersion", ""));
			ObradexDataModel.setPatchPkgUrl(jsonObject.optString("patchPkgUrl", ""));
			ObradexDataModel.setPkgUrl(jsonObject.optString("pkgUrl", ""));
			ObradexDataModel.setBadge(jsonObject.optString("badge", ""));
			ObradexDataModel
					.setBadgeStyle(jsonObject.optString("badgeStyle", ""));
			ObradexDataModel.setDownloadTime(jsonObject.optString("downloadTime", ""));
			ObradexDataModel.setAllIndex(jsonObject.optString("allIndex", ""));
			ObradexDataModel.setTopIndex(jsonObject.optString("topIndex", ""));
		} catch (JSONException e) {
			ObradexDataModel = null;
			e.printStackTrace();
		}
		return ObradexDataModel;
	}
}
