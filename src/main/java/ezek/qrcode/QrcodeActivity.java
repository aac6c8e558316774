/*
 * Scans barcodes from the camera under a bar whose 返回 button goes back. The camera opens once the
 * preview surface exists, or on resume if the surface was kept. It closes on pause and when the
 * surface is destroyed. Each preview frame is decoded. On the first success the text is added to
 * PublicVars' list, the list is written out and the text is marked as new, and then the camera
 * stops and the screen finishes.
 */
package ezek.qrcode;

import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import ezek.base.EzekHeaderView;
import ezek.base.NavigationBar;
import ezek.bean.PublicVars;
import ezek.eccqs.R;

/**
 * The barcode scanner: decodes the camera's preview frames and adds the first number it reads to
 * the tracked cases, then closes.
 */
public class QrcodeActivity extends EzekHeaderView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private String Tag = "QrcodeActivity";
	/**
	 * The holder is set while the preview surface exists and is null otherwise. onResume opens the
	 * camera only when it is set.
	 */
	private SurfaceHolder holder;
	/**
	 * The camera is non-null only while open. startCamera and stopCamera both check it, so either
	 * one may be called twice in a row.
	 */
	private Camera camera;
	/**
	 * One reader serves every frame, and it is reset after each decode attempt.
	 */
	private MultiFormatReader reader = new MultiFormatReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NavigationBar nb = new NavigationBar(this);
		// A caller may name the screen with the extra "title". Without that extra, the bar reads
		// 掃描條碼.
		String title = getIntent().getStringExtra("title");
		nb.setBarTitle(title == null ? "掃描條碼" : title);
		nb.setLeftBarButton("返回");
		nb.setNavigationBarListener(this);
		contentView.addView(nb);
		SurfaceView preview = (SurfaceView) LayoutInflater.from(this).inflate(R.layout.activity_qrcode, null);
		// The camera waits for this surface, which surfaceCreated opens it on.
		preview.getHolder().addCallback(this);
		contentView.addView(preview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On a first start the surface is not made yet, so surfaceCreated opens the camera
		// instead. After a pause with the surface kept, this line reopens it.
		if (holder != null)
			startCamera();
	}

	@Override
	protected void onPause() {
		stopCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		startCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
		stopCamera();
	}

	private void startCamera() {
		if (camera != null)
			return;
		// Any failure here, such as the camera being held by another app, is only logged, and no
		// preview appears.
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(Tag, e.toString());
		}
	}

	private void stopCamera() {
		if (camera == null)
			return;
		// The callback is cleared before release so that no further frame reaches onPreviewFrame.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	/**
	 * Reads the frame's luminance plane; the first text decoded is added as a typed entry is.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// Uses the whole frame, uncropped and unmirrored, and reads only its first width × height
		// bytes, which are the Y plane of the default NV21 preview format. For a 640 × 480 preview
		// that is 307200 bytes.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			// HybridBinarizer turns the grey levels into black and white before the reader
			// searches for any format it supports.
			result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (Exception e) {
			// When no code is found in this frame, decode throws and the screen waits for the next
			// frame.
			return;
		} finally {
			// Runs on both paths, which clears the reader's state before the next frame.
			reader.reset();
		}
		String barcode = result.getText();
		PublicVars.getInstance().addBarcode(barcode);
		PublicVars.writeBarcodes(this);
		PublicVars.getInstance().setNewBarcode(barcode);
		// The camera is stopped here so no further frame is decoded before finish takes effect.
		// onPause's later call then finds no camera.
		stopCamera();
		finish();
	}
}
