/*
 * Feedback screen. It prefills the operator and phone number from the SIM, and fills the province
 * by an AMap reverse geocode of the stored global location. When the submit view is released, it
 * uploads the texts on a worker thread. The worker stores the server's reply list in mInfoList and
 * posts UPLOAD_FINISHED to a main-thread Handler, which dismisses the progress dialog and shows a
 * success or failure toast. An upload starts only when the feedback text is non-blank and a
 * logged-in user has a non-empty uid.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

import java.util.List;
import java.util.Locale;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;

public class SuggestActivity extends Activity implements View.OnTouchListener, GeocodeSearch.OnGeocodeSearchListener {
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private EditText ivInfoTextView;
    private EditText ivWlanTextView;
    private EditText ivTelTextView;
    private EditText ivAreaTextView;
    private TextView sureAreaTextView;
    private TextView ivTitleTextView;
    /**
     * Reply from the upload, written by the worker thread and read by the handler only after
     * UPLOAD_FINISHED is posted; null means the upload call threw.
     */
    List<String> mInfoList;
    /**
     * Shown when an upload starts and dismissed by the handler in every UPLOAD_FINISHED branch.
     */
    private ProgressDialog proDialog;
    /**
     * Must be created and given this listener before initView runs, because initView may already
     * start a reverse geocode whose answer goes to onRegeocodeSearched.
     */
    private GeocodeSearch   geocoderSearch;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 搜索*/
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        setContentView(R.layout.suggestion);

        initView();
    }

    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        // The left title button only closes the screen, and the right one is hidden.
        ivTitleBtnLeft.setOnClickListener(new HeadClick());
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
        ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);

        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
        ivTitleTextView.setText("发送意见反馈");

        ivInfoTextView = (EditText) this.findViewById(R.id.edit_text_info);
        ivWlanTextView = (EditText) this.findViewById(R.id.edit_text_runinfo);
        ivTelTextView = (EditText) this.findViewById(R.id.edit_text_phoneinfo);
        ivAreaTextView = (EditText) this.findViewById(R.id.edit_text_areainfo);

        sureAreaTextView = (TextView) this.findViewById(R.id.sureAreaTextView);
        sureAreaTextView.setOnTouchListener(this);

        // Operator and phone fields are prefilled from the SIM but stay editable, so whatever the
        // user leaves in them is what gets uploaded.
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        String textOperator = tm.getSimOperatorName();//运营商
        String textNum = tm.getLine1Number();//手机号
        String textCountry = Locale.getDefault().getCountry();//地区
        ivWlanTextView.setText(textOperator);
        ivTelTextView.setText(textNum);
        // The area field is filled automatically only if a global location is already known;
        // otherwise it stays as the user types it.
        if (null != JIUTUInfoConfig.globelLatLng){
            getAddress(new LatLonPoint(JIUTUInfoConfig.globelLatLng.latitude, JIUTUInfoConfig.globelLatLng.longitude));
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event is consumed. The view dims to alpha 100 on press and returns to 255 on
        // release, and only the release can trigger a submission.
        int Action = event.getAction();
        switch(Action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                //设置图片的透明度
                v.getBackground().setAlpha(100);// 0~255透明度值
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                v.getBackground().setAlpha(255);// 0~255透明度值

                if (v.getId() == sureAreaTextView.getId()) {
                    String uid = "";

                    String infoTxtStr = ivInfoTextView.getText().toString();
                    String phoneTxtStr = ivTelTextView.getText().toString();
                    String areaTxtStr = ivAreaTextView.getText().toString();
                    String wlanTxtStr = ivWlanTextView.getText().toString();

                    // Whitespace-only feedback counts as empty and is rejected with a toast.
                    if(infoTxtStr.trim().equals("")) {
                        showToast("请填写您的宝贵意见");
                        return true;
                    }

                    // No user or an empty uid ends the touch silently, with no toast and no upload.
                    if (JIUTUInfoConfig.globelUserInfo == null || JIUTUInfoConfig.globelUserInfo.getUid() == null || JIUTUInfoConfig.globelUserInfo.getUid().equals("")) {
                        return true;
                    } else {
                        uid = JIUTUInfoConfig.globelUserInfo.getUid();
                    }


                    // Arguments go in the order content, phone, operator, area, uid, so the
                    // constructor's communication parameter receives the phone text and operators
                    // receives the operator text.
                    Thread thread = new Thread(new PostImageThread(infoTxtStr, phoneTxtStr, wlanTxtStr, areaTxtStr, uid));
                    // The dialog can be cancelled by the user, and each accepted tap starts a new
                    // thread and a new dialog.
                    proDialog = ProgressDialog.show(SuggestActivity.this, "提交意见", "意见提交中..请稍后....", true, true);
                    thread.start();
                }
                break;
            }
        }
        return true;
    }

    //发布上传项目
    final static int UPLOAD_FINISHED = 1;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressLint("ShowToast")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPLOAD_FINISHED:
                    // A null mInfoList (no answer from the server) is reported as a failure.
                    if (mInfoList != null) {
                        // Success depends only on the first element of the reply being the string
                        // "0"; on success the feedback text is cleared so it is not sent twice.
                        if ("0".equals(mInfoList.get(0))) {//0为成功，其他为失败
                            if (proDialog != null) {
                                proDialog.dismiss();
                            }
                            ivInfoTextView.setText("");//清空内容
                            showToast("意见反馈成功");
                        }else {
                            if (proDialog != null) {
                                proDialog.dismiss();
                            }
                            showToast("意见提交失败");
                        }
                    } else {
                        if (proDialog != null) {
                            proDialog.dismiss();
                        }
                        showToast("意见提交失败");
                    }
                     break;

                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Keeps the field texts as they were at tap time, so edits made during the upload don't change
     * what is sent.
     */
    class PostImageThread implements Runnable {
        private String uid;
        private String content;
        private String operators;
        private String area;
        private String communication;
        public PostImageThread (String content, String communication, String operators, String area, String uid) {
            this.uid = uid;
            this.content = content;
            this.operators = operators;
            this.area = area;
            this.communication = communication;
        }

        @Override
        public void run() {
            try {
                // Any exception from the upload becomes a null list, and a message is posted in
                // every case, so the handler always runs and dismisses the dialog.
                mInfoList = JIUTUHttp.UploadSuggestXml( content,  communication,  operators, area,  uid);

            } catch (Exception e) {
                mInfoList = null;
            }

            Message message = new Message();
            message.what = UPLOAD_FINISHED;
            handler.sendMessage(message);//发送message信息

        }

    }

    @SuppressLint("ShowToast")
    private void showToast(String content) {
        Toast.makeText(SuggestActivity.this, content, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is treated as success. The field is filled only when a formatted address exists,
        // and then with the province alone.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {

                String  provinceString = result.getRegeocodeAddress().getProvince();
                ivAreaTextView.setText(provinceString);
            }
        }
    }

    /**
     * Asynchronous forward lookup of a place name; the answer is delivered to onGeocodeSearched.
     */
    public void getLatlon(String name) {
        /** 根据名称查询坐标信息*/
        GeocodeQuery query = new GeocodeQuery(name, "010");
        geocoderSearch.getFromLocationNameAsyn(query);
    }

    /**
     * Returns at once; the province is written later by onRegeocodeSearched.
     */
    public void getAddress(final LatLonPoint latLonPoint) {
        /** 根据LatLng坐标查询行政区划信息*/
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);  // 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
        geocoderSearch.getFromLocationAsyn(query);
    }
    /**
     * Back button handler: finishes the activity without sending anything.
     */
    class HeadClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            SuggestActivity.this.finish();
        }

    }
}
