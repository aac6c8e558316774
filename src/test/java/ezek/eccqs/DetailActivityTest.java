/*
 * Robolectric tests of the case detail screens, run with StandIn. Each test saves barcodes,
 * launches the list and taps a row. It then checks the history request that was made and the
 * screen that was started, builds that screen from the started intent, and checks its fields and
 * stops. A stop counts as green or grey by its circle's drawable resource and its name's text
 * colour. Other tests cover a failed fetch followed by another row, and screens rebuilt after
 * PublicVars was cleared.
 */
package ezek.eccqs;

import static ezek.eccqs.Start.await;
import static ezek.eccqs.Start.find;
import static ezek.eccqs.Start.launch;
import static ezek.eccqs.Start.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import ezek.bean.PublicVars;
import ezek.eccqs.apply.ApplyDetailActivity;
import ezek.eccqs.apply.PreviewDetailActivity;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

	/**
	 * Runs after each test, so a test that fails midway does not leave StandIn running for the
	 * next one.
	 */
	@After
	public void stopStandIn() throws Exception {
		StandIn.stop();
	}

	@Test
	public void caseOpensItsHistoryGreenUpToTheFurthestStopWithRecords() throws Exception {
		// Stops 0, 1 and 3 have records; stop 2, a branch, has none and stays grey.
		Activity detail = openFromList("1120730000031", "ec_getHistoryStates.jsp?BARCODE=1120730000031&txtType=S",
				ApplyDetailActivity.class);
		assertEquals("1120730000031", text(detail, R.id.line1_content1));
		assertEquals("王大明", text(detail, R.id.line1_content2));
		assertEquals("[地號]信義區三張犁段一小段100地號\n[地址]臺北市信義區松仁路100號", text(detail, R.id.line2_content1));
		assertEquals("退件", text(detail, R.id.line3_content1));
		assertEquals("112建字第0031號", text(detail, R.id.line5_content1));
		assertStops(detail, new String[] { "公會\n初驗", "掛號\n排審", "公會\n協檢", "初審", "複審", "逾期\n檢還", "陳核\n決行", "套繪\n打照", "發照" },
				true, true, false, true, false, false, false, false, false);

		// The bar's 返回 button is found by its text, and going back finishes the detail screen.
		find(detail.getWindow().getDecorView(), "返回").performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void previewCaseOpensItsFourStopHistory() throws Exception {
		Activity detail = openFromList("112073000006Q", "ec_getHistoryStates2.jsp?BARCODE=112073000006Q&txtType=S",
				PreviewDetailActivity.class);
		assertEquals("112073000006Q", text(detail, R.id.line1_content1));
		assertStops(detail, new String[] { "掛號\n初核", "幹事\n會議", "委員\n審議", "核定\n作業" }, true, true, false, false);
	}

	@Test
	public void failedPreviewFetchLeavesTheNextRowItsOwnHistory() throws Exception {
		// The list loads while StandIn runs. StandIn is then stopped so that the first row's
		// history fetch fails.
		StandIn.start();
		save("112073000006Q", "1120730000031");
		MainActivity main = launch().get();
		await(main);
		StandIn.stop();
		ListView list = (ListView) main.findViewById(R.id.partol_distView);
		list.getChildAt(0).findViewById(R.id.relative_frame).performClick();
		await(main);
		// StandIn is restarted for the second tap, which must fetch and open the second row's own
		// history.
		StandIn.start();
		list.getChildAt(1).findViewById(R.id.relative_frame).performClick();
		await(main);
		// Exactly one request is recorded: the full-history page for the second row's barcode.
		// None is recorded for the first row's preview page.
		assertEquals(Arrays.asList("/ecc/ec_getHistoryStates.jsp?BARCODE=1120730000031&txtType=S"), StandIn.requests);
		// The full-history screen is started, not the preview screen the first row would have
		// opened.
		assertEquals(ApplyDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void screensRebuiltWithoutTheirCaseShowNoHistory() throws Exception {
		// As after the process was ended: no base info and no answer.
		launch();
		// Both values are cleared, and each screen must then build with an empty history instead
		// of failing.
		PublicVars.baseInfo = null;
		PublicVars.getInstance().setJsonObject(null);
		for (Class<? extends Activity> screen : Arrays.asList(ApplyDetailActivity.class, PreviewDetailActivity.class)) {
			ListView history = (ListView) Robolectric.buildActivity(screen).setup().get().findViewById(R.id.historyListView);
			assertEquals(0, history.getAdapter().getCount());
		}
	}

	/** Taps the case's row in the started app and opens the screen that it starts. */
	private Activity openFromList(String barcode, String request, Class<? extends Activity> screen) throws Exception {
		StandIn.start();
		save(barcode);
		MainActivity main = launch().get();
		await(main);
		ListView list = (ListView) main.findViewById(R.id.partol_distView);
		list.getChildAt(0).findViewById(R.id.relative_frame).performClick();
		await(main);
		// Request 0 is the list load, so request 1 is the tap's history fetch. If the check fails,
		// the message lists every request.
		assertTrue(StandIn.requests.toString(), StandIn.requests.get(1).endsWith(request));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Built from the started intent, so the screen gets the extras the app passed to it.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Each stop's name on its visible side, and whether its circle and name are green. */
	private static void assertStops(Activity detail, String[] names, boolean... green) {
		ListView history = (ListView) detail.findViewById(R.id.historyListView);
		assertEquals(names.length, history.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			View stop = history.getAdapter().getView(i, null, history);
			// A stop's name sits on either the right or the left side. The right name's visibility
			// decides which name and circle are read.
			boolean right = stop.findViewById(R.id.stop_name_right).getVisibility() == View.VISIBLE;
			TextView name = (TextView) stop.findViewById(right ? R.id.stop_name_right : R.id.stop_name_left);
			ImageView circle = (ImageView) stop.findViewById(right ? R.id.stop_image_out_right : R.id.stop_image_out_left);
			assertEquals(names[i], name.getText().toString());
			int expected = green[i] ? R.drawable.circle_view_green : R.drawable.circle_view_grey;
			assertEquals("stop " + i, expected, shadowOf(circle.getDrawable()).getCreatedFromResId());
			// The green text colour is #9CCC65; any other colour counts as grey.
			assertEquals("stop " + i, green[i], name.getCurrentTextColor() == Color.parseColor("#9CCC65"));
		}
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
