/*
 * Binds SoundItem rows to a swipeable list, reusing inflated rows through a ViewHolder stored in
 * each row's tag. Each row's delete button and player image carry the row position as their tag
 * and send clicks to this adapter. onClick turns those clicks into calls on the registered
 * OnClickListener, with action 0 for delete through removeItem and 1 for the player image.
 * delClickListener must therefore be called before any click.
 */
package garrenix.com.lineme_map.slideview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.Player;
import garrenix.com.lineme_map.control.SoundItem;

public class SoundPackageAdapter extends BaseAdapter implements View.OnClickListener{
	OnClickListener listener = null;
	private Context context;
	private List<SoundItem> data;

	public SoundPackageAdapter(Context context, List<SoundItem> data) {
		this.context = context;
		this.data = data;
	}

	public void delClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list reference only, so later positions and counts come from the new list.
	 */
	public void SetData(List<SoundItem> data) {
		this.data =data;
	}
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SoundItem getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SoundItem item = getItem(position);
		ViewHolder holder = null;
		if(convertView == null) {
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sound_row, parent, false);

			holder = new ViewHolder();

			holder.tvTitle = (TextView) convertView.findViewById(R.id.example_row_tv_title);
			holder.tvBG = (SeekBar) convertView.findViewById(R.id.bgJD);
			holder.playerImg = (ImageView) convertView.findViewById(R.id.example_row_tv_time);
            holder.bAction1 = (TextView) convertView.findViewById(R.id.example_row_b_action_1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tvTitle.setText(item.getName());
		holder.bAction1.setTag(position);
		holder.playerImg.setTag(position);
		holder.bAction1.setOnClickListener(this);
		holder.playerImg.setOnClickListener(this);
		// The seek bar is hidden on every bind. The image shows a play icon for type 1 and a stop
		// icon for type 2, while any other type keeps the image the recycled row last had.
		holder.tvBG.setVisibility(View.GONE);
		if(item.getType() == 1) {
			holder.playerImg.setImageResource(R.drawable.sound_item_1_play);
		}else if(item.getType() == 2) {
			holder.playerImg.setImageResource(R.drawable.sound_item_1_stop);
		}
		((SwipeListView)parent).recycle(convertView, position);
		return convertView;
	}


	public void removeItem(int position){
		if(data.get(position) != null) {
			listener.onClick(position,0);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks from any view other than these two are ignored.
		if(v.getId() == R.id.example_row_b_action_1) {
			int id = Integer.parseInt(v.getTag().toString());
			removeItem(id);
		}else if (v.getId() == R.id.example_row_tv_time) {
			int id = Integer.parseInt(v.getTag().toString());
			listener.onClick(id,1);
		}
	}
	public interface  OnClickListener {
		void onClick(int position,int action);
	}
	static class ViewHolder {
		TextView tvTitle;
		SeekBar tvBG;
		ImageView playerImg;
        TextView bAction1;
		Player player;
	}
}
