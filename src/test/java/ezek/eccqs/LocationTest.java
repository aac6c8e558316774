/*
 * Checks EzekBaseView's location handling through a small screen that calls setGps(true). With GPS
 * on, a fresh GPS fix reaches PublicVars as strings with six decimals, while a network fix a
 * minute old leaves the latitude empty. Both values go back to empty when the screen is destroyed.
 * With GPS off, the screen shows a warning dialog instead.
 */
package ezek.eccqs;

import static ezek.eccqs.Start.describe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import ezek.base.EzekBaseView;
import ezek.bean.PublicVars;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	/** A screen that asks for location, as EzekBaseView lets one. */
	public static class LocatedScreen extends EzekBaseView {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setGps(true);
		}
	}

	@Test
	public void freshFixesReachPublicVarsUntilTheScreenCloses() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled before the screen is built, because setGps runs in onCreate.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<LocatedScreen> screen = Robolectric.buildActivity(LocatedScreen.class).setup();

		// This network fix is a minute old, and the latitude must stay empty.
		shadowOf(manager).simulateLocation(fix(LocationManager.NETWORK_PROVIDER, 24.5, 121.5, 60000));
		// Runs pending main-thread work so that any location listener has been called before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", PublicVars.getInstance().getNowLat());
		shadowOf(manager).simulateLocation(fix(LocationManager.GPS_PROVIDER, 25.03301, 121.5654, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// The value is formatted to six decimals, so 25.03301 becomes 25.033010.
		assertEquals("25.033010", PublicVars.getInstance().getNowLat());
		assertEquals("121.565400", PublicVars.getInstance().getNowLng());

		// Closing the screen empties both values.
		screen.pause().stop().destroy();
		assertEquals("", PublicVars.getInstance().getNowLat());
		assertEquals("", PublicVars.getInstance().getNowLng());
	}

	@Test
	public void withLocationOffTheScreenWarns() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		LocatedScreen screen = Robolectric.buildActivity(LocatedScreen.class).setup().get();
		// Only the end of the description is checked. It is the warning dialog's title and
		// message.
		assertTrue(describe(screen).endsWith("[dialog] 定位服務提醒: 定位服務功可能未開啟！\n\n請至 設定 > 位置服務  設定\n"));
	}

	private static Location fix(String provider, double lat, double lng, long age) {
		Location location = new Location(provider);
		location.setLatitude(lat);
		location.setLongitude(lng);
		// The age is subtracted from the current time, so an age of 0 is a fix taken just now.
		location.setTime(new Date().getTime() - age);
		return location;
	}
}
