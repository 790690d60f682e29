/*
 * Measures the sizes of folders named in a JSON array of paths and hands all results to the page's
 * JavaScript together. folderSizeAtPath resets the counter and submits one FolderSizeTask per path
 * to a five-thread pool. Each task resolves its path, measures it, appends a {folderName, size}
 * object to one shared array and then calls callBack, which counts results and fires the
 * JavaScript callback once the count equals the number of paths.
 */
package com.obradex.file.euexfilemgrextension;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;

public class EUExFileMgrExtension extends EUExBase implements CallBack {
	private static final String CALLBACK_FOLDER_SIZE_AT_PATH = "uexFileMgrExtension.cbFolderSizeAtPath";
	static final int mMyActivityRequestCode = 10000;
	static final int callInt =-1;  
	ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Incremented only inside the synchronized callBack, so concurrent tasks do not lose counts.
	 */
	private int status = callInt;/** status 初始值为-1，能获取到size时status+1, 当等于total时回调路径和获取到的文件夹大小*/

	public EUExFileMgrExtension(Context context, EBrowserView view) {
		super(context, view);
	}

	public void folderSizeAtPath(String[] parm) {
		// With no argument, or an empty JSON array, no task is submitted and the JavaScript
		// callback never fires.
		if (parm.length >= 1) {
			status = 0;/** status 初始值为0 */
			JSONArray jsonArrayback = new JSONArray();
			try {
				JSONArray jsonArray = new JSONArray(parm[0]);
				for (int i = 0; i < jsonArray.length(); i++) {
					executorService.execute(new FolderSizeTask(this, jsonArray.getString(i),jsonArrayback,jsonArray.length()));
				}
			} catch (JSONException e) {
				// A parse error is only printed; nothing is reported to the page.
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void callBack(String flder, JSONArray jsonArrayback, int total) {
		status++;
		// With three paths, the third result raises status from 2 to 3 and sends one callback
		// carrying all three entries.
		if (status == total) {
			callBackPluginJs(CALLBACK_FOLDER_SIZE_AT_PATH, jsonArrayback + "");
		}
	}

	public class FolderSizeTask implements Runnable {
		private CallBack callBack;
		private String flodPath = "";
		private JSONArray jsonArrayback;
		private int total;
		public FolderSizeTask(CallBack callBack, String flodPath,
				JSONArray jsonArrayback, int total) {
			this.callBack = callBack;
			this.flodPath = flodPath;
			this.jsonArrayback = jsonArrayback;
			this.total = total;
		}

		@Override
		public void run() {
			JSONObject jsonObject = new JSONObject();
			String path = getPath(flodPath);
			getFlodSize(flodPath, path, jsonObject);
			// the result array is shared by all worker threads
			synchronized (jsonArrayback) {
				jsonArrayback.put(jsonObject);
			}
			// Runs after the append, so the array already holds this result when the count is
			// checked.
			callBack.callBack(flodPath, jsonArrayback,total);
		}
	}

	public void getFlodSize(String initPath, String path, JSONObject jsonObject) {
		FileUtils.DLog("flodPath=====" + path);
		try {
			jsonObject.put("folderName", initPath);
			// A path that getPath could not resolve is reported as size 0 instead of being
			// measured.
			if (TextUtils.isEmpty(path)) {
				jsonObject.put("size", 0);
			} else {
				long size = FileUtils.getFolderSize(new File(path));
				jsonObject.put("size", size);
				FileUtils.DLog("size=====" + size);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getPath(String path) {
		String realPath = null;
		// Without a path or a current widget there is nothing to resolve against, so null is
		// returned.
		if (path == null || path.length() == 0
				|| mBrwView.getCurrentWidget() == null) {
			return realPath;
		}
		realPath = BUtility.makeUrl(mBrwView.getCurrentUrl(), path);
		realPath = BUtility.makeRealPath(realPath,
				mBrwView.getCurrentWidget().m_widgetPath,
				mBrwView.getCurrentWidget().m_wgtType);
		return realPath;
	}

	private void callBackPluginJs(String methodName, String jsonData) {
		// escape for embedding inside a single-quoted JS string literal
		String escaped = jsonData.replace("\\", "\\\\").replace("'", "\\'");
		String js = "javascript:" + "if(" + methodName + "){" + methodName
				+ "('" + escaped + "');}";
		onCallback(js);
	}

	@Override
	protected boolean clean() {
		return true;
	}
}
