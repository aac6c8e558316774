package ezek.net;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class TransportFactory {
	private static TransportFactory instance;

	public static TransportFactory getInstance() {
		if (instance == null)
			instance = new TransportFactory();
		return instance;
	}

	/**
	 * An HTTP GET of the url; the body as UTF-8 text. Throws on any failure.
	 */
	public String transport(String url) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		copy(url, body);
		return body.toString("UTF-8");
	}

	/**
	 * Saves the body of the url as folder/fileName: true on success, false on any failure.
	 */
	public static boolean downLoadFile(String url, String fileName, String folder) {
		try {
			new File(folder).mkdirs();
			copy(url, new FileOutputStream(new File(folder, fileName)));
			return true;
		} catch (Exception e) {
			Log.e("TransportFactory", e.toString());
			return false;
		}
	}

	private static void copy(String url, OutputStream out) throws IOException {
		InputStream in = new URL(url).openStream();
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			out.close();
		}
	}
}
