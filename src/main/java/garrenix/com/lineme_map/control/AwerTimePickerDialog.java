/*
 * A TimePickerDialog that can also be built from a Calendar in 24-hour mode, with an empty onStop
 * that skips the parent's stop handling.
 */
package garrenix.com.lineme_map.control;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.Calendar;

public class AwerTimePickerDialog extends TimePickerDialog {
	public AwerTimePickerDialog(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
	public AwerTimePickerDialog(Context context, OnTimeSetListener callBack,Calendar c) { 	
		super(context, callBack,c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),true);
		 
	}
 
	/*对话框停止时不处理*/
	@Override
	protected void onStop() {

	};
	/**
	 * Adds a 取消 negative button with an empty listener, so a click only closes the dialog.
	 */
	@Override
	public void show() {
		String buttonName="取消";
		DialogInterface.OnClickListener onClickListener=new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
			}
		};
		this.setButton(BUTTON_NEGATIVE, buttonName, onClickListener);	
		super.show(); 
	}
	 
}
