/*
 * A static starter packs the picture list and the start index into the Intent, and onCreate reads
 * both back. They feed a ViewPager whose adapter builds one full-size ImageView per page when
 * needed and removes it when the pager lets it go. The layout and the pager id come from EUExUtil
 * lookups by name.
 */
package com.obradex.plugin.runloop.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obradex.plugin.runloop.entity.ImageInfo;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The pictures of one event full screen, at full size, swiped from one to the next; it opens at the
 * picture that was tapped.
 */
public class ImagePagerActivity extends Activity {

	private static final String EXTRA_IMAGES = "images";
	private static final String EXTRA_POSITION = "position";

	public static void startImagePagerActivity(Context context, List<ImageInfo> images, int position) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		// The list is copied into an ArrayList because putExtra needs a Serializable and a List
		// need not be one; each ImageInfo is Serializable too.
		intent.putExtra(EXTRA_IMAGES, new ArrayList<ImageInfo>(images));
		intent.putExtra(EXTRA_POSITION, position);
		// Without FLAG_ACTIVITY_NEW_TASK, this call needs an Activity context.
		context.startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before setContentView, or the window rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(EUExUtil.getResLayoutID("plugin_uexonekeypass_image_pager"));
		// The activity has to be started through startImagePagerActivity so that this extra holds
		// the list, which the adapter reads on every call.
		final List<ImageInfo> images = (List<ImageInfo>) getIntent().getSerializableExtra(EXTRA_IMAGES);
		ViewPager pager = (ViewPager) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_image_pager"));
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the ImageView itself, so comparing identity is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImagePagerActivity.this);
				// Loads url, the full-size address, not thumUrl; the loader fills the view
				// asynchronously.
				ImageLoader.getInstance().displayImage(images.get(position).getUrl(), image);
				container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view lets the pager keep only the pages near the current one alive.
				container.removeView((View) object);
			}
		});
		// Set after the adapter so the index is valid; it falls back to page 0 when no position
		// was passed.
		pager.setCurrentItem(getIntent().getIntExtra(EXTRA_POSITION, 0));
	}
}
