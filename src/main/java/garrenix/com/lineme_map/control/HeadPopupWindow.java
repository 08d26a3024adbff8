/*
 * Bottom-sheet popup that fills the screen width and inflates the headset layout, with three of
 * its TextViews sending clicks to the caller's listener. Any touch above the top of
 * pop_layout_main dismisses it when the finger is lifted.
 */
package garrenix.com.lineme_map.control;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import garrenix.com.lineme_map.R;

public class HeadPopupWindow extends PopupWindow {
	private View mMenuView;
	private TextView btn_Item_1;
	private TextView btn_Item_2;
	private TextView btn_Item_3;
	
	private TextView btn_Item_4;
	private TextView btn_Item_5;
	private TextView btn_Item_6;
	private TextView btn_Item_7;
	private TextView btn_Item_8;
	/**
	 * Every wired item shares itemsOnClick, so the caller tells them apart by view id.
	 */
	public HeadPopupWindow(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.headset, null);
		setContentView(mMenuView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		btn_Item_1 = (TextView) mMenuView.findViewById(R.id.line_btn_1);
		btn_Item_2 = (TextView) mMenuView.findViewById(R.id.line_btn_2);
		btn_Item_3 = (TextView) mMenuView.findViewById(R.id.line_btn_3);
		btn_Item_1.setOnClickListener(itemsOnClick);
		btn_Item_2.setOnClickListener(itemsOnClick);
		btn_Item_3.setOnClickListener(itemsOnClick);
		// The popup background is a plain ColorDrawable drawn behind the inflated content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw); 
		// 点击弹窗内容区域上方时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is relative to the parent and event Y is relative to mMenuView, so with a
				// top of 400 a lift at y 150 dismisses the popup and a lift at y 500 does not.
				int height = mMenuView.findViewById(R.id.pop_layout_main).getTop();
				int y=(int) event.getY();
				if(event.getAction()==MotionEvent.ACTION_UP){
					if(y<height){
						dismiss();
					}
				}				
				// Returning true consumes every touch on the root view, not only the dismissing
				// ones.
				return true;
			}
		});
	}
	
}
