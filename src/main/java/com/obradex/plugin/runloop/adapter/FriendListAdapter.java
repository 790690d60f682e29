/*
 * Binds a list of FriendListContentEntity to list rows. Every layout and view ID is looked up by
 * resource name through EUExUtil. Each row shows the user name, message text, a flight line, a
 * relative time with its source, image thumbnails and the comments. Tapping a thumbnail opens
 * ImagePagerActivity at that image's index. Tapping the comment view passes the row position and
 * the row's current height to the FriendListComment callback.
 */
package com.obradex.plugin.runloop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.entity.FriendListContentEntity;
import com.obradex.plugin.runloop.interf.FriendListComment;
import com.obradex.plugin.runloop.ui.ImagePagerActivity;

import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

@SuppressLint("NewApi")
/**
 * 朋友列表适配器
 *
 */
public class FriendListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Kept by reference, not copied. getCount and getView read it live, so changes made by the
	 * owner show up the next time rows are bound.
	 */
	private List<FriendListContentEntity> lists;
	private FriendListComment friendListComment;
	private static final String TAG = "FriendListAdapter";

	public FriendListAdapter(Context context,
			List<FriendListContentEntity> lists,
			FriendListComment friendListComment) {
		super();
		this.context = context;
		this.lists = lists;
		this.friendListComment = friendListComment;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so an item's ID shifts whenever items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		// convertView is ignored. Each call inflates a new row and a new holder, which is why the
		// gallery below always starts empty.
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(context).inflate(
				EUExUtil.getResLayoutID("plugin_uexonekeypass_list_item"), null);
		holder.headerImg = (ImageView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_header"));
		holder.name = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_name"));
		holder.from = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_from"));
		holder.flightNo = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_flightno"));
		holder.content = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_content"));
		holder.time = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_time"));
		holder.comment = (TextView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_comment"));
		holder.gallery = (LinearLayout) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_gallery"));
		holder.commentLinear = (LinearLayout) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_bottom"));
		holder.muc = (ImageView) view.findViewById(EUExUtil
				.getResIdID("plugin_uexonekeypass_list_item_muc"));
		// The badge shows only when mucNo is non-null and non-empty.
		if (lists.get(pos).getMucNo()!=null&&!"".equals(lists.get(pos).getMucNo())) {
			holder.muc.setVisibility(View.VISIBLE);
		}else {
			holder.muc.setVisibility(View.GONE);
		}
		Drawable drawable = null;
		Resources res = context.getResources();
		// Every row gets the same logo drawable. setBackground needs API 16, which the NewApi
		// suppression on the class covers.
		drawable = res.getDrawable(EUExUtil
				.getResDrawableID("plugin_uexonekeypass_mu_logo"));
		holder.headerImg.setBackground(drawable);

		holder.name.setText(lists.get(pos).getUserName());
		holder.content.setText(lists.get(pos).getMessageText());
		// The flight line is built only when flightDate is non-empty and its first four characters
		// are numeric. Otherwise the flightNo view keeps the layout's own text.
		if (lists.get(pos).getFlightDate() != null
				&& !"".equals(lists.get(pos).getFlightDate())
				&& OneKeyPassUtils.isNumeric(lists.get(pos).getFlightDate()
						.substring(0, 4))) {

			// For a date shaped yyyy-MM-dd HH:mm, a current-year date uses indexes 5 to 10, giving
			// "MM-dd ". Any other year uses indexes 2 to 10, giving "yy-MM-dd ". Both need at
			// least 11 characters.
			if (OneKeyPassUtils.getYear() == Integer.parseInt((String) lists
					.get(pos).getFlightDate().subSequence(0, 4))) {
				String str = "";
				if (lists.get(pos).getFlightNo() != null
						&& !"".equals(lists.get(pos).getFlightNo())) {
					str = lists.get(pos).getFlightNo();
				}
				if (lists.get(pos).getTailNo() != null
						&& !"".equals(lists.get(pos).getTailNo())) {
					// The tail number is appended in parentheses: flight "X1" with tail "T2" gives
					// "X1( T2 )". A tail with no flight number gives just "( T2 )".
					str += "( " + lists.get(pos).getTailNo() + " )";
				}
				if (lists.get(pos).getFlightDate() != null
						&& !"".equals(lists.get(pos).getFlightDate())) {
					String date = (String) lists.get(pos).getFlightDate()
							.subSequence(5, 11);
					str += "   " + date;
				}
				holder.flightNo.setText(str);
			} else {
				String str = "";
				if (lists.get(pos).getFlightNo() != null
						&& !"".equals(lists.get(pos).getFlightNo())) {
					str = lists.get(pos).getFlightNo();
				}
				if (lists.get(pos).getTailNo() != null
						&& !"".equals(lists.get(pos).getTailNo())) {
					str += "( " + lists.get(pos).getTailNo() + " )";
				}
				if (lists.get(pos).getFlightDate() != null
						&& !"".equals(lists.get(pos).getFlightDate())) {
					String date = (String) lists.get(pos).getFlightDate()
							.subSequence(2, 11);
					str += "   " + date;
				}
				holder.flightNo.setText(str);
			}
		}
		// The time text comes from OneKeyPassUtils.getChangeDate. When msgSourceSys is non-blank,
		// "来自" and the source are appended to it.
		holder.time.setText(OneKeyPassUtils.getChangeDate(lists.get(pos)
				.getCreateDate()));

		if (!OneKeyPassUtils.checkStringIsNull(lists.get(pos)
				.getMsgSourceSys())) {
			holder.time.setText(holder.time.getText() + "  来自"
					+ lists.get(pos).getMsgSourceSys());
		}
		// Thumbnails are added only when the gallery has no children yet, is visible, and the
		// entity has at least one image.
		if (holder.gallery.getChildAt(0) == null
				&& holder.gallery.getVisibility() == View.VISIBLE
				&& lists.get(pos).getImageInfoList() != null
				&& lists.get(pos).getImageInfoList().size() > 0) {

			for (int i = 0; i < lists.get(pos).getImageInfoList().size(); i++) {
				View view1 = LayoutInflater
						.from(context)
						.inflate(
								EUExUtil.getResLayoutID("plugin_uexonekeypass_list_item_gallery_item"),
								holder.gallery, false);
				ImageView img = (ImageView) view1.findViewById(EUExUtil
						.getResIdID("plugin_uexonekeypass_list_item_gallery_img"));
				ImageLoader.getInstance().displayImage(
						lists.get(pos).getImageInfoList().get(i).getThumUrl(),
						img);
				holder.gallery.addView(view1);
				// i is copied into a final local so each click listener keeps its own index. The
				// pager receives the whole image list and opens at that index.
				final int inner = i;
				img.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePagerActivity.startImagePagerActivity(context,
								lists.get(pos).getImageInfoList(), inner);
					}
				});
			}
		}

		// Comment rows are inflated with no parent, so addView gives them the LinearLayout's
		// default layout params.
		holder.commentLinear.removeAllViews();
		if (lists.get(pos).getCommentList() != null
				&& lists.get(pos).getCommentList().size() > 0) {
			Log.d(TAG, "FriendListAdapterposition == inner");
			for (int i = 0; i < lists.get(pos).getCommentList().size(); i++) {
				View v = LayoutInflater.from(context).inflate(
						EUExUtil.getResLayoutID("plugin_uexonekeypass_list_item_comment"),
						null, false);
				TextView name = (TextView) v.findViewById(EUExUtil
						.getResIdID("plugin_uexonekeypass_list_item_comment_name"));
				TextView conent = (TextView) v.findViewById(EUExUtil
						.getResIdID("plugin_uexonekeypass_list_item_comment_content"));
				name.setText(lists.get(pos).getCommentList().get(i).getUserName());
				conent.setText(lists.get(pos).getCommentList().get(i).getCommentInfo());
				holder.commentLinear.addView(v);
			}
		}

		// Captured so the click reports this row's height as measured at click time, not at bind
		// time.
		final View itemView = view;

		holder.comment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				friendListComment.refreshListView(pos, itemView.getHeight());
			}
		});
		return view;
	}

	/**
	 * Holds the looked-up views for a single getView call. It is never stored on the row with
	 * setTag.
	 */
	static class ViewHolder {
		public ImageView headerImg;
		public TextView name;
		public TextView from;
		public TextView flightNo;
		public TextView content;
		public TextView time;
		public TextView comment;
		public LinearLayout gallery;
		public LinearLayout commentLinear;
		public ImageView muc;
	}

}
