package ezek.eccqs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ezek.base.EzekBaseView;
import ezek.bean.PublicVars;
import ezek.io.LocalData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The start (README): opens the app from its launcher intent in Robolectric, as a device does,
 * lets its fetch finish and prints what the screen shows. Numbers given as -Dcases=A,B are saved
 * first. Not a test: it asserts nothing, and the default test run leaves it out. The tests start
 * the app through its helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		String cases = System.getProperty("cases", "");
		if (!cases.isEmpty())
			save(cases.split(","));
		MainActivity activity = launch().get();
		await(activity);
		System.out.println(describe(activity));
	}

	/** Saves the numbers where the app keeps them, before it starts. */
	static void save(String... numbers) throws Exception {
		LocalData.writeData(RuntimeEnvironment.getApplication(), "saveBarcodes",
				new ArrayList<String>(Arrays.asList(numbers)));
	}

	/** A new process starts the activity that the launcher intent names. */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws Exception {
		PublicVars.saveBarcodes = new ArrayList<String>();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<?> launcher = Class.forName(intent.getComponent().getClassName());
		return (ActivityController<MainActivity>) (Object) Robolectric
				.buildActivity(launcher.asSubclass(Activity.class), intent).setup();
	}

	/** Runs the main thread until the screen's fetch has finished. */
	static void await(final EzekBaseView activity) throws InterruptedException {
		waitUntil(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return activity.progressDialog == null || !activity.progressDialog.isShowing();
			}
		});
	}

	static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			Thread.sleep(20);
		}
	}

	/** The texts on the screen, then the dialog's title and message when one shows. */
	static String describe(Activity activity) {
		StringBuilder text = new StringBuilder();
		texts(activity.getWindow().getDecorView(), text);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			text.append("[dialog] ").append(shadowOf(dialog).getTitle()).append(": ")
					.append(shadowOf(dialog).getMessage()).append('\n');
		return text.toString();
	}

	/** The visible view showing the text, or null. */
	static View find(View view, String wanted) {
		if (view.getVisibility() != View.VISIBLE)
			return null;
		if (view instanceof TextView && wanted.equals(((TextView) view).getText().toString()))
			return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), wanted);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void texts(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).length() > 0)
			text.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), text);
	}
}
