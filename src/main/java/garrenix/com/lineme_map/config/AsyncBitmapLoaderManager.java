package garrenix.com.lineme_map.config;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads head pictures by their name. A picture already loaded is returned at once; otherwise
 * loadBitmap returns null and reads it off the main thread from the head folder (the folder that
 * clearing the cache empties and uploads are renamed into), or else fetches it from the server
 * into that folder, then hands it to the callback on the main thread.
 */
public class AsyncBitmapLoaderManager {
	/**
	 * Keyed by head name and never emptied; entries are only added on the main thread, through the
	 * handler.
	 */
	private static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	public interface ImageCallBack {
		void imageLoad(ImageView imageView, Bitmap bitmap);
	}

	/**
	 * key names whose head it is; pictures are kept by their head name, so a changed head is loaded
	 * afresh.
	 */
	public static Bitmap loadBitmap(final ImageView imageView, String key, final String head, final ImageCallBack imageCallBack) {
		Bitmap bitmap = imageCache.get(head);
		if (bitmap != null) {
			return bitmap;
		}
		// Every call that misses the cache starts its own thread, so a second call for a head
		// still loading loads it again.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = readHead(head);
				// A failed read calls no callback; the image view keeps what it showed.
				if (bitmap != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// The cache is filled in the same main-thread step as the callback.
							imageCache.put(head, bitmap);
							imageCallBack.imageLoad(imageView, bitmap);
						}
					});
				}
			}
		}.start();
		return null;
	}

	private static Bitmap readHead(String head) {
		// A file already on storage is used as it is; the server is asked only when it's missing.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/lineme/head/", head);
		if (!file.exists()) {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(JIUTUHttp.SERVICE_URL + "upload/" + head).openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				// A reply other than 200 writes no file, and decodeFile below then returns null.
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					file.getParentFile().mkdirs();
					InputStream in = connection.getInputStream();
					FileOutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[4096];
					for (int length; (length = in.read(buffer)) != -1;) {
						out.write(buffer, 0, length);
					}
					out.close();
					in.close();
				}
				connection.disconnect();
			} catch (IOException e) {
				// A picture cut off half-way is not kept.
				file.delete();
			}
		}
		// decodeFile returns null for a missing or undecodable file.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
