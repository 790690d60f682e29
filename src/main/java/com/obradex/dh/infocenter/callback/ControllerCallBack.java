package com.obradex.dh.infocenter.callback;

import com.obradex.dh.infocenter.adapter.MagnetLoadAdapter;

/**
 * Used by the top and bottom grid views. On tapping edit, editorOrSave receives 2002; on save, it
 * receives 2001, and onSaved comes right after.
 */
public interface ControllerCallBack {

	/**
	 * 中间控制器回调
	 * 
	 * @param type
	 *            :应用界面显示状态 2001非编辑 2002编辑
	 * @param opId
	 * @param title
	 * @param typeBlock
	 */
	void editorOrSave(int type, String opId, String title, String typeBlock);

	/**
	 * 保存回调
	 * 
	 * @param opId
	 */
	void onSaved(String opId);

	/**
	 * 删除应用
	 * 
	 * @param id
	 * @param appId
	 * @param opId
	 * @param position
	 */
	void deleteCardsCallBack(String id, String appId, String opId, int position);

	/**
	 * 删除应用之后添加应用
	 * 
	 * @param id
	 * @param appId
	 * @param opId
	 * @param position
	 * @param total
	 * @param holder
	 */
	void addCardsCallBack(String id, String appId, String opId, int position, int total,
			MagnetLoadAdapter.ViewHolder holder);

	/**
	 * item索引
	 */
	void setIndex(int index);

	/**
	 * 修改模式
	 */

	void model(String model);
}
