/*
 * Binds a list of PackageItem rows to a swipeable list, reusing inflated rows through a ViewHolder
 * kept in each row's tag. getView fills a row and stores the row position as the tag of both the
 * row body and the action button, with this adapter as their click handler. onClick reads that
 * position back and forwards it to the registered OnClickListener as "add" for the row body or,
 * through removeItem, as "del" for any other view. A listener must be set with delClickListener
 * before rows are clicked, because both paths call it directly.
 */
package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;

public class PackageAdapter extends BaseAdapter implements View.OnClickListener{
	OnClickListener listener = null;
	private Context context;
	private List<PackageItem> data;

	public PackageAdapter(Context context, List<PackageItem> data) {
		this.context = context;
		this.data = data;
	}
	public void delClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	/**
	 * Replaces the list reference only, so later positions and counts come from the new list.
	 */
	public void SetData(List<PackageItem> data) {
		this.data =data;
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
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.package_row, parent, false);

			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.example_row_iv_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.example_row_tv_description);
			holder.tvAdd = (TextView) convertView.findViewById(R.id.example_row_tv_add);
			holder.tvTime = (TextView) convertView.findViewById(R.id.example_row_tv_time);
			holder.tvShowTitle = (TextView) convertView.findViewById(R.id.titleInfo);
			holder.relativeLayout = (RelativeLayout)convertView.findViewById(R.id.lleft);
            holder.bAction1 = (TextView) convertView.findViewById(R.id.example_row_b_action_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The "1@" marker is stripped for display
		String titleS = item.getName().replaceAll("1@","");
		String PackageS = item.getPackageName().replaceAll("1@","");

		holder.ivImage.setImageDrawable(item.getIcon());
		holder.tvTitle.setText(titleS);
		holder.tvShowTitle.setText(item.getTimeStr());
		holder.tvDescription.setText(PackageS);
		holder.tvTime.setText(item.getTime());
		holder.relativeLayout.setTag(item.getName());
		// This position tag replaces the name tag set just before, and onClick parses it back to
		// an int.
		holder.relativeLayout.setTag(position);
		holder.relativeLayout.setOnClickListener(this);

		holder.tvAdd.setVisibility(View.GONE);
		// The test uses the unstripped name, so an item whose name carried the marker shows a
		// fixed label in place of its package name.
		if(item.getName().contains("1@")) {
			holder.tvDescription.setText("已加入群组");
		}
		// A show value of 0 hides the header text, and any other value, such as 1, shows it.
		if(item.getShow() == 0) {
			holder.tvShowTitle.setVisibility(View.GONE);
		}else {
			holder.tvShowTitle.setVisibility(View.VISIBLE);
		}
		holder.bAction1.setTag(position);
		holder.bAction1.setOnClickListener(this);
		((SwipeListView)parent).recycle(convertView, position);
		return convertView;
	}

	public void removeItem(int position){
		if(data.get(position) != null) {
			listener.onClick(position,"del");
		}
	}
    @Override
    public void onClick(View v) {
		// Every view other than the row body, here the action button, is treated as a delete
		// request.
		if(v.getId() == R.id.lleft) {
			int id = Integer.parseInt(v.getTag().toString());
			listener.onClick(id,"add");
		}else {
			int id = Integer.parseInt(v.getTag().toString());
			removeItem(id);
		}
	}
	public interface  OnClickListener {
		void onClick(int position,String action);
	}
	static class ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvAdd;
		TextView tvShowTitle;
		TextView tvTime;
        RelativeLayout relativeLayout;
        TextView bAction1;
	}
}
