/*
 * On a VIEW_PAGER_SCROLL message, moves the held ViewPager to the page index carried in arg1 with
 * a smooth scroll. Other message codes change nothing before the message is passed to the base
 * Handler.
 */
package org.sytavik.wbpalmstar.plugin.uexinfocenter;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;

public class ViewPagerHandler extends Handler{
	
	public static final int VIEW_PAGER_SCROLL = 0;

	private ViewPager mViewPager;
	
	public ViewPagerHandler(ViewPager viewPager){
		this.mViewPager = viewPager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		
		switch (msg.what) {
		case VIEW_PAGER_SCROLL:
			int currPos = msg.arg1;
			mViewPager.setCurrentItem(currPos, true);
			break;
		default:
			break;
		}
		
		super.handleMessage(msg);
	}
}
