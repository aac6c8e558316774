/*
 * Base activity that hides the title bar, forces portrait on resume and, when location is switched
 * on, listens to both GPS and network providers while visible. Each fresh fix is written as
 * six-decimal strings into the shared PublicVars latitude and longitude. onCreate prepares the
 * manager and listeners, onResume registers them, onPause removes them, and onDestroy blanks the
 * stored coordinates.
 */
package ezek.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import ezek.bean.PublicVars;
import ezek.tool.LocationFormat;
import ezek.tool.MapTool;
import ezek.tool.ShareTool;

import java.text.DecimalFormat;
import java.util.Date;

public class EzekBaseView extends Activity {
	private LocationManager locationMgr;
	private LocationListener locationGpsListener;
	private LocationListener locationWifiListener;
	private boolean gpsFlag = false;
	private double locationLat = 0.0;
	private double locationLng = 0.0;
	public ProgressDialog progressDialog;
	private String result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Only the first activity to reach this creates the ZoomScale singleton; later activities
		// reuse the metrics captured then.
		ZoomScale.getInstance(this);

		PublicVars.getInstance(this);
		locationMgr = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		locationGpsListener = new GpsInfo();
		locationWifiListener = new NetInfo();
	}

	@Override
	protected void onResume() {
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 強制為直向
		}

		if (gpsFlag) {
			if (MapTool.isGpsAvailable(this)) {
				// Zero minimum time and distance request every update either provider delivers;
				// both listeners write the same PublicVars fields, so the latest fix from either
				// source wins.
				locationMgr.requestLocationUpdates(LocationManager.GPS_PROVIDER,
						0, 0, locationGpsListener);
				locationMgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationWifiListener);
			} else {
				// Shown on every resume while the flag is set and location is unavailable; no
				// listener is registered in that case.
				ShareTool
						.alertMessage(
								this,
								"定位服務提醒",
								"定位服務功可能未開啟！\n\n請至 設定 > 位置服務  設定");
			}
		}

		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			onBackPressed();
			// Called after onBackPressed so the slide animation applies to the transition that
			// leaving this screen has just started.
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			// Only a first back press returns false; repeats return true, and every other key gets
			// the default handling.
			return false;
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (locationGpsListener != null) {
			// Pairs with the registration in onResume, so no provider keeps delivering fixes while
			// the screen is hidden.
			locationMgr.removeUpdates(locationGpsListener);
		}
		if (locationWifiListener != null) {
			locationMgr.removeUpdates(locationWifiListener);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Code reading PublicVars after this screen is gone sees empty strings rather than the
		// last fix.
		PublicVars.getInstance().setNowLat("");
		PublicVars.getInstance().setNowLng("");
		super.onDestroy();
	}

	/**
	 * Read only in onResume, so it must be set before that runs and takes effect on the next
	 * resume.
	 */
	public void setGps(boolean enabled) {
		this.gpsFlag = enabled;
	}

	private class NetInfo implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (null != location) {
        // Keeps only fixes stamped within the last second of the device clock; a fix taken 1500 ms
        // ago is dropped.
        if (location.getTime() > new Date().getTime()-1000) {
          // The pattern has no integer digit, so 25.03396417 becomes "25.033964" while 0.5 becomes
          // ".500000" without a leading zero.
          PublicVars.getInstance().setNowLat(new DecimalFormat(".000000").format(LocationFormat.getLatitude(location)));
          PublicVars.getInstance().setNowLng(new DecimalFormat(".000000").format(LocationFormat.getLongitude(location)));
        }
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	private class GpsInfo implements LocationListener {

		@Override
		public void onLocationChanged(Location location) {
			if (null != location) {
        // Same one-second freshness check and six-decimal formatting as the network listener.
        if (location.getTime() > new Date().getTime()-1000) {
          PublicVars.getInstance().setNowLat(new DecimalFormat(".000000").format(LocationFormat.getLatitude(location)));
          PublicVars.getInstance().setNowLng(new DecimalFormat(".000000").format(LocationFormat.getLongitude(location)));
        }
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}
}
