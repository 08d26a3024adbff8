/*
 * Edits a saved circular area on an AMap map. The launching Intent supplies the area's id, name,
 * radius, center and device imei, and the screen draws a marker and circle there. Panning the map
 * drags the circle, five radio buttons set its radius, and a dialog renames it; each finished
 * camera move triggers a reverse-geocode query that refreshes the address label. Releasing the
 * confirm text checks the user type, the name and the imei, then PostThread stores the new area
 * and deletes the old one. The handler closes the progress dialog and, on success, returns a
 * result and finishes.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.CustomDialog;
import garrenix.com.lineme_map.slideview.InfoItem;

public class UpdateAreaActivity extends Activity implements LocationSource,
		AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener,
		AMap.OnCameraChangeListener {
	/**
	 * Obtained once in init from the MapView, which must already have had onCreate called.
	 */
	private AMap aMap;
	private MapView mapView;
	private InfoItem infoItem;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	/**
	 * Null until SetUpdate or the first location fix draws it; its center and radius are what gets
	 * posted.
	 */
	private Circle circle;
	/**
	 * Created together with circle; onCameraChange moves it whenever circle is non-null, so the
	 * two must be set as a pair.
	 */
	private Marker locationMarker;
	private GeocodeSearch geocoderSearch;
	private ProgressDialog proDialog;
	TextView sureAreaTextView;
	private TextView area_rangle_set;
	RelativeLayout areaSet;
	private RadioGroup genderGroup;
	private RadioButton longButton3;
	private RadioButton longButton4;
	private RadioButton longButton5;
	private RadioButton longButton6;
	private RadioButton longButton7;
	/**
	 * Id of the area being replaced; SetUpdate draws nothing while it is empty, and PostThread
	 * deletes this id after a successful save.
	 */
	private String aid = "";
	/**
	 * Must be non-empty, or the confirm step shows an error instead of posting.
	 */
	String mImei = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setarea);

		mapView = (MapView) findViewById(R.id.mylocationview);
		mapView.onCreate(savedInstanceState);// 此方法必须重写

		// The address label that onRegeocodeSearched fills.
		showinfoAreaTextView = (TextView) this
				.findViewById(R.id.showinfoAreaTextView);

		area_rangle_set = (TextView) this.findViewById(R.id.area_rangle_set);

		areaSet = (RelativeLayout) this.findViewById(R.id.areaSet);

		/* 区域半径 */
		genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
		longButton3 = (RadioButton) findViewById(R.id.longButton3);
		longButton4 = (RadioButton) findViewById(R.id.longButton4);
		longButton5 = (RadioButton) findViewById(R.id.longButton5);
		longButton6 = (RadioButton) findViewById(R.id.longButton6);
		longButton7 = (RadioButton) findViewById(R.id.longButton7);

		genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Before SetUpdate or the first location fix has drawn a circle there is
						// nothing to resize.
						if (circle == null) {
							return;
						}
						switch (checkedId) {
						case R.id.longButton3:// 2000
							circle.setRadius(2000);
							break;
						case R.id.longButton4:// 1500
							circle.setRadius(1500);
							break;
						case R.id.longButton5:// 1000
							circle.setRadius(1000);
							break;
						case R.id.longButton6:// 500
							circle.setRadius(500);
							break;
						case R.id.longButton7:// 200
							circle.setRadius(200);
							break;
						}
					}
				});

		// areaSet's id is not sureAreaTextView, so its ACTION_UP falls to the default branch and
		// opens the rename dialog.
		areaSet.setOnTouchListener(new TextOnClickLister(1));
		// init must run before SetUpdate, because SetUpdate draws on aMap and starts geocoding.
		init();
		initView();

		// Any missing or non-numeric extra throws here and is swallowed. The map then has no
		// circle until a location fix draws the default 1000 m one.
		try {
			Intent intent = getIntent();
			aid = intent.getStringExtra("aid");

			String radius = intent.getStringExtra("radius");
			areaName = intent.getStringExtra("name");
			mImei = intent.getStringExtra("imei");
			double lat = Double.parseDouble(intent.getStringExtra("latitude"));
			double lng = Double.parseDouble(intent.getStringExtra("longitude"));
			// Example: radius "500" parses to 500.0, so SetUpdate draws a 500 m circle and checks
			// longButton6.
			SetUpdate(Double.parseDouble(radius), new LatLng(lat, lng));

		} catch (Exception e) {

		}
	}

	/**
	 * Replaces any drawn circle and marker with ones at lt, shows the area name, centers and zooms
	 * the map, and syncs the radio buttons to radius.
	 */
	public void SetUpdate(double radius, LatLng lt) {

		if (!aid.equals("")) {
			area_rangle_set.setText(areaName);
			// A location fix may already have drawn a default circle; removing it keeps a single
			// marker-and-circle pair.
			if (circle != null) {
				// 删除原来的选择点
				locationMarker.destroy();
				circle.remove();
				circle = null;
			}
			addMarker(lt, "");// 添加定位图标
			DrawClicle(lt, radius);// 绘制圆形区域
			getAddress(new LatLonPoint(lt.latitude, lt.longitude));

			// Move first, then zoom, so the area ends up centered at the shared zoom level.
			aMap.moveCamera(CameraUpdateFactory.newLatLng(lt)); // 移动地图
			aMap.moveCamera(CameraUpdateFactory.zoomTo(AMapManger.gZoom));

			// The cast truncates, so only exact values match. A radius such as 750 checks no
			// button, and the circle keeps 750 m. Checking a button fires the group listener,
			// which sets the same radius again.
			switch ((int) radius) {

			case 200:
				longButton7.setChecked(true);
				break;
			case 500:
				longButton6.setChecked(true);
				break;

			case 1000:
				longButton5.setChecked(true);
				break;

			case 1500:
				longButton4.setChecked(true);
				break;
			case 2000:
				longButton3.setChecked(true);
				break;
			}

		}

	}

	/**
	 * 自定义对话框
	 */
	public void showAlertDialog(View v) {
		final CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle("区域名称");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// The builder's text becomes areaName, which the confirm step requires to be
				// non-empty.
				areaName = builder.GETinfo();
				area_rangle_set.setText(areaName);
				dialog.dismiss();
			}

		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		builder.create().show();
	}

	/**
	 * 设置标题栏相关属性
	 */
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleTextView;

	private TextView showinfoAreaTextView;// 显示当前信息

	private void initView() {
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("设置安全区域");
		sureAreaTextView = (TextView) this.findViewById(R.id.sureAreaTextView);
		// The touch listener dims the text while it is pressed and submits on release.
		sureAreaTextView.setOnTouchListener(new TextOnClickLister(1));

	}

	private void init() {
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		// Reverse-geocode results come back through onRegeocodeSearched on this activity.
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		// Registering this activity as the location source routes location updates through
		// activate and deactivate.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.moveCamera(CameraUpdateFactory.zoomTo(AMapManger.gZoom));
		aMap.setMyLocationEnabled(true);

		// Lets panning drag the circle and marker, and triggers an address lookup once a move
		// ends.
		aMap.setOnCameraChangeListener(this);
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarker(LatLng latlng, String aname) {
		MarkerOptions markerOptions = new MarkerOptions();
		markerOptions.position(latlng);
		// A centered anchor puts the icon's middle exactly on the circle's center.
		markerOptions.anchor(0.5f, 0.5f);
		markerOptions.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.area_item_2_move));
		// Keeps the newest marker so the camera callbacks and SetUpdate act on it.
		locationMarker = aMap.addMarker(markerOptions);
	}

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

	@Override
	public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
	}

	/**
	 * 发起逆地理编码查询
	 */
	public void getAddress(final LatLonPoint latLonPoint) {
		// Searches within 200 m of the point, and the GeocodeSearch.AMAP type marks the point as being in
		// the map's own coordinate system, not raw GPS.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// A code of 0 means success; other codes and empty results leave the label unchanged.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				String cityString = result.getRegeocodeAddress().getCity();
				String TownString = result.getRegeocodeAddress().getTownship();
				String borhoodString = result.getRegeocodeAddress()
						.getNeighborhood();
				String bliudString = result.getRegeocodeAddress().getBuilding();

				String centerStr = cityString + TownString + borhoodString
						+ bliudString;

				String addressName = result.getRegeocodeAddress()
						.getFormatAddress();
				// Only the formatted address is shown.
				showinfoAreaTextView.setText("当前区域：" + addressName);
			}
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null
					&& amapLocation.getAMapException().getErrorCode() == 0) {
				Double geoLat = amapLocation.getLatitude();
				Double geoLng = amapLocation.getLongitude();
				// Only a successful fix with no circle yet draws anything. Later fixes are
				// ignored, so they never overwrite the area the user positioned or the one loaded
				// by SetUpdate.
				if (circle == null) {
					addMarker(new LatLng(geoLat, geoLng), "");// 添加定位图标
					DrawClicle(new LatLng(geoLat, geoLng));// 绘制圆形区域
					getAddress(new LatLonPoint(geoLat, geoLng));
					aMap.moveCamera(CameraUpdateFactory.zoomTo(AMapManger.gZoom));
				}
			}
		}

	}

	/**
	 * 绘制默认圆形安全区域
	 * 
	 * @param lt
	 */
	private void DrawClicle(LatLng lt) {
		// The 1000 m default matches longButton5's value, but no button is checked. The fill alpha
		// of 76 out of 255 leaves the map visible under the area.
		circle = aMap.addCircle(new CircleOptions()
				.center(lt)
				.radius(1000)
				.strokeColor(Color.WHITE)
				.fillColor(Color.argb(76, 42, 124, 71))
				.strokeWidth(2));
	}

	/**
	 * 绘制指定半径的圆形安全区域
	 * 
	 * @param lt
	 * @param radius
	 */
	private void DrawClicle(LatLng lt, double radius) {
		circle = aMap.addCircle(new CircleOptions()
				.center(lt)
				.radius(radius)
				.strokeColor(Color.WHITE)
				.fillColor(Color.argb(76, 42, 124, 71))
				.strokeWidth(2));
	}

	@Override
	public void activate(
			LocationSource.OnLocationChangedListener onLocationChangedListener) {
		// The guard below ensures one location manager at a time.
		mListener = onLocationChangedListener;
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy
					.getInstance(UpdateAreaActivity.this);
			// Requests network-based fixes every 6000 ms, or after 10 m of movement.
			mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 6000, 10, this);
		}

	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		// Clearing the reference lets a later activate create a fresh manager.
		mAMapLocationManager = null;
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates whenever the screen leaves the foreground.
		deactivate();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * 点击事件处理
	 */
	class HeadClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Back closes the screen without sending any result.
			finish();
		}
	}

	/**
	 * 点击事件处理
	 */
	class TextOnClickLister implements View.OnTouchListener {
		int type = 0;

		public TextOnClickLister(int type) {
			this.type = type;
		}

		/**
		 * Returning true consumes every touch event, so press and release are handled here rather
		 * than through click listeners.
		 */
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				switch (view.getId()) {
				case R.id.sureAreaTextView:
					// 获取background设置灰度
					view.getBackground().setAlpha(100);
					break;
				}
				break;
			case MotionEvent.ACTION_UP:
				switch (view.getId()) {
				case R.id.sureAreaTextView:
					// 获取background设置不透明度为完全不透明
					view.getBackground().setAlpha(255);
					try {
						// Only users whose type is "1" may save. The break below leaves the inner
						// switch without posting.
						if (JIUTUInfoConfig.globelUserInfo.getType().equals(
								"1")) {
						} else {
							showToast("只有管理员才能进行设置");
							break;

						}
						if (areaName.equals("")) {
							showToast("安全区域名称不能为空");
							break;
						}

						LatLng lt = circle.getCenter();
						String lat = String.valueOf(lt.latitude);
						String lng = String.valueOf(lt.longitude);
						// The radius is sent as a double string, for example "1000.0" for the 1000
						// m button.
						String radius = String.valueOf(circle.getRadius());
						String uid = "";
						UserInfo globelUserInfo = JIUTUInfoConfig.globelUserInfo;
						if (globelUserInfo != null) {
							uid = globelUserInfo.getUid();
						}
						if (mImei != null && !mImei.equals("")) {
							Thread thread = new Thread(new PostThread(uid,
									mImei, lat, lng, radius, areaName));
							// The progress dialog is shown before the thread starts, so the
							// handler always has a dialog to dismiss.
							showDialog("设置安全区域", "安全区域设置中..请稍后....");
							thread.start();
						} else {
							showToast("未知错误，返回上一级重试");
						}
					} catch (Exception e) {
					}
					break;
				default:
					showAlertDialog(view);
					break;
				}
				break;
			}
			return true;
		}
	}

	public String areaName = "";

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				if (infoItem != null) {
					// A code of "0" is success. It returns result "1002" with RESULT_OK to the
					// caller.
					if (infoItem.getCode().equals("0")) {
						if (proDialog != null) {
							proDialog.dismiss();
						}

						showToast("安全区域添加成功");
						Intent resultIntent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("result", "1002");
						resultIntent.putExtras(bundle);
						setResult(RESULT_OK, resultIntent);
						finish();
					} else {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						showToast("安全区域未能添加成功");
					}
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					showToast("安全区域未能添加成功");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Carries the values captured at tap time, so later map moves do not change what is sent.
	 */
	class PostThread implements Runnable {
		private String uid;
		private String imei;
		private String lat;
		private String lng;
		private String radius;
		private String areaname;

		public PostThread(String uid, String imei, String lat, String lng,
				String radius, String areaname) {
			this.uid = uid;
			this.imei = imei;
			this.lat = lat;
			this.lng = lng;
			this.radius = radius;
			this.areaname = areaname;
		}

		public void run() {
			try {
				infoItem = JIUTUHttp.CurityareaXml(uid, imei, lat, lng, radius,
						areaname);
				// Updating works as create then delete: the old area for aid is removed only once
				// the new one is stored, so a failed creation leaves the old area in place.
				if (infoItem != null && infoItem.getCode().equals("0")) {
					JIUTUHttp.DelCurityXml(aid);
				}
			} catch (Exception e) {

			}
			// Message 1 is sent even after an exception, so the dialog is always dismissed; a null
			// infoItem reports failure.
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Toast消息
	 */
	@SuppressLint("ShowToast")
	private void showToast(String str) {
		// The toast is created and shown on the caller's thread; any exception is swallowed.
		try {
			Toast.makeText(UpdateAreaActivity.this, str, Toast.LENGTH_LONG)
					.show();
		} catch (Exception e) {
		}
	}

	private void showDialog(String titlestr, String message) {
		// Indeterminate and cancelable, so the user can dismiss it while the request is still
		// running.
		proDialog = ProgressDialog.show(this, titlestr, message, true, true);
	}

	@Override
	public void onCameraChange(CameraPosition cameraPosition) {

		// The circle and marker follow the map center continuously during a pan.
		if (circle != null) {
			circle.setCenter(cameraPosition.target);
			locationMarker.setPosition(cameraPosition.target);
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		// Geocoding only when a move ends avoids a query for every intermediate camera change.
		getAddress(new LatLonPoint(position.target.latitude,
				position.target.longitude));
	}

}
