/*
 * Collects a text and an optional picked picture, then runs a two-step upload on OkHttp's
 * background threads. The picture's bytes are posted first, and the reply is parsed as an
 * ImageInfo. Only after that is the event JSON posted, with that single image or with an empty
 * list. Every failure path ends in failed, which posts a toast to the UI thread; success sets
 * result 103 and finishes, also on the UI thread. The user and flight fields come from static
 * URLUtils values.
 */
package com.obradex.plugin.runloop.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.obradex.plugin.runloop.Utils.OneKeyPassUtils;
import com.obradex.plugin.runloop.Utils.URLUtils;
import com.obradex.plugin.runloop.entity.ImageInfo;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;

/**
 * The publish screen: a text and, if one is picked, a picture. Publishing uploads the picture to
 * the file service, then sends the event with the user's and the flight's details to the publish
 * address. On success the screen closes with result 103, and the list reloads.
 */
public class UploadActivity extends BaseActivity {

	/**
	 * Request code for the picture chooser; onActivityResult only accepts results tagged with it.
	 */
	private static final int PICK_PICTURE = 2;
	/**
	 * Media type of the event body; the picture is sent with its own content type.
	 */
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private EditText editText;
	private ImageView imageView;
	/**
	 * Null until the user picks a picture; publish uses it to decide between one request and two.
	 */
	private Uri picture;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(EUExUtil.getResLayoutID("plugin_uexonekeypass_upload"));
		// initView must run before setViews, because setViews attaches the listener to the
		// imageView that initView finds.
		initView();
		setViews();
	}

	@Override
	protected void initView() {
		super.initView();
		editText = (EditText) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_upload_edittext"));
		imageView = (ImageView) findViewById(EUExUtil.getResIdID("plugin_uexonekeypass_upload_img"));
	}

	@Override
	protected void setViews() {
		super.setViews();
		imageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The title-bar view and its inner view or button lead to the same action, so a tap on
		// either one publishes or closes.
		if (EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right") == v.getId()
				|| EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_right_linear") == v.getId()) {
			publish();
		} else if (EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left") == v.getId()
				|| EUExUtil.getResIdID("plugin_uexonekeypass_titlebar_left_btn") == v.getId()) {
			finish();
		} else if (EUExUtil.getResIdID("plugin_uexonekeypass_upload_img") == v.getId()) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			// Accepts any image type; the chooser returns a Uri that is later read through the
			// ContentResolver.
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or empty data leaves the earlier picture, if there is one, in place.
		if (requestCode == PICK_PICTURE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			picture = data.getData();
			// Shows the picked picture as a preview in the same view that was tapped.
			imageView.setImageURI(picture);
		}
	}

	private void publish() {
		final String text = editText.getText().toString();
		// Publishing needs text or a picture; blank text together with a picture is allowed and is
		// sent exactly as typed.
		if (OneKeyPassUtils.checkStringIsNull(text) && picture == null) {
			Toast.makeText(this, "请填写发布内容", Toast.LENGTH_LONG).show();
			return;
		}
		if (picture == null) {
			// A text-only event skips the upload and sends an empty image list, not null.
			send(text, new ArrayList<ImageInfo>());
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// try-with-resources closes the stream even when reading fails; openInputStream's
		// FileNotFoundException is also an IOException and lands in the same catch.
		try (InputStream in = getContentResolver().openInputStream(picture)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, and the loop stops on any count that is
			// not above 0.
			for (int n; (n = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			failed();
			return;
		}
		// getType can return null, and application/octet-stream is used in that case.
		String type = getContentResolver().getType(picture);
		// The file name is the Uri's last path segment, encoded by Uri.encode so it survives in
		// the query: "my pic.jpg" becomes my%20pic.jpg.
		Request request = new Request.Builder()
				.url(URLUtils.BASE_URL + URLUtils.PIC_UPLOAD_URL + "?fileName=" + Uri.encode(picture.getLastPathSegment()))
				.post(RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), bytes.toByteArray()))
				.build();
		// enqueue runs its callbacks on an OkHttp worker thread, so any UI work inside them must
		// go through runOnUiThread.
		OneKeyPassUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				failed();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				if (response.isSuccessful()) {
					// The reply body is read once with string() and parsed into a single
					// ImageInfo, which becomes the event's only picture.
					ImageInfo image = OneKeyPassUtils.getGson().fromJson(response.body().string(), ImageInfo.class);
					// The second request starts from this worker thread; text is final so the
					// callback can capture it.
					send(text, Collections.singletonList(image));
				} else {
					failed();
				}
			}
		});
	}

	/** Publishes the event; the flight's date is the day it is published. */
	private void send(String text, List<ImageInfo> images) {
		// LinkedHashMap keeps the keys in this order in the JSON, and Gson writes each ImageInfo
		// with its thumUrl and url.
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("userId", URLUtils.usrId);
		event.put("userName", URLUtils.userName);
		event.put("tphone", URLUtils.tphone);
		event.put("deptCode", URLUtils.deptCode);
		event.put("deptName", URLUtils.deptName);
		event.put("fieldCn", URLUtils.filed);
		event.put("flightNo", URLUtils.flightNo);
		event.put("tailNo", URLUtils.tailNO);
		// Stamped with the device's current time in its default time zone, in the same pattern
		// that getChangeDate parses.
		event.put("flightDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		event.put("msgSourceSys", URLUtils.from);
		event.put("messageText", text);
		event.put("imageInfoList", images);
		Request request = new Request.Builder().url(URLUtils.BASE_URL + URLUtils.PUBLISH_URL)
				.post(RequestBody.create(JSON, OneKeyPassUtils.getGson().toJson(event))).build();
		OneKeyPassUtils.getOkHttpClient().newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				failed();
			}

			@Override
			public void onResponse(Response response) throws IOException {
				// Any status outside 2xx counts as a failure, and the body is not read.
				if (!response.isSuccessful()) {
					failed();
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// setResult has to come before finish for the caller to receive 103.
						setResult(103);
						finish();
					}
				});
			}
		});
	}

	/**
	 * Can be called from worker threads because the toast is posted to the UI thread; the screen
	 * stays open so the user can try again.
	 */
	private void failed() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UploadActivity.this, "发布失败", Toast.LENGTH_LONG).show();
			}
		});
	}
}
