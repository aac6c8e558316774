/*
 * Robolectric tests of MainActivity's record button. With camera permission granted, the click
 * starts QrcodeActivity, which is driven like a device: the preview surface is created and a
 * synthetic QR frame is fed to the camera. Main is then resumed, and the test checks the saved
 * barcodes list and the first list row. With permission denied, the click asks for the permission
 * instead.
 */
package ezek.eccqs;

import static ezek.eccqs.Start.await;
import static ezek.eccqs.Start.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import ezek.bean.PublicVars;
import ezek.qrcode.QrcodeActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class QrcodeActivityTest {

	@After
	public void stopStandIn() throws Exception {
		// stop does nothing when no process was started, as in the permission test.
		StandIn.stop();
	}

	@Test
	public void scannedCaseIsAddedAndListed() throws Exception {
		StandIn.start();
		ActivityController<MainActivity> main = launch();
		shadowOf(main.get().getApplication()).grantPermissions(Manifest.permission.CAMERA);
		main.get().findViewById(R.id.equipment_recordbutton).performClick();
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(QrcodeActivity.class.getName(), intent.getComponent().getClassName());
		// Main is paused while the scanner is in front and resumed afterwards, as on a device.
		main.pause();

		// The device: the preview surface comes up, then the camera hands in a frame.
		QrcodeActivity scanner = Robolectric.buildActivity(QrcodeActivity.class, intent).setup().get();
		SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.qrcode_preview);
		// The fake surface holder does not call its callbacks itself, so each registered callback
		// is invoked by hand.
		for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks())
			callback.surfaceCreated(preview.getHolder());
		// Read by reflection only after the surface callbacks have run.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Parameters parameters = camera.getParameters();
		// Matches the 320 by 240 frame built below, so the frame is read with the same dimensions
		// it was drawn in.
		parameters.setPreviewSize(320, 240);
		camera.setParameters(parameters);
		shadowOf(camera).invokePreviewCallback(frame("1120730000053", 320, 240));
		// A successful decode must both finish the scanner and release its camera.
		assertTrue(scanner.isFinishing());
		assertTrue(shadowOf(camera).isReleased());

		main.resume();
		await(main.get());
		// launch reset saveBarcodes to an empty list, so this exact one-element list shows the
		// scan was added once.
		assertEquals(Arrays.asList("1120730000053"), PublicVars.saveBarcodes);
		ListView list = (ListView) main.get().findViewById(R.id.partol_distView);
		assertEquals("1120730000053",
				((TextView) list.getChildAt(0).findViewById(R.id.partol_item_text1)).getText().toString());
	}

	@Test
	public void withoutCameraPermissionTheButtonAsksForIt() throws Exception {
		MainActivity main = launch().get();
		shadowOf(main.getApplication()).denyPermissions(Manifest.permission.CAMERA);
		main.findViewById(R.id.equipment_recordbutton).performClick();
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
		// A null here shows that the click started only the permission request and no scanner.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals(12, shadowOf(main).getLastRequestedPermission().requestCode);
	}

	/** A preview frame (NV21) whose luminance plane shows the text as a QR code. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds a full-size luminance plane followed by interleaved chroma at half that size:
		// 320*240 = 76800 plus 38400 gives 115200 bytes, and the chroma bytes stay zero.
		byte[] frame = new byte[width * height * 3 / 2];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				frame[y * width + x] = (byte) (code.get(x, y) ? 0 : 255);
		return frame;
	}
}
