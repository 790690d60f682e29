/*
 * Shows a city picker inside the host web view's window and reports the chosen city's JSON back to
 * script through one callback. open parses the frame, inflates the layout, and parses a JSON city
 * file on a background task while a cancelable progress dialog is shown. Only when that finishes
 * does initViews bind the search box, the grouped list, the pinned group header and the letter
 * bar. Parsing fills shared state: the autocomplete rows, city beans by id, ids by name, ordered
 * group labels, their child names and each letter group's flat row position. clearData, close and
 * clean reset that state, and parsing and clearData hold the same instance lock, so a reset waits
 * for a running parse.
 */
package com.sytavik.dhcity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

public class uexDHCity extends EUExBase {
	
	/**
	 * 插件执行js回调结果的协议
	 */
	static final String func_callback = "uexDHCity.cbSelected";
	AutoCompleteTextView autoCompleteTextView;
	private Button cancelButton;
	View mMyView;
	/**
	 * Height in pixels of the group row last seen at the top of the list; it stays zero until one
	 * has been measured, which keeps the pinned header from moving.
	 */
	private int indicatorGroupHeight;
	/**
	 * Group shown in the pinned header, or -1 when none; it is also the group whose in-list label
	 * is hidden.
	 */
	private int indicatorGroupId = -1;// 指示器ID

	public uexDHCity(Context context, EBrowserView inParent) {
		super(context, inParent);
	}



	/**
	 * Runs on the UI thread because it detaches views; a second call finds mMyView null and does
	 * nothing.
	 */
	public void close(String[] parm) {
		((Activity) mContext).runOnUiThread(new Runnable() {							
			@Override
			public void run() {
				if(mMyView != null){
					removeViewFromCurrentWindow(mMyView);
					((ViewGroup)mMyView).removeAllViews();
					clearData();
					mMyView = null;
				}
			}
		});
	}
	@Override
	protected boolean clean() {
		System.out.println("clean");
		if(mMyView != null){
			removeViewFromCurrentWindow(mMyView);
			((ViewGroup)mMyView).removeAllViews();
			// 清理残留数据
			clearData();
			mMyView = null;
		}
		return true;
	}

	/**
	 * Synchronized on the instance, the same lock the background parse holds, so a reset never
	 * interleaves with a parse. It also puts the static top label back to its default, which every
	 * instance sees.
	 */
	final synchronized void clearData() {
		if (groups != null && groups.size() > 0) {
			groups.clear();
			groups = new ArrayList<String>();
		}

		if (children != null && children.size() > 0) {
			children.clear();
			children = new HashMap<String, String[]>();
		}
		list.clear();
		dataMap.clear();
		nameToIdMap.clear();
		alphaIndexer.clear();
		topTag = "最热城市";
		hintString= null;
		indicatorGroupId = -1;
	}

	/**
	 * Expects x, y, width and height as integer strings; optional fifth to eighth values are the
	 * city JSON path, the search hint, the top group label and the progress message. With fewer
	 * than four values nothing happens.
	 */
	public void open(final String[] parm) {

		if (parm.length >= 4) {
			
			((Activity) mContext).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((Activity) mContext).getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
					// Clearing first makes the optional hint and label below start from their
					// defaults.
					clearData();
					String inX = parm[0];
					String inY = parm[1];
					String inW = parm[2];
					String inH = parm[3];
					int x, y, w, h;
					// Any non-integer frame value ends the open after printing the trace, leaving
					// an already open view in place.
					try {
						x = Integer.parseInt(inX);
						y = Integer.parseInt(inY);
						w = Integer.parseInt(inW);
						h = Integer.parseInt(inH);
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}

					String topHotString = null;
					// With fewer than six values the first read throws and both stay unset; with
					// exactly six only the hint is taken. The exception is caught, so the open
					// continues.
					try {
						hintString = parm[5];
						topHotString = parm[6];

					} catch (Exception e) {
						e.printStackTrace();
					}
					if (topHotString != null && topHotString.length() > 0) {
						topTag = topHotString;
					}
					// Reopening tears down the previous view before a new one is inflated.
					if (mMyView != null) {
						removeViewFromCurrentWindow(mMyView);
						((ViewGroup) mMyView).removeAllViews();
						clearData();
						mMyView = null;
					}
					System.out.println("mMyView init");
					int myViewID = EUExUtil
							.getResLayoutID("plugin_dh_city_main");
					// A missing layout only shows a toast; mMyView stays null.
					if (myViewID <= 0) {
						Toast.makeText(
								mContext,
								"找不到名为:plugin_dh_city_main"
										+ "的layout文件!", Toast.LENGTH_LONG)
								.show();
					} else {
						mMyView = View.inflate(mContext,
								myViewID, null);
						// The requested width and height size the view, and x and y become its
						// left and top margins.
						RelativeLayout.LayoutParams lparm = new RelativeLayout.LayoutParams(
								w, h);
						lparm.leftMargin = x;
						lparm.topMargin = y;
						addViewToCurrentWindow(mMyView, lparm);
						WindowManager wm = ((Activity) mContext)
								.getWindowManager();
						DisplayMetrics dm = new DisplayMetrics();
						wm.getDefaultDisplay().getMetrics(dm);
						density = dm.density;
						// With only four values the path is null; initDatas then throws on it
						// inside its try, and the collections stay empty.
						final String jsonPath = parm.length > 4 ? parm[4] : null;
						new AsyncTask<Void, Void, Void>() {
							private ProgressDialog progressDialog;
							// Captures the view this task was started for, so a later close or
							// reopen can be detected when it finishes.
							private final View taskView = mMyView;

							protected void onPreExecute() {
								progressDialog = new ProgressDialog(mContext);
								// Cancelling the dialog cancels the task, and a cancelled
								// AsyncTask skips onPostExecute, so the views are then never
								// initialized.
								progressDialog.setCancelable(true);
								if (parm.length > 7 && parm[7] != null) {
									progressDialog.setMessage(parm[7]);
								}
								progressDialog.setOnCancelListener(new TaskCancelListener(this));
								progressDialog.show();
							};

							@Override
							protected Void doInBackground(Void... params) {
								// Holding the instance lock keeps clearData on the UI thread from
								// emptying the collections mid-parse.
								synchronized (uexDHCity.this) {
									initDatas(jsonPath, true);
								}
								return null;
							}

							protected void onPostExecute(Void result) {
								if (progressDialog != null) {
									progressDialog.dismiss();
								}
								// Binds views only if the same view is still open; if the picker
								// was closed or reopened meanwhile, this result is dropped.
								if (mMyView != null && mMyView == taskView) {
									initViews();
								}
							};
						}.execute();
						
						
					}
				}
			});

		}
	}

	/**
	 * Must run on the UI thread after initDatas has filled the collections, because both adapters
	 * read them directly and every group is expanded once here.
	 */
	final void initViews() {

		autoCompleteTextView = (AutoCompleteTextView) mMyView
				.findViewById(EUExUtil.getResIdID("plug_in_DH_city_cancel_AutoCompleteTextView"));
		cancelButton = (Button) mMyView
				.findViewById(EUExUtil.getResIdID("plug_in_DH_city_cancel_button"));
		// Clearing the box also hides the keyboard; the button reappears on a tap in the box or
		// when it gains focus.
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelButton.setVisibility(View.GONE);
				autoCompleteTextView.setText("");
				removeSoftInput();

			}
		});
		autoCompleteTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelButton.setVisibility(View.VISIBLE);
			}
		});
		autoCompleteTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					cancelButton.setVisibility(View.VISIBLE);
				}
			}
		});
		// Each suggestion row binds the lower-cased city code and the name, and a threshold of one
		// shows suggestions from the first typed character.
		SimpleAdapter notes = new SimpleAdapter(
				mContext,
				(List<HashMap<String, String>>) list,
				EUExUtil.getResLayoutID("plugin_dh_city_main_item_three_line_row"),
				new String[] { "brandSearchText", "brandName" },
				new int[] { EUExUtil.getResIdID("searchText"),
						EUExUtil.getResIdID("brandName") });
		autoCompleteTextView.setAdapter(notes);
		autoCompleteTextView.setHint(hintString);
		autoCompleteTextView.setThreshold(1);
		autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				// The city is found again from the shown name through nameToIdMap and then
				// dataMap, so with duplicate names the last parsed city of that name is reported.
				TextView tv = (TextView) view
						.findViewById(EUExUtil.getResIdID("brandName"));
				String name = tv.getText().toString();
				String idStr = nameToIdMap.get(name);
				myClassCallBack(dataMap.get(idStr).getJson());
				autoCompleteTextView.setText(tv.getText().toString() + " ");
				autoCompleteTextView.setSelection((autoCompleteTextView
						.getText().toString().length()));
			}
		});

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ExpandableListView) mMyView
				.findViewById(EUExUtil.getResIdID("expandableListView"));
		indicatorGroup = (LinearLayout) mMyView
				.findViewById(EUExUtil.getResIdID("topGroup"));
		mAdapter = new MyExpandableListAdapter();
		listView.setAdapter(mAdapter);

		// expand all groups
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			// The flat positions stored in alphaIndexer count the children of every group, so they
			// match only while all groups stay expanded.
			listView.expandGroup(i);
		}
		//设置group不可点击
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			// Consuming every group click means groups can never be collapsed.
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		
		// Keeps a copy of the current top group pinned in indicatorGroup and pushes it up as the
		// next group row arrives, like a sticky header.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				ExpandableListView listView = (ExpandableListView) view;
				// 得到第一个显示的item的位置
				int npos = view.pointToPosition(0, 0);
				if (npos != AdapterView.INVALID_POSITION) {
					// 得到此item的packedPosition、ChildPosition、GroupPosition
					long pos = listView.getExpandableListPosition(npos);
					int childPos = ExpandableListView.getPackedPositionChild(pos);
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);
					// Only a group row at the top updates the height; while a child row is on top,
					// the last measured value is reused.
					if (childPos == AdapterView.INVALID_POSITION) {
						View groupView = listView.getChildAt(npos
								- listView.getFirstVisiblePosition());
						indicatorGroupHeight = groupView.getHeight();
					}

					// Until a group row has been measured, the header is left untouched.
					if (indicatorGroupHeight == 0) {
						return;
					}

					// When the top group changes, the header's single child is replaced with a
					// fresh group view and that group's label in the list is made invisible, so it
					// does not show twice. removeViewAt relies on the placeholder row inflated at
					// the end of initViews.
					if (groupPos != indicatorGroupId) {
						indicatorGroup.removeViewAt(0);
						indicatorGroup.addView(
								mAdapter.getGroupView(groupPos, false, null, null),
								0);
						indicatorGroupId = groupPos;
						mAdapter.hideGroup(indicatorGroupId);
						mAdapter.notifyDataSetChanged();
					}
				}
				// 这里没有判断最后一个Group的情况，所以当最后一个Group的高度大于ListView的高度时,Group还是能被顶上去
				if (indicatorGroupId != -1) {
					// If the row under the header's bottom edge belongs to another group, the
					// header is shifted up by the overlap. Example: header height 40 and the next
					// group's top at 25 give topMargin -15; with no other group under it the
					// margin is 0.
					int showHeight = indicatorGroupHeight;
					int nEndPos = listView.pointToPosition(0,
							indicatorGroupHeight);
					if (nEndPos != AdapterView.INVALID_POSITION) {
						long pos = listView.getExpandableListPosition(nEndPos);
						int groupPos = ExpandableListView.getPackedPositionGroup(pos);
						if (groupPos != indicatorGroupId) {
							View viewNext = listView.getChildAt(nEndPos
									- listView.getFirstVisiblePosition());
							showHeight = viewNext.getTop();
						}
					}

					ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) indicatorGroup
							.getLayoutParams();
					layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
					indicatorGroup.setLayoutParams(layoutParams);
				}

			}
		});
		listView.setGroupIndicator(null);
		// Sends an empty string when the name has no id or the id has no bean; returning false
		// leaves the default click handling in place.
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				String name = children.get(groups.get(groupPosition))[childPosition];
				String idStr = nameToIdMap.get(name);
				if (TextUtils.isEmpty(idStr)) {
					myClassCallBack("");
				} else {
					CityBean cityBean = dataMap.get(idStr);
					if (cityBean == null) {
						myClassCallBack("");
					} else
						myClassCallBack(cityBean.getJson());

				}
				return false;
			}
		});

		letterListView = (MyLetterListView) mMyView
				.findViewById(EUExUtil.getResIdID("MyLetterListView01"));
		letterListView
				.setOnTouchingLetterChangedListener(new LetterListViewListener());
		// Inflates the first header row straight into indicatorGroup; the scroll listener later
		// replaces it at index 0.
		mInflater.inflate(EUExUtil.getResLayoutID("plugin_dh_city_list_group_item"),  indicatorGroup, true);
	}

	/**
	 * Delivers the result to script through the callback named by func_callback, with both integer
	 * arguments zero.
	 */
	protected void myClassCallBack(String result) {
		jsCallback(func_callback, 0, 0, result);

	}

	// totally stop input method
	private void removeSoftInput() {
		// The input method manager is looked up once and then cached.
		if (imm == null) {
			imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		imm.hideSoftInputFromWindow(autoCompleteTextView.getWindowToken(),
				0); // 强制隐藏键盘
	}

	final void initDatas(String path, boolean isLocalData) {
		try {
			JSONObject jsonObject = null;
			if (isLocalData) {
				InputStream inputStream = null;
				if (path.startsWith("file://")
						|| path.startsWith("wgts://")
						|| path.startsWith("wgt://")) {
					path = BUtility.makeRealPath(path, mBrwView
							.getCurrentWidget().m_widgetPath,
							mBrwView.getCurrentWidget().m_wgtType);
				}
				AssetFileDescriptor afd = null;
				if (path.startsWith("res://")) {
					afd = BUtility.getFileDescriptorByResPath(mContext, path);
					if (afd == null) {
						return;
					}
					inputStream = afd.createInputStream();
				} else if (path.startsWith("file://")) {
					path = path.replace("file://", "");
					inputStream = new FileInputStream(path);
				}
				if (inputStream == null) {
					return;
				}
				String string = Utils.InputStreamTOString(inputStream);
				jsonObject = new JSONObject(string);
			} else {
				jsonObject = new JSONObject(path);
			}
			// topCitys is an array of objects; every value of every object becomes a city in the
			// top group, and its label is added once when the array is non-empty. Children are
			// stored only if a value was found, so an array of empty objects leaves a top group
			// with zero rows.
			JSONArray topArray = jsonObject.getJSONArray("topCitys");
			List<String> topCity = new ArrayList<String>();
			for (int i = 0, size = topArray.length(); i < size; i++) {
				
				if(i == 0){
					groups.add(topTag);
				}
				JSONObject objectItem = topArray.getJSONObject(i);
				@SuppressWarnings("unchecked")
				Iterator<String> it = objectItem.keys();
				while (it.hasNext()) {
					String key = it.next().toString();

					String value = objectItem.getString(key);
					topCity.add(value);
				}
			}
			if (topCity.size() > 0) {
				children.put(topTag, topCity.toArray(new String[topCity
						.size()]));
			}

			// Each city needs id, name and code; a missing key throws and ends the parse.
			JSONArray array = jsonObject.getJSONArray("citys");
			Map<String, List<String>> map = new HashMap<String, List<String>>();
			for (int i = 0, size = array.length(); i < size; i++) {
				JSONObject objectItem = array.getJSONObject(i);
				String id = objectItem.getString("id");
				String name = objectItem.getString("name");
				String code = objectItem.getString("code").toLowerCase();
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("brandSearchText", code);
				item.put("brandName", name);
				// Every city goes into the autocomplete rows, including those whose code does not
				// start with a to z; only the letter groups filter by first character.
				list.add(item);
				String s=null;
				if (objectItem instanceof JSONObject) {
					// The serialized city object is the JSON string sent to script when this city
					// is chosen.
					s = NBSJSONObjectInstrumentation.toString(objectItem);
				}else{
					s = objectItem.toString();
					}
				
				CityBean bean = new CityBean(id, code, name, s);
				dataMap.put(id, bean);
				// A repeated name overwrites the earlier id here, while both beans stay in dataMap
				// under their own ids.
				nameToIdMap.put(name, id);
				// Names are bucketed by the first character of the lower-cased code; an empty code
				// makes substring throw, which ends parsing before any letter group is built.
				String code1 = code.substring(0, 1);
				List<String> list = map.get(code1);
				if(list == null){
					list = new ArrayList<String>();
				}
				list.add(name);
				map.put(code1, list);
			}
			initChildrenData(map);

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks a to z in order, so letter groups follow the top group alphabetically; letters without
	 * cities get no group, and buckets under any other first character are dropped.
	 */
	private void initChildrenData(Map<String, List<String>> map) {
		for (int i = 0, size = groupsLit.length; i < size; i++) {
			String groupName = groupsLit[i];
			String[] strings = getStringsFromMap(groupName,map);
			if (strings != null && strings.length > 0) {
				// Keys are upper-cased to match the labels added to groups.
				children.put(groupsLit[i].toUpperCase(), strings);
			}
		}

	}

	/**
	 * Returns null for an absent or empty bucket; otherwise it records the group's flat row,
	 * appends its upper-case label to groups, and returns the names in parse order.
	 */
	private String[] getStringsFromMap(String groupName, Map<String, List<String>> map) {
		String[] strings = null;
		List<String> aList = map.get(groupName);
		if(aList != null && aList.size() > 0){
			// The group's row in the expanded list: after every earlier group row and its children.
			int position = 0;
			for (String group : groups) {
				String[] items = children.get(group);
				position += 1 + (items == null ? 0 : items.length);
			}
			// Example: a top group with 3 cities and an A group with 2 put A at row 4 and B at row
			// 7, since each earlier group adds one header row plus its children. This group's
			// children are not counted yet because initChildrenData stores them after this
			// returns.
			alphaIndexer.put(groupName.toUpperCase(), position);
			groups.add(groupName.toUpperCase());
			strings = aList.toArray(new String[aList.size()]);
		}
		return strings;
	}



	static class ViewsHolderParent {
		TextView content;
	}

	static class ViewsHolderChild {
		TextView content;
	}

	private MyLetterListView letterListView;
	private InputMethodManager imm;
	private LayoutInflater mInflater;
	private ExpandableListView listView;
	MyExpandableListAdapter mAdapter;
	/**
	 * Maps an upper-case letter to the flat list position of its group header, for the letter bar.
	 */
	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

	LinearLayout indicatorGroup;
	String hintString = null;
	/**
	 * Autocomplete rows, with brandSearchText holding the lower-cased code and brandName the city
	 * name; the SimpleAdapter reads this list directly.
	 */
	private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	/*
	 * 处理左边滑动事件
	 */
	private class LetterListViewListener implements
			MyLetterListView.OnTouchingLetterChangedListener {

		/**
		 * A '#' jumps to the top; a letter jumps to its group's flat position only when that
		 * letter has a group, so letters without cities do nothing.
		 */
		@Override
		public void onTouchingLetterChanged(final String s) {
			if (s.equals("#")) {
				listView.setSelection(0);
			} else {
				for (int i = 0; i < groups.size(); i++) {
					String str1 = s;
					String str2 = groups.get(i);
					if (str1.equals(str2)) {
						int position = alphaIndexer.get(s);
						listView.setSelection(position);
					}
				}
			}
		}
	}

	/**
	 * Reads groups and children directly from the outer fields rather than keeping copies.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		// 忽略空的observer
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if ( observer != null ) {
				super.unregisterDataSetObserver(observer);
			}
		};
		/**
		 * Group whose label is drawn invisible, mirroring the pinned header; -1 hides none.
		 */
		private int mHideGroupPos = -1;

		/**
		 * Returns an empty string instead of failing when the group is out of range, has no
		 * children or the index is too large.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			String string = "";
			try {
				string = children.get(groups.get(groupPosition))[childPosition];
			} catch (Exception e) {
				e.printStackTrace();
			}
			return string;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		/**
		 * A group label with no stored children counts as zero rows.
		 */
		public int getChildrenCount(int groupPosition) {
			String[] array = children.get(groups.get(groupPosition));
			int count = 0;
			if (array != null && array.length != 0) {
				count = array.length;
			}
			return count;
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			ViewsHolderChild holder;
			// Recycled rows reuse the holder attached when they were created.
			if (convertView == null) {
				convertView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_dh_city_list_child_item"),
						null);
				holder = new ViewsHolderChild();
				holder.content = (TextView) convertView
						.findViewById(EUExUtil.getResIdID("textView"));
				convertView.setTag(holder);
			} else {
				holder = (ViewsHolderChild) convertView.getTag();
			}
			holder.content.setText(getChild(groupPosition, childPosition)
					.toString());
			return convertView;
		}

		public Object getGroup(int groupPosition) {
			Object object = " ";
			try {
				object = groups.get(groupPosition);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return object;
		}

		public int getGroupCount() {
			return groups.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// A new row is inflated each time and convertView and parent are ignored, so the
			// scroll listener can pass nulls to build a detached header view.
			convertView = mInflater
					.inflate(EUExUtil.getResLayoutID("plugin_dh_city_list_group_item"), null);
			ViewsHolderParent holder = new ViewsHolderParent();
			holder.content = (TextView) convertView
					.findViewById(EUExUtil.getResIdID("textView"));
			convertView.setTag(holder);
			holder.content.setText(getGroup(groupPosition).toString());
			if (mHideGroupPos == groupPosition) {
				holder.content.setVisibility(View.INVISIBLE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}

		public void hideGroup(int groupPos) {
			mHideGroupPos = groupPos;
		}
	}

	/**
	 * Screen density from the last open, shared by all instances.
	 */
	public static float density;
	/**
	 * Label of the top group; being static, a label set by one instance is seen by all until
	 * clearData resets it.
	 */
	static String topTag="最热城市";

	/**
	 * City beans keyed by id, read when a city is chosen.
	 */
	private HashMap<String, CityBean> dataMap = new HashMap<String, CityBean>();
	private HashMap<String, String> nameToIdMap = new HashMap<String, String>();
	/**
	 * Group labels in display order: the top group first when present, then the upper-case
	 * letters.
	 */
	List<String> groups = new ArrayList<String>();
	/**
	 * City names under each group label, in parse order.
	 */
	Map<String, String[]> children = new HashMap<String, String[]>();
	/**
	 * Lower-case letters tried in order when building letter groups; they are compared with the
	 * first character of each lower-cased code.
	 */
	private String[] groupsLit =  {
	        "a",  "b", "c", "d",
	        "e",  "f", "g", "h",
	        "i",  "j", "k", "l",
	        "m",  "n", "o", "p",
	        "q",  "r", "s", "t",
	        "u",  "v", "w",
	        "x",  "y", "z", };

}
