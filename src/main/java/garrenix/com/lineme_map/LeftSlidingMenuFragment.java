/*
 * Builds the left sliding menu and routes its taps. onClick turns a tapped menu row into a new
 * content fragment and hands it to the hosting MainActivity. OnHeadTouchDown handles taps on the
 * image views: stepping through the user's watches, opening AddFamilyActivity or asking the host
 * to add a friend. All of this shares the static JIUTUInfoConfig fields: SetShowInfo sets baseInfo
 * to the first watch or null, and the watch-dependent rows and the stepping arrows read it. The
 * host activity must be a MainActivity, because it is cast to one.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.NickNameInfo;
import garrenix.com.lineme_map.control.AddFamilyActivity;

public class LeftSlidingMenuFragment   extends Fragment implements View.OnClickListener {
	
	private View homeBtnLayout;
	private View yixinBtnLayout;
	private View yjfkBtnLayout;
	private View areaBtnLayout;
	private View circleBtnLayout;
	private View settingBtnLayout;
	private TextView nickNameTextView;
	private TextView nickNameTextViewSelf;
	/**
	 * addView_1 and addView_2 are the left and right stepping arrows, and addView_3 and addView_4
	 * are the two add-friend images; onCreateView sets their initial visibility.
	 */
	private ImageView addView_1;
	private ImageView addView_2;
	private ImageView addView_3;
	private ImageView addView_4;
	private ImageView headView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 View view = inflater.inflate(R.layout.main_left_fragment, container, false);
		 homeBtnLayout= view.findViewById(R.id.homeBtnLayout);	
		 homeBtnLayout.setOnClickListener(this);
		 yixinBtnLayout= view.findViewById(R.id.yixinBtnLayout);
		 yixinBtnLayout.setOnClickListener(this);
		 yjfkBtnLayout= view.findViewById(R.id.yjfkBtnLayout);
		 yjfkBtnLayout.setOnClickListener(this);
		 areaBtnLayout= view.findViewById(R.id.areaBtnLayout);
		 areaBtnLayout.setOnClickListener(this);
		 circleBtnLayout= view.findViewById(R.id.circleBtnLayout);
		 circleBtnLayout.setOnClickListener(this);
		 settingBtnLayout= view.findViewById(R.id.settingBtnLayout);		 
		 settingBtnLayout.setOnClickListener(this);
		 
		 nickNameTextView = (TextView)view.findViewById(R.id.nickNameTextView);
		 nickNameTextViewSelf = (TextView)view.findViewById(R.id.nickNameTextViewSelf);
		 addView_1 = (ImageView)view.findViewById(R.id.image_add_left);
		 addView_2 = (ImageView)view.findViewById(R.id.image_add_right);
		 addView_3 = (ImageView)view.findViewById(R.id.image_add_one);
		 addView_4 = (ImageView)view.findViewById(R.id.image_add_two);
		
		 headView = (ImageView)view.findViewById(R.id.headImageView);
		// The arrows start hidden, so the watch-stepping branches in OnHeadTouchDown react only
		// after something makes these views visible.
		addView_1.setVisibility(View.GONE);
		addView_2.setVisibility(View.GONE);
		addView_3.setVisibility(View.VISIBLE);
		addView_4.setVisibility(View.VISIBLE);
		// onTouch branches on the view id, not on the number passed here, which is why both add
		// images can share type 4.
		addView_1.setOnTouchListener(new OnHeadTouchDown(1));
		addView_2.setOnTouchListener(new OnHeadTouchDown(2));
		headView.setOnTouchListener(new OnHeadTouchDown(3));
		addView_3.setOnTouchListener(new OnHeadTouchDown(4));
		addView_4.setOnTouchListener(new OnHeadTouchDown(4));
		 // This must run after the findViewById calls, because it writes into headView and
		 // nickNameTextViewSelf.
		 SetShowInfo();
		 return view;
	}
	
	/**
	 * Does a linear scan of globelNickName and takes the first entry whose uid matches. If no
	 * entry matches, or the match has an empty nickname, it returns name instead. For example,
	 * with uid "7" stored with nickname "" it returns name. A null uid throws, because uid.equals
	 * is called on it.
	 */
	private String getNameFromUid(String uid,String name){
		String nameString="";
		if(JIUTUInfoConfig.globelNickName!=null){
			for (int i = 0; i < JIUTUInfoConfig.globelNickName.size(); i++) {
				NickNameInfo ino = JIUTUInfoConfig.globelNickName.get(i);
				if(uid.equals(ino.getUid())){
					nameString=ino.getNickName();
					break;
				}
			}
		}

		if(nameString.equals("")){
			nameString=name;
		}
		return nameString;
	}
	
	/**
	 * Resets the current watch to the first entry of the user's watch list. It becomes null when
	 * there is no user info or the list is empty, which makes onClick refuse the watch-dependent
	 * rows. It then shows the user's own head image and display name.
	 */
	public void SetShowInfo(){
		
		//显示基本信息（头像、备注名）
		if(JIUTUInfoConfig.globelUserInfo!=null){
			List<BaseInfo> baseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
			if(baseInfos!=null&&baseInfos.size()>0){
				JIUTUInfoConfig.baseInfo = baseInfos.get(0);
			}else{
				JIUTUInfoConfig.baseInfo = null;
			}
			//显示自己的 头像
			setHead(JIUTUInfoConfig.globelUserInfo.getHead(),JIUTUInfoConfig.globelUserInfo.getUid());
			nickNameTextViewSelf.setText(getNameFromUid(JIUTUInfoConfig.globelUserInfo.getUid(),JIUTUInfoConfig.globelUserInfo.getName()));
		}else{
			JIUTUInfoConfig.baseInfo = null;
		}
		
	}
	
	//显示头像
	public void setHead(String head,String uid){
		if(head!=null&&!head.equals("")){
			try {
				Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap(headView, uid, head, new AsyncBitmapLoaderManager.ImageCallBack() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						imageView.setImageBitmap(bitmap);
					}
				});
				if(bitmap == null){
					headView.setImageResource(R.drawable.head_default_yixin);	
				}else{
					headView.setImageBitmap(bitmap);
				}
			} catch (Exception e) {
			}	
		}else{
			headView.setImageResource(R.drawable.head_default_yixin);
		}
		
	}
	/**
	 * Home and settings always switch content. The yixin, area, circle and yjfk rows switch only
	 * when JIUTUInfoConfig.baseInfo is set; otherwise they just show a toast. idx is 1 for home
	 * and yixin and 0 for the others. Settings clears the selected state of every row, and
	 * settingBtnLayout itself is never marked selected.
	 */
	@Override
	public void onClick(View v) {
		Fragment newContent = null;
		int idx = 0;
		switch (v.getId()) {
		case R.id.homeBtnLayout:
			newContent = new JIUTU_Fragment_main();
			idx=1;
			homeBtnLayout.setSelected(true);
			yixinBtnLayout.setSelected(false);
			yjfkBtnLayout.setSelected(false);
			areaBtnLayout.setSelected(false);
			circleBtnLayout.setSelected(false);			
			break;
		case R.id.yixinBtnLayout:	
			if(JIUTUInfoConfig.baseInfo==null){
				showToast("请先添加手表");	
			}else{
				newContent = new Fragment_map();
				idx=1;
				homeBtnLayout.setSelected(false);
				yixinBtnLayout.setSelected(true);
				yjfkBtnLayout.setSelected(false);
				areaBtnLayout.setSelected(false);
				circleBtnLayout.setSelected(false);
			}		
			
			break;
		case R.id.areaBtnLayout:	
			if(JIUTUInfoConfig.baseInfo==null){
				showToast("请先添加手表");	
			}else{
				newContent = new Fragment_Area();
				homeBtnLayout.setSelected(false);
				yixinBtnLayout.setSelected(false);
				yjfkBtnLayout.setSelected(false);
				areaBtnLayout.setSelected(true);
				circleBtnLayout.setSelected(false);
			}			
			break;
		case R.id.circleBtnLayout:
			if(JIUTUInfoConfig.baseInfo==null){
				showToast("请先添加手表");	
			}else{
				newContent = new Fragment_friend();
				homeBtnLayout.setSelected(false);
				yixinBtnLayout.setSelected(false);
				yjfkBtnLayout.setSelected(false);
				areaBtnLayout.setSelected(false);
				circleBtnLayout.setSelected(true);
			}			
			break;
		case R.id.yjfkBtnLayout:
			if(JIUTUInfoConfig.baseInfo==null){
				showToast("请先添加手表");	
			}else{
				newContent = new Fragment_yjfk();
				homeBtnLayout.setSelected(false);
				yixinBtnLayout.setSelected(false);
				yjfkBtnLayout.setSelected(true);
				areaBtnLayout.setSelected(false);
				circleBtnLayout.setSelected(false);
			}			
			break;
		case R.id.settingBtnLayout:
			newContent = new Fragment_setting();
			homeBtnLayout.setSelected(false);
			yixinBtnLayout.setSelected(false);
			yjfkBtnLayout.setSelected(false);
			areaBtnLayout.setSelected(false);
			circleBtnLayout.setSelected(false);
			break;

		default:
			break;
		}
		
		// newContent stays null after a toast or an unmatched id, so nothing is switched.
		if (newContent != null) {
			switchFragment(newContent, idx);

		} 		
	}
	
	@SuppressLint("ShowToast")
	private void showToast(String content){
		Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Launches the add screen with request code 1004.
	 */
	private void toGO() {
		Intent intent = new Intent(getActivity(), AddFamilyActivity.class);
        startActivityForResult(intent, 1004);
	}
	
	
	
	/**
	 * Does nothing while the fragment is detached, since getActivity() is then null.
	 */
	private void switchFragment(Fragment fragment, int tag) {
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).switchContent(fragment, tag);
	}
	
	private void addFriend() {
		if (getActivity() == null)
			return;
		((MainActivity) getActivity()).AddFriend();
	}
	
	/**
	 * type is stored but never read; onTouch tells the views apart by id.
	 */
	class OnHeadTouchDown implements View.OnTouchListener {
		int type=0;
		public OnHeadTouchDown(int i){
			type=i;
		}
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP is acted on, and the raw action is compared without masking.
			int action = event.getAction();
			
			switch (action) {
			
			case MotionEvent.ACTION_UP:
				// Finds the index of the current watch by id and steps back one. For example, in a
				// list of three, index 2 moves to 1, while index 0 stays put. This requires
				// JIUTUInfoConfig.baseInfo to be non-null, because its getId() is called on each
				// pass.
				if(v.getId()==R.id.image_add_left){
					if(JIUTUInfoConfig.globelUserInfo!=null){
						List<BaseInfo> baseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
						if(baseInfos!=null&&baseInfos.size()>0){
							for (int i = 0; i < baseInfos.size(); i++) {
								if(baseInfos.get(i).getId().equals(JIUTUInfoConfig.baseInfo.getId())){
									if(i>0){
										JIUTUInfoConfig.baseInfo = baseInfos.get(i-1);
										setHead(baseInfos.get(i-1).getIcon(),baseInfos.get(i-1).getId());
										// The watch id is passed both as the uid and as the
										// fallback name, so a watch with no nickname shows its id.
										nickNameTextView.setText(getNameFromUid(baseInfos.get(i-1).getId(),baseInfos.get(i-1).getId()));
										// This break leaves the for loop, so changeContent is
										// skipped while the fragment is detached, even though the
										// selection has already changed.
										if (getActivity() == null)
											break;
										((MainActivity) getActivity()).changeContent();
									}
									break;
								}
							}	
						}
					}
					
				}else if(v.getId()==R.id.image_add_right){
					if(JIUTUInfoConfig.globelUserInfo!=null){
						List<BaseInfo> baseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
						if(baseInfos!=null&&baseInfos.size()>0){
							for (int i = 0; i < baseInfos.size(); i++) {
								if(baseInfos.get(i).getId().equals(JIUTUInfoConfig.baseInfo.getId())){
									// Mirrors the left arrow: it moves forward only while a next
									// watch exists. In a list of three, index 0 moves to 1, while
									// index 2 stays.
									if(i<baseInfos.size()-1){
										JIUTUInfoConfig.baseInfo = baseInfos.get(i+1);
										setHead(baseInfos.get(i+1).getIcon(),baseInfos.get(i+1).getId());
										nickNameTextView.setText(getNameFromUid(baseInfos.get(i+1).getId(),baseInfos.get(i+1).getId()));
										if (getActivity() == null)
											break;
										((MainActivity) getActivity()).changeContent();
									}
									break;
								}
							}	
						}
					}
				}else if(v.getId()==R.id.headImageView){
					// The head image opens the add screen only when no watch is selected.
					if(JIUTUInfoConfig.baseInfo==null){
						toGO();
					}
				}
				else if(v.getId()==R.id.image_add_one){
					addFriend();
				}
				else if(v.getId()==R.id.image_add_two){
					addFriend();
				}
				
				break;
			default:
				break;
			}
			// Returning true consumes every touch event, so these views' own click handling never
			// sees them.
			return true;
		}

	}
}
