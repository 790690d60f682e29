/*
 * Supplies a list of city and airport entries to an Android list view. Each row shows the airport
 * name with its IATA code in parentheses, and a group header appears above the first row of each
 * letter group. A section is the uppercase first character of an entry's alphacode, used as an
 * int. getView calls getSectionForPosition and then getPositionForSection to decide whether a row
 * starts its group. Row views are recycled through a ViewHolder kept in the view tag.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.CityResult;

public class CityGroupListViewAdapter extends BaseAdapter implements
		SectionIndexer {
	private static final String TAG = "CityGroupListViewAdapter";
	private List<CityResult> mCityResultList;
	private Context mContext;

	private LayoutInflater mInflater;

	/**
	 * Keeps the given list as is, so later changes to that list appear in the rows once the view
	 * redraws.
	 */
	public CityGroupListViewAdapter(Context mContext,
			List<CityResult> mCityResultList) {
		this.mCityResultList = mCityResultList;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return mCityResultList.size();
	}

	@Override
	public Object getItem(int position) {
		return mCityResultList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			mInflater = LayoutInflater.from(mContext);
			// Layout and view ids are looked up by resource name at run time, so these names must
			// exist in the host app's resources.
			convertView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_uex_cea_city_list_item"), parent, false);
			viewHolder.tv_airportName = (TextView) convertView
					.findViewById(EUExUtil.getResIdID("tv_airport_name"));
			viewHolder.group_title = (TextView) convertView
					.findViewById(EUExUtil.getResIdID("group_title"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CityResult data = mCityResultList.get(position);
		// The name text is set only when the airport name is non-empty.
		if (data.getAirportName() != null && !data.getAirportName().equals("")) {
			viewHolder.tv_airportName.setText(String.format("%s%s%s%s", data.getAirportName(), "(", data.getIataCode(), ")"));
		}
		int section = getSectionForPosition(position);
		// Row 0 with alphacode "0" has section 48; getPositionForSection(48) returns 0, so it gets
		// a header. Row 1, also "0", gets none. Row 2, "A", has section 65 and is the first 'A'
		// row, so it gets header "A".
		if (position == getPositionForSection(section)) {
			String alphacode = mCityResultList.get(position).getAlphacode();
			// The alphacode is non-empty here: a null or empty one gives section -1, which maps to
			// position -1 and never equals a real row.
			if (alphacode.toString().equals("0")) {
				alphacode = "重要城市";
			} else {
				alphacode = mCityResultList.get(position).getAlphacode();
			}
			viewHolder.group_title.setVisibility(View.VISIBLE);
			viewHolder.group_title.setText(alphacode);
		} else {
			viewHolder.group_title.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_airportName;
		TextView group_title;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Linear scan that returns the first row in the section, so headers are correct only when
		// each group's rows are contiguous.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = mCityResultList.get(i).getAlphacode();
			if (sortStr != null && !sortStr.equals("")) {
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
		}

		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		if (mCityResultList.size() > 0) {
			String alphacode = mCityResultList.get(position).getAlphacode();
			if (alphacode != null && !alphacode.equals("")) {
				// The char is widened to its code, so "beijing" gives 'B', which is 66.
				return alphacode.toUpperCase().charAt(0);
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section labels are offered.
		return null;
	}

}
