/*
 * Ties the camera to the screen's lifecycle and runs a QR decode on every preview frame until one
 * succeeds. onResume opens the camera and onPause releases it, while the surface callbacks hand in
 * and take back the holder. The preview needs both the camera and the holder, so it starts from
 * whichever of onResume or surfaceCreated comes second. Each frame goes through a luminance
 * source, a hybrid binarizer and the shared reader, which is reset after every attempt.
 */
package com.obradex.qrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * The scanner screen: shows the camera's preview and decodes each preview frame (NV21, whose first
 * width × height bytes are the luminance) as a QR code. The first code read finishes the screen
 * with RESULT_OK and its text in extra "result"; back finishes it cancelled.
 */
@SuppressWarnings("deprecation")
public class CaptureActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

	private static final String TAG = "CaptureActivity";

	private Camera camera;
	private SurfaceHolder holder;
	private final QRCodeReader reader = new QRCodeReader();
	/**
	 * Filled in onCreate with TRY_HARDER, so the reader spends more time on each frame looking for
	 * a code.
	 */
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		setContentView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera can't be opened, and returns
			// null when there is no back-facing camera, which makes the next line throw. Either
			// way the catch logs it and closes the screen.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			if (holder != null) {
				startPreview();
			}
		} catch (RuntimeException e) {
			Log.w(TAG, "no camera", e);
			finish();
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Removing the callback before release stops frames from arriving for a released
			// camera. Setting camera to null then stops surfaceCreated from starting a preview on
			// it.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.w(TAG, "no preview", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		// Frames keep coming after a decode until onPause, so this stops a second result from
		// being set.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		} finally {
			reader.reset();
		}
	}
}
