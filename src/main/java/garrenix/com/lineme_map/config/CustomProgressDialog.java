/*
 * createDialog builds a dialog with no title bar over custom_progress_dialog; setImage then fills
 * its text and icon, so it works only after createDialog has set that layout.
 */
package garrenix.com.lineme_map.config;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import garrenix.com.lineme_map.R;

/**
 * A waiting dialog showing an icon, a spinner and a line of text.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context) {
		super(context);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		// Must come before setContentView, as Android refuses window features after the content is
		// set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.custom_progress_dialog);
		return dialog;
	}

	public void setImage(String text, int iconId) {
		((TextView) findViewById(R.id.custom_progress_text)).setText(text);
		((ImageView) findViewById(R.id.custom_progress_icon)).setImageResource(iconId);
	}
}
