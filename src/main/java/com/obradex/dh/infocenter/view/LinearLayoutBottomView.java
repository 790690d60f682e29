/*
 * Builds the lower card section: a header row with a title and an optional tip, above a
 * HeaderGridView fed by a MagnetLoadAdapter. init(model, type) builds the views and a new adapter.
 * initEditorOrSaveBack stores the controller callback, and initData then hands the cards, that
 * callback and the handler to the adapter. setShowTip shows a message in the tip view and
 * schedules a DHTimerTask four seconds later, while init(int) switches the grid between full and
 * partial display by mode.
 */
package com.obradex.dh.infocenter.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obradex.dh.infocenter.EUEXObradexCard;
import com.obradex.dh.infocenter.Utils.ContantsUtils;
import com.obradex.dh.infocenter.Utils.DHHandler;
import com.obradex.dh.infocenter.Utils.DHTimerTask;
import com.obradex.dh.infocenter.Utils.DebugLog;
import com.obradex.dh.infocenter.Utils.LayoutParamsUtils;
import com.obradex.dh.infocenter.Utils.ResourcesUtils;
import com.obradex.dh.infocenter.adapter.MagnetLoadAdapter;
import com.obradex.dh.infocenter.callback.ControllerCallBack;
import com.obradex.dh.infocenter.model.MagnetDataModel;

import java.util.List;
import java.util.Timer;

/**
 * Bottom层视图管理
 *
 */
@SuppressLint("InlinedApi")
public class LinearLayoutBottomView extends LinearLayout {

	/**
	 * Public so other views can reach the grid; it is replaced on every init(model, type).
	 */
	public HeaderGridView gridview;
	private MagnetLoadAdapter adapter;
	/* 全部应用 */
	private TextView plugin_infocenter_dh_my_id, plugin_infocenter_dh_tip_id;
	private ControllerCallBack back;

	public MagnetLoadAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(MagnetLoadAdapter adapter) {
		this.adapter = adapter;

	}

	@SuppressLint("NewApi")
	public LinearLayoutBottomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutBottomView(Context context) {
		super(context);
	}

	@SuppressLint("InlinedApi")
	public void init(MagnetDataModel model, String type) {
		// Clears the views from any earlier call, so repeated init calls do not stack headers and
		// grids.
		this.removeAllViews();
		View viewGrid = LayoutInflater.from(getContext()).inflate(
				ResourcesUtils.plugin_infocenter_dh_gridview_all_app, null, false);
		gridview = (HeaderGridView) viewGrid
				.findViewById(ResourcesUtils.plugin_infocenter_dh_gridview_id);

		View viewApp = LayoutInflater.from(getContext()).inflate(
				ResourcesUtils.plugin_infocenter_dh_complete_app, null, false);

		plugin_infocenter_dh_my_id = (TextView) viewApp
				.findViewById(ResourcesUtils.plugin_infocenter_dh_my_id);
		plugin_infocenter_dh_tip_id = (TextView) viewApp
				.findViewById(ResourcesUtils.plugin_infocenter_dh_tip_id);

		// Type 0 hides the tip and type 1 shows it; any other value keeps the visibility from the
		// inflated layout.
		if ("0".equals(type)) {
			plugin_infocenter_dh_tip_id.setVisibility(View.GONE);
		} else if ("1".equals(type)) {
			plugin_infocenter_dh_tip_id.setVisibility(View.VISIBLE);
		}
		plugin_infocenter_dh_my_id.setText(model.getTitle());
		DebugLog.logI("uexCeirCard", "=====执行bottom view===========");
		/**
		 * 自定义适配器
		 */
		adapter = new MagnetLoadAdapter(getContext(), type,
				model.getMaxRowNum());

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// The header gets a fixed height of ContantsUtils.APP_HEIGHT, and the grid is added below
		// it with default parameters.
		this.addView(viewApp, LayoutParamsUtils.getParam(
				LayoutParams.MATCH_PARENT, ContantsUtils.APP_HEIGHT));
		this.addView(viewGrid);
		gridview.setAdapter(adapter);

	}

	/**
	 * 初始化数据
	 * 
	 * @param model
	 * @param title
	 * @param opid
	 * @param euexObradexCard
	 * @param mHandler
	 */
	public void initData(List<MagnetDataModel> model, String title,
			String opid, EUEXObradexCard euexObradexCard,DHHandler mHandler) {

		DebugLog.logI("uexCeirCard", "全部应用====initData");
		// adapter is created in init(model, type), so calling initData first throws
		// NullPointerException.
		adapter.initParm(euexObradexCard, this.gridview,mHandler);
		// back is whatever initEditorOrSaveBack last stored, so register the callback before this
		// call or the adapter receives null.
		adapter.init(model, title, back, opid);
		adapter.notifyDataSetChanged();

	}

	/**
	 * 初始化点击事件
	 * 
	 * @param back
	 */
	public void initEditorOrSaveBack(ControllerCallBack back) {
		this.back = back;

	}
	
	public void setShowTip(String tip,DHHandler mHandler){
		// plugin_infocenter_dh_tip_id exists only after init(model, type) has run.
		plugin_infocenter_dh_tip_id.setText(tip);
		mHandler.init(plugin_infocenter_dh_tip_id);
	    // Each call starts a new Timer with its own thread, and the task runs once after 4000 ms
	    // with the handler that now holds the tip view.
	    Timer timer = new Timer();
	    timer.schedule(new DHTimerTask(mHandler),4000);
	}

	public void init(int type) {

		// Only MODE_SAVED turns full display on; every other mode turns it off.
		if (type == ContantsUtils.MODE_SAVED) {
			gridview.isOrFullDisplay(true);
		} else {
			gridview.isOrFullDisplay(false);
		}

	}
}
