/*
 * Shows one watch's location track for a chosen day and time window on an AMap view, then replays
 * it point by point. Changing the day, the start or end time, or the watch calls BeiginLoadData,
 * which clears the map and starts a PostImageThread. That thread's reply comes back to the handler
 * as message 2, tagged with its request number. The handler thins the points, then setUpMap draws
 * a dotted line, fits the camera and starts playback. During playback, message 1, reposted every
 * 500 ms through runnable, moves a marker along latlngList until Number reaches its end. Only the
 * HTTP call runs off the handler's thread.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.control.AwerTimePickerDialog;

public class Fragment_map extends Fragment
{
	private MapView mapView; // 展示的mapview
	private AMap aMap;
	private String mImei = "";
	private LayoutInflater mInflater;
	private   Marker marker=null;
	/**
	 * Only schedules runnable; the playback work itself is done by handler on message 1.
	 */
	public Handler timer = new Handler();
	public Runnable runnable=null;
	/**
	 * Index into latlngList of the next point to play back; reset to 0 by each new load and
	 * advanced once per playback step.
	 */
	public int Number=0;
	private int loadNumber=0;	// the track request whose reply is awaited
	private ProgressDialog proDialog;
	private List<BaseInfo> baseInfos;   //用来接受真正返回的定位数据
	private ArrayList<LatLng> latlngList = new ArrayList<LatLng>();  //用来接受真正返回的经纬度
	/**
	 * dateNow is "yyyy-MM-dd" and the two times are "HH:mm:ss"; they are joined with a space to
	 * form the request bounds "yyyy-MM-dd HH:mm:ss".
	 */
	String dateNow = "";
	String startDate = "08:00:00";
	String endDate = "18:00:00";
	private TextView mylocationText, mylocationText1, mylocationText2;
	private ImageView imageLeft, imageRight;
	/**
	 * Points kept after thinning, in step with latlngList: each kept point is added to both, so
	 * index i of one matches index i of the other, and the last entry is the reference for the 50
	 * m test.
	 */
	List<BaseInfo> showBaseInfo = new ArrayList<BaseInfo>();
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg)
		{
			switch (msg.what)
			{
			case 1: // 位置的常规刷新
				 // When Number equals the list size, every point has been shown and playback stops
				 // without reposting; an empty track ends here on its first step.
				 int curpro=Number;
					if (curpro == latlngList.size())
					{
						timer.removeCallbacks(runnable);
					} else
					{
						LatLng point = latlngList.get(curpro);
						
						// Only the previous track marker is removed; the blue dots from
						// AddCarMarker are not kept in a field and stay, leaving a trail of
						// visited points.
						if (marker != null) {
							marker.destroy();
						}
						// mBool starts true and is set false here and nowhere else in this class,
						// so addPoi runs only on the first playback step of this fragment; a later
						// load's aMap.clear removes that marker.
						if (mBool) {
							addPoi();
							mBool = false;
						}
						AddCarMarker(point);
						MarkerOptions markerOptions = new MarkerOptions();
						Number = Number + 1;
						View view = mInflater.inflate(
								R.layout.market_item, null);
						ImageView headImageView_round = (ImageView) view
								.findViewById(R.id.headImageView_round);
						ImageView notification_indicator_head = (ImageView) view
								.findViewById(R.id.notification_indicator_head);
						notification_indicator_head
								.setVisibility(View.GONE);
						
						markerOptions.position(point).title("轨迹")
								.icon(BitmapDescriptorFactory.fromView(view))
								.anchor(0.5f, 1.2f).draggable(true);

						marker = aMap.addMarker(markerOptions);
						// Reposting keeps the loop going at one point every 500 ms; BeiginLoadData
						// and onDestroy cancel it with removeCallbacks.
						timer.postDelayed(runnable, 500);
					}
				break;
			case 2:
				// A reply to an earlier request (the day, time or watch changed since, or the
				// screen closed) is dropped, so that only the latest track is drawn.
				if (msg.arg1 != loadNumber) {
					break;
				}
				baseInfos = (List<BaseInfo>) msg.obj;
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// A null list means the request failed or returned nothing, since PostImageThread
				// sends no track after an exception.
				if (baseInfos != null)
				{
					// The first point is always kept; after that, a point is kept only if it lies
					// more than 50 m from the last kept point, not from the previous raw point.
					// For example, with raw points 30 m and then 60 m from the first, the 30 m one
					// is dropped, and the 60 m one is kept and becomes the new reference.
					for (int i = 0; i < baseInfos.size(); i++) {
						if (showBaseInfo.size() == 0) {
							BaseInfo baseInfoLocal = baseInfos.get(i);
							showBaseInfo.add(baseInfos.get(i));
							LatLng localMarker = new LatLng(Double.parseDouble(baseInfoLocal.getLatitude()),Double.parseDouble(baseInfoLocal.getLongitude()));
							latlngList.add(localMarker);
						}else {
							BaseInfo baseInfoItem = showBaseInfo.get(showBaseInfo.size()-1);
							BaseInfo baseInfoLocal= baseInfos.get(i);
							LatLng latLng = new LatLng(Double.parseDouble(baseInfoItem.getLatitude()),
									Double.parseDouble(baseInfoItem.getLongitude()));
							LatLng localMarker = new LatLng(Double.parseDouble(baseInfoLocal.getLatitude()),Double.parseDouble(baseInfoLocal.getLongitude()));
							if (AMapUtils.calculateLineDistance(latLng,localMarker)> 50) {
								latlngList.add(localMarker);
								showBaseInfo.add(baseInfos.get(i));
							}
						}
					}
					// Also runs for an empty list: nothing is drawn, and playback stops on its
					// first step.
					setUpMap();
					Log.i("", "");
				} else
				{
					showToast("当天没有任何数据");
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	boolean mBool = true;
	@Override
	public View onCreateView(LayoutInflater inflaters, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflaters.inflate(R.layout.fragment_yixin, container, false);
		mInflater = inflaters;
		mapView = (MapView) view.findViewById(R.id.mylocationview);// 获取地图视图
		imageLeft = (ImageView) view.findViewById(R.id.image_left_icon);
		imageRight = (ImageView) view.findViewById(R.id.image_right_icon);
		// The arrows and the three texts map to changeDay actions 1 to 5; see its onTouch.
		imageLeft.setOnTouchListener(new changeDay(1));
		imageRight.setOnTouchListener(new changeDay(2));
		mylocationText = (TextView) view.findViewById(R.id.mylocationText);
		mylocationText1 = (TextView) view.findViewById(R.id.mylocationText1);
		mylocationText2 = (TextView) view.findViewById(R.id.mylocationText2);
		mylocationText.setOnTouchListener(new changeDay(3));
		mylocationText1.setOnTouchListener(new changeDay(4));
		mylocationText2.setOnTouchListener(new changeDay(5));
		// onCreate is forwarded to the map view before init asks it for the map.
		mapView.onCreate(savedInstanceState);// 创建地图
		// Each step only posts message 1, so the playback work runs inside the handler.
		runnable=new Runnable()
		{
			@Override
			public void run()
			{
				handler.sendMessage(Message.obtain(handler, 1));
			}
		};
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		dateNow = sdf.format(new java.util.Date());
		// Shows "HH:mm" by taking the first five characters, e.g. "08:00:00" gives "08:00".
		String startShowDate = startDate.substring(0, 5);
		String startendDate = endDate.substring(0, 5);
		mylocationText.setText(dateNow);
		mylocationText1.setText(startShowDate);
		mylocationText2.setText(startendDate);
		// init registers loadLister, so the first load can start once the map has loaded.
		init();
		

		return view;
	}

	/**
	 * Resets all track state before the new request: map overlays, both lists, the raw reply, the
	 * playback index and any pending playback step. loadNumber is raised before PostImageThread is
	 * built because the thread copies it into load at construction. The handler compares that
	 * copy, so it drops any reply to an earlier request. The progress dialog is cancelable and is
	 * dismissed when the matching reply arrives.
	 */
	private void BeiginLoadData(String imei, String startDate, String endDate) {
		aMap.clear();
		latlngList.clear();
		showBaseInfo.clear();
		baseInfos = null;
		Number = 0;
		timer.removeCallbacks(runnable);
		loadNumber = loadNumber + 1;
		Thread thread = new Thread(new PostImageThread(imei, startDate,
				endDate));
		proDialog = ProgressDialog.show(getActivity(), "获取信息",
				"获取信息中..请稍后....", true, true);
		thread.start();
	}
	
	/**
	 * 在地图上添加PoiOverten，
	 */
	private void addPoi()
	{
		View view = mInflater.inflate(R.layout.market_point, null);
		LatLng latLng = new LatLng(106.537823,29.591421);
		MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.position(latLng)
				.visible(true)
				.draggable(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.doto_blue))
				.anchor(0.5f, 0.5f);
		aMap.addMarker(markerOptions);
	}
	
	/**
	 *  Toast一个内容 短样式
	  * @param content
	 */
	@SuppressLint("ShowToast")
	private void showToast(String content){
		// Any exception from making or showing the toast is swallowed, so the callers that show
		// toasts, the handler included, cannot fail on it.
		try {
			Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Type 1 edits the start time and type 2 the end time. The dialog opens on the current value,
	 * read from the fixed "HH:mm:ss" layout, so "18:00:00" gives hour 18 and minute 0.
	 */
	private void SetTime(final int type)
	{
		int hou = 0;
		int mou = 0;
		if(type==1)
		{
			hou = Integer.parseInt(startDate.substring(0,2));
			mou = Integer.parseInt(startDate.substring(3,5));
		}
		else if(type==2)
		{
			hou = Integer.parseInt(endDate.substring(0,2));
			mou = Integer.parseInt(endDate.substring(3,5));
		}
		
		AwerTimePickerDialog timePickerDialog=new AwerTimePickerDialog(
				getActivity(),
				new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute)
					{
						// Pads both fields to two digits, e.g. 9 and 5 give "09:05", stored as
						// "09:05:00", so the substring(0, 5) display and the parsing above keep
						// working.
						String timeString="";
						if(hourOfDay<10)
						{
							timeString="0"+hourOfDay;
						}
						else
						{
							timeString=String.valueOf(hourOfDay);
						}
						if(minute<10)
						{
							timeString=timeString+":"+"0"+minute;
						}
						else
						{
							timeString=timeString+":"+String.valueOf(minute);
						}
						// Any type other than 1 writes endDate; only 1 and 2 are passed in.
						if(type==1)
						{
							startDate=timeString+":00";
						}
						else
						{
							endDate=timeString+":00";
						}
						String startShowDate = startDate.substring(0, 5);
						String startendDate = endDate.substring(0, 5);
						mylocationText.setText(dateNow);
						mylocationText1.setText(startShowDate);
						mylocationText2.setText(startendDate);
						String startDateS = dateNow +" "+startDate;
						String endDateS = dateNow+" "+endDate;
						// A new time reloads the track for the current day at once.
						BeiginLoadData(mImei, startDateS, endDateS);
					}
				}, hou, mou,false);
		if(type==1)
		{
			timePickerDialog.setTitle("时间段选择：开始时间");
		}
		else if(type==2)
		{
			timePickerDialog.setTitle("时间段选择：结束时间");
		}
		timePickerDialog.show();
	}
	
	
	/**
	 * Adds a blue dot centred on position. It is not kept in any field, so it stays until the next
	 * aMap.clear.
	 */
	private void AddCarMarker(LatLng position)
	{
		View view = mInflater.inflate(R.layout.market_point, null);

		MarkerOptions markerOptions=new MarkerOptions();
		markerOptions.position(position)
				.visible(true)
				.draggable(false)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.doto_blue))
				.anchor(0.5f, 0.5f);			
		
		aMap.addMarker(markerOptions);
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init()
	{
		// The map is fetched and the load listener registered only once, on the first call.
		if (aMap == null)
		{
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(new loadLister());
		}
	}

	/**
	 * Draws the kept points as one dotted grey line and moves the camera so that their bounds fit
	 * with zero padding. Playback starts 100 ms later even when the list is empty.
	 */
	private void setUpMap()
	{
		if (latlngList.size() > 0)
		{
			PolylineOptions polylineOptions = null;
			polylineOptions = new PolylineOptions().addAll(latlngList).setDottedLine(true).color(Color.parseColor("#aaaaaa")).width(6);// 创建轨迹折线选项对象，并添加属性
			aMap.addPolyline(polylineOptions);
			LatLngBounds.Builder builder = new LatLngBounds.Builder();
			for (int i = 0; i < latlngList.size(); i++)
			{
				builder.include(latlngList.get(i));
			}
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(),0));// 调整地图到轨迹显示区域
		}
		timer.postDelayed(runnable, 100);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		mapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		mapView.onDestroy();
		// Playback ends with the screen, and a track still loading is dropped when it comes.
		timer.removeCallbacks(runnable);
		loadNumber = loadNumber + 1;
	}
	
	
		   /**
		    * Reloads the current day and window; does nothing while no watch id is set.
		    */
		   public void SetDataFrom() {
			   if (!mImei.equals("")) {
				   String startDateS = dateNow +" "+startDate;
					String endDateS = dateNow+" "+endDate;
					BeiginLoadData(mImei, startDateS, endDateS);
			}
		   }
	
	
	/**
	 * Stores the watch id before checking the map. If aMap is not yet set, the load is left to
	 * loadLister once the map loads. Any exception from starting the load is swallowed.
	 */
	public void ChangeThisContent(String imei) {
		this.mImei = imei;
		try {
			if (aMap != null) {
				String startDateS = dateNow +" "+startDate;
				String endDateS = dateNow+" "+endDate;
				BeiginLoadData(mImei, startDateS, endDateS);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 获取轨迹数据的线程
	 * 
	 */
	class PostImageThread implements Runnable {
		private String startdate;
		private String enddate;
		private String imei;
		/**
		 * Copied at construction, after BeiginLoadData has raised loadNumber, so it names this
		 * request.
		 */
		private int load = loadNumber;

		public PostImageThread(String imei, String startdate, String enddate) {
			this.startdate = startdate;
			this.enddate = enddate;
			this.imei = imei;
		}

		/**
		 * Runs off the UI thread; message 2 carries the track and the number of its request to
		 * the handler.
		 */
		public void run() {
			// track stays null if GetTrackXml throws, and the message is still sent. The matching
			// reply therefore always dismisses the progress dialog, and a failed request leads to
			// the handler's no-data toast.
			List<BaseInfo> track = null;
			try {
				track = JIUTUHttp.GetTrackXml(imei, startdate, enddate);
			} catch (Exception e) {
			}
			Message message = new Message();
			message.what = 2;
			message.arg1 = load;
			message.obj = track;
			handler.sendMessage(message);
		}
	}

	/**
	 * Acts only on ACTION_UP and returns true for every event, so the view receives the whole
	 * gesture. Types: 1 previous day, 2 next day, 3 no action, 4 start time, 5 end time, 100 opens
	 * the slide menu through MainActivity.
	 */
	class changeDay implements View.OnTouchListener {
		int type = 0;

		public changeDay(int type) {
			this.type = type;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				break;

			case MotionEvent.ACTION_UP:
				if (type == 1) {
					// Cleared even if the move is refused; BeiginLoadData clears it again on a
					// successful move.
					showBaseInfo.clear();
					if (!mImei.equals("")) {
						String dateNowNewString = JIUTUHttp
								.getSpecifiedDayBefore(dateNow);
						// A negative count refuses the move with a toast and leaves dateNow
						// unchanged; the new day is applied only when count is 0 or more.
						int count = JIUTUHttp.getGapCount(dateNowNewString);
						if (count >= 0) {
							dateNow = dateNowNewString;
							String startShowDate = startDate.substring(0, 5);
							String startendDate = endDate.substring(0, 5);
							mylocationText.setText(dateNow);
							mylocationText1.setText(startShowDate);
							mylocationText2.setText(startendDate);
							String startDateS = dateNow +" "+startDate;
							String endDateS = dateNow+" "+endDate;
							BeiginLoadData(mImei, startDateS, endDateS);
						} else {
							showToast("不能获取太久远的轨迹信息");
						}

					} else {
						showToast("还未添加任何手表");
					}

				} else if (type == 2) {
					showBaseInfo.clear();
					if (!mImei.equals("")) {
						String dateNowNewString = JIUTUHttp
								.getSpecifiedDayAfter(dateNow);
						// Same gate as the previous-day case, checked on the following day.
						int count = JIUTUHttp.getGapCount(dateNowNewString);
						if (count >= 0) {
							dateNow = dateNowNewString;
							String startShowDate = startDate.substring(0, 5);
							String startendDate = endDate.substring(0, 5);
							mylocationText.setText(dateNow);
							mylocationText1.setText(startShowDate);
							mylocationText2.setText(startendDate);
							String startDateS = dateNow +" "+startDate;
							String endDateS = dateNow+" "+endDate;
							BeiginLoadData(mImei, startDateS, endDateS);
						} else {
							showToast("不能获取还未发生的轨迹信息");
						}

					} else {
						showToast("还未添加任何手表");
					}

				} else if (type == 3) {
					
				} else if (type == 4)  //开始时间
				{
					SetTime(1);
				} else if (type == 5)  //结束时间
				{
					SetTime(2);
				} else if (type == 100) {
					if (getActivity() != null) {
						((MainActivity) getActivity()).onOpenSild();
					}
				}

				break;
			}
			return true;
		}
	}
	
	/**
	 * Starts a load once the map has loaded, but only if a watch is set and no track is held yet.
	 * This covers a ChangeThisContent call made before aMap was set.
	 */
	class loadLister implements AMap.OnMapLoadedListener {
		@Override
		public void onMapLoaded() {
			if (!mImei.equals("")&&latlngList.size()<1) {
				String startDateS = dateNow +" "+startDate;
				String endDateS = dateNow+" "+endDate;
				BeiginLoadData(mImei, startDateS, endDateS);
			}
		}
	}
}
