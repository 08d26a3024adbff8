package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.view.View;

import java.util.List;

import garrenix.com.lineme_map.R;

/**
 * List adapter for the people a shake found: head, name and distance (carried in time), laid out
 * as the family circle's rows. A tap on the row or on the add button behind it reports its
 * position to the registered OnClickListener.
 */
public class AddYaoAdapter extends FamPackageAdapter {
	private OnClickListener addListener = null;

	public AddYaoAdapter(Context context, List<PackageItem> data) {
		super(context, data, R.layout.add_yao_row);
	}
	public void delClickListener(OnClickListener listener) {
		this.addListener = listener;
	}
	@Override
	public void onClick(View v) {
		addListener.onClick(Integer.parseInt(v.getTag().toString()));
	}
	public interface  OnClickListener {
		void onClick(int position);
	}
}
