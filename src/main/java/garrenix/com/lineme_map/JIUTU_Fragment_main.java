/*
 * Shows a map with markers for the signed-in user, that user's watches and family members, next to
 * a horizontal list of the same people. Tapping a list head or a marker centers the map and adds
 * an overlay with address, distance and, for watches, battery and distance badges; a countdown
 * removes it. A timer thread, the map-loaded callback and the locate thread fetch user data and
 * post codes to the handler, which rebuilds list and markers. mUserData keeps the user at row 0,
 * and mListLatLngs holds the other rows' positions in the same order. The record button sends a
 * framed JSON command over a socket and waits a bounded number of one-second ticks for the reply.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.location.core.GeoPoint;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.CustomProgressDialog;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.NickNameInfo;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Registers itself with the map as location source, marker-click and geocode listener, so the map
 * SDK calls back into this one instance.
 */
public class JIUTU_Fragment_main extends Fragment implements LocationSource, AMapLocationListener, AMap.OnInfoWindowClickListener, AMap.InfoWindowAdapter, AMap.OnMarkerClickListener, GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * Lifecycle calls (create, resume, pause, destroy) are forwarded to this view by hand.
	 */
	private MapView mapView;
	private HorizListAdapter mListAdapter;
	/**
	 * Rows shown in the list: the user at index 0, then each watch, then each family member other
	 * than the user.
	 */
	private List<ShowUserInfo> mUserData;
	private HorizontalListView mListView;
	private LayoutInflater mInflater;
	private UserInfo mUserInfo;
	
	private List<BaseInfo> mListBaseInfos = null;
	private AMap aMap;
	/**
	 * The overlay marker from addMarketInfoToMap, or null when none is shown; the two badge
	 * markers below exist only beside a watch overlay.
	 */
	private Marker mMarkerInfoWindows;
	private Marker mMarkerWatchLeft;
	private Marker mMarkerWatchRight;
	/**
	 * Person markers in draw order; JIUTU_DrawMarkers returns the index of the one it adds, and
	 * several lookups here search it by exact position.
	 */
	List<Marker> mALlMarketsList = null;
	/**
	 * Set by activate and cleared by deactivate; location fixes are ignored while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private Geocoder coder;
	/**
	 * Holds the last address text written by either geocoding path.
	 */
	private String addressName="";
	/**
	 * Screen size in pixels, read in onCreateView; the width sizes the info overlay.
	 */
	private int mWwidth = 0;
	private int mHheight = 0;
	/**
	 * The user's own position, null until a fix arrives or ShowCenter copies the global one; the
	 * self row has no mListLatLngs entry and is found through this.
	 */
	private LatLng localMarker = null;
	/**
	 * One entry per mUserData row after the first, null where that person has no position; with
	 * rows [self, watch A, family B] it holds [A, B], so row r maps to index r-1.
	 */
	private List<LatLng> mListLatLngs = null;
	
	/**
	 * Watch action bar; its tag holds the ShowUserInfo row that the locate and record buttons act
	 * on.
	 */
	private RelativeLayout  frament_hori_rote_wwatch;
	
	/**
	 * Runs the periodic refresh task; stopTimer cancels and nulls it.
	 */
	private Timer timerDownLoad = new Timer();
	/**
	 * Seconds left before the info overlay is removed; set to 5 each time an overlay is shown.
	 */
	private int timerNum=0;
	/**
	 * Each run posts one countdown tick (message 1); the handler re-posts it until timerNum
	 * reaches zero.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.sendMessage(Message.obtain(handler, 1));
		}
	};
	
	/**
	 * Runs on the timer thread, so the network fetch stays off the UI thread. It posts message 0
	 * even when the fetch fails, and the list is then redrawn from whatever global user info
	 * already holds.
	 */
	private TimerTask task = new TimerTask() { 
	    public void run() { 
	    	UserInfo mUserInfoGet=null;
	    	try{
	    		mUserInfoGet=JIUTUHttp.LoginXml( mUserInfo.getUid() , "");
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	    	
	    	if(mUserInfoGet!=null){
	    		JIUTUInfoConfig.globelUserInfo=mUserInfoGet;
	    	}
	    
	    	Message message=new Message();
			message.what = 0;
			handler.sendMessage(message);
	    } 
	};  
	
	/**
	 * Bound to the looper of the thread that constructs the fragment; worker threads send codes
	 * here so views and map are touched in one place. Codes: 0 reload, 1 overlay tick, 5 reload
	 * only, 20/21 locate failures, 50 recording wait tick, 100/200 recording result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:	// 同步数据
				JIUTU_InitView();	
				// The dialog is non-null after a watch-locate request (DWThread) and while a
				// recording waits for its reply. The timer and startup reloads also post message
				// 0; with no dialog up they skip the camera move and the success toast.
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
					
					changeMove();
					showToast("手表定位成功");
				}
				break;
			case 1:	// 信息窗口倒计时
				// With timerNum at 5 the ticks run 5→4→3→2→1→0, one second apart, and the tick
				// that finds 0 removes the overlay, about six seconds after it appeared.
				if(timerNum!=0){
					timerNum=timerNum-1;
					handler.postDelayed(runnable, 1000);
				}else{
					handler.removeCallbacks(runnable);
					if(mMarkerInfoWindows!=null){
						// Resetting here only matters when the overlay is shown again; nothing is
						// re-posted.
						timerNum=5;
						mMarkerInfoWindows.destroy();
						
						if(mMarkerWatchLeft!=null){
							mMarkerWatchLeft.destroy();
						}
						
						if(mMarkerWatchRight!=null){
							mMarkerWatchRight.destroy();
						}
						
						frament_hori_rote_wwatch.setVisibility(View.GONE);
						mMarkerInfoWindows=null;
					}
				}
				break;
			
			
			case 5:
				JIUTU_InitView();					
				break;
				
			case 20:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				
				showToast("手表暂无定位信息");
				break;
				
			case 21:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				
				showToast("手表定位失败");
				break;	
				
			case 100:
			case 200:
				if(progressDialog!=null){
					progressDialog.dismiss();
					progressDialog=null;
				}
				// Restores the full wait for the next recording and drops the pending wait tick so
				// no timeout follows the result.
				TimeLong = TimeWait;
				handler.removeCallbacks(runnableWait);
				showToast(msg.what==100 ? "手表录音成功" : "手表录音失败");
				break;
				
				
			case 50:
				// TimeLong starts at TimeWait (10), so ten ticks count it down and the eleventh,
				// about eleven seconds after the tap, reports the timeout.
				if(TimeLong>0){
					TimeLong=TimeLong-1;
					handler.postDelayed(runnableWait, 1000);
				}else{
					if(progressDialog!=null){
						progressDialog.dismiss();
						progressDialog=null;
					}
					TimeLong = TimeWait;
					
					try{
						showToast("手表录音超时");
					}catch(Exception e){}
					
					handler.removeCallbacks(runnable);
					
					
					try{
						// Nulling socketThread makes the next record tap start a fresh socket
						// thread.
						mSocketConnect.disconnect();
						socketThread=null;
					}catch(Exception e){}
				}
				break;	
				
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	
	private SQLite mLite;
	private ImageView msgImage;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
  
		// mapView.onCreate must run before init, which reads the map from this view.
		View view = inflater.inflate(R.layout.fragment_main, container, false);
		 
		 mInflater = inflater;
		
		 mapView = (MapView) view.findViewById(R.id.mylocationview);
		 mapView.onCreate(savedInstanceState);// 此方法必须重写
		 
		 try{
			 mUserInfo = JIUTUInfoConfig.globelUserInfo;
		 }catch(Exception e){}
		        
		 // Besides fetching the map, this registers the map-loaded callback that starts the first
		 // background fetch.
		 init();
		        
		 // These lists must exist before JIUTU_InitView at the end, which clears and refills them.
		 mALlMarketsList = new ArrayList<Marker>();
		 mListLatLngs = new ArrayList<LatLng>();
		 
		 mUserData = new ArrayList<ShowUserInfo>();
		 
         mListView = (HorizontalListView) view.findViewById(R.id.listview);
         frament_hori_rote_wwatch=(RelativeLayout) view.findViewById(R.id.frament_hori_rote_wwatch);
         // Type 2 is the locate action, type 1 the record action; both read the bar's tag.
         view.findViewById(R.id.locateTextView).setOnTouchListener(new TextOnClickLister(2));
         view.findViewById(R.id.recordTextView).setOnTouchListener(new TextOnClickLister(1));
         
         msgImage = (ImageView) view.findViewById(R.id.image_msg_right);
         mLite=new SQLite(getActivity());
         msgImage.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View arg0) {
 				
 				Intent intent = new Intent(getActivity(),SwipeListViewExampleActivity.class);  
 		        startActivity(intent); 
 				
 			}
 				});
         
         // The adapter shares the mUserData list object, so refills in JIUTU_InitView show once
         // SetData notifies it.
         mListAdapter = new HorizListAdapter(getActivity(),R.layout.item_list_info, mUserData);
         mListView.setAdapter(mListAdapter);
         
		 // Draws from the global user info already loaded; does nothing when that is null.
		 JIUTU_InitView();
		
		 frament_hori_rote_wwatch.setVisibility(View.GONE);
		 
		 
		 DisplayMetrics metric = new DisplayMetrics();
	     getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
	     mWwidth = metric.widthPixels;  // 屏幕宽度（像素）
	     mHheight = metric.heightPixels;  // 屏幕高度（像素）
	     
		 // Used only by getAddressFromServer; overlay addresses go through geocoderSearch.
		 coder = new Geocoder(getActivity());		// 解析地址信息
		 
		 SocketConnect();		// 创建录音用的 Socket 连接
		 
		 InitMsgView();
		 
		 // First run after 100 ms, then every 180 000 ms (three minutes).
		 timerDownLoad.schedule(task, 100, 180*1000);  
		 
        return view;
    }
	
	
	
	/**
	 * Shows the highlighted message icon when the message store reports any matching items for the
	 * user, the normal icon on zero; any exception, such as no global user, leaves the icon as it
	 * was.
	 */
	public void  InitMsgView(){
		
		try{
			String uid=JIUTUInfoConfig.globelUserInfo.getUid();
			int CountInfo=mLite.showMsgReadItems(uid);
			
			if(CountInfo==0){
				msgImage.setImageResource(R.drawable.info_msg_nomal_title);
			}else{
				msgImage.setImageResource(R.drawable.info_msg_title);
			}
		}catch(Exception e){}
	}
	
	
	
	/**
	 * Runs the user fetch on a new thread; the result arrives as handler message 0.
	 */
	public  void  InitDataInfo(){
		 
		try{
			new Thread(new PostImageThread()).start();
		}catch(Exception e){}
	}
	
 
	/**
	 * Returns the nickname of the first entry whose uid matches, else the given name; a match with
	 * an empty nickname also falls back, so ("7", "Ann") with no entry for "7" gives "Ann".
	 */
	private String getNameFromUid(String uid,String name){
		String nameString="";
		
		if(JIUTUInfoConfig.globelNickName!=null){
			for(int i=0;i<JIUTUInfoConfig.globelNickName.size();i++){
				NickNameInfo ino=JIUTUInfoConfig.globelNickName.get(i);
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
	 * Acts only while localMarker is null: takes the last global fix, draws the user's marker
	 * there and centers the camera; with no global fix nothing happens.
	 */
	public void ShowCenter(){
		
		// 如果地图为空那么久定位到中心点
		 if(localMarker==null){
			 localMarker = JIUTUInfoConfig.globelLatLng;
			 
		     if(mUserInfo==null) mUserInfo = JIUTUInfoConfig.globelUserInfo;
			 if(localMarker!=null){
				 try{
					 JIUTU_DrawMarkers(localMarker , mUserInfo.getHead(),"-1" , mUserInfo.getDate_create() , mUserInfo.getUid() );
          		     aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
				 }catch(Exception e){}
			 }		 
		 }
	}
	// 刷新成员列表和地图标记
	private void JIUTU_InitView(){
		
		 // Rebuilds everything from global user info; when that is null the previous list and
		 // markers stay.
		 mUserInfo = JIUTUInfoConfig.globelUserInfo;
		 if(mUserInfo!=null){
			 JIUTUInfoConfig.InitAdd(mUserInfo);
		 
			 mUserData.clear();
			 mListLatLngs.clear();
			 // Clears every marker on the map, overlay and badges included, before the person
			 // markers are redrawn.
			 aMap.clear();
			 mALlMarketsList.clear();
			 
			 // 本人 放在第一个数据
			 ShowUserInfo selfInfo=new ShowUserInfo();
			 // The self row keeps a null latLng; its position is localMarker, reached by list
			 // position -1.
			 selfInfo.head=mUserInfo.getHead();
			 selfInfo.tag=0;
			 selfInfo.uid=mUserInfo.getUid();
			 selfInfo.name=getNameFromUid(mUserInfo.getUid() , mUserInfo.getName());
			 selfInfo.latLng=null;
			
			 // Without an own position, ShowCenter tries the last global fix instead.
			 if(localMarker!=null){		// 依赖与open 数据加载问题
			 	JIUTU_DrawMarkers(localMarker , selfInfo.head, "-1" , mUserInfo.getDate_create(),  selfInfo.uid);
			 }else{
				 ShowCenter();
			 }
			 
			 mUserData.add(selfInfo);
			
			 List<BaseInfo> watchInfos=mUserInfo.getWatchInfos();
			 List<UserInfo> familyInfos=mUserInfo.getFamilyInfos();
			 
			 //  设置默认使用的手表
			 int i;
			 if(watchInfos!=null){			// 不为空
				 if(watchInfos.size()>0 ){		// 大于0，说明已经有了手表，默认使用第一个手表
					 // The first watch becomes the default one held in JIUTUInfoConfig.baseInfo.
					 JIUTUInfoConfig.baseInfo=watchInfos.get(0);
				 }
				 
				 for(i=0;i<watchInfos.size();i++){
					 BaseInfo watchItem=watchInfos.get(i);
					 ShowUserInfo watchItemInfo=new ShowUserInfo();
					 watchItemInfo.head=watchItem.getIcon();
					 watchItemInfo.tag=1;
					 watchItemInfo.uid=watchItem.getId();
					 watchItemInfo.name=getNameFromUid( watchItem.getId(),watchItem.getNickName());
					 
					 watchItemInfo.power=watchItem.getPower();
					 watchItemInfo.time=watchItem.getDate_create();
					 
					 // A position of "", "null" or null counts as missing.
					 if(watchItem.getLatitude()==null || watchItem.getLatitude().equals("") || watchItem.getLatitude().equals("null")){
						 // A null entry keeps mListLatLngs aligned with mUserData even for rows
						 // with no position.
						 mListLatLngs.add(null);
						 watchItemInfo.latLng=null;
					 }else{
						 double latWatch=Double.valueOf(watchItem.getLatitude()).doubleValue();
						 double lngWatch=Double.valueOf(watchItem.getLongitude()).doubleValue();
						 
						 LatLng latLngWatch=new LatLng(latWatch,lngWatch);
						 watchItemInfo.latLng=latLngWatch;
						 // Watch markers carry the battery value in the snippet, which later makes
						 // the overlay add badges.
						 JIUTU_DrawMarkers(latLngWatch , watchItem.getIcon(),watchItem.getPower() , watchItem.getDate_create(),    watchItemInfo.uid);
						 mListLatLngs.add(latLngWatch);
					 }
					
					 mUserData.add(watchItemInfo);	 
				 }
			 }
	
			 if(familyInfos!=null){		// 家人信息不为空	
						 
				 for(i=0;i<familyInfos.size();i++){
					 UserInfo familyItem=familyInfos.get(i);
					 
					 // Skips the user's own uid so the user appears only once, as row 0.
					 if(!familyItem.getUid().equals( mUserInfo.getUid() )){		// 排除自己
						 
						 ShowUserInfo familyItemInfo=new ShowUserInfo();
						 familyItemInfo.head=familyItem.getHead();
						 familyItemInfo.tag=2;
						 familyItemInfo.uid=familyItem.getUid();
						 familyItemInfo.name=getNameFromUid(  familyItem.getUid(),familyItem.getName());
						 familyItemInfo.time=familyItem.getDate_create();
						
						 if(  familyItem.getLat()==null || familyItem.getLat().equals("null") || familyItem.getLat().equals("") ){		// 为空表示的不显示
							 mListLatLngs.add(null);
							 familyItemInfo.latLng=null;
						 }else{
							 double latWatch=Double.valueOf( familyItem.getLat()).doubleValue();
							 double lngWatch=Double.valueOf( familyItem.getLng()).doubleValue();
							 
							 LatLng latLngWatch=new LatLng(latWatch,lngWatch);
							 familyItemInfo.latLng=latLngWatch;
							 // Family markers get power "-1", which addMarketInfoToMap takes as no
							 // badges.
							 JIUTU_DrawMarkers(latLngWatch ,familyItem.getHead() , "-1"  ,  familyItem.getDate_create(),  familyItemInfo.uid );
							 mListLatLngs.add(latLngWatch);
						 }
						 
						 mUserData.add(familyItemInfo);
					 }
				 }
			 }
		
			 // Same list object as before; the call mainly triggers notifyDataSetChanged.
			 mListAdapter.SetData(mUserData);  
		 } 
	}
	
	private void JIUTU_DrawMaket(){
		
		ChangeCenterMap();
	}
	
	/**
	 * Builds a marker with the person's head image and returns its index in mALlMarketsList. The
	 * snippet "power@time" is later split on "@": "3@t" gives battery "3" and time "t". An empty
	 * title means no address has been fetched yet.
	 */
	private int JIUTU_DrawMarkers(LatLng latlng,String headStr,String power,String time,String uid){
		 View  view= mInflater.inflate(R.layout.market_item,null);
		 ImageView headImageView_round=(ImageView) view.findViewById(R.id.headImageView_round);
		 
		 if (!headStr.equals("") && !headStr.equals(null) && !headStr.equals("null")) {
			 // Returns a cached bitmap when one exists; otherwise the callback sets the image
			 // later and the default head shows meanwhile.
			 Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap( headImageView_round, uid, headStr,new AsyncBitmapLoaderManager.ImageCallBack() {
                 @Override
                 public void imageLoad(ImageView imageView, Bitmap bitmap) {
                	 imageView.setImageBitmap(bitmap);
                 }
             });
			 
             if (bitmap == null) {
            	 headImageView_round.setImageResource(R.drawable.head_default_yixin);
             } else {
            	 headImageView_round.setImageBitmap(bitmap);
             }
         }
		 
		 Marker marker = aMap.addMarker(new MarkerOptions().position(latlng).title("").snippet( power + "@" + time).
				 setInfoWindowOffset(0, 230)
				 .icon(BitmapDescriptorFactory.fromView(view)) 
				 .draggable(true));
		 mALlMarketsList.add(marker);	
		 return mALlMarketsList.size()-1;
	}

	/**
	 * itemPos -1 means the user; any other value indexes mListLatLngs, so the list passes row
	 * minus one and changeMove passes the found index. Any exception, such as an index out of
	 * range, is swallowed.
	 */
	public void JIUTU_SetMarketCenter(int itemPos){
		 
		 try{
			 if(itemPos==-1){		// 如果为-1表明是为中心的位置 
				 // With an own position known: center, raise the user's marker and ask for a fresh
				 // network fix every 6 s or 10 m.
				 if(localMarker!=null){
					 aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
					 for(int i=0;i<mALlMarketsList.size();i++){
						Marker markerIMarker=mALlMarketsList.get(i);
						if(markerIMarker.getPosition().equals(localMarker)){
							try{
								markerIMarker.setToTop();
							}catch(Exception e){}
							break;
						 }
					}
					 
					mAMapLocationManager=LocationManagerProxy.getInstance(getActivity());
					mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 6*1000, 10, this);
					 
				 }else{
					 // With no own position yet, location tracking is torn down and restarted so a
					 // fix can fill localMarker.
					 if(mAMapLocationManager!=null)destroyAMapLocationListener();
					   
					 aMap.setLocationSource(this);
					 mAMapLocationManager=LocationManagerProxy.getInstance(getActivity());
					 mAMapLocationManager.requestLocationData(
					 LocationProviderProxy.AMapNetwork, 6*1000, 10, this);
				 }
				 
				 frament_hori_rote_wwatch.setVisibility(View.GONE);
				 if(mMarkerInfoWindows!=null){
					 mMarkerInfoWindows.destroy();
					 if(mMarkerWatchLeft!=null) mMarkerWatchLeft.destroy();
					 if(mMarkerWatchRight!=null) mMarkerWatchRight.destroy();
				 }
			 }else{
				
				// 移动
				 LatLng  latLng=mListLatLngs.get(itemPos);
				 // Rows without a position do nothing when tapped.
				 if(latLng!=null){
					 aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
					 
					 if(mMarkerInfoWindows!=null){
						 mMarkerInfoWindows.destroy();
						 if(mMarkerWatchLeft!=null) mMarkerWatchLeft.destroy();
						 if(mMarkerWatchRight!=null) mMarkerWatchRight.destroy();
						 
						 frament_hori_rote_wwatch.setVisibility(View.GONE);
					 }
					 
					// Finds the first marker at exactly this position; two people at identical
					// coordinates resolve to the first one drawn.
					int pos=-1;
					try{
						 for(int i=0;i<mALlMarketsList.size();i++){
							 Marker markerIMarker=mALlMarketsList.get(i);
							if(markerIMarker.getPosition().equals(latLng)){
								markerIMarker.setToTop();
								pos=i;
								break;
							 }
						}
							// 添加显示信息
					 if(pos!=-1){
					 	 addMarketInfoToMap(mALlMarketsList.get(pos));
					 	 // itemPos+1 maps back to the mUserData row because row 0 is the user;
					 	 // itemPos 0 is the first watch row.
					 	 if(mUserData.get(itemPos+1).tag==1){
					 		 frament_hori_rote_wwatch.setVisibility(View.VISIBLE);
					 		 frament_hori_rote_wwatch.setTag(mUserData.get(itemPos+1));
					 	 }else{
					 		 frament_hori_rote_wwatch.setVisibility(View.GONE);
					 	 }
					 	
					 	 // Starts a fresh countdown, dropping any tick already pending so only one
					 	 // chain runs.
					 	 timerNum=5;
						 try{handler.removeCallbacks(runnable);}catch(Exception e){}
						 handler.postDelayed(runnable, 1000);
					 }
					}catch(Exception e){}
					 
				 }
			}	 
		 }catch(Exception e){} 
	}
	
	
	 /**
	  * Shared by the locate and record waits; non-null means a reply is pending, which handler
	  * message 0 uses to decide whether to center on the watch.
	  */
	 private CustomProgressDialog progressDialog=null;
	 /**
	  * While true, the next location fix after a fix already exists also centers the camera, once.
	  */
	 boolean initCenter = true;
	 /**
	  * Reuses a dialog that is still up, so its label stays whatever the earlier request set.
	  */
	 private void startProgressDialog(){
	        if (progressDialog == null){
	        	progressDialog = CustomProgressDialog.createDialog(getActivity());
	            progressDialog.setImage("手表定位中",R.drawable.remote_control_location_ic_big);
	        }

	        progressDialog.show();
	}

	private void startBeginLYDialog(){
        if (progressDialog == null){
        	progressDialog = CustomProgressDialog.createDialog(getActivity());
        	progressDialog.setImage("手表录音中",R.drawable.remote_control_recorder_ic_big);
        }

        progressDialog.show();
	}
	 
	/**
	 * The map is fetched and configured once; the geocoder is rebuilt on each call.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		geocoderSearch = new GeocodeSearch(getActivity());
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// 设置定位监听
		aMap.setLocationSource(this);
		// Zoom level comes from AMapManger.gZoom.
		aMap.moveCamera(CameraUpdateFactory.zoomTo(AMapManger.gZoom));
		
		// 设置默认定位按钮是否显示
		aMap.getUiSettings().setScaleControlsEnabled(true);
        aMap.getUiSettings().setZoomControlsEnabled(false);
        
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        
		// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(2);
		aMap.setOnMarkerClickListener(this);
		// The first background fetch waits until the map has loaded.
		aMap.setOnMapLoadedListener(new loadLister());
	}
	
	class  loadLister implements AMap.OnMapLoadedListener{

		@Override
		public void onMapLoaded() {
			 InitDataInfo();
		}
		
	}
    
	/**
	 * Refreshes the message icon and recenters on the user before the map view resumes.
	 */
	@Override
	public void onResume() {
		super.onResume();
		InitMsgView();
		
		try{	// 回到中心点
			if(localMarker!=null)  aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
		}catch(Exception e){}
		
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Lets the next fix recenter the camera after the user returns.
		initCenter=true;
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the overlay countdown and the refresh timer once the map view is destroyed.
		mapView.onDestroy();
		  try{
              handler.removeCallbacks(runnable);
              stopTimer();
		  }catch(Exception e){} 
	}


	
	/*********************************地图定位相关*******************************/
	private void  stopTimer() {
		// Both fields are nulled, so a second call does nothing.
		if (timerDownLoad != null) {
			timerDownLoad.cancel();
			timerDownLoad = null;
		}
		if (task != null) {
			task.cancel();
			task = null;
		}
	}	
	
	/**
	 * This and the three methods below come from the listener interface and are left empty; only
	 * the AMapLocation overload handles fixes.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * On a fix with error code 0: stores it globally, replaces the user's marker at the new spot,
	 * and centers the camera on the first fix or after a pause.
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {

		try{
				if (mListener != null && amapLocation != null) {
					 // Error code 0 is the success case; other codes leave everything unchanged.
					 if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {

								Double geoLat = amapLocation.getLatitude();
								Double geoLng = amapLocation.getLongitude();
								
								JIUTUInfoConfig.globelLatLng = new LatLng(geoLat.doubleValue() ,geoLng.doubleValue());
					
					 				if(localMarker!=null){
					 					try{
					 						 for(int i=0;i<mALlMarketsList.size();i++){
					 							Marker markerIMarker=mALlMarketsList.get(i);
					 							if(markerIMarker.getPosition().equals(localMarker)){
					 								markerIMarker.destroy();
					 								// Removing at i is safe because the loop breaks
					 								// right after.
					 								mALlMarketsList.remove(i);
					 								break;
					 							 }
					 						}
					 					}catch(Exception e){}
					 					
					 					localMarker = new LatLng(geoLat.doubleValue(), geoLng.doubleValue());
					 					
					 					 if(initCenter){
					 						initCenter=false;
					 						 aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
					 					 }
					 				JIUTU_DrawMarkers(localMarker , mUserInfo.getHead(),"-1" , mUserInfo.getDate_create() , mUserInfo.getUid() );
					 				}else{
					 				localMarker = new LatLng(geoLat.doubleValue(), geoLng.doubleValue());
									JIUTU_DrawMarkers(localMarker, mUserInfo.getHead(), "-1",  mUserInfo.getDate_create() , mUserInfo.getUid() );
					
									aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
								}
							
	    					// Lowers the request rate to one fix per 30*60*1000 = 1 800 000 ms (30
	    					// minutes).
	    					activate( 30*60*1000);
				   }
				}
		}catch(Exception e){}
	}
	

	/**
	 * Called by the map once the location layer is on; starts network updates every 6 s or 10 m if
	 * no manager is running.
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if(localMarker != null){
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(localMarker));
		}
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(getActivity());

			// 网络定位，最短间隔6秒，距离间隔10米
			mAMapLocationManager.requestLocationData(
					LocationProviderProxy.AMapNetwork, 6*1000, 10, this);
		}
	}

	/**
	 * Stops updates and drops the manager so activate can create a new one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}


	/**
	 * Re-requests on the existing manager with the given minimum interval in milliseconds; with no
	 * manager it does nothing.
	 */
	public void activate( long noDoo) {
			if (mAMapLocationManager != null) {
		
				mAMapLocationManager.requestLocationData(
						LocationProviderProxy.AMapNetwork, noDoo, 10, this);
			}
	}
	
	/*
	 * 销毁定位
	 */
	public void destroyAMapLocationListener() {
		// Requires a non-null manager; the caller checks before calling.
		mAMapLocationManager.removeUpdates(this);
		mAMapLocationManager.destory();
		mAMapLocationManager = null;
	}
	
	
	@Override
	public void onInfoWindowClick(Marker arg0) {
	}

	/**
	 * Returns true so the map does not show its own info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		
		// The info window and the battery and distance badges carry no snippet; a tap on them
		// leaves the shown window as it is.
		if(marker.getSnippet()==null){
			return true;
		}
		
		if(mMarkerInfoWindows!=null){
			mMarkerInfoWindows.destroy();
			
			if(mMarkerWatchLeft!=null){
				mMarkerWatchLeft.destroy();
			}
			
			if(mMarkerWatchRight!=null){
				mMarkerWatchRight.destroy();
			}
			
			frament_hori_rote_wwatch.setVisibility(View.GONE);
		}
		
		addMarketInfoToMap(marker);
		// Each tap restarts the countdown from five seconds.
		timerNum=5;
		try{handler.removeCallbacks(runnable);}catch(Exception e){}
		handler.postDelayed(runnable, 1000);
		
		return true;
	}
	
	
	
	private void addPoi() {
		LatLng latLng=new LatLng(106.537823, 29.591420);
		
		
		View  view= mInflater.inflate(R.layout.market_point,null);
		aMap.addMarker(new MarkerOptions().position(latLng).title("")
				.icon(BitmapDescriptorFactory.fromView(view))
				.draggable(true));
	}

	
	
	/**
	 *  手表左边的图标显示
	 */
	private void addMarketWatchLeft(Marker marker) {
		// Shows the battery badge from the snippet's first part, empty or "null" treated as 0.
		// Levels 0 to 6 pick an icon and percentage ("3" gives the 40% icon); other numbers keep
		// the layout's defaults, and non-numeric text throws from parseInt.
		LatLng latLng=marker.getPosition();
		MarkerOptions markerOptions=new MarkerOptions();
		
		String titleStr=(marker.getSnippet()).split("@")[0];
		View  view= mInflater.inflate(R.layout.market_left,null);
		
		TextView jl_info=(TextView) view.findViewById(R.id.txtShowInfo);
	
		ImageView notification_indicator =(ImageView) view.findViewById(R.id.notification_indicator_head); 

		if(titleStr==null) titleStr="";
		if(titleStr.equals("") || titleStr.equals("null") ) titleStr="0";
			
		
		int dlxx=Integer.parseInt(titleStr);

		//设置电量显示
		switch(dlxx){
			case 0:	// 0%
				notification_indicator.setImageResource(R.drawable.p0);
				jl_info.setText("0%");
				break;
				
			case 1: // 5格
				notification_indicator.setImageResource(R.drawable.p1);
				jl_info.setText("5%");
				break;
											
			case 2: // 20格
				notification_indicator.setImageResource(R.drawable.p2);
				jl_info.setText("20%");
				break;
											
			case 3: // 40格
				notification_indicator.setImageResource(R.drawable.p4);
				jl_info.setText("40%");
				break;
											
			case 4:			// 60
				notification_indicator.setImageResource(R.drawable.p6);
				jl_info.setText("60%");
				break;
											
			case 5:			// 80
				notification_indicator.setImageResource(R.drawable.p8);
				jl_info.setText("80%");
				break;
											
			case 6:			// 100
				notification_indicator.setImageResource(R.drawable.p10);
				jl_info.setText("100%");
					break;
		}
		
		
	
		// An anchor of (1.5, 1.4) puts the view's anchor point past its right and bottom edges, so
		// the badge is drawn left of and above the marker.
		markerOptions.position(latLng).title("").icon(BitmapDescriptorFactory.fromView(view))
				.anchor( (float) 1.5, (float) 1.4)
				.draggable(true);

		mMarkerWatchLeft = aMap.addMarker(markerOptions);
	}
		
	
	/**
	 * Shows the distance badge right of and above the marker, anchored at (-0.5, 1.4).
	 */
	private void addMarketWatchRight(Marker marker,double km) {
		
		LatLng latLng=marker.getPosition();
		MarkerOptions markerOptions=new MarkerOptions();

		View  view= mInflater.inflate(R.layout.market_right,null);
		TextView jl_info=(TextView) view.findViewById(R.id.txtShowInfo);
		
		// Rounds half up to two decimals via the decimal string of the double: 1.235 becomes
		// "1.24km", 0.5 becomes "0.50km".
		BigDecimal bd = new BigDecimal(String.valueOf(km));
		bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
		
		jl_info.setText( bd+"km");
		markerOptions.position(latLng).title("").icon(BitmapDescriptorFactory.fromView(view))
				.anchor( (float) -0.5, (float) 1.4)
				.draggable(true);

		mMarkerWatchRight = aMap.addMarker(markerOptions);
	}
	
	
	
	/**
	 * Adds the overlay marker at the tapped marker's position, anchored at its top center so it
	 * hangs below the point, and adds badges and the watch bar for markers with a battery value.
	 */
	private void addMarketInfoToMap(Marker marker) {
		LatLng latLng=marker.getPosition();
		MarkerOptions markerOptions=new MarkerOptions();
		
		View  view= mInflater.inflate(R.layout.market_info,null);
		
		//   地址信息
		TextView postion_info=(TextView) view.findViewById(R.id.postion_info);
		
		RelativeLayout psrition_id=(RelativeLayout) view.findViewById(R.id.psrition_id);
		// Width is 80% of the screen, at least 400 px: 720 px gives 576, 480 px gives 400 instead
		// of 384.
		int width=(int)(mWwidth*0.8);
		if(width<400) width=400;
		
		psrition_id.getLayoutParams().width=width;
		
		// 添加距离信息
		TextView jl_info=(TextView) view.findViewById(R.id.jl_info);
		jl_info.setText("");
		
		double mjl = 0.0;
		// Distance, time and address are filled only when the user's own fix is known; otherwise
		// the overlay shows empty text.
		if(JIUTUInfoConfig.globelLatLng!=null){
			// calculateLineDistance gives metres; dividing by 1000 gives km, so 2345 m becomes
			// 2.345 and shows as "2.35km".
			float jl_info_text=AMapUtils.calculateLineDistance(latLng,JIUTUInfoConfig.globelLatLng)/1000;
			 
			BigDecimal bd = new BigDecimal(String.valueOf(jl_info_text));
			bd=bd.setScale(2,BigDecimal.ROUND_HALF_UP);
			
			// A zero distance, such as the user's own marker, shows the current time instead of
			// distance and the marker's time.
			if(jl_info_text>0){
				String titleStr=(marker.getSnippet());
				String[] parStrings=titleStr.split("@");
				titleStr=parStrings[1];
				
				SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
				Date curDate = new Date(System.currentTimeMillis());//获取当前时间         
				formatter.format(curDate); 
				
				jl_info.setText(bd+"km"+" - "+titleStr);
				
				mjl = jl_info_text;
		
			}else{
					 
				 SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");       
				 Date curDate = new Date(System.currentTimeMillis());//获取当前时间         
				 String now=  formatter.format(curDate); 
				 jl_info.setText(now);
			}
			
			
			 // A non-empty title means onRegeocodeSearched already stored the address; otherwise a
			 // lookup starts, and its callback rebuilds this overlay.
			 if(!marker.getTitle().equals("")){		// 表明系统回掉过了
				 postion_info.setText(marker.getTitle());
			 }else{
					postion_info.setText("正在加载中...");
					getAddress(new LatLonPoint(latLng.latitude,latLng.longitude));
			 }
		}
	
		markerOptions.position(latLng).title("").icon(BitmapDescriptorFactory.fromView(view))
				.anchor((float) 0.5, (float)  0 )
				.draggable(true);

		// Power "-1" marks the user and family markers, which get no badges; old badges are
		// removed first either way.
		String power=marker.getSnippet().split("@")[0];
		if(mMarkerWatchLeft!=null){
			mMarkerWatchLeft.destroy();
		}
		
		if(mMarkerWatchRight!=null){
			mMarkerWatchRight.destroy();
		}
		
		if(!power.equals("-1")){
			 addMarketWatchLeft( marker);
			 addMarketWatchRight( marker,  mjl);
			 // 添加手表信息
			 frament_hori_rote_wwatch.setVisibility(View.VISIBLE);
			 // the bar's buttons act on the watch whose marker this is, tapped on the map or in the list
			 for(ShowUserInfo item : mUserData){
				 // Matches by exact position, so the bar acts on the watch whose marker was
				 // tapped, from the map or from the list.
				 if(item.tag==1 && latLng.equals(item.latLng)){
					 frament_hori_rote_wwatch.setTag(item);
				 }
			 }
		}
		
		// Stored so the countdown, a new tap or a reload can remove it.
		mMarkerInfoWindows = aMap.addMarker(markerOptions);
	}

	@Override
	public View getInfoContents(Marker arg0) {
		return null;
	}

	@Override
	public View getInfoWindow(Marker arg0) {
		return null;
	}
	
	public void ChangeCenterMap(){
		
	}
	
	   /**
	    * Reverse-geocodes through the platform Geocoder on a new thread. Coordinates are in
	    * millionths of a degree, so 39900000 becomes 39.9. Admin area, sub-locality and feature
	    * name are joined with "附近" (nearby) appended, then 3000 is posted; an IOException posts
	    * 1000, and an empty result posts nothing.
	    */
	   public void getAddressFromServer(final GeoPoint point, final Handler handler) {
           new Thread() {
                    @Override
                    public void run() {
                           try {
                               List<Address> address = coder.getFromLocation(point.getLatitudeE6()/1e6,  point.getLongitudeE6()/1e6, 3);
                               if (address != null && address.size() > 0) {
                                           Address addres = address.get(0);
                                           addressName = "";
                                           if (addres.getAdminArea() != null) {
                                                   addressName += addres.getAdminArea();
                                           }
                                           if (addres.getSubLocality() != null) {
                                                   addressName += addres.getSubLocality();
                                           }
                                           if (addres.getFeatureName() != null) {
                                                   addressName += addres.getFeatureName();
                                           }
                                           addressName += "附近";
                                           handler.sendMessage(Message.obtain(handler, 3000));
                               }
                           } catch (IOException e) {
                                           handler.sendMessage(Message.obtain(handler, 1000));
                            }
                   }
            }.start();
    }
	
	/**
	 * Shortens names for the list: names made only of CJK characters keep 4, others 8, with "…"
	 * added. "abcdefghij" becomes "abcdefgh…"; a mixed name such as "李abc" uses the 8 limit.
	 */
	private String subStringByByte(String name){
		int substrLength;
		
		if(name.matches("[\\u4e00-\\u9fa5]+")){
			substrLength=4;
		}else{
			substrLength=8;
		}
		
		String value=name;
		
		if(value.length()>substrLength){
			value=value.substring(0, substrLength)+"…";
		}

		return value;
	}
	

	/**
	 * Created in init; its asynchronous replies arrive in the two callbacks below.
	 */
	private GeocodeSearch geocoderSearch;
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is the success case; other codes leave the overlay showing the loading text.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String PronviceString=result.getRegeocodeAddress().getCity();		// 省份
				String DistrictString=result.getRegeocodeAddress().getTownship();		// 县区
				String StreeString=result.getRegeocodeAddress().getNeighborhood();		// 街道
				String HouseString=result.getRegeocodeAddress().getBuilding();		// 房子号  
				
				LatLonPoint lonPoint=result.getRegeocodeQuery().getPoint();			// 位置信息
				addressName = result.getRegeocodeAddress().getFormatAddress() ;
				
				// If no marker matches, pos stays 0 and the first marker gets the overlay.
				int pos=0;
				for(int i=0;i<mALlMarketsList.size();i++){
					Marker markerItem=mALlMarketsList.get(i);
					// Exact double comparison works because the query point was built from this
					// marker's own latitude and longitude.
					if( (markerItem.getPosition().latitude==lonPoint.getLatitude())  && (markerItem.getPosition().longitude==lonPoint.getLongitude()) ){
						// Storing the address as title lets the overlay rebuilt below show it
						// without another lookup.
						mALlMarketsList.get(i).setTitle(addressName);
						pos=i;
					}
				}
				
				//   表示第一次实例化过
				if(mMarkerInfoWindows!=null){
					mMarkerInfoWindows.destroy();
					
					if(mMarkerWatchLeft!=null){
						mMarkerWatchLeft.destroy();
					}
					
					if(mMarkerWatchRight!=null){
						mMarkerWatchRight.destroy();
					}
					
					frament_hori_rote_wwatch.setVisibility(View.GONE);
				}
					
				 addMarketInfoToMap(mALlMarketsList.get(pos));
			
				 timerNum=5;
				 try{handler.removeCallbacks(runnable);}catch(Exception e){}
				 handler.postDelayed(runnable, 1000);
				 
				
			} 
		} 
		
	}
	
	
	/**
	 * Starts an asynchronous forward geocode; its answer reaches onGeocodeSearched, which does
	 * nothing with it.
	 */
	public void getLatlon(String name) {
		GeocodeQuery query = new GeocodeQuery(name, "010");// 第一个参数表示地址，第二个参数表示查询城市，中文或者中文全拼，citycode、adcode，
		geocoderSearch.getFromLocationNameAsyn(query);// 设置异步地理编码请求
	}

	/**
	 * 响应逆地理编码
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Looks up addresses within 200 m of the point.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	
	/**
	 * Set by DWThread when the watch reports a position; changeMove reads it once and clears it.
	 */
	private LatLng lng_watch;
	/**
	 * Centers on the located watch and opens its overlay by passing its mListLatLngs index to
	 * JIUTU_SetMarketCenter; runs only on message 0 while a dialog is up.
	 */
	private void changeMove(){
		
		if( lng_watch!=null){
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(lng_watch));
			
    		for(int i=0;i<mListLatLngs.size();i++){
    			if(lng_watch.equals(mListLatLngs.get(i)) ){
    				JIUTU_SetMarketCenter(i);
    				break;
    			}
    		}
    		
    		lng_watch=null;
		}	
	}
	
	/**
	 * Seconds the record action waits for a socket reply.
	 */
	private int TimeWait=10;

	/**
	 * Ticks left in the current recording wait; reset to TimeWait on result or timeout.
	 */
	private int TimeLong=TimeWait;
	/**
	 * Acts on finger-up only and returns true for every event, so the views' click handling never
	 * runs.
	 */
	class TextOnClickLister implements View.OnTouchListener{
		
		int type=0;
		
		public TextOnClickLister(int type){
			super();
			this.type=type;
		}
		
		@Override
		@SuppressLint("NewApi")
		public boolean onTouch(View view, MotionEvent event) {
			
				switch ( event.getAction() ) {
	                case MotionEvent.ACTION_DOWN:
		               break;
	                
	                case MotionEvent.ACTION_UP:
	  
		                if(type==2){
		                	try{
		                		// The tag is set when the bar is shown; with no tag the locate
		                		// action throws and the catch skips it.
		                		ShowUserInfo userInfo=(ShowUserInfo) frament_hori_rote_wwatch.getTag(); 
		    					String uidString=userInfo.uid;	
		    					
		                		// The dialog is created before any reply is handled, because the
		                		// handler runs on the thread running this listener.
		                		new Thread(new DWThread(uidString)).start();
		    				
		    					startProgressDialog();
		                	}catch(Exception e){}
		                }
		                
		                if(type==1){	// 点击录音
		                	ShowUserInfo userInfo=(ShowUserInfo) frament_hori_rote_wwatch.getTag(); 
		                	
		                	String imei=userInfo.uid;

							// The first tap starts the socket thread and writes the frame at once;
							// later taps write only while connected.
							if(socketThread==null){
								socketThread=new Thread(mSocketConnect);
								socketThread.start();
							
								mSocketConnect.write(OnReceivedSoSInfo(imei,"10"));
							}else{
								if(mSocketConnect.isConnected()){
									mSocketConnect.write(OnReceivedSoSInfo(imei,"10"));
								}
							}
							
							// Starts the timeout countdown handled by message 50.
							handler.postDelayed(runnableWait, 1000);
							startBeginLYDialog();
		                }
		          
		                break;
				}
			
			return true;
		}
		
	}
	
	
	/**
	 * Fetches one watch by id. On success it swaps the fresh record into the user's watch list,
	 * sets lng_watch when a latitude exists, and posts 0. A missing id or any exception posts 20,
	 * no record posts 21.
	 */
	class DWThread implements Runnable{

		String imei="";
		
		public DWThread(String mStr){
			super();
			imei=mStr;
		}
		
		@Override
		public void run() {
			BaseInfo baseInfo=null;
			
			try{
				baseInfo=JIUTUHttp.GetWatchXml(imei);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			if(baseInfo!=null ){
				
				String imeiIdString=baseInfo.getId();
				try {
					if(imeiIdString!=null){
							List<BaseInfo> watchBaseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();	  // 先获取User手表信息，更新定位信息
							// Building a new list keeps each watch in its old slot, so row order
							// and mListLatLngs indexing survive the redraw.
							List<BaseInfo> watchbase=new ArrayList<BaseInfo>();

							for(int i=0;i<watchBaseInfos.size();i++){
							 	 if(watchBaseInfos.get(i).getId().equals(baseInfo.getId())){
							 		 watchbase.add(baseInfo);
							 	 }else{
							 		 watchbase.add( watchBaseInfos.get(i));
							 	 }
							}
							
						 	 String LAT=baseInfo.getLatitude();
							 // A null latitude throws in the first check and ends as message 20.
							 if(!LAT.equals("null") && !LAT.equals("") && !LAT.equals(null) ){		// 为空表示的不显示
								 lng_watch=new LatLng( Double.parseDouble(LAT),Double.parseDouble(baseInfo.getLongitude()));
							 }
							 
							 JIUTUInfoConfig.globelUserInfo.setWatchInfos(watchbase);
							 Message message=new Message();
				    		 message.what = 0;
				    		 handler.sendMessage(message);
				    		 return;
					}
				
					Message message=new Message();
		    		message.what = 20;
		    		handler.sendMessage(message);
				
				} catch (Exception e) {
					Message message=new Message();
		    		message.what = 20;
		    		handler.sendMessage(message);
				}
					
			}else{
				Message message=new Message();
				message.what = 21;
				handler.sendMessage(message);
			}
		}
		
	}
	
	/**
	 * One list row; power is set only for watch rows, and latLng is null for the user and for rows
	 * without a position.
	 */
	class ShowUserInfo{
		String head;			// 头像
		String name;			// 姓名
		String power;			// 电量
		String time;			// 时间
		String uid;			// uid
		int tag;				// 0 自己，1 手表，2 家人
		
		LatLng  latLng;
	}
	
	/**
	 * Refetches the user by uid; if that fails, including when mUserInfo is null, it falls back to
	 * JIUTUInfoConfig.GetXml. Message 0 is posted only when either source yields a user.
	 */
	class PostImageThread implements Runnable{
		
		@Override
		public void run() {
			UserInfo mUserInfoGet=null;
	    	try{
	    		mUserInfoGet=JIUTUHttp.LoginXml( mUserInfo.getUid() , "");
		    }catch(Exception e){
		    	e.printStackTrace();
		    }
	    	
			if(mUserInfoGet!=null){	// 加载完成			
				 JIUTUInfoConfig.globelUserInfo=mUserInfoGet;
					Message message=new Message();
					message.what = 0;
					handler.sendMessage(message);
			}else{
				try{
					mUserInfoGet=JIUTUInfoConfig.GetXml();
					if(mUserInfoGet!=null){
						JIUTUInfoConfig.globelUserInfo=mUserInfoGet;
						Message message=new Message();
						message.what = 0;
						handler.sendMessage(message);
					}
				}catch(Exception e){}	
			}
		}
	}
	
	
	
	/**
	 * Non-null while a socket session is open; nulled on "stop", on a reply and on timeout.
	 */
	private Thread socketThread=null;
	SocketConnect mSocketConnect=null;
	
	/**
	 * Builds a frame of a 12-byte header and a JSON body. seq is the 14-digit time, the uid
	 * left-padded with zeros to 8 digits ("42" gives "00000042") and a random number from 1000 to
	 * 9998.
	 */
	private byte[] OnReceivedSoSInfo(String imei,String longT){
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyyMMddHHmmss");       
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间         
		String now= formatter.format(curDate);      	
		
		// Without global user info the uid "1" is used.
		String uidString="1";
		if(JIUTUInfoConfig.globelUserInfo!=null){
			uidString=JIUTUInfoConfig.globelUserInfo.getUid();
		}
		
		String uid = uidString;
		
		int uidsL=uidString.length();
		for(int i=uidsL;i<8;i++){
			uidString="0"+uidString;
		}
		
		int Count=new Random().nextInt(8999) + 1000;
		seq=now+uidString+String.valueOf(Count);
		
		String json="\"version\":0"+",\"seq\":\"" + seq+"\",\"imei\":\"" + imei+ "\",\"content\":\""+ longT+"\",\"uid\":\""+uid+"\"";
		// The body is encoded with the platform default charset.
		byte[] jsonData=("{"+json+"}").getBytes();
		
		int len=jsonData.length;
		byte[] response = new byte[12+len];
		
		response[0]=0;				//  crc编码
		response[1]=1;
		// Bytes 2 and 3 (3 and 7) are the type pair that receive checks on replies.
		response[2]=3;				//  命令类型
		response[3]=7;
		
		response[4]=0;				//  返回状态码
		response[5]=0;
		response[6]=0;
		response[7]=0;
		response[8]=0;
		response[9]=0;
		response[10]=0;
		// The length is kept in one byte; receive reads it back with & 0xFF, giving 0 to 255.
		response[11]=(byte) len;		//  数据长度
		
		System.arraycopy(jsonData, 0, response, 12, len);
		return response;
	}	
	
	/**
	 * Posts one recording wait tick (message 50).
	 */
	private Runnable runnableWait = new Runnable() {
		public void run() {
			handler.sendMessage(Message.obtain(handler, 50));
		}
	};
	
	
	String seq="";
	/**
	 * Creates the recording socket connection; receive handles its replies. A literal "stop" ends
	 * the session and closes the dialog. Otherwise a frame with type bytes 3 and 7 carries JSON
	 * whose "status" 0 posts 100 and any other value 200, and the session is closed.
	 */
	private void SocketConnect(){
		mSocketConnect	=new SocketConnect(new SocketCallback() {
			
					@Override
					public void receive(byte[] buffer) {
						 
						String recInfo=new String(buffer);
						
						if(recInfo.equals("stop")){
							
							if(progressDialog!=null){
								progressDialog.dismiss();
								progressDialog=null;
								
							}
							
							mSocketConnect.disconnect();
							socketThread=null;
						}else{
						
							String mJsonStr="";
							int mJsonLength=0;
							
							// Masking reads the length byte as unsigned, so 0xC8 gives 200, not
							// -56.
							mJsonLength=  buffer[11] & 0xFF;
							
								int Tag = buffer[2];								// 接收的类型
							
								int M = buffer[3];
								
								if(Tag==3 && M==7){			// 生成需要的结果信息
									
									 mJsonStr=new  String( buffer, 12,  mJsonLength);
									
									 try {
										 JSONTokener jsonParser = new JSONTokener(mJsonStr);
						    		     JSONObject jsonObject = (JSONObject) jsonParser.nextValue(); 
						    		     // Status is trimmed and parsed in base 10; a missing
						    		     // field or non-number throws and is only printed.
						    		     int status=Integer.parseInt(jsonObject.getString("status").trim(),10);
						    		     
						    		     mSocketConnect.disconnect();
										socketThread=null;
						    		     if(status==0){
						    		    		Message message=new Message();
												message.what = 100;			
												handler.sendMessage(message);
						    		     }else{
						    		    	    Message message=new Message();
											message.what = 200;
											handler.sendMessage(message);
						    		     }
						    		     
									} catch (Exception e) {
										e.printStackTrace();
									}
									 
								}
						}
					}
		
					@Override
					public void disconnect() {
						
					}
		
					@Override
					public void connected() {
						
					}
				});
	}
	
	/**
	 * Any exception, for example with the fragment detached, is swallowed.
	 */
	@SuppressLint("ShowToast")	// 系统 Toast
	private void showToast(String content) {
		try{
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
		}catch(Exception e){}
	}
	
	private void DrawClicle(LatLng latLng,double r) {
		aMap.addCircle(new CircleOptions().center(latLng)
				.radius(r).strokeColor(Color.WHITE)
				.fillColor(Color.argb(76, 42, 124, 71)).strokeWidth(2));
	}
	
	//  手表好友列表
	private class HorizListAdapter extends BaseAdapter {
	        private Context mContext;
	        private int mLayout;
	        private List<ShowUserInfo> userData;
	        
	        /**
	         * Replaces the rows and redraws the list.
	         */
	        public void SetData(List<ShowUserInfo> userData){
	        	this.userData=userData;
	        	notifyDataSetChanged();
	        }
	        public HorizListAdapter(Context context,int resId,List<ShowUserInfo> userData) {
	                super();
	                this.mContext = context;
	                mLayout = resId;
	                
	                this.userData=userData;
	        }
	        @Override
	        public int getCount() {
	                return userData.size();
	        }
	        @Override
	        public long getItemId(int position) {
	                return position;
	        }
	        /**
	         * Reuses convertView when given, and looks up the child views again on each call.
	         */
	        @Override
	        public View getView( final int position, View convertView, ViewGroup parent) {
	                ViewHolder holder = new ViewHolder();
	                if (convertView == null) {
	                        convertView = LayoutInflater.from(mContext).inflate( mLayout, null);
	                }
	                
	                final ShowUserInfo muserInfo=userData.get(position);
	                 
					holder.imageV = (ImageView) convertView.findViewById(R.id.headImageView);
					holder.textV = (TextView) convertView.findViewById(R.id.textV);	
					
					holder.textV.setText(subStringByByte(muserInfo.name));
					
					// The cached bitmap shows at once; otherwise the default head shows until the
					// loader's callback sets the image.
					if( !muserInfo.head.equals("") && !muserInfo.head.equals(null)){
						try{
							 Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap( holder.imageV, muserInfo.uid,  muserInfo.head , new AsyncBitmapLoaderManager.ImageCallBack() {
				                 @Override
				                 public void imageLoad(ImageView imageView, Bitmap bitmap) {
				                	 imageView.setImageBitmap(bitmap);
				                 }
				             });
							 
				             if (bitmap == null) {
				            	 holder.imageV.setImageResource(R.drawable.head_default_yixin);
				             } else {
				            	 holder.imageV.setImageBitmap(bitmap);
				             }
						}catch(Exception e){}
					}
					
		            // Converts the row to a marker index: row 0 (the user) gives -1, row 2 gives
		            // 1, the second entry of mListLatLngs.
		            final int pos=position-1;
		            final String head=muserInfo.head;
		           
					holder.imageV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							JIUTU_SetMarketCenter(pos);
						}
					});
					
	                return convertView;
	        }
	        @Override
	        public Object getItem(int position) {
	                return userData.get(position);
	        }
	    }
	    private class ViewHolder {
	        ImageView imageV;
	        TextView textV;
	    }

	class  GetAreaThread implements Runnable{

		@Override
		public void run() {
		}
		
	}
}
