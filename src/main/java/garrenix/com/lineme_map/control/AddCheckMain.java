/*
 * Lets an administrator view and change the alarm setting for a watch that has not uploaded data.
 * The setting is a code from "3" to "8". The activity lists the global user's watches (BaseInfo)
 * in a horizontal list. ListAppTask fetches the current code for the selected IMEI and checks the
 * matching radio button. The group listener keeps timeInv in step with the checked button. Tapping
 * the confirm area starts PostImageThread, which sends mImei and timeInv and reports back through
 * handler message 1. mImei, timeInv, mInfoList and proDialog are fields shared between the UI
 * thread and these background jobs.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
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

import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.HorizontalListView;
import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;

public class AddCheckMain extends Activity implements View.OnTouchListener {
    private ImageButton ivTitleBtnLeft;

    private TextView ivTitleTextView;
    private TextView ivItemRightTitleName;
    private HorizontalListView listView;
    private ImageButton ivTitleBtnRight;
    private HeadListAdapter mListAdapter;
    private List<BaseInfo> mListInfos;
    private String mImei = "";
    private TextView showToastImei;
    private RelativeLayout showToastInfo;
    private TextView textViewLoad;
    private TextView sureAreaTextView;
    /**
     * Holds whichever progress dialog AddPro or SetPro opened last. The fetch task and handler
     * message 1 each dismiss it and set it to null.
     */
    private ProgressDialog proDialog;
    /**
     * Written by PostImageThread on its background thread and read by handler message 1. Element 0
     * equal to "0" means the save succeeded.
     */
    List<String> mInfoList;
   private RadioGroup genderGroup;
    private RadioButton longButton1,longButton2,longButton3,longButton4,longButton5,longButton6;


    /**
     * Runs on the thread that created the activity, so PostImageThread reaches the UI only by
     * posting message 1 here.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    if (null != proDialog) {
                        proDialog.dismiss();
                        proDialog = null;
                    }
                    // mInfoList is null if the request failed. In that case no toast is shown
                    // and the dialog just closes. A non-null but empty list would make get(0)
                    // throw here.
                    if (mInfoList != null) {
                        // Any first element other than "0" is reported as a failure.
                        if (mInfoList.get(0).equals("0")) {
                            showToast("未检测手环上传数据报警设置成功");
                        } else {
                            showToast("未检测手环上传数据报警设置失败");
                        }

                    }
                }
                break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
    private void AddPro() {
        proDialog = ProgressDialog.show(this, "获取信息", "未检测手环上传数据报警获取中...", true, true);
    }
    private void SetPro() {
        proDialog = ProgressDialog.show(this, "设置信息", "未检测手环上传数据报警设置中...", true, true);
    }
    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(new HeadClick());
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);

        ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
        showToastInfo = (RelativeLayout) findViewById(R.id.showToastInfo);
        textViewLoad = (TextView) findViewById(R.id.showToastTxt);
        ivTitleTextView.setText("手环设置");
        ivTitleTextView.setVisibility(View.GONE);
        showToastImei = (TextView) findViewById(R.id.showToastImei);
        sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
        sureAreaTextView.setOnTouchListener(this);
        textViewLoad.setOnTouchListener(this);
        showToastInfo.setVisibility(View.GONE);
        ivItemRightTitleName = (TextView) findViewById(R.id.ivItemRightTitleName);
        ivItemRightTitleName.setVisibility(View.VISIBLE);
        ivItemRightTitleName.setText("数据报警设置");
        listView = (HorizontalListView) findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        mListInfos = new ArrayList<BaseInfo>();
        mListAdapter = new HeadListAdapter(this, mListInfos);
        listView.setAdapter(mListAdapter);
        // addlListener is a field initializer, so it already exists when initView runs from
        // onCreate.
        mListAdapter.delClickListener(addlListener);

    }
    /**
     * Holds the code to send on save: "3" to "8" from the radio group, or the raw string the last
     * fetch returned.
     */
    public String  timeInv="";

    /**
     * Returns true for every event, so these views never pass touches on to click handling. Press
     * feedback comes only from the alpha changes below.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (view.getId() == R.id.sureAreaTextView) {
                    // Dims the confirm area while pressed. ACTION_UP restores full opacity.
                    view.getBackground().setAlpha(100);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (view.getId() == R.id.sureAreaTextView) {
                    view.getBackground().setAlpha(255);
                    // Without a user, as with a user not of type "1", nothing is saved.
                    if(JIUTUInfoConfig.globelUserInfo == null || !JIUTUInfoConfig.globelUserInfo.getType().equals("1")){
                        showToast("只有管理员才能进行设置");
                        break;
                    }else{
                        SetPro();
                        // The thread receives mImei and timeInv as they are now. Later taps on the
                        // list or the radios do not change a request already started.
                        new Thread(new PostImageThread(mImei,timeInv)).start();
                    }
                    break;
                }

                // showToastTxt sits in the failure banner, so tapping it retries the fetch for the
                // current IMEI.
                if (view.getId() == R.id.showToastTxt) {
                    AddPro();
                    new ListAppTask().execute();
                }
                break;
            }
        }
        return true;
    }
    @SuppressLint("ShowToast")
    private void showToast(String content) {
        // Exceptions from building or showing the toast are swallowed, so a failed toast never
        // interrupts the caller.
        try {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }
    /**
     * Fetches the stored code for mImei. The reply selects a radio button, and the progress dialog
     * closes whatever the outcome.
     */
    public class ListAppTask extends
            AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String data = "";
            // An empty IMEI skips the request and yields "". A failed request, or an exception,
            // yields null.
            if (!mImei.equals("")) {
                try {
                    String info = JIUTUHttp.GetCheckTimeSetXml(mImei);
                    if (info == "") {
                        data = "";
                    } else {
                        data = info;
                    }
                } catch (Exception e) {
                    data = null;
                }

            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed fetch gives null and shows the failure banner.
            if (result == null) {
                showToastInfo.setVisibility(View.VISIBLE);
            } else {
                showToastInfo.setVisibility(View.GONE);
                // Checking a button below fires the group listener, which overwrites timeInv with
                // that button's code. For an empty result this turns timeInv into "8", unless
                // longButton6 was already checked and no change event fires.
                timeInv=result;
                // An empty result, meaning no IMEI or an empty reply, selects
                // longButton6. That button is the same one that code "8" selects. Unknown codes
                // leave the selection unchanged.
                if(result.equals("")){
                    longButton6.setChecked(true);
                }else if(result.equals("3")){
                    longButton1.setChecked(true);
                }else if(result.equals("4")){
                    longButton2.setChecked(true);
                }else if(result.equals("5")){
                    longButton3.setChecked(true);
                }else if(result.equals("6")){
                    longButton4.setChecked(true);
                }else if(result.equals("7")){
                    longButton5.setChecked(true);
                }else if(result.equals("8")){
                    longButton6.setChecked(true);
                }

            }


            if (null != proDialog) {
                proDialog.dismiss();
                proDialog = null;
            }
        }
    }

    /**
     * Rebuilds mListInfos from the global user's watches. The first watch becomes the default
     * IMEI, and its code is fetched straight away. With no user or no watches, the list stays
     * empty and no fetch starts.
     */
    private void initHeadClickInfo() {
        mListInfos.clear();
        if (JIUTUInfoConfig.globelUserInfo != null) {
            List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo
                    .getWatchInfos();
            if (mBaseInfos != null) {
                final int lengtg = mBaseInfos.size();
                if (lengtg > 0) {
                    mImei = mBaseInfos.get(0).getId();
                    showToastImei.setText("IMEI号：" +mImei);
                    AddPro();
                    new ListAppTask().execute();
                }
                for (int i = 0; i < lengtg; i++) {
                    mListInfos.add(mBaseInfos.get(i));
                }
            }
        }
        // The adapter is refreshed even when the list is empty, so stale entries are cleared.
        mListAdapter.SetData(mListInfos, 0);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Switches the target watch to the tapped entry and refetches its code. Any exception, such as
     * a position outside mListInfos, is silently ignored.
     */
    HeadListAdapter.OnClickListener addlListener = new HeadListAdapter.OnClickListener() {
        @Override
        public void onClick(int postion) {
            try {
                mImei = mListInfos.get(postion).getId();
                showToastImei.setText("IMEI号：" + mImei);
                AddPro();
                new ListAppTask().execute();
            } catch (Exception e) {

            }
        }
    };

    class HeadClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AddCheckMain.this.finish();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addcheck_main);
        initView();
        // This may start ListAppTask before the radio buttons below are looked up. This is safe:
        // onPostExecute runs on the UI thread and cannot run until onCreate returns.
        initHeadClickInfo();
        genderGroup = (RadioGroup) findViewById(R.id.genderGroup);
        longButton1 = (RadioButton) findViewById(R.id.longButton1);
        longButton2 = (RadioButton) findViewById(R.id.longButton2);
        longButton3 = (RadioButton) findViewById(R.id.longButton3);
        longButton4 = (RadioButton) findViewById(R.id.longButton4);
        longButton5 = (RadioButton) findViewById(R.id.longButton5);
        longButton6 = (RadioButton) findViewById(R.id.longButton6);
        // Maps the checked button to its code. longButton1 through longButton6 give "3" through
        // "8", the same mapping ListAppTask uses in reverse.
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                case R.id.longButton1:
                     timeInv="3";
                    break;
                case R.id.longButton2:
                    timeInv="4";
                    break;
                case R.id.longButton3:
                    timeInv="5";
                    break;
                case R.id.longButton4:
                    timeInv="6";
                    break;
                case R.id.longButton5:
                    timeInv="7";
                    break;
                case R.id.longButton6:
                    timeInv="8";
                    break;
                default:
                    break;
            }
            }
        });

    }
    /**
     * Performs the save off the UI thread. A failure stores null in mInfoList, so the handler
     * closes the dialog without a toast.
     */
    class PostImageThread implements Runnable {
        private String imei;
        private String time;
        public PostImageThread(String imei,String time) {
            this.imei =imei;
            this.time =time;
        }
        @Override
        public void run() {// 发送请求
            try {
                mInfoList= JIUTUHttp.SetCheckTimeSetXml(imei, time);
            } catch (Exception e) {
                mInfoList = null;
            }
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
}
