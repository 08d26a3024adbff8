/*
 * Lets the user shake the phone to find nearby friends and send a friend request to one of them.
 * Accelerometer samples go to onSensorChanged. On a strong enough shake it plays a sound and
 * starts a one-second tick through the main-thread handler. Each tick checks for a location fix
 * from the AMap listener, and after about six ticks it stops waiting and starts a background
 * search with the current latitude and longitude. The search thread stores its list in mYaoyaoList
 * and messages the handler, which fills the swipe list or restores the hint panel. Tapping a row
 * opens a confirm popup whose add button sends a friend request on another thread, and the handler
 * shows the reply.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SelectPicPopupWindowAgree;
import garrenix.com.lineme_map.config.YaoYao;
import garrenix.com.lineme_map.slideview.AddYaoAdapter;
import garrenix.com.lineme_map.slideview.BaseSwipeListViewListener;
import garrenix.com.lineme_map.slideview.PackageItem;
import garrenix.com.lineme_map.slideview.SwipeListView;

public class YaoYaoActivity extends Activity implements AMapLocationListener, SensorEventListener {
    /**
     * Shake score threshold; the score is the change in acceleration divided by the elapsed
     * milliseconds, times 10000, as computed in onSensorChanged.
     */
    private static final int SHAKE_THRESHOLD = 1500;
    /**
     * Minimum milliseconds between processed sensor samples; faster events are ignored and do not
     * update the stored time.
     */
    private static final int UPDATE_INTERVAL = 100;
    private AMap aMap;
    private AddYaoAdapter adapter;
    private List<PackageItem> data;
    private ImageButton ivTitleBtnLeft;
    private LocationManagerProxy mAMapLocationManager;
    private long mLastUpdateTime;
    private float mLastX;
    private float mLastY;
    private float mLastZ;
    private List<YaoYao> mYaoyaoList;
    private int mWwidth = 0;
    private int mHheight = 0;
    private SensorManager mSensorManager;
    /**
     * Ticks left before a search starts without a location fix; reset to 5 each time message 3
     * launches a search.
     */
    private int timerNum = 5;
    private SoundPool pool;
    private int sourceid;
    private RelativeLayout tsRel;
    /**
     * Each run sends message 3, so the countdown moves one step each time this is posted.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            handler.sendMessage(Message.obtain(handler, 3));
        }
    };
    /**
     * Set by GetInfoFull when it starts a search thread; message 3 clears it before each launch.
     */
    boolean inToLoad = false;
    /**
     * The position is looked up in mYaoyaoList, whose entries message 1 turned into rows in the
     * same order.
     */
    AddYaoAdapter.OnClickListener delListener = new AddYaoAdapter.OnClickListener() {
        public void onClick(int postion) {
            YaoYao baseInfo = mYaoyaoList.get(postion);
            bUIdShowString = baseInfo.getUid();
            showPopShare();
        }
    };
    /**
     * Uid of the row awaiting confirmation; either popup button clears it.
     */
    String bUIdShowString = "";
    SelectPicPopupWindowAgree menuWindow;
    /**
     * line_btn_2 sends a request for bUIdShowString, and line_btn_3 only cancels.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @SuppressLint({"InlinedApi"})
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.line_btn_2:
                    AddFriendMode(bUIdShowString);
                    menuWindow.dismiss();
                    bUIdShowString = "";
                    break;
                case R.id.line_btn_3:
                    bUIdShowString = "";
                    menuWindow.dismiss();
                    break;
                default:
            }
        }
    };
    /**
     * Created on the main thread while the activity is built, so handleMessage runs there and may
     * touch views; worker threads only send it messages. Message 1 is a finished search, 3 is a
     * countdown tick and 100 is a friend-request reply.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {
        @SuppressLint({"ShowToast"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A null list means the search threw or found nothing, since PostImageThread
                    // turns an empty list into null.
                    if (mYaoyaoList != null) {
                        // The hint panel and the list are always shown one at a time.
                        tsRel.setVisibility(View.GONE);
                        swipeListView.setVisibility(View.VISIBLE);
                        for (int i = 0; i < mYaoyaoList.size(); i++) {
                            YaoYao baseInfo = mYaoyaoList.get(i);
                            PackageItem item = new PackageItem();
                            item.setUid(baseInfo.getUid());
                            item.setName(baseInfo.getNickname());
                            item.setTimeStr(baseInfo.getHead());
                            // A distance of "0" is shown as an empty label instead of a number.
                            if (baseInfo.getDistance().equals("0")) {
                                item.setTime("");
                            } else {
                                item.setTime(baseInfo.getDistance());
                            }
                            data.add(item);
                        }
                        adapter.SetData(data);
                        adapter.notifyDataSetChanged();
                        break;
                    }
                    tsRel.setVisibility(View.VISIBLE);
                    swipeListView.setVisibility(View.GONE);
                    // Only this empty result makes shaking work again; after a list is shown,
                    // shaken stays false.
                    shaken = true;
                    showToast("没有搜索到任何好友");
                    break;
                case 3:
                    // With no fix, a shake at time 0 ticks at 1 to 5 s, counting 5 down to 0, and
                    // on the sixth tick this branch searches with the empty coordinates.
                    if (timerNum == 0) {
                        timerNum = 5;
                        tsRel.setVisibility(View.VISIBLE);
                        swipeListView.setVisibility(View.GONE);
                        handler.removeCallbacks(runnable);
                        inToLoad = false;
                        GetInfoFull();
                    } else {
                        timerNum--;
                        handler.postDelayed(runnable, 1000);
                    }
                    // As soon as a fix has arrived, the search starts at once, and removeCallbacks
                    // cancels the tick just posted above.
                    if (!lat.equals("")) {
                        timerNum = 5;
                        handler.removeCallbacks(runnable);
                        inToLoad = false;
                        GetInfoFull();
                        break;
                    }
                    break;
                case 100:
                    // showInfo is written by PostThread; element 1 is shown, and if that read
                    // throws, the catch drops the reply without a toast.
                    if (showInfo != null) {
                        try {
                            showToast(showInfo.get(1));
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private String lat = "";
    private String lng = "";
    private SwipeListView swipeListView;
    private boolean shaken = true;
    /**
     * Reply list from the last friend request, read by message 100.
     */
    List<String> showInfo;

    /**
     * Bound to the title-bar left button in initView; it only closes the activity.
     */
    class HeadClick implements View.OnClickListener {
        public void onClick(View arg0) {
            finish();
        }
    }

    /**
     * Sends the friend request off the main thread; a non-empty imei is sent in place of buid, a
     * failure leaves showInfo as it was, and message 100 is sent either way.
     */
    class PostThread implements Runnable {
        private String buid;
        private String imei;
        private String type;
        private String uid;

        public PostThread(String type, String imei, String uid, String buid) {
            this.uid = uid;
            this.type = type;
            this.buid = buid;
            this.imei = imei;
        }

        public void run() {
            try {
                if (imei.equals("")) {
                    showInfo = JIUTUHttp.AddFamilyInfo(uid, buid, "");
                } else {
                    showInfo = JIUTUHttp.AddFamilyInfo(uid, imei, "");
                }
            } catch (Exception e) {
            }
            Message message = new Message();
            message.what = 100;
            handler.sendMessage(message);
        }
    }

    /**
     * Fetches nearby users for the given coordinates off the main thread and always ends by
     * sending message 1, even when the call throws.
     */
    class PostImageThread implements Runnable {
        private String lat;
        private String lng;
        private String uid;

        public PostImageThread(String uid, String lat, String lng) {
            this.uid = uid;
            this.lat = lat;
            this.lng = lng;
        }

        public void run() {
            try {
                mYaoyaoList = JIUTUHttp.GetYaoYaoXml(uid, lat, lng);
                // Turning an empty result into null lets message 1 handle "nothing found" and "no
                // list" the same way.
                if (mYaoyaoList != null && mYaoyaoList.size() == 0) {
                    mYaoyaoList = null;
                }
            } catch (Exception e) {
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The screen width in pixels is kept for the swipe offsets that reload sets.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        mWwidth = dm.widthPixels;
        mHheight = dm.heightPixels;

        // The views must exist before the sensor starts, because a shake leads to handler messages
        // that use tsRel and swipeListView.
        setContentView(R.layout.addfamilyao);
        initView();
        // Up to 10 streams on the system stream. The shake sound is loaded once
        // here and played by GetYaoYaoResult.
        this.pool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        this.sourceid = this.pool.load(this, R.raw.yao, 0);
        startSensor();
        init();
        tsRel.setVisibility(View.VISIBLE);
        swipeListView.setVisibility(View.GONE);
        showToast("摇晃手机");
    }

    /**
     * Runs once per accepted shake; the first countdown tick arrives one second later.
     */
    private void GetYaoYaoResult() {
        this.pool.play(this.sourceid, 1.0f, 1.0f, 1, 0, 1.0f);
        showToast("正在获取你的位置信息...");
        this.handler.postDelayed(this.runnable, 1000);
    }

    /**
     * Starts the search thread unless one is flagged as running; in that case it instead tears
     * down and re-requests location updates.
     */
    private void GetInfoFull() {
        if (!this.inToLoad) {
            showToast("正在搜索好友...");
            this.inToLoad = true;
            String uid = JIUTUInfoConfig.globelUserInfo.getUid();
            // lat and lng are read here, so the thread uses the fix present at this moment, which
            // may still be empty strings.
            new Thread(new PostImageThread(uid, this.lat, this.lng)).start();
            return;
        }
        destroyAMapLocationListener();
        init();
    }

    @SuppressLint({"NewApi", "InlinedApi"})
    private void initView() {
        this.ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        this.ivTitleBtnLeft.setOnClickListener(new HeadClick());
        this.data = new ArrayList<PackageItem>();
        this.adapter = new AddYaoAdapter(this, this.data);
        this.adapter.delClickListener(this.delListener);
        this.tsRel = (RelativeLayout) findViewById(R.id.ShowLoadRel);
        this.swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
        this.swipeListView.setVisibility(View.GONE);
        // Multi-choice modal mode and its listener need API 11, so older devices skip both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.swipeListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {
                    swipeListView.unselectedChoiceStates();
                }

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    boolean result = false;
                    // menu_delete asks the list to dismiss the checked rows, which leads to
                    // onDismiss below.
                    if (item.getItemId() == R.id.menu_delete) {
                        swipeListView.dismissSelected();
                        result = true;
                    }
                    return result;
                }
            });
        }
        this.swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
            public void onOpened(int position, boolean toRight) {
            }

            public void onClosed(int position, boolean fromRight) {
            }

            public void onListChanged() {
            }

            public void onMove(int position, float x) {
            }

            public void onStartOpen(int position, int action, boolean right) {
                Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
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

            // Positions are removed in the order given; if they come highest first, each removal
            // leaves the lower indices unchanged.
            public void onDismiss(int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    data.remove(position);
                }
                adapter.notifyDataSetChanged();
            }
        });
        this.swipeListView.setAdapter(this.adapter);
        // reload configures the swipe behaviour from mWwidth, which onCreate sets before it calls
        // initView.
        reload();
    }

    /**
     * Back closes the activity; any other key goes on to the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * The popup text reads bUIdShowString, so the uid must be set before this is called; the popup
     * is anchored at the top centre of frame_set_main.
     */
    private void showPopShare() {
        this.menuWindow = new SelectPicPopupWindowAgree(this, this.itemsOnClick);
        this.menuWindow.SetText("确认添加" + this.bUIdShowString + "为好友");
        this.menuWindow.showAtLocation(findViewById(R.id.frame_set_main), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Without a logged-in global user nothing is sent and no toast appears; type "2" and an empty
     * imei make PostThread send uidStr as the target.
     */
    private void AddFriendMode(String uidStr) {
        if (JIUTUInfoConfig.globelUserInfo != null) {
            BeiginLoadData("2", "", JIUTUInfoConfig.globelUserInfo.getUid(), uidStr);
        }
    }

    private void BeiginLoadData(String type, String imei, String uid, String buid) {
        Thread thread = new Thread(new PostThread(type, imei, uid, buid));
        showToast("添加请求中..请稍后....");
        thread.start();
    }

    /**
     * A row can slide open until 80 dp of it stays visible; on a 1080-pixel-wide screen at 480
     * dpi, 80 dp is 240 px, so both offsets are 840 px.
     */
    private void reload() {
        this.swipeListView.setSwipeMode(3);
        this.swipeListView.setSwipeActionLeft(0);
        this.swipeListView.setSwipeActionRight(0);
        this.swipeListView.setOffsetLeft(this.mWwidth - convertDpToPixel(80.0f));
        this.swipeListView.setOffsetRight(this.mWwidth - convertDpToPixel(80.0f));
        this.swipeListView.setAnimationTime(0);
        this.swipeListView.setSwipeWidthKX(convertDpToPixel(80.0f));
        this.swipeListView.setSwipeOpenOnLongPress(true);
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and truncates the result; 80 dp at 320 dpi
     * gives 160 px, and at 240 dpi gives 120 px.
     */
    public int convertDpToPixel(float dp) {
        return (int) (dp * (getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    @SuppressLint({"ShowToast"})
    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    private void init() {
        // aMap is never assigned in this class, so this check passes and each call requests
        // updates.
        if (this.aMap == null) {
            this.mAMapLocationManager = LocationManagerProxy.getInstance(this);
            // This requests updates every 6000 ms, or after 10 m of movement, from the AMap
            // network provider. Each fix overwrites lat and lng.
            this.mAMapLocationManager.requestLocationData(LocationProviderProxy.AMapNetwork, 6000, 10.0f, this);
        }
    }

    /**
     * The plain Android location callbacks only log; the AMap overload below is the one that
     * stores coordinates.
     */
    public void onLocationChanged(Location location) {
        Log.e("", "");
    }

    public void onProviderDisabled(String provider) {
        Log.e("", "");
    }

    public void onProviderEnabled(String provider) {
        Log.e("", "");
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        Log.e("", "");
    }

    /**
     * A fix sets lat to a non-empty string, which is what the countdown in message 3 waits for; if
     * the call throws, for example on a null location, the previous values remain.
     */
    public void onLocationChanged(AMapLocation location) {
        try {
            this.lat = String.valueOf(location.getLatitude());
            this.lng = String.valueOf(location.getLongitude());
        } catch (Exception e) {
        }
    }

    /**
     * The null check and the reset let this run more than once, and a later init call gets a new
     * manager.
     */
    public void destroyAMapLocationListener() {
        if (this.mAMapLocationManager != null) {
            this.mAMapLocationManager.removeUpdates(this);
            this.mAMapLocationManager.destroy();
        }
        this.mAMapLocationManager = null;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * A processed sample 120 ms after the last, with deltas 12, 9 and 8, gives sqrt(289) = 17, and
     * 17 / 120 * 10000 ≈ 1417, below 1500; a delta of 20 gives about 1667 and counts as a shake.
     */
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        long diffTime = currentTime - this.mLastUpdateTime;
        if (diffTime > UPDATE_INTERVAL) {
            // The first processed sample only stamps the time; the stored X, Y and Z keep their
            // starting values until a later sample.
            if (this.mLastUpdateTime != 0) {
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                float deltaX = x - this.mLastX;
                float deltaY = y - this.mLastY;
                float deltaZ = z - this.mLastZ;
                // Acceleration change per time unit; a shake is only accepted while no search is running
                if ((FloatMath.sqrt(((deltaX * deltaX) + (deltaY * deltaY)) + (deltaZ * deltaZ)) / diffTime) * 10000.0f > SHAKE_THRESHOLD && this.shaken) {
                    this.shaken = false;
                    GetYaoYaoResult();
                }
                this.mLastX = x;
                this.mLastY = y;
                this.mLastZ = z;
            }
            this.mLastUpdateTime = currentTime;
        }
    }

    /**
     * The activity cannot work without the accelerometer, so a missing sensor or a failed
     * registration throws from onCreate.
     */
    private void startSensor() {
        this.mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (this.mSensorManager == null) {
            throw new UnsupportedOperationException();
        }
        Sensor sensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            throw new UnsupportedOperationException();
        } else if (!this.mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME)) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Exceptions are ignored so that super.onDestroy always runs.
     */
    protected void onDestroy() {
        try {
            stopSensor();
            destroyAMapLocationListener();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    private void stopSensor() {
        if (this.mSensorManager != null) {
            this.mSensorManager.unregisterListener(this);
            this.mSensorManager = null;
        }
    }
}
