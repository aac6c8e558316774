package ezek.tool;

import android.content.Context;
import android.location.LocationManager;

public class MapTool {

	/**
	 * True when the GPS location provider is on.
	 */
	public static boolean isGpsAvailable(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
