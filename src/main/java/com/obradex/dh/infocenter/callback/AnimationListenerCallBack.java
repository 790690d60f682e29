/*
 * Declares one no-argument callback that implementers receive for animation events.
 */
package com.obradex.dh.infocenter.callback;

/**
 * 动画接口回调函数
 *
 */
public interface AnimationListenerCallBack {

	public void animationListener();
}
