/*
 * Acts as the camera for the QR-scanning screen. The screen asks for a capture on start; the test
 * writes a picture at the output path it gave and delivers RESULT_OK. A picture of a code made by
 * LayoutManage must come back as the encoded uid, and a blank picture must give RESULT_CANCELED
 * and a toast. MediaProvider answers the media scan call that the camera flow makes. onScreen
 * turns transparent pixels white, so the code can be decoded.
 */
package garrenix.com.lineme_map.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import garrenix.com.lineme_map.config.LayoutManage;

@RunWith(RobolectricTestRunner.class)
public class CodeSMActivityTest {

	/** Android hands a file given to the camera to the media provider to scan; this one gives back the file. */
	public static class MediaProvider extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		@Override public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The arg holds a file path, and the answer is that file's URI under EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
	}

	/** Plays the camera app: writes the picture where the screen asked for it and answers RESULT_OK. */
	public static ShadowActivity photograph(Bitmap picture) throws Exception {
		// Mounted storage lets the screen create the file it asks the camera to fill.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The provider is registered under the media authority before the activity is built,
		// because its start-up sends the capture request.
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		CodeSMActivity activity = Robolectric.buildActivity(CodeSMActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		// The activity starts the camera for a result as soon as it is set up, so the test picks
		// up that intent here.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The picture goes exactly to the path in EXTRA_OUTPUT, where the screen will read it.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An empty result intent is delivered, as a camera does when it has written to
		// EXTRA_OUTPUT.
		shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
		// The screen finishes whether or not it found a code; the result code tells the two cases
		// apart.
		assertTrue(activity.isFinishing());
		return shadow;
	}

	/** The code as a screen shows it, on white. */
	public static Bitmap onScreen(Bitmap code) {
		int width = code.getWidth();
		int height = code.getHeight();
		int[] pixels = new int[width * height];
		// Copies every pixel out, row by row, into one array of width * height ints.
		code.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			// The value 0 is a fully transparent pixel. Putting white there gives the dark modules
			// a light background, as a screen would show them.
			if (pixels[i] == 0) {
				pixels[i] = Color.WHITE; // the screen behind the code
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void aPictureOfAProfileCodeGivesBackItsUid() throws Exception {
		ShadowActivity shadow = photograph(onScreen(LayoutManage.Create2DCode("10001")));

		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		// The uid is returned under the "result" extra.
		assertEquals("10001", shadow.getResultIntent().getExtras().getString("result"));
	}

	@Test
	public void aPictureWithoutACodeGivesNoResult() throws Exception {
		// A plain white 200 by 200 picture, with no code anywhere in it.
		Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		ShadowActivity shadow = photograph(blank);

		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertEquals("没有找到二维码", ShadowToast.getTextOfLatestToast());
	}
}
