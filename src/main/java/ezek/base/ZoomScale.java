/*
 * Singleton that records the display size and density of the first activity it is given, scales
 * bitmaps by factors, and sorts the screen into one of three size levels by its physical inches.
 * EzekBaseView creates it in onCreate; the no-argument getInstance returns null until then.
 */
package ezek.base;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

/**
 * 
 *         取得行動裝置相關資訊，並依螢幕密度比例調整圖檔及文字等比例縮放顯示。
 */

public class ZoomScale {
	//要調整的縮放程度順序
    public static int normal = 0;//標準
    public static int large = 1;//加大
    public static int xlarge = 2;//特大

	private static Activity activity;
	private static ZoomScale zoomScale;

	// 取得裝置的螢幕密度
	private float deviceDpi = 0;
	
	// 取得裝置的螢幕解析度
	private float deviceWidth = 0;
	private float deviceHeight = 0;
	
	// 取得裝置的螢幕密度和字型大小縮放系數
	private float mDensity;
	private float mScaledDensity = 0;

	private ZoomScale(Activity activity) {
		ZoomScale.activity = activity;
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.deviceWidth = dm.widthPixels;
		this.deviceHeight = dm.heightPixels;
		this.deviceDpi = dm.densityDpi;
		this.mDensity = dm.density;
		this.mScaledDensity = dm.scaledDensity;
	}

	public float getmScaledDensity() {
		return mScaledDensity;
	}

	public void setmScaledDensity(float mScaledDensity) {
		this.mScaledDensity = mScaledDensity;
	}

	public float getDeviceWidth() {
		return deviceWidth;
	}

	public void setDeviceWidth(float deviceWidth) {
		this.deviceWidth = deviceWidth;
	}

	public float getDeviceHeight() {
		return deviceHeight;
	}

	public void setDeviceHeight(float deviceHeight) {
		this.deviceHeight = deviceHeight;
	}

	/**
	 * Later calls ignore their argument and return the object built from the first activity.
	 */
	public static ZoomScale getInstance(Activity activity) {
		if (zoomScale == null)
			zoomScale = new ZoomScale(activity);

		return zoomScale;
	}

	public static ZoomScale getInstance() {
		if (zoomScale != null)
			return zoomScale;

		return null;
	}

	/**
	 * width and height are scale factors, not pixel sizes: a 100x50 bitmap with 2 and 1.5 becomes
	 * 200x75. The drawable must be a BitmapDrawable or the cast throws ClassCastException.
	 */
	public Bitmap getBitmap(Drawable bd, float width, float height) { //圖片縮放
		Bitmap bitmapOrg = ((BitmapDrawable) bd).getBitmap();

		Matrix matrix = new Matrix();
		matrix.postScale(width, height);

		Bitmap bmp = Bitmap.createBitmap(bitmapOrg, 0, 0,
				bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);

		return bmp;
	}

	public int getLayoutType() { // 取得該裝置螢幕大小
		// Pixels divided by dots per inch gives inches; 720x1280 at 240 dpi is 3 by 5.33 inches,
		// which fails this test because 3 is not below 3, then passes the next and returns large.
		if (deviceWidth / deviceDpi < 3 && (deviceHeight / deviceDpi < 5)) { // 水平英吋小於3且垂直英吋小於5
            return normal;
		} else if (deviceWidth / deviceDpi < 5 && (deviceHeight / deviceDpi < 6)) {
            return large;
		} else {
            return xlarge;
		}
	}
}
