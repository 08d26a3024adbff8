/*
 * Shows the signed-in account's watches and family members in a swipeable list, and lets the user
 * delete a member, rename one, disband the family or leave it. ListAppTask reloads the account in
 * the background through JIUTUHttp.LoginXml and turns each watch and family entry into a
 * PackageItem. On the main thread it then refills the shared list and starts one reverse-geocode
 * per item that has coordinates; onRegeocodeSearched puts each address on the matching item.
 * Delete, disband and leave requests run on a PostThread, which stores the server reply in
 * mStrList and posts a message to handler; handler closes progressDialog, refreshes the list and
 * shows a toast. The single progressDialog field is reused by every request, so only the most
 * recently shown dialog can be dismissed.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.NickNameInfo;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.OtherActivity;
import garrenix.com.lineme_map.slideview.BaseSwipeListViewListener;
import garrenix.com.lineme_map.slideview.FamPackageAdapter;
import garrenix.com.lineme_map.slideview.PackageItem;
import garrenix.com.lineme_map.slideview.SwipeListView;

@SuppressLint("NewApi")
public class Fragment_friend extends Fragment implements GeocodeSearch.OnGeocodeSearchListener{
	private SwipeListView swipeListView;
	private FamPackageAdapter adapter;
	private List<PackageItem> data;
	/**
	 * Screen size in pixels, filled in onCreateView before reload() uses both values for the swipe
	 * offsets.
	 */
	private int mWwidth = 0;
	private int mHheight = 0;
	private GeocodeSearch geocoderSearch;
	private TextView HavaNo;
	private RelativeLayout showToastInfo;
    private TextView textViewLoad;
    private TextView LoginOut;//注销按钮
	
    
    /**
     * Index of the row whose delete was last tapped; stays -1 until the first delete.
     */
    int PostionDel = -1;
    
    /**
     * Assigned by ListAppTask on its worker thread after a successful reload; while it is still
     * null, a delete tap sends no request.
     */
    private UserInfo userInfoFriend;//注册的个人信息
    
    //修改点击事件
	FamPackageAdapter.OnClickListener  delListener = new FamPackageAdapter.OnClickListener() 
	{
		@Override
		public void onClick(int postion,String way) 
		{
			// For a watch row (id 2) that is the account's only watch, the delete goes through
			// DelGroup and sends type "1", which disbands the group. Any other row sends its own
			// id as the type: "2" for a watch or "3" for family. For example, with one watch,
			// tapping it leads to a confirmation, then PostThread, then handler case 0.
			if(way.equals("del") == true)//删除好友，网络请求
			{
				String deleteuid = data.get(postion).getUid();
				String type = String.valueOf(data.get(postion).getId());
				if(userInfoFriend != null)
				{
					String uid = userInfoFriend.getUid();
					if(userInfoFriend.getWatchInfos().size() <= 1 && type.equals("2"))//删除最后一个好友，群组解散
					{
						DelGroup(deleteuid, uid, "1");//删除家庭
					}
					else
					{
						showDialog("删除家人", "删除请求中...");
						new Thread(new PostThread(deleteuid,uid, type)).start();
					}
				}
				// The opened row is closed whether or not a request was sent.
				PostionDel = postion;
				swipeListView.closeOpenedItems();
				
			}
			else if(way.equals("change") == true)//修改昵称，进入修改昵称界面
			{
				String uid = data.get(postion).getUid();
				String type = String.valueOf(data.get(postion).getId());
			  
				Intent intent = new Intent(getActivity(), OtherActivity.class);
				intent.putExtra("uid", uid);
				intent.putExtra("type", type);
				// Request code 2000 is matched in onActivityResult, which reloads the list
				// whatever the result code is.
				startActivityForResult(intent, 2000);
			}
		}	
	};
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_friend, container, false);
		
		//根据不同的手机小屏幕和大屏幕进行不同的slideview效果显示
		DisplayMetrics dm = new DisplayMetrics(); 
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm); 
		mWwidth = dm.widthPixels; 
		mHheight = dm.heightPixels; 
		
		
		// The adapter is given this list object, and later code clears and refills this same
		// object instead of replacing it.
		data = new ArrayList<PackageItem>();

		adapter = new FamPackageAdapter(getActivity(), data);
		adapter.delClickListener(delListener);
		
		swipeListView = (SwipeListView) view.findViewById(R.id.example_lv_list);
		HavaNo = (TextView) view.findViewById(R.id.HavaNo);//添加一个显示的控件
		showToastInfo = (RelativeLayout) view.findViewById(R.id.showToastInfo);
		
		textViewLoad = (TextView) view.findViewById(R.id.showToastTxt);
		LoginOut = (TextView) view.findViewById(R.id.LoginOut);
		
		textViewLoad.setOnTouchListener(new TextOnClickLister(2));//重新加载界面
		LoginOut.setOnTouchListener(new TextOnClickLister(3));//注销响应函数
		
		//获取当前账号
		try
		{
			// A type of "1" marks the account that created the family. Any exception here, such as
			// a null globelUserInfo, leaves the label as the layout defines it.
			if(JIUTUInfoConfig.globelUserInfo.getType().equals("1") == true)//解散家庭
			{
				LoginOut.setText("解散家庭成员");
			}
			else
			{
				LoginOut.setText("退出家庭成员");
			}
		}
		catch (Exception e) {
		}
		
		// These visibilities hold only until the first fetch ends; onPostExecute then picks one of
		// three states.
		swipeListView.setVisibility(View.VISIBLE);//显示信息
		showToastInfo.setVisibility(View.GONE);//隐藏加载失败提示
		LoginOut.setVisibility(View.VISIBLE);//显示注销按钮
		HavaNo.setVisibility(View.GONE);
		
		// Modal multi-choice exists only from Honeycomb on. onCreateActionMode returns false, so
		// Android does not start the action mode.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setMultiChoiceModeListener(new  AbsListView.MultiChoiceModeListener(){
	
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
	
				}
	
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}
	
				@Override
				public void onDestroyActionMode(ActionMode mode) {
					swipeListView.unselectedChoiceStates();
				}
	
				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}
	
				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_delete:
						swipeListView.dismissSelected();
						return true;
					default:
						return false;
					}
				}
	
			});
		}
	
		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
	
			
	
			public void onOpened(int position, boolean toRight) {
			}
	
			public void onClosed(int position, boolean fromRight) {
			}
	
			public void onListChanged() {
			}
	
			public void onMove(int position, float x) {
			}
	
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position,
						action));
			}
	
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}
	
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}
	
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
	
			}
	
			// The positions are sorted high to low, so removing by index from the end keeps the
			// lower indices valid. For example, [4, 1] removes 4 and then 1.
			public void onDismiss(int[] reverseSortedPositions) {
	
				for (int position : reverseSortedPositions) {
					data.remove(position);
				}
				adapter.notifyDataSetChanged();
	
			}
	
		});
		swipeListView.setAdapter(adapter);
		// The fetch is started before geocoderSearch is created. This still works because
		// onPostExecute, the only caller of getAddress, runs later on the main thread, after this
		// method has returned.
		reload();
	
		//网络请求数据
		InitDataInfo();
		
		//逆地理编码
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
		return view;
	}
	
	//根据uid获取名字
	private String getNameFromUid(String uid,String name)
	{
		// Scans the global nickname list for the first entry with a matching uid. When there is no
		// match or the nickname is empty, the name passed in is returned. For example, uid "a"
		// with nickname "" gives back name.
		String nameString = "";
		   
  		if(JIUTUInfoConfig.globelNickName != null)
  		{
  			for(int i = 0 ; i < JIUTUInfoConfig.globelNickName.size() ; i++)
  			{
  				NickNameInfo ino = JIUTUInfoConfig.globelNickName.get(i);
  				if(uid.equals(ino.getUid()) == true)
  				{
  					nameString = ino.getNickName();
  					break;
  				}
  			}
  		}
  		
  		if(nameString.equals("") == true)
  		{
  			nameString = name;
  		}
  		return nameString;
	}
	
  	public void SetDataFrom()
  	{
		InitDataInfo();
  	}

	// OtherActivity (request 2000) answers "2001": the list shows the new remark or name.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2000) {
			InitDataInfo();
		}
	}
  	
	/**
	 * The task starts before the dialog is shown, but onPostExecute runs later on the main thread,
	 * so the dialog is assigned by the time it is dismissed. Overlapping calls overwrite
	 * progressDialog, so the earlier dialog loses its reference.
	 */
	public void InitDataInfo()
	{
		new ListAppTask().execute();
		progressDialog = ProgressDialog.show(getActivity(), "获取信息", "获取信息中..请稍后....",true,true);
	}
	
	private void reload() {
		// The left offset is the screen width minus 80dp in pixels. On a 1080px-wide screen at
		// 480dpi, that is 1080 - 240 = 840. The right offset is taken from the screen height
		// instead.
		swipeListView.setSwipeMode(3);
		swipeListView.setSwipeActionLeft(0);
		swipeListView.setSwipeActionRight(0);
		swipeListView.setOffsetLeft(mWwidth - convertDpToPixel(80f));
		swipeListView.setOffsetRight(mHheight- convertDpToPixel(80f));
		swipeListView.setAnimationTime(0);// Set 0 for no animation
		swipeListView.setSwipeWidthKX(convertDpToPixel(80f));
		swipeListView.setSwipeOpenOnLongPress(true);
	}
	
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// px = dp × densityDpi / 160, truncated toward zero. For example, 80dp at 240dpi gives
		// 120px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
	
	 @SuppressWarnings("deprecation")
	public class ListAppTask extends
	 AsyncTask<Void, Void, List<PackageItem>> {
	 
			@Override
			protected List<PackageItem> doInBackground(Void... args) 
			{
				// This local list shadows the field and is built off the main thread. Null means
				// LoginXml returned null. If globelUserInfo is null, an empty list comes back and
				// leads to the "no data" state. An exception partway through leaves the items
				// built so far in the list that is returned.
				List<PackageItem> data = new ArrayList<PackageItem>();
				//获取当前账号uid
				if(JIUTUInfoConfig.globelUserInfo!=null)
				{
					String uid = JIUTUInfoConfig.globelUserInfo.getUid();
	
					try
					{
						UserInfo userInfo = JIUTUHttp.LoginXml(uid, "");
						if(userInfo == null)
						{
							data = null;
						}
						else//登录成功
						{
							JIUTUInfoConfig.globelUserInfo = userInfo;//更新信息
							userInfoFriend = JIUTUInfoConfig.globelUserInfo;
	
							List<BaseInfo> watchBaseInfos = userInfo.getWatchInfos();
							List<UserInfo> familyUserInfos = userInfo.getFamilyInfos();
							if(watchBaseInfos != null)
							{
								for(int i = 0 ; i < watchBaseInfos.size();i++)
								{
									BaseInfo baseInfo = watchBaseInfos.get(i);
									PackageItem item = new PackageItem();
									item.setName(getNameFromUid(baseInfo.getId(),baseInfo.getNickName()));
									item.setTimeStr(baseInfo.getIcon());
									String lat = baseInfo.getLatitude();
									String lng = baseInfo.getLongitude();
									// Longitude is parsed without its own check, so it must be
									// present whenever latitude is.
									if(lat != null && lat.equals("") == false && lat.equals("null") == false)
									{
										// A NumberFormatException from either coordinate lands in
										// the outer catch, which ends the whole build early.
										LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(lat),Double.parseDouble(lng));
										item.setLatLonPoint(latLonPoint);
									}
									else
									{
										item.setLatLonPoint(null);
									}
									//获取当前时间
									if(baseInfo.getDate_create() != null && baseInfo.getDate_create().equals("null") == false)
									{
										// The current time is formatted with the same pattern, so
										// twoDateDistance receives two strings in matching format.
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date curDate = new Date(System.currentTimeMillis());//获取当前时间
										String   endDateStr   =   formatter.format(curDate);
										String showDateString = JIUTUHttp.twoDateDistance(baseInfo.getDate_create(), endDateStr);
										item.setTime(showDateString);
									}
									else
									{
										item.setTime("");
									}
									item.setUid(baseInfo.getId());//添加唯一的uid,便于删除用
									// This id is later sent as the delete type by delListener;
									// family rows are given 3 below.
									item.setId(2);//当前有watchInfo标记为2
									data.add(item);//添加到显示列
								}
							}
							if(familyUserInfos != null)
							{
								for(int i = 0 ; i < familyUserInfos.size();i++)
								{
									UserInfo familyInfo = familyUserInfos.get(i);
									PackageItem item = new PackageItem();
									item.setName(getNameFromUid(familyInfo.getUid(),familyInfo.getName()));
									item.setTimeStr(familyInfo.getHead());
									String lat = familyInfo.getLat();
									String lng = familyInfo.getLng();
									if(lat != null && lat.equals("") == false && lat.equals("null") == false )
									{
										LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(lat),Double.parseDouble(lng));
										item.setLatLonPoint(latLonPoint);
									}
									else
									{
										item.setLatLonPoint(null);
									}
									
									//获取当前时间
									if(familyInfo.getDate_create() != null && familyInfo.getDate_create().equals("null") == false)
									{
										SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										Date curDate = new Date(System.currentTimeMillis());//获取当前时间
										String   endDateStr   =   formatter.format(curDate);
										String showDateString = JIUTUHttp.twoDateDistance(familyInfo.getDate_create(), endDateStr);
										item.setTime(showDateString);
									}
									else
									{
										item.setTime("");
									}
									item.setUid(familyInfo.getUid());//添加唯一的uid,便于删除用
									item.setId(3);//家人标记为3
									data.add(item);//添加到显示列
								}
							}
						}
					}
					catch (Exception e) {
						
					}
				 }
				return data;
			}
	 
			 @Override
			 protected void onPostExecute(List<PackageItem> result) 
			 {
				 // Clears the field list shown by the adapter, not the result. The branches below
				 // then pick one of three states: failed (null), empty, or filled.
				 data.clear();//数据的清除显示界面的清除
				 if(result == null)//需要重新加载，信息获取失败
				 {
					 //显示信息加载失败界面
					 swipeListView.setVisibility(View.GONE);
					 showToastInfo.setVisibility(View.VISIBLE);//显示加载失败信息
					 LoginOut.setVisibility(View.GONE);
					 HavaNo.setVisibility(View.GONE);
				 }
				 else if(result.size() == 0)//没有显示任何的数据
				 {
					 
	
					 swipeListView.setVisibility(View.GONE);
					 showToastInfo.setVisibility(View.GONE);
					 LoginOut.setVisibility(View.GONE);
					 HavaNo.setVisibility(View.VISIBLE);//显示无数据提示
				 }
				 else//获取数据信息成功
				 {
					 swipeListView.setVisibility(View.VISIBLE);
					 showToastInfo.setVisibility(View.GONE);
					 LoginOut.setVisibility(View.VISIBLE);
					 HavaNo.setVisibility(View.GONE);
					 
					 for(int i = 0 ; i < result.size();i++)
					 {
						 if(result.get(i).getLatLonPoint() != null)
						 {
							 // Placeholder text that stays until onRegeocodeSearched finds this
							 // item by its point.
							 result.get(i).setPackageName("加载中...");
							 getAddress(result.get(i).getLatLonPoint());
						 }
						 else
						 {
							 result.get(i).setPackageName("暂无坐标信息");
						 }
					 }
					 // The items join the shown list after their queries are issued; the callback
					 // looks them up in data by point.
					 data.addAll(result);
					 adapter.notifyDataSetChanged();//更新数据
				 }
				 //关闭进度框
				 if (progressDialog!=null) 
				 {
					 progressDialog.dismiss();
					 progressDialog=null;
				 }
				 
			 }
	 
	}
	 
	
	/**
	 * Asks for confirmation first. Cancel only closes the dialog; confirm sends the request with
	 * the given type, which is "1" from delListener.
	 */
	private void DelGroup(final String deleteuid,final String uid,final String type)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle( "删除手表")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setMessage("删除该手表会解散此群，确认删除吗？")
		.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				showDialog("解散群组", "群组解散中...");
				new Thread(new PostThread(deleteuid, uid, type)).start();
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
		
	}
	
	public void getAddress(final LatLonPoint latLonPoint) {
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}
	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only rCode 0 with a formatted address updates an item; otherwise the "加载中..."
		// placeholder stays.
		if (rCode == 0) {
				if (result != null && result.getRegeocodeAddress() != null
						&& result.getRegeocodeAddress().getFormatAddress() != null) {
					LatLonPoint latLng = result.getRegeocodeQuery().getPoint();
					String addressName = result.getRegeocodeAddress()
							.getFormatAddress();
					// Updates only the first item whose point equals the query's point and then
					// returns. If two members share a point, the second keeps its placeholder
					// unless its own callback reaches it first.
					for(int i = 0 ; i < data.size() ; i++)
					{
						if(latLng.equals(data.get(i).getLatLonPoint()))
						{
							data.get(i).setPackageName(addressName);
							adapter.SetData(data);
							adapter.notifyDataSetChanged();
							return;
						}
					}
				} 
		} 
	}
	
	private ProgressDialog progressDialog; // 进度展示框
	
    /**
     * Shows an indeterminate, cancelable dialog and overwrites the field, so any dialog shown
     * earlier can no longer be dismissed here.
     */
    private void showDialog(String title, String content) {
		progressDialog = ProgressDialog.show(getActivity(), title, content,
				true, true);
	}
    
    
	/**
	 * All results are shown on the main thread. Cases 0 and 1 both close the progress dialog
	 * before showing a toast; once the page has left its activity they show nothing more.
	 */
	@SuppressLint("HandlerLeak") private Handler handler = new Handler() {
		@SuppressLint("ShowToast") @Override
		public void handleMessage(android.os.Message msg) {
			// In case 0, the list is refreshed only when element 0 of the reply is "0"; element 1
			// is always shown as the toast. Case 1 refreshes whenever a reply exists. The
			// SetInfoSide call needs the host activity to be a MainActivity.
			switch (msg.what) {
			case 0: //解散群组
			{
				if (progressDialog!=null) 
				{
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(getActivity() == null)
				{
					break;
				}
				if(mStrList != null)
				{
					if (mStrList.get(0).equals("0") == true) 
					{
						InitDataInfo();//刷新当前的界面
					}
					if(getActivity()!=null)
					{
						((MainActivity) getActivity()).SetInfoSide();//设置当前界面
					}
					showToast(mStrList.get(1));
				}
				else
				{
					showToast("删除家人失败");
				}
			}
				break;
			case 1://注销家人
			{
				if (progressDialog!=null) 
				{
					progressDialog.dismiss();
					progressDialog=null;
				}
				if(getActivity() == null)
				{
					break;
				}
				if(mStrList != null)
				{
					InitDataInfo();//刷新当前的界面
					if(getActivity()!=null)
					{
						((MainActivity) getActivity()).SetInfoSide();//设置当前界面
					}
					showToast(mStrList.get(1));
				}
				else
				{
					showToast("删除家人失败");
				}
			}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Server reply shared between PostThread and handler: element 0 is compared with "0" and
	 * element 1 is the message shown. Null means the request failed.
	 */
	List<String> mStrList = null;
	
	/**
	 * Carries one delete, disband or leave request off the main thread; the type decides which
	 * handler case reports it.
	 */
	class PostThread implements Runnable {
		private String deleteuid;
		private String type;
		private String uid;
		
		public PostThread(String deleteuid,String uid,String type) {
			super();
			this.deleteuid = deleteuid;
			this.type = type;
			this.uid = uid;
		}

		@Override
		public void run() {
			try {
				// mStrList is set on this worker thread and read by the handler on the UI thread.
				// If the request throws, mStrList is cleared, so the handler reports a failure.
				mStrList = JIUTUHttp.DelFamilyXml(deleteuid,uid,type);
			} 
			catch (Exception e) 
			{
				mStrList = null;
			}	
			Message message = new Message();
			// Type "1" is a disband and goes to case 0. Types "2", "3" and "4" go to case 1.
			if(type.equals("1") == true)//添加一个标识符号
			{
				message.what = 0;//解散群组
			}
			else
			{
				message.what = 1;//注销家人
			}
			handler.sendMessage(message);
		}
	}
	
	private void showToast(String content) {
		Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
	}
	
	//设置文本框点击事件
  	class TextOnClickLister implements View.OnTouchListener
  	{
  		int type = 0;
  		public TextOnClickLister(int type)
  		{
  			this.type = type;
  		}
  		@Override
  		public boolean onTouch(View v, MotionEvent event) 
  		{
  			// Acts only on ACTION_UP and branches by view id.
  			switch (event.getAction()) 
  			{
  				case MotionEvent.ACTION_UP:
  				{
  					if(v.getId() == R.id.showToastTxt)//重新加载
  					{
  						InitDataInfo();
  					}
  					else if(v.getId() == R.id.LoginOut)
  					{
  						try 
  						{
  							// The creator disbands with an empty deleteuid and type "1". A member
  							// leaves by passing its own uid as both ids with type "4".
  							if(JIUTUInfoConfig.globelUserInfo.getType().equals("1") == true)//创建账户是当前用户
  							{
  								showDialog("解散群组", "群组解散中...");
  								new Thread(new PostThread("", JIUTUInfoConfig.globelUserInfo.getUid(), "1")).start();
  							}
  							else
  							{
  								showDialog("退出群组", "群组退出中...");
  								new Thread(new PostThread(JIUTUInfoConfig.globelUserInfo.getUid(), JIUTUInfoConfig.globelUserInfo.getUid(), "4")).start();
  							}
  						} 
  						catch (Exception e) 
  						{
  						}
  					}
  				}
  				break;
  			}
  			// Returning true for every action consumes the touch stream. A false on ACTION_DOWN
  			// would stop the later ACTION_UP from arriving.
  			return true;
  		}
  	}
	
}
