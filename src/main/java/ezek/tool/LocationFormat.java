/*
 * Returns a Location's latitude and longitude, in degrees, just as the Location holds them.
 */
package ezek.tool;

import android.location.Location;

/**
 * A fix's position in degrees.
 */
public class LocationFormat {

	public static double getLatitude(Location location) {
		return location.getLatitude();
	}

	public static double getLongitude(Location location) {
		return location.getLongitude();
	}
}
