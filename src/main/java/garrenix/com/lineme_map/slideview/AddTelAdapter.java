package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;

/**
 * List adapter for a watch's SOS or whitelist numbers: name and number (carried in time). The
 * delete button behind a row reports its position to the registered OnClickListener.
 */
public class AddTelAdapter extends BaseAdapter implements View.OnClickListener{
	OnClickListener listener = null;
	private Context context;
	private List<PackageItem> data;

	public AddTelAdapter(Context context, List<PackageItem> data) {
		this.context = context;
		this.data = data;
	}
	public void delClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PackageItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PackageItem item = getItem(position);
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.add_tel_row, parent, false);

			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.example_row_tv_description);
			holder.bAction1 = (TextView) convertView.findViewById(R.id.example_row_b_action_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(item.getName());
		holder.tvDescription.setText(item.getTime());
		holder.bAction1.setTag(position);
		holder.bAction1.setOnClickListener(this);
		((SwipeListView)parent).recycle(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		listener.onClick(Integer.parseInt(v.getTag().toString()));
	}
	public interface  OnClickListener {
		void onClick(int position);
	}
	static class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		TextView bAction1;
	}
}
