/*
 * RelativeLayout that inflates the setnickname layout into itself, but only in its one-argument
 * constructor; the XML constructor inflates nothing and leaves mContext unset.
 */
package garrenix.com.lineme_map.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import garrenix.com.lineme_map.R;

public class ItemOne extends RelativeLayout{
	Context mContext;
	ViewGroup main;
	public ItemOne(Context context, AttributeSet attrs) {
		super(context, attrs);
	}   
	public ItemOne(Context context) {
        super(context);
        mContext=context;
 
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);   
        // With a non-null root, inflate attaches the children to this view and returns that root,
        // so main is this ItemOne itself.
        main = (ViewGroup) inflater.inflate(R.layout.setnickname, this);   
    } 

}
