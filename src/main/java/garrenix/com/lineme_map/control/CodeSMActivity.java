/*
 * Launches the camera with a fixed output file, then decodes that photo for a QR code with ZXing.
 * onCreate prepares the folder and starts the capture, and onActivityResult reads the same picture
 * path back, decodes it and finishes. A found code goes back to the caller under "result"; a
 * cancel or a photo without a code finishes with no result set.
 */
package garrenix.com.lineme_map.control;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;

import garrenix.com.lineme_map.config.JIUTUHttp;

/**
 * 扫描二维码: takes a picture with the system camera and answers the text of the QR code in it
 * under "result".
 */
public class CodeSMActivity extends Activity {

	/**
	 * The camera writes here and onActivityResult reads it back; since the path never changes,
	 * each shot overwrites the last.
	 */
	private File picture = new File(Environment.getExternalStorageDirectory().getPath() + "/lineme/code.jpg");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// A failure here only prints the stack trace, and the camera is launched anyway.
			JIUTUHttp.CreateText("lineme");
		} catch (IOException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera saves the full image to the file, so the returned data
		// intent is not read.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a cancel, or when no code is found, setResult is never called, so the caller receives
		// RESULT_CANCELED.
		if (resultCode == RESULT_OK) {
			String text = decode(BitmapFactory.decodeFile(picture.getPath()));
			if (text != null) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("result", text);
				setResult(RESULT_OK, resultIntent);
			} else {
				Toast.makeText(this, "没有找到二维码", Toast.LENGTH_SHORT).show();
			}
		}
		finish();
	}

	private String decode(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		// Fills ARGB ints row by row with a stride of width; a 640×480 photo gives 307200 ints.
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		try {
			// HybridBinarizer turns luminance into black and white; when no readable code is found
			// the reader throws ReaderException and decode returns null.
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels)))).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}
