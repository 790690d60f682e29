/*
 * Adds no behaviour to RadioGroup. The two constructors let it be built in code or inflated from a
 * layout.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A row of radio buttons drawn as joined segments (their looks come from the layout).
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context) {
		super(context);
	}

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
