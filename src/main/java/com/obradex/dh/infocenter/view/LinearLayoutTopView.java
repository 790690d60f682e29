/*
 * Builds the upper card section: a title row with edit and save buttons above a HeaderGridView
 * driven by a MagnetLoadAdapter. initView builds the views and a fresh adapter, and
 * initEditorOrSaveBack stores the controller callback. initData passes the cards to the adapter
 * and keeps opId, title and typeBlock for later. Taps on edit and save, handled in onClick, switch
 * the adapter between edit and saved modes, swap which button is visible and report the change
 * through the callback.
 */
package com.obradex.dh.infocenter.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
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
import com.obradex.dh.infocenter.Utils.DebugLog;
import com.obradex.dh.infocenter.Utils.LayoutParamsUtils;
import com.obradex.dh.infocenter.Utils.ResourcesUtils;
import com.obradex.dh.infocenter.adapter.MagnetLoadAdapter;
import com.obradex.dh.infocenter.callback.ControllerCallBack;
import com.obradex.dh.infocenter.model.MagnetDataModel;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * Top层视图管理
 *
 */
@TargetApi(8)
public class LinearLayoutTopView extends LinearLayout implements
		View.OnClickListener {
	public HeaderGridView gridview;
	private MagnetLoadAdapter adapter;
	/* 我的应用和编辑 */
	private TextView plugin_infocenter_dh_my_id, plugin_infocenter_dh_editor_id, plugin_infocenter_dh_save_id;
	private ControllerCallBack back;
	/**
	 * Set by initData and sent back through the callback on each edit or save tap.
	 */
	private String opId, title, typeBlock;
	DHHandler mHandler;

	public HeaderGridView getGridview() {
		return gridview;
	}

	public MagnetLoadAdapter getAdapter() {
		return adapter;
	}

	private int maxShowRowNum;

	@SuppressLint("NewApi")
	public LinearLayoutTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LinearLayoutTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinearLayoutTopView(Context context) {
		super(context);
	}

	/**
	 * 添加视图，设置位置
	 * 
	 */
	public void initView(MagnetDataModel model, String type, int maxShowRowNum) {
		// Removes the views from an earlier call, so a rebuild starts from an empty layout.
		this.removeAllViews();
		this.maxShowRowNum = maxShowRowNum;
		View view = LayoutInflater.from(getContext()).inflate(
				ResourcesUtils.plugin_infocenter_dh_my_gridview, null, false);
		gridview = (HeaderGridView) view
				.findViewById(ResourcesUtils.plugin_infocenter_dh_gridview_id);

		View viewTitle = LayoutInflater.from(getContext()).inflate(
				ResourcesUtils.plugin_infocenter_dh_my_app_gridview_title, null, false);
		plugin_infocenter_dh_my_id = (TextView) viewTitle
				.findViewById(ResourcesUtils.plugin_infocenter_dh_my_id);
		plugin_infocenter_dh_editor_id = (TextView) viewTitle
				.findViewById(ResourcesUtils.plugin_infocenter_dh_editor_id);
		plugin_infocenter_dh_save_id = (TextView) viewTitle
				.findViewById(ResourcesUtils.plugin_infocenter_dh_save_id);
		// Type 0 hides the edit button; other types leave it as inflated.
		if ("0".equals(type)) {
			plugin_infocenter_dh_editor_id.setVisibility(View.GONE);
		}
		// This view handles both buttons in onClick and tells them apart by resource id.
		plugin_infocenter_dh_editor_id.setOnClickListener(this);

		plugin_infocenter_dh_save_id.setOnClickListener(this);

		String title = model.getTitle();
		plugin_infocenter_dh_my_id.setText(title);
		DebugLog.logI("uexCeirCard", "=====执行top view===========");
		/**
		 * 自定义适配器
		 */
		adapter = new MagnetLoadAdapter(getContext(), type,
				model.getMaxRowNum());

		this.setOrientation(LinearLayout.VERTICAL);
		this.setGravity(Gravity.CENTER);
		// The title row gets a fixed height of ContantsUtils.APP_HEIGHT, and the grid below it
		// wraps its content.
		this.addView(viewTitle, LayoutParamsUtils.getParam(
				LayoutParams.MATCH_PARENT, ContantsUtils.APP_HEIGHT));
		this.addView(view, LayoutParamsUtils.getParam(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		gridview.setAdapter(adapter);
	}

	/**
	 * 初始化点击事件
	 * 
	 * @param back
	 */
	public void initEditorOrSaveBack(ControllerCallBack back) {
		this.back = back;

	}

	public void initData(List<MagnetDataModel> model, String title,
			String opid, EUEXObradexCard euexObradexCard, String typeBlock,DHHandler mHandler) {
		this.opId = opid;
		this.title = title;
		this.typeBlock = typeBlock;
		this.mHandler = mHandler;
		// adapter comes from initView, so initView must run before initData.
		adapter.initParm(euexObradexCard, this.gridview,mHandler);
		// back must already be set through initEditorOrSaveBack, because the adapter receives the
		// stored reference now.
		adapter.init(model, title, back, opid);
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The ids are looked up by resource name on each tap and compared with the clicked view's
		// id.
		int edit = EUExUtil.getResIdID("plugin_infocenter_dh_editor_id");
		int save = EUExUtil.getResIdID("plugin_infocenter_dh_save_id");

		if (id == edit) {
			// On an edit tap the adapter enters MODE_EDIT, its icons are refreshed from modelList,
			// and edit is swapped for save.
			adapter.type(ContantsUtils.MODE_EDIT);
			adapter.updateIcon(this.gridview, adapter.modelList);
			plugin_infocenter_dh_editor_id.setVisibility(View.GONE);
			plugin_infocenter_dh_save_id.setVisibility(View.VISIBLE);
			// back is called here without a null check, so initEditorOrSaveBack must run before
			// edit can be tapped.
			back.editorOrSave(ContantsUtils.MODE_EDIT, opId, title, typeBlock);
			gridview.isOrFullDisplay(true);

		} else if (id == save) {

			plugin_infocenter_dh_editor_id.setVisibility(View.VISIBLE);
			plugin_infocenter_dh_save_id.setVisibility(View.GONE);
			// On a save tap the mode is set to MODE_SAVED and the icons are refreshed before the
			// callback is told.
			adapter.type(ContantsUtils.MODE_SAVED);
			adapter.updateIcon(this.gridview, adapter.modelList);
			// With no callback, a save tap still switches the mode and buttons, but it neither
			// sets full display nor reports anything.
			if (back != null) {
					gridview.isOrFullDisplay(true);
					back.editorOrSave(ContantsUtils.MODE_SAVED, this.opId, title,
							typeBlock);
					// onSaved follows editorOrSave, so the controller sees the mode change before
					// the save notice.
					back.onSaved(opId);
				
			}

		}

	}

}
