/*
 * Its Builder collects a title and two button texts with their listeners, then create() builds the
 * dialog from custom_dialog and wires both buttons. create() also keeps the layout's EditText, so
 * GETinfo reads what was typed. The setters must run before create, which reads their values once,
 * and GETinfo only after it. A button click passes the dialog and BUTTON_POSITIVE or
 * BUTTON_NEGATIVE to its listener without dismissing anything itself.
 */
package garrenix.com.lineme_map.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import garrenix.com.lineme_map.R;

/**
 * A titled dialog with one text field and two buttons, put together by its Builder.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Assigned only in create(), so it is null until then.
		 */
		private EditText editText;

		public Builder(Context context) {
			this.context = context;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
		}

		public void setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
		}

		/** The text typed into the dialog's field. */
		public String GETinfo() {
			return editText.getText().toString();
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(context);
			dialog.setTitle(title);
			dialog.setContentView(R.layout.custom_dialog);
			editText = (EditText) dialog.findViewById(R.id.edit_text_info);
			// Both buttons are always wired, so both listeners need to be set before create, as
			// the click calls them unchecked.
			setButton(dialog, R.id.positiveButton, positiveButtonText, positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, R.id.negativeButton, negativeButtonText, negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private void setButton(final CustomDialog dialog, int id, String text, final DialogInterface.OnClickListener listener, final int which) {
			TextView button = (TextView) dialog.findViewById(id);
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays open here; the listener receives it and decides whether to
					// close it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
