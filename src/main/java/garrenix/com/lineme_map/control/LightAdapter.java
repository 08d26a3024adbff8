package garrenix.com.lineme_map.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;

/**
 * List adapter for the phone's contacts: name, number and a tick. Only contacts with isShow 1 are
 * listed; a tap on a row ticks or unticks it (status 1 or 0).
 */
public class LightAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<PackageItem> data;

	public LightAdapter(Context context, List<PackageItem> data) {
		this.context = context;
		this.data = data;
	}
	/**
	 * The list is not refreshed here; the caller must call notifyDataSetChanged.
	 */
	public void SetData(List<PackageItem> data) {
		this.data =data;
	}
	@Override
	public int getCount() {
		// Only contacts with isShow 1 count: isShow values 1, 0, 1 give a count of 2, and position
		// 1 is the third contact.
		int count = 0;
		for (PackageItem item : data) {
			if (item.getIsShow() == 1) {
				count++;
			}
		}
		return count;
	}

	/** The position-th of the contacts shown. */
	@Override
	public PackageItem getItem(int position) {
		for (PackageItem item : data) {
			// The post-decrement reaches 0 exactly at the wanted shown contact.
			if (item.getIsShow() == 1 && position-- == 0) {
				return item;
			}
		}
		// Positions past the last shown contact give null.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageItem item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.light_row, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.example_row_tv_description);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.light_row_check);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(item.getName());
		holder.tvDescription.setText(item.getTel());
		holder.cbCheck.setChecked(item.getStatus() == 1);
		// Rebound on every call, because a recycled row would otherwise toggle the contact it
		// showed before.
		holder.item = item;
		convertView.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		PackageItem item = ((ViewHolder) v.getTag()).item;
		// Any status other than 1 becomes 1.
		item.setStatus(item.getStatus() == 1 ? 0 : 1);
		notifyDataSetChanged();
	}
	static class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		CheckBox cbCheck;
		PackageItem item;
	}
}
