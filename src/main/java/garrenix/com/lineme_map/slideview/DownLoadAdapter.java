package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.DownLoadItem;

/**
 * List adapter for the offline maps: name, size and download status of each.
 */
public class DownLoadAdapter extends BaseAdapter {
	private Context context;
	private List<DownLoadItem> data;

	public DownLoadAdapter(Context context, List<DownLoadItem> data) {
		this.context = context;
		this.data = data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public DownLoadItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownLoadItem item = getItem(position);
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.download_row, parent, false);

			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.example_row_tv_description);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.example_row_tv_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(item.getName());
		holder.tvDescription.setText(item.getSize());
		holder.tvStatus.setText(item.getStatus() + "%");
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvDescription;
		TextView tvStatus;
	}
}
