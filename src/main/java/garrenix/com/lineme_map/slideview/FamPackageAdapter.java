package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;

/**
 * List adapter for the family circle: a watch or member with head, name, address and time. A tap
 * on the row reports "change" and the delete button behind it reports "del" to the registered
 * OnClickListener.
 */
public class FamPackageAdapter extends BaseAdapter implements View.OnClickListener{
	OnClickListener listener = null;
	private Context context;
	private List<PackageItem> data;
	private int mLayout;

	public FamPackageAdapter(Context context, List<PackageItem> data) {
		this(context, data, R.layout.fam_package_row);
	}
	/** For rows of the same views under another layout (AddYaoAdapter). */
	FamPackageAdapter(Context context, List<PackageItem> data, int layout) {
		this.context = context;
		this.data = data;
		mLayout = layout;
	}
	public void delClickListener(OnClickListener listener) {
		this.listener = listener;
	}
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
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(mLayout, parent, false);

			holder = new ViewHolder();
			holder.front = convertView.findViewById(R.id.swipelist_frontview);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.example_row_iv_image);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvDescription = (TextView) convertView.findViewById(R.id.example_row_tv_description);
			holder.tvTime = (TextView) convertView.findViewById(R.id.example_row_tv_time);
			holder.bAction1 = (TextView) convertView.findViewById(R.id.example_row_b_action_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(item.getName());
		holder.tvDescription.setText(item.getPackageName());
		holder.tvTime.setText(item.getTime());
		// The head picture's name is carried in timeStr.
		String head = item.getTimeStr();
		Bitmap bitmap = null;
		if(head != null && !head.equals("") && !head.equals("null")) {
			bitmap = AsyncBitmapLoaderManager.loadBitmap(holder.ivImage, item.getUid(), head,
					new AsyncBitmapLoaderManager.ImageCallBack() {
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
					});
		}
		if(bitmap == null) {
			holder.ivImage.setImageResource(R.drawable.head_default_yixin);
		} else {
			holder.ivImage.setImageBitmap(bitmap);
		}
		holder.front.setTag(position);
		holder.front.setOnClickListener(this);
		holder.bAction1.setTag(position);
		holder.bAction1.setOnClickListener(this);
		((SwipeListView)parent).recycle(convertView, position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = Integer.parseInt(v.getTag().toString());
		if(v.getId() == R.id.swipelist_frontview) {
			listener.onClick(id,"change");
		}else {
			listener.onClick(id,"del");
		}
	}
	public interface  OnClickListener {
		void onClick(int position,String action);
	}
	static class ViewHolder {
		View front;
		ImageView ivImage;
		TextView tvTitle;
		TextView tvDescription;
		TextView tvTime;
		TextView bAction1;
	}
}
