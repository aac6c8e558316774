package ezek.io;

import android.content.Context;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * One saved object per key, in a file of the app's private storage.
 */
public class LocalData {

	/**
	 * Throws when the key was never written.
	 */
	public static Object readData(Context context, String key) throws Exception {
		ObjectInputStream in = new ObjectInputStream(context.openFileInput(key));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	public static void writeData(Context context, String key, Object data) throws Exception {
		ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
		try {
			out.writeObject(data);
		} finally {
			out.close();
		}
	}
}
