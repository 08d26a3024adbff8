/*
 * Writes a small PNG into the head folder on external storage, then asks the manager for it. The
 * first call returns null and hands the bitmap to the callback later; a second call returns that
 * same bitmap object at once.
 */
package garrenix.com.lineme_map.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncBitmapLoaderManagerTest {
	/**
	 * Set by the callback; the test polls it.
	 */
	private Bitmap loaded;

	@Test
	public void aHeadInTheHeadFolderComesToTheCallbackThenAtOnce() throws Exception {
		// The manager looks up heads by file name in this folder; "10001" is passed as the user
		// id.
		File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/lineme/head/");
		folder.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(folder, "u1.png"));
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
		AsyncBitmapLoaderManager.ImageCallBack callBack = new AsyncBitmapLoaderManager.ImageCallBack() {
			@Override
			public void imageLoad(ImageView imageView, Bitmap bitmap) {
				loaded = bitmap;
			}
		};

		// The first request has nothing cached, so it returns null and loads in the background.
		assertNull(AsyncBitmapLoaderManager.loadBitmap(imageView, "10001", "u1.png", callBack));
		// Up to 100 rounds of 50 ms, about 5 seconds. Each round idles the main looper so that a
		// callback posted there can run.
		for (int i = 0; i < 100 && loaded == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertNotNull(loaded);
		// assertSame checks that the second call gives back the very object the callback received,
		// not a newly decoded copy.
		assertSame(loaded, AsyncBitmapLoaderManager.loadBitmap(imageView, "10001", "u1.png", callBack));
	}
}
