/*
 * Has only RadioGroup's behaviour. The one-argument constructor serves code and the two-argument
 * one serves layout inflation.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented radio group of a title bar (its looks come from the layout).
 */
public class SegmentedGroupTitle extends RadioGroup {

	public SegmentedGroupTitle(Context context) {
		super(context);
	}

	public SegmentedGroupTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
