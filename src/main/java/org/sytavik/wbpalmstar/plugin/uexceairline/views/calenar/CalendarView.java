/*
 * Builds its grid in code: a header row, a weekday row starting on Sunday, then six rows of seven
 * day cells filled by showMonth from mMonth. The arrows move mMonth by one month and redraw. A day
 * click reads its number back from the cell's text.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.views.calenar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A month of days, with buttons to the month before and after; tapping a day tells the listener
 * its year, two-digit month and two-digit day.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar mMonth = Calendar.getInstance();
	private final TextView mTitle;
	private final TextView mPrev;
	private final TextView mNext;
	private final TextView[] mDays = new TextView[42];
	private ClickDataListener mListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Pinned to the 1st, so DAY_OF_WEEK gives the weekday the month starts on, and adding
		// months never clamps a day such as the 31st.
		mMonth.set(Calendar.DAY_OF_MONTH, 1);
		LinearLayout header = row();
		mPrev = cell(header, "<");
		mTitle = cell(header, "");
		mNext = cell(header, ">");
		((LayoutParams) mTitle.getLayoutParams()).weight = 5;
		mPrev.setOnClickListener(this);
		mNext.setOnClickListener(this);
		LinearLayout week = row();
		for (String name : WEEK) {
			cell(week, name).setTextColor(Color.GRAY);
		}
		for (int i = 0; i < mDays.length; i++) {
			// A new row starts every seventh cell, and the other cells join the last child, the
			// row just made. Nothing else may be added to this layout during the loop.
			mDays[i] = cell(i % 7 == 0 ? row() : (LinearLayout) getChildAt(getChildCount() - 1), "");
			mDays[i].setOnClickListener(this);
		}
		showMonth();
	}

	public void setClickDataListener(ClickDataListener listener) {
		mListener = listener;
	}

	private LinearLayout row() {
		LinearLayout row = new LinearLayout(getContext());
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return row;
	}

	private TextView cell(LinearLayout row, String text) {
		TextView cell = new TextView(getContext());
		cell.setText(text);
		cell.setGravity(Gravity.CENTER);
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		cell.setPadding(0, pad, 0, pad);
		cell.setTextColor(Color.BLACK);
		row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return cell;
	}

	private void showMonth() {
		mTitle.setText(String.format(Locale.US, "%d年%d月", mMonth.get(Calendar.YEAR), mMonth.get(Calendar.MONTH) + 1));
		// Sunday gives 0, matching WEEK. A month starting on Wednesday (4) has three blank cells
		// and its 1st in cell 3. The worst case, a 31-day month starting on Saturday, needs 6 + 31
		// = 37 cells.
		int first = mMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = mMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < mDays.length; i++) {
			int day = i - first + 1;
			boolean inMonth = day >= 1 && day <= days;
			mDays[i].setText(inMonth ? String.valueOf(day) : "");
			// Blank cells stop being clickable here, after setOnClickListener made them clickable
			// in the constructor.
			mDays[i].setClickable(inMonth);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mPrev || v == mNext) {
			mMonth.add(Calendar.MONTH, v == mPrev ? -1 : 1);
			showMonth();
		} else if (mListener != null && ((TextView) v).length() > 0) {
			// Month index 2 becomes "03" and day text 7 becomes "07". Locale.US keeps the digits
			// ASCII whatever the device's language.
			mListener.clickData(String.valueOf(mMonth.get(Calendar.YEAR)),
					String.format(Locale.US, "%02d", mMonth.get(Calendar.MONTH) + 1),
					String.format(Locale.US, "%02d", Integer.parseInt(((TextView) v).getText().toString())));
		}
	}
}
