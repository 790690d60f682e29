/*
 * Lets the user pick a date and hands it back to the caller. A tap in the CalendarView puts year,
 * month and day, joined by hyphens, into a "date" extra, sets RESULT_OK and finishes. The back
 * button finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.utils.ActivityCollector;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.calenar.CalendarView;
import org.sytavik.wbpalmstar.plugin.uexceairline.views.calenar.ClickDataListener;

public class ECeaCalendarActivity extends Activity {
	private static final String TAG = "ECeaCalendarActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityCollector.addActivity(this);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("plugin_uex_cea_calendar_activity"));
		setTheme(EUExUtil.getResStyleID("applicationTheme"));

		//返回监听事件
		final Button btnBack = (Button)findViewById(EUExUtil.getResIdID("btn_left_back"));
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ECeaCalendarActivity.this.finish();
			}
		});

		TextView tv_title = (TextView)findViewById(EUExUtil.getResIdID("tv_search_title"));
		tv_title.setText(EUExUtil.getString("select_date"));

		initializeCalendar();
	}

	/**
	 * Must run after setContentView, because it looks the CalendarView up by a resource id that
	 * EUExUtil resolves by name.
	 */
	public void initializeCalendar() {
		CalendarView calendarview = (CalendarView) findViewById(EUExUtil.getResIdID("calendarview"));
		calendarview.setClickDataListener(new ClickDataListener() {
			
			@Override
			public void clickData(String year, String month, String day) {
				Intent data = new Intent();
				// The strings are joined exactly as CalendarView passes them, with no padding or
				// validation, so the format depends on that view.
				data.putExtra("date", String.format("%s-%s-%s", year, month, day));
				// setResult must come before finish for the date to reach the caller's
				// onActivityResult.
				setResult(RESULT_OK, data);
				finish();
			}
		});
	}
}
