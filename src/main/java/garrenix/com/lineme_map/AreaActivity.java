/*
 * Lets the user place a circular safe area on an AMap map, name it, pick its radius and send it to
 * a server for the device given by the "imei" intent extra. onCreate sets up the views, then init
 * and setUpMap draw a marker and circle at the stored global position, if there is one. The first
 * successful location fix recenters them or draws them. After that, camera moves drag the pair to
 * the screen centre, and each finished move triggers a reverse geocode that shows the address.
 * Confirming validates the name and IMEI, posts through PostThread, and the handler reports the
 * result or returns it to the caller.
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
import com.amap.api.maps.model.MyLocationStyle;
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

/**
 * The activity itself is the location source, location listener, marker and info-window handler,
 * geocode listener and camera listener; setUpMap and init register it for each role.
 */
public class AreaActivity extends Activity implements LocationSource,
        AMapLocationListener,AMap.OnInfoWindowClickListener,AMap.InfoWindowAdapter,
        AMap.OnMarkerClickListener,GeocodeSearch.OnGeocodeSearchListener,
        AMap.OnCameraChangeListener {
    private MapView mapView;
    private AMap aMap;
    /**
     * Set in activate and cleared in deactivate; onLocationChanged forwards fixes only while this
     * is non-null, so no fixes are handled after onPause.
     */
    private OnLocationChangedListener mListener;
    /**
     * Created lazily in activate and destroyed and nulled in deactivate, so the next activate
     * builds a fresh manager.
     */
    private LocationManagerProxy mAMapLocationManager;
    //标题栏搜索按钮 返回按钮
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView ivTitleTextView;
    /**
     * Touching this layout opens the name dialog, because its id is not sureAreaTextView.
     */
    RelativeLayout areaSet;

    /**
     * Each of the five buttons maps to a radius in metres in the listener below, from 2000 down to
     * 200.
     */
    private RadioGroup genderGroup;//中间的一个RadioGroup用来选择区域半径
    private RadioButton longButton3,longButton4,
            longButton5,longButton6,longButton7;

    /**
     * Shows the area name chosen in the name dialog.
     */
    private TextView area_rangle_set;
    /**
     * Shows the formatted address from the latest successful reverse geocode.
     */
    private TextView showinfoAreaTextView;
    TextView sureAreaTextView;

    private String aid="";
    /**
     * Replaced by the "imei" extra, which is null when the extra is absent; submission refuses
     * both null and empty.
     */
    String mImei="";

    //区域覆盖物
    private Marker locationMarker;
    /**
     * Drawn together with locationMarker and moved together with it; null until the first draw,
     * and the radius buttons, camera moves and submission all act on it.
     */
    private Circle circle;
    private GeocodeSearch geocoderSearch;
    /**
     * Stays empty until the name dialog is confirmed; an empty name blocks submission.
     */
    public String areaName="";
    /**
     * Written by PostThread on a background thread and read by the handler on the main thread
     * after the message arrives.
     */
    private InfoItem infoItem;
    private ProgressDialog proDialog;

    /**
     * Makes only the first successful fix move or draw the area; later fixes only update the blue
     * dot.
     */
    boolean fristPro=true;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setarea);

        mapView = (MapView) findViewById(R.id.mylocationview);
        // The map view must receive the saved state before init calls getMap on it.
        mapView.onCreate(savedInstanceState);// 此方法必须重写

        showinfoAreaTextView= (TextView) findViewById(R.id.showinfoAreaTextView);
        area_rangle_set= (TextView) findViewById(R.id.area_rangle_set);

        areaSet=(RelativeLayout) findViewById(R.id.areaSet);

        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        longButton3 = (RadioButton) findViewById(R.id.longButton3);
        longButton4 = (RadioButton) findViewById(R.id.longButton4);
        longButton5 = (RadioButton) findViewById(R.id.longButton5);
        longButton6 = (RadioButton) findViewById(R.id.longButton6);
        longButton7 = (RadioButton) findViewById(R.id.longButton7);
        // Changes only the radius of the existing circle; the centre is kept. For example,
        // longButton5 gives a 1000 m circle around the current centre.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            //根据用户选择来设置区域半径
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.longButton3:
                        SetCircleCenter(2000);
                        break;
                    case R.id.longButton4:
                        SetCircleCenter(1500);
                        break;
                    case R.id.longButton5:
                        SetCircleCenter(1000);
                        break;
                    case R.id.longButton6:
                        SetCircleCenter(500);
                        break;
                    case R.id.longButton7:
                        SetCircleCenter(200);
                        break;
                    default:
                        break;
                }
            }
        });

        // A missing extra yields null, which the submit check later rejects.
        try {
            mImei = getIntent().getStringExtra("imei");
        } catch (Exception e) {
        }

        areaSet.setOnTouchListener(new TextOnClickLister(1));
        // init runs before initView, so the map and any initial circle exist before the confirm
        // control is wired.
        init();
        initView();
    }

    /**
     * One touch handler serves both the confirm view and the name layout. It branches on the
     * touched view's id: the confirm view dims on press and submits on release, and any other view
     * opens the name dialog on release.
     */
    class TextOnClickLister implements View.OnTouchListener {
        int type=0;
        public TextOnClickLister(int type){
            this.type=type;
        }
        public boolean onTouch(View v, android.view.MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (v.getId()==R.id.sureAreaTextView){
                        // Alpha 100 out of 255 gives pressed feedback; ACTION_UP restores it to
                        // 255.
                        v.getBackground().setAlpha(100);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (v.getId()==R.id.sureAreaTextView){
                        v.getBackground().setAlpha(255);
                        try {
                            if (areaName.equals("")){
                                showToast("安全区域名称不能为空");
                            }else{
                                // The submitted centre is the circle's current centre, which
                                // follows the camera target. The radius is String.valueOf of a
                                // double, so a 1000 m circle is sent as "1000.0".
                                LatLng latln = circle.getCenter();
                                String lat = String.valueOf(latln.latitude);
                                String lng = String.valueOf(latln.longitude);
                                String radius = String.valueOf( circle.getRadius());
                                // Sent as an empty string when no global user info is set.
                                String uid="";
                                UserInfo userInfo = JIUTUInfoConfig.globelUserInfo;
                                if (userInfo != null) {
                                    uid = userInfo.getUid();
                                }
                                if (mImei != null && !mImei.equals("")){
                                    Thread thread = new Thread(new PostThread (uid, mImei, lat, lng, radius, areaName));
                                    // The dialog is shown before the thread starts, so proDialog
                                    // is set by the time the handler dismisses it.
                                    showDialog("设置安全区域","安全区域设置中..请稍后....");
                                    thread.start();
                                }else{
                                    showToast("未知错误，返回上一级重试");
                                }
                            }
                        }catch (Exception e){}
                    }else{
                        showAlertDialog(v);
                    }
                    break;
            }
            // 返回true表示已经完全处理了触摸事件，不再处理
            return true;
        }
    }
    /**
     * Redraws the marker and circle at the given point and radius, then checks the matching radio
     * button. The radius is cast to int, so 1000.0 checks longButton5 while 999.9 becomes 999 and
     * checks nothing. Checking a button fires onCheckedChanged, which sets the same radius again.
     */
    public void SetUpdate(double radius,LatLng latLng){
        if (aid != "") {
            area_rangle_set.setText(areaName);
            if (circle!=null){
                // Removes the previous marker and circle before new ones are added, so only one
                // pair stays on the map.
                locationMarker.destroy();//清除游标
                circle.remove();
                circle=null;
            }
            addMarker(latLng, "");
            DrawClicle(latLng, radius);
            switch ((int) radius){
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
                default:
                    break;
            }
        }
    }
    /**
     * Confirming copies the builder's text into areaName and shows it; cancelling keeps the
     * previous name.
     */
    public void showAlertDialog(View view) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setTitle("区域名称");
        builder.setPositiveButton("确定",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        areaName=builder.GETinfo();
                        area_rangle_set.setText(areaName);
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("取消",
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Sets up the title bar: the right button is hidden and the left one finishes the activity
     * through HeadClick.
     */
    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(new HeadClick());
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
        ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
        ivTitleTextView.setText("设置安全区域");
        sureAreaTextView=(TextView) findViewById(R.id.sureAreaTextView);
        // Uses the same handler as areaSet; the id check inside it makes this the submit control.
        sureAreaTextView.setOnTouchListener(new TextOnClickLister(1));
    }

    class HeadClick implements View.OnClickListener {
        public void onClick(View v) {
                AreaActivity.this.finish();
        }
    }
    /**
     * 初始化AMap对象
     */
    private void init() {
        // The geocoder is created before setUpMap because setUpMap may call getAddress straight
        // away.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        // The null check keeps the map from being set up twice.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    private void setUpMap() {
        //自定义系统定位小蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                .fromResource(R.drawable.doto_blue));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.moveCamera(CameraUpdateFactory.zoomTo(AMapManger.gZoom));

        //-- 自动定位对准
        if (JIUTUInfoConfig.globelLatLng!=null){
            addMarker(JIUTUInfoConfig.globelLatLng,"");
            DrawClicle(JIUTUInfoConfig.globelLatLng);
            // 逆转地理编码，通过坐标点得到位置信息
            getAddress(new LatLonPoint(JIUTUInfoConfig.globelLatLng.latitude,JIUTUInfoConfig.globelLatLng.longitude));
            aMap.moveCamera(CameraUpdateFactory.changeLatLng(JIUTUInfoConfig.globelLatLng));
        }

        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setZoomControlsEnabled(false);// 设置缩放按钮是否显示
        // Enabling the location layer makes the map call activate on this activity as its
        // LocationSource.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

        aMap.setOnMarkerClickListener(this);// 添加点击marker监听事件
        aMap.setOnInfoWindowClickListener(this);// 添加点击infowindow监听事件
        aMap.setInfoWindowAdapter(this);// 添加显示infowindow监听事件
        // Registering the camera listener is what keeps the circle and marker at the screen
        // centre.
        aMap.setOnCameraChangeListener(this);
    }
    /**
    * 在地图上添加marker
    */
    private void addMarker(LatLng latlng, String json) {
        // The centre anchor (0.5, 0.5) puts the icon's middle on the point, so it lines up with
        // the circle's centre.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(latlng);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(BitmapDescriptorFactory
                .fromResource(R.drawable.area_item_2_move));
        locationMarker=aMap.addMarker(markerOptions);
    }

    /**
     * These android.location callbacks come from the listener interface; fixes arrive through the
     * AMapLocation overload instead.
     */
    @Override
    public void onLocationChanged(Location location) {
    }
    @Override
    public void onProviderDisabled(String provider) {
    }
    @Override
    public void onProviderEnabled(String provider) {
    }
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
    /**
     * Only reverse geocoding is requested, so this callback has nothing to handle.
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }
    /**
     * Asynchronous: the result arrives later in onRegeocodeSearched, searching within 200 m of the
     * point.
     */
    public void  getAddress(final LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
    }
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // Only result code 0 with a non-null formatted address updates the label; otherwise the
        // previous address stays shown.
        if (rCode == 0 && (result!=null && result.getRegeocodeAddress() != null
                && result.getRegeocodeAddress().getFormatAddress() != null)) {
            String cityString = result.getRegeocodeAddress().getCity();//市
            String TownString = result.getRegeocodeAddress().getTownship();//地区
            String borhoodString = result.getRegeocodeAddress().getNeighborhood();//精细地区
            String bliudString = result.getRegeocodeAddress().getBuilding();
            String address =new StringBuilder(
                    String.valueOf(cityString)).append(TownString).append(borhoodString)
                    .append(bliudString).toString();
            address = result.getRegeocodeAddress().getFormatAddress();
            showinfoAreaTextView.setText("当前区域：" + address);
        }
    }
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker-click handling in place.
        return false;
    }
    @Override
    public View getInfoContents(Marker arg0) {
        // Returning null here and from getInfoWindow leaves the info window to the map's defaults.
        return null;
    }
    @Override
    public View getInfoWindow(Marker arg0) {
        return null;
    }
    @Override
    public void onInfoWindowClick(Marker marker) {
    }
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (mListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getAMapException().getErrorCode() == 0) {
                Double geoLat = amapLocation.getLatitude();
                Double geoLng = amapLocation.getLongitude();

                // If the stored position already drew a circle, the pair is moved to the fix.
                // Otherwise a new 1000 m circle is drawn and the address is looked up.
                if (fristPro==true){
                    fristPro=false;
                    if(circle!=null){
                        circle.setCenter(new LatLng(geoLat, geoLng));
                        //移动屏幕中的区域标识
                        locationMarker.setPosition(new LatLng(geoLat, geoLng));
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat, geoLng)));
                    }else{
                        addMarker(new LatLng(geoLat, geoLng), "");
                        DrawClicle(new LatLng(geoLat, geoLng));
                        // 逆转地理编码，通过坐标点得到位置信息
                        getAddress(new LatLonPoint(geoLat, geoLng));
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(geoLat, geoLng)));
                    }
                }
                // Forwarding every successful fix keeps the map's blue location dot current.
                mListener.onLocationChanged(amapLocation);// 显示系统小蓝点
            }
        }
    }
    /**
     * Despite its name, this changes only the radius, and it does nothing while no circle exists
     * yet.
     */
    private void SetCircleCenter( double radius){
        try {
            if (circle!=null){
                circle.setRadius(radius);
            }
        }catch (Exception e){  }
    }
    //绘制一个安全区域
    //绘制一个半径一公里的目标区域
    private void DrawClicle(LatLng latln) {
        // The default radius of 1000 m matches longButton5. Fill alpha 76 of 255 keeps the map
        // visible under the area.
        circle= aMap.addCircle(new CircleOptions().center(latln)
                .radius(1000).strokeColor(Color.WHITE)
                .fillColor(Color.argb(76,42,124,71)).strokeWidth(2));
    }
    /**
     * Used by SetUpdate to redraw at an explicit radius.
     */
    private void DrawClicle(LatLng latln,double radius) {
        circle= aMap.addCircle(new CircleOptions().center(latln)
                .radius(radius).strokeColor(Color.WHITE)
                .fillColor(Color.argb(76,42,124,71)).strokeWidth(2));
    }
    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        // Called by the map once the location layer is enabled; a manager that already exists is
        // reused.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // 网络定位，间隔6000毫秒，距离间隔10米
            mAMapLocationManager.requestLocationData(
                    LocationProviderProxy.AMapNetwork, 6000, 10, this);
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
        mAMapLocationManager = null;
    }
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
        // Stops location updates while the activity is not in the foreground.
        deactivate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The map view needs every lifecycle call forwarded to release its resources.
        mapView.onDestroy();
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if(circle!=null){
            // The circle follows the camera target on every frame of a move, so the area always
            // sits at the screen centre.
            circle.setCenter(position.target);
            //移动屏幕中的区域标识
            locationMarker.setPosition(position.target);
        }
    }
    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // The address is looked up only when a move ends, not on each frame.
        getAddress(new LatLonPoint(position.target.latitude, position.target.longitude));
    }


    //消息池
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// 表示安全区域设置返回结果
                    // infoItem stays null when the request failed or threw; that is reported as
                    // a failure.
                    if(infoItem!=null){
                        // Server code "0" counts as success; any other code is shown as a failure
                        // and the activity stays open.
                        if (infoItem.getCode().equals("0")){
                            if(proDialog!=null){
                                proDialog.dismiss();
                            }
                            showToast("安全区域添加成功");
                            Intent intent = new Intent();
                            Bundle extro = new Bundle();
                            // The caller receives RESULT_OK with extra "result" set to "1002".
                            extro.putString("result", "1002");
                            intent.putExtras(extro);
                            AreaActivity.this.setResult(RESULT_OK, intent);//设置返回值
                            AreaActivity.this.finish();
                        }else {
                            if(proDialog!=null){
                                proDialog.dismiss();
                            }
                            showToast("安全区域未能添加成功");
                        }
                    }else{
                        if(proDialog!=null){
                            proDialog.dismiss();
                        }
                        showToast("安全区域未能添加成功");
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    //数据推送
    class PostThread implements Runnable {
        private String uid;
        private String imei;
        private String lat;
        private String lng;
        private String areaname;
        private String radius;
        public PostThread(String uid, String imei,String lat, String lng,String radius, String areaname) {
            this.uid = uid;
            this.imei=imei;
            this.lat=lat;
            this.lng=lng;
            this.radius=radius;
            this.areaname=areaname;
        }
        public void run() {
            try {
                // If the request throws, infoItem keeps its earlier value.
                infoItem = JIUTUHttp.CurityareaXml(uid, imei, lat, lng, radius, areaname);
            } catch (Exception e) {}
            // The message is sent even after a failure, so the handler always dismisses the
            // progress dialog and reports an outcome.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
    /**
     * 提示信息
     */
    @SuppressLint("ShowToast")
    private void showToast(String resStr) {
        try {
            Toast.makeText(this, resStr, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
        }
    }
    private void showDialog( String title, String msg) {
        // Shows an indeterminate dialog that the user can cancel; the handler also dismisses it.
        proDialog = ProgressDialog.show(AreaActivity.this, title, msg, true, true);
    }
}
