/*
 * Shows the addfamily_agree layout as a full-screen popup that slides from the bottom, with three
 * text options wired to the caller's single click listener. The popup closes when a touch is
 * released above the option panel. SetText can relabel the first option after construction.
 */
package garrenix.com.lineme_map.config;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import garrenix.com.lineme_map.R;

/**
 * 弹窗显示选项
 */
public class SelectPicPopupWindowAgree extends PopupWindow {

    private LinearLayout pop_layout_all;
    /**
     * These are TextViews rather than LinearLayouts, so SetText can change an option's label.
     */
    private TextView btn_Item_1, btn_Item_2, btn_Item_3;
    private View mMenuView;

    public SelectPicPopupWindowAgree(Activity context, View.OnClickListener itemsOnClick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.addfamily_agree, null);

        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Full-screen size lets touches outside pop_layout reach the touch listener on mMenuView.
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        pop_layout_all = (LinearLayout) mMenuView.findViewById(R.id.pop_layout);
        btn_Item_1 = (TextView) mMenuView.findViewById(R.id.line_btn_1);
        btn_Item_2 = (TextView) mMenuView.findViewById(R.id.line_btn_2);
        btn_Item_3 = (TextView) mMenuView.findViewById(R.id.line_btn_3);

        //设置按钮监听
        btn_Item_1.setOnClickListener(itemsOnClick);
        btn_Item_2.setOnClickListener(itemsOnClick);
        btn_Item_3.setOnClickListener(itemsOnClick);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置SelectPicPopupWindowAgree弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                //判断pop_layout位置
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP ) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true for ACTION_DOWN as well keeps the rest of the gesture, ACTION_UP
                // included, coming here.
                return true;
            }
        });

    }

    public void SetText(String item_1){
        // Replaces only the first option's label; the other two keep their text from the layout.
        btn_Item_1.setText(item_1);
    }
}
