package ezek.tool;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class ShareTool {

	/**
	 * A dialog with the title, the message and one button that closes it.
	 */
	public static void alertMessage(Context context, String title, String message) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("確定", null).show();
	}

	/**
	 * True when the camera may be used; else asks for it, with the code as the request code.
	 */
	public static boolean hasPermission(Activity activity, String code) {
		if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
			return true;
		ActivityCompat.requestPermissions(activity, new String[] { Manifest.permission.CAMERA },
				Integer.parseInt(code));
		return false;
	}
}
