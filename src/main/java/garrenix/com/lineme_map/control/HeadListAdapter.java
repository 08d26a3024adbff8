/*
 * Backs a list of BaseInfo entries, one row per entry with an avatar and a display name, and
 * highlights the row at index nowUser with a dimmed image and gold text. The display name comes
 * from getNameFromUid, and the avatar comes from AsyncBitmapLoaderManager or falls back to a
 * default drawable. A tap on either view of a row moves nowUser to that row, calls the registered
 * OnClickListener with the position, and redraws the list so the highlight follows.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.NickNameInfo;

public class HeadListAdapter extends BaseAdapter implements View.OnClickListener{
	private Context context;
	private List<BaseInfo> userData;
	private int mLayout;
	/**
	 * Single callback that onClick runs after nowUser has been updated; while null, taps only move
	 * the highlight.
	 */
	OnClickListener listener = null;
	/**
	 * Index of the highlighted row, checked against each position in getView; the constructor sets
	 * it to 0.
	 */
	private int nowUser = 0;
	public interface OnClickListener {
		void onClick(int position);
	}
	/**
	 * Replaces the one stored listener; passing null turns the callback off.
	 */
	public void delClickListener(OnClickListener listener) {
		this.listener = listener;
	}

	// 改变数据源
	public void SetData(List<BaseInfo> data,int nowUser) {
		// No notifyDataSetChanged here, so the caller must trigger a redraw; data must be non-null
		// because getCount calls size() on it.
		this.userData = data;
		this.nowUser=nowUser;
	}

	public HeadListAdapter(Context context, List<BaseInfo> data) {
		this.context = context;
		SetData(data,0);
	}
	
	@Override
	public int getCount() {
		return userData.size();
	}

	@Override
	public BaseInfo getItem(int position) {
		return userData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint({ "NewApi" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BaseInfo item = getItem(position);
		ViewHolder holder;
		// Inflates a row only when there is no recycled view; otherwise it reuses the ViewHolder
		// kept in the view's tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_head_info, parent,
					false);
			holder = new ViewHolder();
			holder.ivImage=(ImageView) convertView.findViewById(R.id.headImageView);
			holder.tvTitle=(TextView) convertView.findViewById(R.id.textV);
			convertView.setTag(holder); // 绑定ViewHolder对象
		} else {
			holder = (ViewHolder) convertView.getTag(); // 取出ViewHolder对象
		}
		holder.tvTitle.setText(getNameFromUid(item.getId(),item.getNickName()));
		// A null icon, an empty one and the literal text "null" all count as having no icon and
		// get the default head image.
		if(item.getIcon()!=null && !item.getIcon().equals("") && !item.getIcon().equals("null"))
		{
			try{
				// A non-null return is shown at once; otherwise the default image shows until the
				// callback, if it runs, sets the bitmap on the ImageView passed in.
				Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap(holder.ivImage, item.getId(), item.getIcon(),
			            new AsyncBitmapLoaderManager.ImageCallBack() {
			              public void imageLoad(ImageView imageView, Bitmap bitmap) {
			            	  imageView.setImageBitmap(bitmap);
			              }
			            });
				if (bitmap == null) {
				      holder.ivImage.setImageResource(R.drawable.head_default_yixin);
				} else {
				      holder.ivImage.setImageBitmap(bitmap);
				}
			}
			catch(Exception ex)
			{
				
			}
		}
		else
		{
			holder.ivImage.setImageResource(R.drawable.head_default_yixin);
		}
		if(nowUser==position)
		{
			try{
				holder.ivImage.setImageAlpha(100);
				holder.tvTitle.setTextColor(context.getResources().getColor(R.color.gold));
			}
			catch(Exception e)
			{
				
			}
		}
		else
		{
			// Recycled rows may still carry the highlight from another position, so non-selected
			// rows must be reset to full alpha and black text.
			holder.ivImage.setImageAlpha(255);
			holder.tvTitle.setTextColor(Color.BLACK);
		}
		// The position stored as the tag is how onClick finds the row, since a single adapter
		// instance handles clicks for every row.
		holder.ivImage.setTag(position);
		holder.tvTitle.setTag(position);
		holder.ivImage.setOnClickListener(this);
		holder.tvTitle.setOnClickListener(this);
        return convertView;
	}
	static class ViewHolder {
		ImageView ivImage;
		TextView tvTitle;
	}
	@Override
	public void onClick(View v) {
		// The tag is the Integer set in getView, turned back into an int through its text form.
		final int position = Integer.parseInt(v.getTag().toString());
		nowUser=position;
		BaseInfo item = userData.get(position);
		if (listener != null) {
			listener.onClick(position);
		}
		// Redraws all rows so the old highlight is cleared and the new one applied.
		this.notifyDataSetChanged();
	}
	/**
	 * Scans the global nickname list in order and the first matching uid wins; if there is no
	 * list, no match, or the match has an empty nickname, srcName is returned. For example, uid
	 * "7" with an entry ("7", "") gives srcName. uid must be non-null.
	 */
	private String getNameFromUid(String uid,String srcName)
	{
		String nameString="";
		if(JIUTUInfoConfig.globelNickName!=null)
		{
			for(int i=0;i<JIUTUInfoConfig.globelNickName.size();i++)
			{
				NickNameInfo ino=JIUTUInfoConfig.globelNickName.get(i);
				if(uid.equals(ino.getUid()))
				{
					nameString=ino.getNickName();
					break;
				}
			}
		}
		if(nameString.equals(""))
		{
			nameString=srcName;
		}
		return nameString;
	}
}
