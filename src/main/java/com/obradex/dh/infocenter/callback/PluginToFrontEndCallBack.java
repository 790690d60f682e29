package com.obradex.dh.infocenter.callback;

/**
 * Every method returns void, so the receiving side cannot reject or answer an event through this
 * interface.
 */
public interface PluginToFrontEndCallBack {

	/**
	 * 回调数据
	 * 
	 * @param json
	 */
	void cbGetCards(final String json);

	/**
	 * 指定应用被用户点了 返回
	 * 
	 * @param json
	 */
	void onCardTap(final String json);

	/**
	 * 应用展示区的应用有增加 返回
	 * 
	 * @param json
	 */
	void onAddCard(final String json);

	/**
	 * 指定应用被用户移除
	 * 
	 * @param json
	 */
	void onDeleteCard(final String json);

	/**
	 * 点击取消按钮
	 * @param type
	 */
	void cbCancelPressed(final int type);
	
	/**
	 * 点击保存按钮
	 * @param json
	 */
	void onSaved(final String json);
	
	
	void onReloadFrame(final String json);
	
	
	/**
	 * Carries no payload, so receivers learn only that the event happened.
	 */
	void onCardsFull();
	
	/** 
	 * 返回css的默认值
	 * @param height
	 */
	void type0height(final int height);
}
