/*
 * Binds a list of flight search results to the rows of a list view, each row showing flight and
 * tail numbers, departure and arrival airports, scheduled times and a status indicator. getView
 * inflates a row layout found by name through EUExUtil, caches its child views in a ViewHolder
 * stored as the row's tag, and then fills them from the FlightSearchResult at that position. The
 * status code decides whether a colored button, an image or neither is shown. Tapping the button,
 * the image or the row's inner layout opens ECeaAirlineDetailsActivity with the flight's info id
 * as the "flightId" extra.
 */
package org.sytavik.wbpalmstar.plugin.uexceairline.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexceairline.activities.ECeaAirlineDetailsActivity;
import org.sytavik.wbpalmstar.plugin.uexceairline.entities.FlightSearchResult;
import org.sytavik.wbpalmstar.plugin.uexceairline.enums.FlightStatus;

@SuppressLint("SimpleDateFormat")
public class ECESearchResultListAdapter extends BaseAdapter {

    private static final String TAG = "ECESearchResultListAdapter";
    /**
     * The caller's list is stored as given, not copied, so later changes by the caller appear in
     * the rows once the list view asks for them again.
     */
    private List<FlightSearchResult> mResultList;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Cached from the context once and used on each bind to load the status button backgrounds.
     */
    private Resources mRes;

    public ECESearchResultListAdapter(List<FlightSearchResult> resultList, Context context) {
        mResultList = resultList;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mRes = mContext.getResources();
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so the list shows no rows instead of failing.
        return mResultList == null ? 0 : mResultList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no null check here. With a null list, getCount returns 0, so the list view
        // never asks for a position.
        return mResultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The position always comes from the list view and is below getCount, so the item lookup
        // stays in range.
        final FlightSearchResult flightSearchResult = (FlightSearchResult) getItem(position);
        ViewHolder holder = null;
        // Views are looked up only when a row is first inflated. Recycled rows take them from the
        // tag, so each bind below has to overwrite every field it shows.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing the parent with false gives the row the parent's layout params without
            // attaching it, because the list view adds the row itself.
            convertView = mInflater.inflate(EUExUtil.getResLayoutID("plugin_uex_cea_search_result_layout"), parent, false);
            holder.tvFlightNo = (TextView) convertView.findViewById(EUExUtil.getResIdID("tv_aircraft_result_carrier_and_flight_num"));
            holder.tvTailNo = (TextView) convertView.findViewById(EUExUtil.getResIdID("tv_airNum_result_fleet_code"));
            holder.tvDepartureAirport = (TextView) convertView.findViewById(EUExUtil.getResIdID("tv_from_city_result_leave_airport"));
            holder.tvArrivalAirport = (TextView) convertView.findViewById(EUExUtil.getResIdID("tv_result_destination_city"));
            holder.btnStatus = (Button) convertView.findViewById(EUExUtil.getResIdID("btn_result_status"));
            holder.imgStatus = (ImageView) convertView.findViewById(EUExUtil.getResIdID("img_status_in_result_list"));
            holder.tvStdDepTime = (TextView) convertView.findViewById(EUExUtil.getResIdID("tv_time_result"));
            holder.relativeLayout = (RelativeLayout) convertView.findViewById(EUExUtil.getResIdID("above_bottom"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Non-null times must be at least 16 characters in "yyyy-MM-dd HH:mm..." form.
        // substring(11,16) keeps the "HH:mm" part and throws StringIndexOutOfBoundsException on
        // shorter input.
        String stdDepTime = flightSearchResult.getStdDepTime() == null ? "" : flightSearchResult.getStdDepTime().substring(11,16);
        String stdArrivalTime = flightSearchResult.getStdArrivalTime() == null ? "" : flightSearchResult.getStdArrivalTime().substring(11, 16);
        // For example, a departure value whose characters 11 to 15 are "08:30" and an arrival
        // value giving "10:45" produce "08:30", seven spaces, a fixed label, then "10:45". A null
        // time leaves its slot empty.
        holder.tvStdDepTime.setText(stdDepTime + "       " + "计到：" +stdArrivalTime);
        if(flightSearchResult.getDepartureAirportDesc() != null) {
            holder.tvDepartureAirport.setText(flightSearchResult.getDepartureAirportDesc());
        } else {
            holder.tvDepartureAirport.setText("");
        }
        if(flightSearchResult.getArrivalAirportDesc() != null) {
            holder.tvArrivalAirport.setText(flightSearchResult.getArrivalAirportDesc());
        } else {
            holder.tvArrivalAirport.setText("");
        }
        // Both parts are required. Carrier "MU" with flight number "5101" shows "MU5101", and if
        // either is null the text is cleared rather than showing a half value.
        if(flightSearchResult.getCarrier() != null && flightSearchResult.getFlightNo() != null) {
            holder.tvFlightNo.setText(String.format("%s%s", flightSearchResult.getCarrier(), flightSearchResult.getFlightNo()));
        } else {
            holder.tvFlightNo.setText("");
        }
        if (flightSearchResult.getTailNo() != null) {
            holder.tvTailNo.setText(flightSearchResult.getTailNo());
        } else {
            holder.tvTailNo.setText("");
        }
        String status = flightSearchResult.getStatus();
        // Each listed branch makes exactly one of the status button or the status image visible. A
        // null status, or a code outside these three groups, hides both views and clears the
        // button text.
        if (FlightStatus.CANCEL.getCode().equals(status) 
                || FlightStatus.RETURN.getCode().equals(status) 
                || FlightStatus.FORCELANDING.getCode().equals(status) 
                || FlightStatus.DELAYED.getCode().equals(status)) {
            // Disrupted flights get red text on the return-style shape, and the raw status code
            // itself becomes the button text.
            holder.btnStatus.setBackground(mRes.getDrawable(EUExUtil.getResDrawableID("plugin_uexcea_flight_status_ret_btn_shape")));
            holder.btnStatus.setTextColor(Color.parseColor(ECEAirlineUtils.RED));
            holder.btnStatus.setText(status);
            holder.imgStatus.setVisibility(View.GONE);
            holder.btnStatus.setVisibility(View.VISIBLE);
        } else if (FlightStatus.ARRIVED.getCode().equals(status) 
                || FlightStatus.PLANNING.getCode().equals(status)) {
            // Arrived and planned flights get green text on the normal shape, again with the
            // status code as the label.
            holder.btnStatus.setText(status);
            holder.btnStatus.setTextColor(Color.parseColor(ECEAirlineUtils.GREEN));
            holder.btnStatus.setBackground(mRes.getDrawable(EUExUtil.getResDrawableID("plugin_uexcea_flight_search_status_normal_shape")));
            holder.imgStatus.setVisibility(View.GONE);
            holder.btnStatus.setVisibility(View.VISIBLE);
        } else if (FlightStatus.FLYING.getCode().equals(status)
        		|| FlightStatus.SLIDE.getCode().equals(status)) {
        	// Flying and sliding flights show only the image. The button keeps its old text, but
        	// it is hidden.
        	holder.imgStatus.setVisibility(View.VISIBLE);
            holder.btnStatus.setVisibility(View.GONE);
        } else {
            holder.btnStatus.setText("");
            holder.imgStatus.setVisibility(View.GONE);
            holder.btnStatus.setVisibility(View.GONE);
        }
        // Listeners are set on every bind because each one captures this row's flightSearchResult.
        // Without that, a recycled view would open the flight of the row it first showed.
        holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The explicit class and the action together choose what the details screen shows.
                // The flight info id is read when the tap happens, from the item captured at bind
                // time.
                Intent intent = new Intent(mContext, ECeaAirlineDetailsActivity.class);
                intent.setAction(ECeaAirlineDetailsActivity.ACTION_SHOW_AIRLINE_DETAILS);
                intent.putExtra("flightId", flightSearchResult.getFlightInfoId());
                // No FLAG_ACTIVITY_NEW_TASK is added, so mContext has to be an Activity context
                // for startActivity to succeed.
                mContext.startActivity(intent);
            }
        });
        
        // The image opens the same details screen as the button, so a row whose status is shown as
        // an image can still be tapped.
        holder.imgStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ECeaAirlineDetailsActivity.class);
                intent.setAction(ECeaAirlineDetailsActivity.ACTION_SHOW_AIRLINE_DETAILS);
                intent.putExtra("flightId", flightSearchResult.getFlightInfoId());
                mContext.startActivity(intent);
            }
        });
        // The layout with id above_bottom also opens the details screen, so taps there work
        // whichever status view is visible.
        holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ECeaAirlineDetailsActivity.class);
                intent.setAction(ECeaAirlineDetailsActivity.ACTION_SHOW_AIRLINE_DETAILS);
                intent.putExtra("flightId", flightSearchResult.getFlightInfoId());
                mContext.startActivity(intent);
            }
        });
        // The same view that came in is returned when it was recycled, with every shown field
        // rebound above.
        return convertView;
    }
    
    /**
     * Holds the child views found once per inflated row. It is an inner class, so each holder also
     * keeps a reference to this adapter.
     */
    class ViewHolder {
        TextView tvFlightNo;
        TextView tvTailNo;
        TextView tvDepartureAirport;
        TextView tvArrivalAirport;
        TextView tvCarrier;
        Button btnStatus;
        ImageView imgStatus;
        RelativeLayout relativeLayout;
        TextView tvStdDepTime;
    }
}
