/*
 * Robolectric tests of the main case list. They cover the empty start screen and key handling, and
 * saved cases loaded through StandIn and coloured by state. They also check that the push token is
 * sent and that the saved list survives a relaunch. Further tests cover the error dialog when the
 * network fails, and a swipe that reveals a delete button. The last test covers an update that is
 * downloaded, and installed only when the archive's signature matches the installed app's.
 */
package ezek.eccqs;

import static ezek.eccqs.Start.await;
import static ezek.eccqs.Start.describe;
import static ezek.eccqs.Start.launch;
import static ezek.eccqs.Start.save;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;

import ezek.bean.PublicVars;
import ezek.io.LocalData;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void stopStandIn() throws Exception {
		StandIn.stop();
	}

	@Test
	public void startShowsBarAndEmptyListAndHandlesKeys() throws Exception {
		// With nothing saved, the screen shows the bar's title first and the empty-list view.
		MainActivity activity = launch().get();
		String screen = describe(activity);
		assertTrue(screen, screen.startsWith("建造執照申請案清單\n"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyList).getVisibility());

		// Menu is consumed by the screen and volume up is not, and neither one finishes it. Back
		// returns false but does finish the screen.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertFalse(activity.isFinishing());
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void listShowsSavedCasesColouredByStateAndSurvivesRestart() throws Exception {
		StandIn.start();
		// The barcodes are saved before launch so the list loads them.
		save("1120730000031", "1120730000042", "1120730000053");
		ActivityController<MainActivity> controller = launch();
		await(controller.get());

		ListView list = (ListView) controller.get().findViewById(R.id.partol_distView);
		assertEquals(3, list.getAdapter().getCount());
		// Each row holds a barcode, a state, a name and the state's colour. For example, 退件 is red
		// #ff1744, 核准發照 is green and 初審中 uses the bar's blue.
		String[][] rows = { { "1120730000031", "退件", "王大明", "#ff1744" }, { "1120730000042", "核准發照", "陳小華", "#007f00" },
				{ "1120730000053", "初審中", "林美玲", "#1958c1" } };
		for (int i = 0; i < rows.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(rows[i][0], text(row, R.id.partol_item_text1));
			assertEquals(rows[i][1], text(row, R.id.partol_item_text1_1));
			assertEquals(rows[i][2], text(row, R.id.partol_item_text2));
			Spanned state = (Spanned) ((TextView) row.findViewById(R.id.partol_item_text1_1)).getText();
			int colour = state.getSpans(0, state.length(), ForegroundColorSpan.class)[0].getForegroundColor();
			// The alpha is masked off and the colour is printed as six hex digits, so 0xffff1744
			// gives #ff1744.
			assertEquals(rows[i][3], String.format("#%06x", colour & 0xffffff));
		}
		String token = FirebaseInstanceId.getInstance().getToken();
		// The first request carries this device's push token. The & on each side ensures the whole
		// value matches.
		assertTrue(StandIn.requests.toString(), StandIn.requests.get(0).contains("&device_token=" + token + "&"));

		// After the screen is destroyed, a new launch must read the saved barcodes back in their
		// order.
		controller.pause().stop().destroy();
		launch();
		assertEquals(Arrays.asList("1120730000031", "1120730000042", "1120730000053"), PublicVars.saveBarcodes);
	}

	@Test
	public void failedRequestShowsErrorDialog() throws Exception {
		// StandIn is not started, so the list request fails.
		save("1120730000031");
		MainActivity activity = launch().get();
		await(activity);
		assertTrue(describe(activity).endsWith("[dialog] " + activity.getString(R.string.error_parser_title) + ": "
				+ activity.getString(R.string.error_network) + "\n"));
	}

	@Test
	public void swipeRevealsDeleteThatRemovesTheCase() throws Exception {
		StandIn.start();
		save("1120730000031", "1120730000042");
		MainActivity activity = launch().get();
		await(activity);
		ListView list = (ListView) activity.findViewById(R.id.partol_distView);
		View row = list.getChildAt(0);
		View front = row.findViewById(R.id.relative_frame);
		// The touches run along the vertical middle of the first row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// Sends five events 10 ms apart: down at 0.9 of the list width, moves at 0.7, 0.5 and 0.3,
		// and up at 0.1. That is a leftward drag far past the open distance.
		for (int i = 0; i <= 4; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, action, list.getWidth() * (0.9f - i * 0.2f), y, 0));
		}
		// Lets the slide animation finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// The front ends at the list width minus four fifths of the screen width. For example, a
		// 480 list on a 480 screen gives −(480 − 384) = −96.
		assertEquals(-(list.getWidth() - width * 4 / 5), front.getTranslationX(), 0.5f);

		// Delete removes the row and rewrites saveBarcodes without that case. It also sets the
		// case's vote_ preference to an empty string.
		row.findViewById(R.id.btn_delete).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("1120730000042"), LocalData.readData(activity, "saveBarcodes"));
		assertEquals("", activity.getSharedPreferences("Preference", 0).getString("vote_1120730000031", null));
	}

	@Test
	public void updateIsDownloadedAndInstalledOnlyWhenSignedAsTheApp() throws Exception {
		File served = File.createTempFile("eccQS", ".apk");
		// The served file is not a real package, so at first no archive info can be read from it.
		Files.write(served.toPath(), "not an APK".getBytes("UTF-8"));
		// StandIn is started with a version number and the path of the file to serve.
		StandIn.start("1121026", served.getPath());
		save("1120730000031");
		MainActivity activity = acceptUpdate();
		File saved = new File(Environment.getExternalStorageDirectory() + "/Download/", "eccQS.apk");
		// The download is saved byte for byte as Download/eccQS.apk on external storage.
		assertArrayEquals(Files.readAllBytes(served.toPath()), Files.readAllBytes(saved.toPath()));
		// Without matching signatures, the app shows 下載失敗 and starts no installer.
		assertTrue(describe(activity).endsWith("[dialog] 下載失敗: " + activity.getString(R.string.error_network) + "\n"));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		// The archive and the installed package are given the same signature, which lets the
		// second run start the installer.
		Signature signer = new Signature(new byte[] { 1, 2, 3 });
		PackageInfo archive = new PackageInfo();
		archive.packageName = "ezek.eccqs";
		archive.signatures = new Signature[] { signer };
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(saved.getAbsolutePath(), archive);
		shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("ezek.eccqs").signatures = new Signature[] { signer };
		activity = acceptUpdate();
		// The installer is a view intent for the package-archive type, with a content URI from the
		// app's provider authority.
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("content", install.getData().getScheme());
		assertEquals("ezek.eccqs.provider", install.getData().getAuthority());
	}

	/** Starts the app, answers 更新 to the update dialog and waits for the download. */
	private MainActivity acceptUpdate() throws Exception {
		MainActivity activity = launch().get();
		await(activity);
		// The latest dialog must be the update prompt.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有新的版本可更新", shadowOf(dialog).getTitle().toString());
		// The positive button is 更新, which starts the download.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(activity);
		return activity;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
