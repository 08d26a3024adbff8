/*
 * A RelativeLayout that inflates download_item into itself when it is built in code.
 */
package garrenix.com.lineme_map.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import garrenix.com.lineme_map.R;

public class DownLoadItemInfo extends RelativeLayout {
	
	Context mContext;

	/**
	 * The XML constructor inflates nothing and leaves mContext null.
	 */
	public DownLoadItemInfo(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public DownLoadItemInfo(final Context context)
	{
		super(context);
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.download_item, this);
	
	}

}
