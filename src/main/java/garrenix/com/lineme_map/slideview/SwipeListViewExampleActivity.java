/*
 * Shows the signed-in user's stored messages in a swipeable list and lets the user delete a row or
 * accept a request from it. onCreate marks the user's messages read, wires the views and list
 * callbacks, sizes the swipe offsets from the screen, then InitDataInfo runs ListAppTask, which
 * turns MsgInfo rows into PackageItems off the main thread and swaps them into data in
 * onPostExecute. An accept goes through a popup, a PostThread request and the handler, which
 * rewrites the message title in the database and reloads. A broadcast with action
 * "action.refreshFriend" repeats the mark-read and reload while the activity lives.
 */
package garrenix.com.lineme_map.slideview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.MsgInfo;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.SelectPicPopupWindowAgree;

public class SwipeListViewExampleActivity extends FragmentActivity {
	private static final int REQUEST_CODE_SETTINGS = 0;
	
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleTextView;
	
		 /**
		  * Screen size in pixels, filled in onCreate before reload() reads the width for the left
		  * offset.
		  */
		 private int mWwidth=0;;
		 private int mHheight=0;
		 /**
		  * Day strings (the first ten characters of a message time) already seen while building
		  * the list; ListAppTask and the delete handler both clear and refill it to decide each
		  * item's show flag.
		  */
		 List<String> mlisList=new ArrayList<String>();
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.message);
		// Registers the refresh receiver; onDestroy unregisters it, so the two must stay paired.
		registEvent();
		mLite=new SQLite(SwipeListViewExampleActivity.this);
		// Marks every message of the current user as read; any exception, such as a null
		// globelUserInfo, is swallowed so the screen still opens.
		try {
			mLite.UpdateDataMsgRead(JIUTUInfoConfig.globelUserInfo.getUid());
		} catch (Exception e) {
		}
		
		
		
		initView();
		// Screen metrics must be read before reload(), which derives the swipe offsets from
		// mWwidth and mHheight.
		DisplayMetrics metric=new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mWwidth=metric.widthPixels;
		mHheight=metric.heightPixels;
		
        // data is the one list the adapter shows; later code mutates it in place and calls
        // notifyDataSetChanged rather than replacing it.
        data = new ArrayList<PackageItem>();
        adapter = new PackageAdapter(this, data);
        adapter.delClickListener(delListener);
		swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
		HavaNo=(TextView)findViewById(R.id.HavaNo);
		
		showToastInfo=(RelativeLayout)findViewById(R.id.showToastInfo);
		textViewLoad=(TextView)findViewById(R.id.showToastTxt);
		textViewLoad.setOnTouchListener(new TextOnClickLister(2));
		
		
		// Starts with the list visible and both the retry text and the empty notice hidden until
		// ListAppTask decides which one to show.
		swipeListView.setVisibility(View.VISIBLE);
		showToastInfo.setVisibility(View.GONE);
		HavaNo.setVisibility(View.GONE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			swipeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

						@Override
						public void onItemCheckedStateChanged(ActionMode mode, int position,
								long id, boolean checked) {
							// The title tracks the selection count, e.g. three checked rows give
							// Selected (3).
							mode.setTitle("Selected (" + swipeListView.getCountSelected()
									+ ")");
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_delete:
								// dismissSelected ends in onDismiss below, which removes the rows
								// from data.
								swipeListView.dismissSelected();
								return true;
							default:
								return false;
							}
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode, Menu menu) {
							MenuInflater inflater = mode.getMenuInflater();
							inflater.inflate(R.menu.menu_choice_items, menu);
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {
							// Clears the list's own selection marks when the action mode closes.
							swipeListView.unselectedChoiceStates();
						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
							return false;
						}
					});
		}

		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			// Positions arrive sorted high to low, so removing the larger index first leaves
			// smaller ones pointing at the same items; for [5, 2], index 5 goes first, then 2.
			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				for (int position : reverseSortedPositions) {
					data.remove(position);
				}
				adapter.notifyDataSetChanged();
			}

		});

		// The adapter is attached before InitDataInfo so the async result has a list to appear in.
		swipeListView.setAdapter(adapter);
		reload();
		InitDataInfo();
	}
	
	
	 /**
	  * Created fresh by showPopShare; itemsOnClick dismisses it whichever button is pressed.
	  */
	 SelectPicPopupWindowAgree menuWindow;
	    private OnClickListener itemsOnClick = new OnClickListener() {

			@Override
			@SuppressLint("InlinedApi")
			public void onClick(View v) {
				menuWindow.dismiss();
				switch (v.getId()) {
				 // Confirms the request for uidTitleString, which the add branch of delListener
				 // set just before opening the popup; nothing is sent when no user is signed in.
				 case R.id.line_btn_2:
					 if((JIUTUInfoConfig.globelUserInfo!=null))
						 {
						   String uidS=JIUTUInfoConfig.globelUserInfo.getUid();
						   BeiginLoadData("2","",uidS, uidTitleString);
						 }
					 
					 menuWindow.dismiss();
					 break;
					 
				 case R.id.line_btn_3:
					 menuWindow.dismiss();
				 }
			}

	    };
	 /**
	  * Title of the row whose add button was pressed last; read by the popup text, the worker
	  * request and the handler's database update.
	  */
	 String uidTitleString="";
	private PackageAdapter adapter;
	private List<PackageItem> data;
	/**
	 * Row button callback from the adapter: any action other than "add" deletes the row, while
	 * "add" may open the confirm popup.
	 */
	PackageAdapter.OnClickListener delListener=new PackageAdapter.OnClickListener() {
		
		@Override
		public void onClick(int postion,String action) {
			if(action.equals("add")==false)
			{
				int id=data.get(postion).getId();
				
				  // The database row goes first, then the in-memory item, so a later reload does
				  // not bring it back.
				  mLite.DeleteItemMsg(id);
				  data.remove(postion);
				  
				  
					// Recomputes show flags over the remaining rows: the first item of each day
					// gets 1, later items of that day get 0, so days A, A, B give 1, 0, 1. When a
					// day's first item is deleted, its successor now carries 1.
					mlisList.clear();
					for (int i = 0; i < data.size(); i++) {
						if((mlisList.contains(data.get(i).getTimeStr())))
						{
							data.get(i).setShow(0);
						}else{
							mlisList.add(data.get(i).getTimeStr());
							data.get(i).setShow(1);
						}
					}
					// Deleting the last row switches to the empty notice.
					if(data.size()<=0)
					{
						swipeListView.setVisibility(View.GONE);
						showToastInfo.setVisibility(View.GONE);
						HavaNo.setVisibility(View.VISIBLE);
					}
					adapter.SetData(data);
					
				  adapter.notifyDataSetChanged();
				  // Closes any row left swiped open after the removal.
				  swipeListView.closeOpenedItems();
			}
			else{

				if((JIUTUInfoConfig.globelUserInfo!=null))
				{	 
					 String uidS=JIUTUInfoConfig.globelUserInfo.getUid();
					 String typeString=data.get(postion).getType();
					 // Only type "1" and "4" rows offer the popup, and only while their title
					 // lacks "1@", which the handler writes after a successful accept, so an
					 // accepted row is skipped.
					 if(typeString.equals("1") || typeString.equals("4"))
					 {
						 uidTitleString=data.get(postion).getName();
						 if(uidTitleString.contains("1@")==false)
						 {
							 showPopShare();	 
						 }
						 
					 }
					 
					
				}
			}
			
		}
	};
	private SwipeListView swipeListView;
	
    
	private void reload() {
		swipeListView.setSwipeMode(3);
		swipeListView.setSwipeActionLeft(0);
		swipeListView.setSwipeActionRight(0);

		// Left offset is the screen width minus 80dp: on a 1080 px wide screen at 480 dpi, 80dp is
		// 240 px and the offset is 840.
		swipeListView.setOffsetLeft(mWwidth-convertDpToPixel(80f));
		swipeListView.setOffsetRight(mHheight-convertDpToPixel(80f));
		
		swipeListView.setAnimationTime(0L);
		swipeListView.setSwipeWidthKX(convertDpToPixel(80f));
		swipeListView.setSwipeOpenOnLongPress(true);
	}
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales by densityDpi against the 160 dpi baseline and truncates: 80dp at 240 dpi gives
		// 120 px, at 320 dpi 160 px.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_app, menu);
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Home finishes the activity; every item is reported handled by returning true.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from the settings request re-applies the swipe configuration.
		case REQUEST_CODE_SETTINGS: {
			reload();
			break;
		}
		}
	}
	
	
	private void initView()
	{
		ivTitleBtnLeft=(ImageButton)findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight=(ImageButton)findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView=(TextView)findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);
		
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		
		ivTitleTextView.setText("消息中心");
	}
	
	/**
	 * Back button in the title bar closes the screen.
	 */
	class HeadClick implements OnClickListener
	{

		public void onClick(View arg0) {
			SwipeListViewExampleActivity.this.finish();
			
		}
		
	}
	
	/**
	 * Builds a new popup each time with the pending title in its text and anchors it at the top
	 * centre of frame_set_main; itemsOnClick handles its buttons.
	 */
	private void showPopShare() {
		menuWindow = new SelectPicPopupWindowAgree(SwipeListViewExampleActivity.this, itemsOnClick);
		menuWindow.SetText("确认添加"+uidTitleString+"到群组");
		menuWindow.showAtLocation(SwipeListViewExampleActivity.this.findViewById(R.id.frame_set_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);	
	    
	}
    
	 
	 private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            // Same mark-read and rebuild as onCreate, but without the progress dialog that
	            // InitDataInfo shows.
	            if (intent.getAction().equals("action.refreshFriend")) {	             
	            	try {
	            		
	            		
	        			mLite.UpdateDataMsgRead(JIUTUInfoConfig.globelUserInfo.getUid());
	        		} catch (Exception e) {
	        		}
		            new ListAppTask().execute();
	            }
	            
	        }
	    };
	/**
	 * Runs the request on a separate thread so the main thread is not blocked; the toast appears
	 * at once and the outcome returns through handler.
	 */
	private void BeiginLoadData(String type,String imei,String uid,String buid) {	
	    	Thread thread = new Thread(new PostThread(type,imei,uid,buid));
	    	showToast("添加中..请稍后....");
	    	thread.start();
	  
	    }
	  
	      
	  /**
	   * Created during construction on the main thread, so handleMessage runs there and may touch
	   * views and show toasts.
	   */
	  private Handler handler = new Handler() {  
	      @Override  
	      public void handleMessage(Message msg) {  
	    	  switch (msg.what) {
				case 1:
					
					if(showInfo!=null)
					{
						try {
							// Element 0 equal to "0" counts as success: the title is rewritten to
							// "1@" plus the old title in the database and the list reloads, which
							// removes the popup option for that row. Element 1 is toasted either
							// way; a list too short throws into the empty catch.
							if((showInfo.get(0).equals("0")))
							{
								//添加好友成功修改数据库数据 ; 
								try
									{
									String uidS=JIUTUInfoConfig.globelUserInfo.getUid();
									
									mLite.UpdateDataMsg(uidTitleString,"1@"+uidTitleString,uidS);
									InitDataInfo();
									} catch (Exception e) {
									}
								
							}
							showToast(showInfo.get(1));
						} catch (Exception e) {
							
						}
						
					}
					
					 break;


				default:
					break;
			}
	        
	          super.handleMessage(msg);  
	      }  
	  };   
	  @SuppressLint("ShowToast")
		private void showToast(String content) {
			Toast.makeText(SwipeListViewExampleActivity.this, content, Toast.LENGTH_LONG).show();
			
	  }
	  /**
	   * Worker body for BeiginLoadData; it writes the shared showInfo field, which the handler
	   * reads after the message arrives.
	   */
	  class PostThread implements Runnable{
			private String uid = "";
			private String buid = "";
			private String imei = "";
			private String type = "";
			public PostThread(String type,String imei,String uid,String buid){
				this.uid = uid;
				this.type = type;
				this.buid=buid;
				this.imei=imei;
			}
			public void run(){
				try{
				
				// Appends the requested title after the server's values; if the call throws,
				// showInfo keeps whatever it held before and the message is still sent.
				showInfo = JIUTUHttp.AgreeFamily(uid, buid);
				showInfo.add(buid);
				
				}catch(Exception e){
				}
				
				
				
				// what = 1 is the only case the handler acts on.
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
			
	    }
		  	SQLite mLite;
		  	private RelativeLayout showToastInfo;
			private TextView HavaNo;
		  	private ProgressDialog progressDialog;
		  	List<String> showInfo;
			private TextView textViewLoad;
			 /**
			  * Starts loading and shows a non-cancelable dialog; onPostExecute runs on the main
			  * thread after this method returns, so the dialog is shown before it is dismissed and
			  * set to null.
			  */
			 public void InitDataInfo()
			  {
				   new ListAppTask().execute();
				   
				 progressDialog = new ProgressDialog(SwipeListViewExampleActivity.this);
				 progressDialog.setMessage(SwipeListViewExampleActivity.this.getString(R.string.loading));
				 progressDialog.setCancelable(false);
				 progressDialog.show();
			 }
			 
			 /**
			  * Touch listener for the retry text; it stores a type, but onTouch checks only the
			  * view id.
			  */
			 class TextOnClickLister implements OnTouchListener
				 	{
				 int type=0;
				 
				 
				
					public TextOnClickLister(int type) {
					super();
					this.type = type;
				}

					@Override
					public boolean onTouch(View view, MotionEvent motionevent) {
						switch (motionevent.getAction()) {
						case MotionEvent.ACTION_DOWN:
							break;
						case MotionEvent.ACTION_MOVE:
							break;
						case MotionEvent.ACTION_UP:
							if (view.getId()==R.id.showToastTxt)
							{
								InitDataInfo();
							}
							
								break;

						}
						
						// Returning true for every action, ACTION_DOWN included, keeps the gesture
						// on this listener so ACTION_UP arrives and triggers the reload.
						return true;
					}
				 		}
			 
		 /**
		  * Loads messages off the main thread and hands the finished list to onPostExecute, which
		  * swaps it into the adapter's data.
		  */
		 public class ListAppTask extends AsyncTask<Void, Void, List<PackageItem>> {
				@Override
				protected List<PackageItem> doInBackground(Void... args) {
					// This local shadows the activity's data field, so the background thread fills
					// its own list and the shown list is only touched in onPostExecute.
					List<PackageItem> data = new ArrayList<PackageItem>();
					if (mLite != null) {
						// Null means no signed-in user and makes onPostExecute show the retry
						// text; a null mLite instead yields an empty list and the empty notice.
						if(JIUTUInfoConfig.globelUserInfo==null)
						{
							return null;
						}
						else{
							 
							List<MsgInfo> infos = mLite.ReadDataMsg(JIUTUInfoConfig.globelUserInfo.getUid());
							 mlisList.clear();
								if (infos != null )
								{
									
									for (int i = 0; i < infos.size(); i++) {
											MsgInfo tem_info=infos.get(i);
											PackageItem items = new PackageItem();
											
											// Types "1" and "10" use the app icon; in the last
											// branch types 2, 3 and 4 get their own drawable, 5
											// the app icon, and any other type none.
											if (tem_info.getType().equals("1")) {
												  ApplicationInfo appInfo = SwipeListViewExampleActivity.this.getApplicationInfo();
											   int	iconId =getResources().getIdentifier("icon", "drawable", appInfo.packageName);
											    items.setIcon(getResources().getDrawable(iconId));
											    
											    items.setName(tem_info.getTitle());
											    items.setPackageName(tem_info.getContent());
											    String timeStr=tem_info.getTime();
											    // The first ten characters of a yyyy-MM-dd HH:mm:ss
											    // time are its day; the first row of each day gets
											    // show 1, the rest 0.
											    items.setTimeStr(timeStr.substring(0, 10));
												if((mlisList.contains(timeStr.substring(0, 10))))
												{
													items.setShow(0);
												}else{
													mlisList.add(timeStr.substring(0, 10));
													 items.setShow(1);
												}
												// Now is formatted in the same layout as stored
												// times so JIUTUHttp.twoDateDistance compares two
												// matching strings; its result becomes the displayed
												// time.
												SimpleDateFormat formatter   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");     
												Date curDate =   new Date(System.currentTimeMillis());//获取当前时间     
												
												String now     =     formatter.format(curDate); 
												String setTime=JIUTUHttp.twoDateDistance(timeStr, now);
												
												 items.setTime(setTime);
												 items.setId(tem_info.getId());
												 items.setType("1");
								     data.add(items);
										}else if(tem_info.getType().equals("10")){
											
											ApplicationInfo appInfo = SwipeListViewExampleActivity.this.getApplicationInfo();
											   int	iconId =getResources().getIdentifier("icon", "drawable", appInfo.packageName);
											    items.setIcon(getResources().getDrawable(iconId));
											    items.setName(tem_info.getTitle());
											    items.setPackageName(tem_info.getContent());
											    String timeStr=tem_info.getTime();
											    items.setTimeStr(timeStr.substring(0, 10));
												if((mlisList.contains(timeStr.substring(0, 10))))
												{
													items.setShow(0);
												}else{
													mlisList.add(timeStr.substring(0, 10));
													items.setShow(1);
												}
												SimpleDateFormat formatter   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");     
												Date curDate =   new Date(System.currentTimeMillis());//获取当前时间     
												
												String now     =     formatter.format(curDate); 
												String setTime=JIUTUHttp.twoDateDistance(timeStr, now);
												
												items.setTime(setTime);
												items.setId(tem_info.getId());
												items.setType(tem_info.getType());
												data.add(items);
											
										}else{
											
											ApplicationInfo appInfo = SwipeListViewExampleActivity.this.getApplicationInfo();
											if (tem_info.getType().equals("2")) {
												   int	iconId =getResources().getIdentifier("item_msg_1", "drawable", appInfo.packageName);
												    items.setIcon(getResources().getDrawable(iconId));
											}else if (tem_info.getType().equals("3")) {
												   int	iconId =getResources().getIdentifier("item_msg_4", "drawable", appInfo.packageName);
												    items.setIcon(getResources().getDrawable(iconId));
											}
											else if (tem_info.getType().equals("4")) {
													   int	iconId =getResources().getIdentifier("item_msg_3", "drawable", appInfo.packageName);
													    items.setIcon(getResources().getDrawable(iconId));
											}else if (tem_info.getType().equals("5")) {
												   int	iconId =getResources().getIdentifier("icon", "drawable", appInfo.packageName);
												    items.setIcon(getResources().getDrawable(iconId));
											}
										    items.setName(tem_info.getTitle());
										    items.setPackageName(tem_info.getContent());
										    String timeStr=tem_info.getTime();
										    items.setTimeStr(timeStr.substring(0, 10));
											if((mlisList.contains(timeStr.substring(0, 10))))
											{
												items.setShow(0);
											}else{
												mlisList.add(timeStr.substring(0, 10));
												items.setShow(1);
											}
											SimpleDateFormat formatter   =   new SimpleDateFormat   ("yyyy-MM-dd HH:mm:ss");     
											Date curDate =   new Date(System.currentTimeMillis());//获取当前时间     
											
											String now     =     formatter.format(curDate); 
											String setTime=JIUTUHttp.twoDateDistance(timeStr, now);
											
											items.setTime(setTime);
											items.setId(tem_info.getId());
											items.setType(tem_info.getType());
											data.add(items);
										}
								}
								
										
									}
							
								
							}
					}

					
					return data;
				}

				@Override
				protected void onPostExecute(List<PackageItem> result) {
					// data is cleared in every case and refilled only when there are results.
					data.clear();
					if(result==null)
					{
						swipeListView.setVisibility(View.GONE);
						showToastInfo.setVisibility(View.VISIBLE);
						HavaNo.setVisibility(View.GONE);
						
					}
					else if (result.size()==0){
						swipeListView.setVisibility(View.GONE);						
						showToastInfo.setVisibility(View.GONE);
						HavaNo.setVisibility(View.VISIBLE);
						
					}
					else{
						swipeListView.setVisibility(View.VISIBLE);						
						showToastInfo.setVisibility(View.GONE);
						HavaNo.setVisibility(View.GONE);
						
						data.addAll(result);
						adapter.notifyDataSetChanged();
					}
					
					// The null check covers reloads from the broadcast receiver, which start the
					// task without a dialog.
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
				}
			}
				
				
				/**
			     * 注册广播接收器
			     */
			    private void registEvent() {
			        IntentFilter intentFilter = new IntentFilter();
			        intentFilter.addAction("action.refreshFriend");
			        registerReceiver(mRefreshBroadcastReceiver, intentFilter);
			    }
			    @Override
			    protected void onDestroy() {
			        super.onDestroy();
			       
			        unregisterReceiver(mRefreshBroadcastReceiver);
			    }
	
}
