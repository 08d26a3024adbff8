/*
 * Shows a screen where the user picks one of the current user's bands from a horizontal list,
 * loads that band's stationary-alarm setting, and sends a new setting. ListAppTask fetches the
 * setting for mImei in the background and checks the matching radio button. PostImageThread sends
 * mImei and timeInv from a worker thread, then posts message 1 to the handler, which reads
 * mInfoList and shows the result. The fields mImei, timeInv, mInfoList and proDialog are shared by
 * these paths. A progress dialog opened before each request is dismissed when that request
 * finishes.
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

/**
 * The activity is its own touch listener; initView registers it on both the confirm area and the
 * reload text, and onTouch tells them apart by view id.
 */
public class AddStopMain extends Activity implements
        android.view.View.OnTouchListener {
    /** 顶部title操作 **/
    private ImageButton ivTitleBtnLeft;
    private ImageButton ivTitleBtnRight;
    private TextView ivTitleTextView;

    /**
     * Id of the band currently selected. While it is empty, ListAppTask sends no request.
     */
    private String mImei ="";

    private TextView ivItemRightTitleName;

    /** 水平滚动 **/
    private HorizontalListView listView;
    private HeadListAdapter mListAdapter;
    private List<BaseInfo> mListInfos;

    /** infos文本 **/
    private RelativeLayout showToastInfo;

    private TextView showToastImei;
    private TextView textViewLoad;

    /** 底部选择 **/
    private TextView sureAreaTextView;

    // 等待进度条显示
    private ProgressDialog proDialog;

    /**
     * The handler is created as a field while the activity is built on the main thread, so
     * handleMessage runs on the UI thread even though PostImageThread sends from a worker thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    // Closes the dialog opened by SetPro, then clears the field so a later dismiss
                    // call is skipped.
                    if(proDialog != null) { proDialog.dismiss();proDialog = null; }
                    if(mInfoList != null){
                        // A first element of "0" counts as success and anything else as failure. A
                        // null list shows no toast at all.
                        if(mInfoList.get(0).equals("0")) {
                            showToast("手环固定未移动报警设置成功");
                        }else{
                            showToast("手环固定未移动报警设置失败");
                        }
                    }
                    break;
                default:break;
            }
            super.handleMessage(msg);
        }
    };

    // 报警时间单选按钮
    private RadioGroup genderGroup;
    private RadioButton longButton1;
    private RadioButton longButton2;
    private RadioButton longButton3;
    private RadioButton longButton4;
    private RadioButton longButton5;
    private RadioButton longButton6;
    /**
     * Holds one of the codes "2" to "7". It is set either by the radio listener or by a fetched
     * setting, and PostImageThread sends it.
     */
    public String timeInv = "";
    List<String> dataInfoList;
    /**
     * Written by PostImageThread on its worker thread and read by the handler after message 1
     * arrives.
     */
    List<String> mInfoList; // 服务器返回数据集

    /**
     * Tapping a band makes it the selection, updates the IMEI label and reloads that band's
     * setting. Any exception, such as a bad position, is swallowed.
     */
    HeadListAdapter.OnClickListener addlListener = new HeadListAdapter.OnClickListener() {
        public void onClick(int postion) {
            try {
                mImei=mListInfos.get(postion).getId();
                showToastImei.setText("IMEI号："+mImei);
                AddPro();
                new ListAppTask().execute();
            }catch (Exception e)
            {
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.addstop_main);

        // initView must run first, because initHeadClickInfo uses the adapter and showToastImei
        // that it creates.
        initView();
        initHeadClickInfo();

        // The radio buttons are looked up after initHeadClickInfo may have started a fetch. This
        // works because onPostExecute runs on the UI thread only after onCreate returns.
        genderGroup = (RadioGroup) this.findViewById(R.id.genderGroup);

        longButton1 = (RadioButton) this.findViewById(R.id.longButton1);
        longButton2 = (RadioButton) this.findViewById(R.id.longButton2);
        longButton3 = (RadioButton) this.findViewById(R.id.longButton3);
        longButton4 = (RadioButton) this.findViewById(R.id.longButton4);
        longButton5 = (RadioButton) this.findViewById(R.id.longButton5);
        longButton6 = (RadioButton) this.findViewById(R.id.longButton6);
        genderGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // Button n maps to the code n+1; for example, longButton3 gives "4". Any
                        // other id leaves timeInv unchanged.
                        switch (checkedId) {
                            case R.id.longButton1:
                                timeInv = "2";
                                break;
                            case R.id.longButton2:
                                timeInv = "3";
                                break;
                            case R.id.longButton3:
                                timeInv = "4";
                                break;
                            case R.id.longButton4:
                                timeInv = "5";
                                break;
                            case R.id.longButton5:
                                timeInv = "6";
                                break;
                            case R.id.longButton6:
                                timeInv = "7";
                                break;
                        }
                    }
                });
    }

    // 等待进度条显示
    private void AddPro() {
        // The dialog is indeterminate and cancelable. The ListAppTask result closes it in
        // onPostExecute.
        proDialog = ProgressDialog.show(this, "获取信息", "手环固定未移动报警获取中...",
                true,true);
    }

    /**
     * The handler closes this dialog when it gets message 1 from PostImageThread.
     */
    private void SetPro() {
        proDialog = ProgressDialog.show(this, "设置信息", "手环固定未移动报警设置中...",
                true,true);
    }

    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(new HeadClick());

        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
        ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);

        // The right button and the title text are hidden, and ivItemRightTitleName shows the title
        // in their place.
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
        showToastInfo = (RelativeLayout) this.findViewById(R.id.showToastInfo);
        textViewLoad = (TextView) this.findViewById(R.id.showToastTxt);

        ivTitleTextView.setText("手环设置");
        ivTitleTextView.setVisibility(View.GONE);

        showToastImei = (TextView) this.findViewById(R.id.showToastImei);

        sureAreaTextView = (TextView) this.findViewById(R.id.sureAreaTextView);
        sureAreaTextView.setOnTouchListener(this);
        textViewLoad.setOnTouchListener(this);

        // The reload area stays hidden until a fetch fails.
        showToastInfo.setVisibility(View.GONE);

        ivItemRightTitleName = (TextView) findViewById(R.id.ivItemRightTitleName);
        ivItemRightTitleName.setVisibility(View.VISIBLE);
        ivItemRightTitleName.setText("手环设置");

        listView = (HorizontalListView) findViewById(R.id.listview);
        listView.setVisibility(View.VISIBLE);
        mListInfos = new ArrayList<BaseInfo>();
        mListAdapter = new HeadListAdapter(this, mListInfos);
        listView.setAdapter(mListAdapter);
        // Hands addlListener to the adapter, so that taps on list items reach it.
        mListAdapter.delClickListener(addlListener); // 监听顶部控件点击
    }

    /**
     * On press, the confirm area's background is dimmed to alpha 100; on release, it goes back to
     * 255 and the screen acts. Returning true consumes every event for both views.
     */
    public boolean onTouch(View view, MotionEvent event) {
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (view.getId() == R.id.sureAreaTextView) {
                    view.getBackground().setAlpha(100);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (view.getId() == R.id.sureAreaTextView) {
                    view.getBackground().setAlpha(255);
                    // Only type "1" may post a setting; other users, or none, get a toast and no
                    // request is sent.
                    if(JIUTUInfoConfig.globelUserInfo != null && JIUTUInfoConfig.globelUserInfo.getType().equals("1"))
                    {
                        SetPro();
                        // Sends the current mImei and timeInv. If nothing was fetched or chosen,
                        // timeInv can still be "".
                        new Thread(new PostImageThread(mImei,timeInv)).start();
                    }else
                    {
                        showToast("只有管理员才能进行设置");
                    }
                }else if (view.getId() == R.id.showToastTxt)
                {
                    // Retries the fetch for the current mImei after a failure showed the reload
                    // area.
                    AddPro();
                    new ListAppTask().execute();
                }
                break;
        }

        return true;
    }

    /**
     * buttom 消息提示显示
     */
    @SuppressLint("ShowToast")
    private void showToast(String content) {
        // Any exception from building or showing the toast is swallowed.
        try {
            Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    private void initHeadClickInfo() {
        // 加载手环列表，并获取第一个手环的设置
        mListInfos.clear();
        // With no user, the list stays empty and no fetch or dialog starts.
        if (JIUTUInfoConfig.globelUserInfo == null) {

        } else {
            List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo
                    .getWatchInfos();
            if (mBaseInfos != null) {
                int lengtg = mBaseInfos.size();
                // Only the first band's setting is loaded at startup; other bands load when
                // tapped.
                if(lengtg>0){
                    mImei=mBaseInfos.get(0).getId();
                    showToastImei.setText("IMEI号："+mImei);
                    AddPro();
                    new ListAppTask().execute();
                }
                // Copies the bands into mListInfos, the list the adapter was built with.
                for (int i = 0; i < lengtg; i++) {
                    mListInfos.add(mBaseInfos.get(i));
                }
            }
        }
        // Passes the list to the adapter along with index 0, and then refreshes the view.
        mListAdapter.SetData(mListInfos, 0);
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * The left title button closes this screen.
     */
    class HeadClick implements android.view.View.OnClickListener {
        public void onClick(View view) {
            AddStopMain.this.finish();
        }
    }

    // 提交手环固定未移动报警设置
    class PostImageThread implements Runnable {
        /**
         * The imei and time are copied when the thread is built, so a selection changed later does
         * not alter a request already running.
         */
        private String imei;
        private String time;

        public PostImageThread(String imei,String time) {
            this.imei = imei;
            this.time = time;
        }

        public void run() {
            try {
                // A failed request leaves mInfoList null, so the handler reports no old result.
                mInfoList = JIUTUHttp.SetStopTimeSetXml(imei,time);
            } catch (Exception e) {
                mInfoList = null;
            }
            // The message is sent even after an exception, so the dialog is always closed.
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
    /**
     * 获取手环固定未移动报警设置
     */
    public class ListAppTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Returns an empty string when no IMEI is selected or the reply is empty, and null when
            // the request fails or throws, so a failed fetch shows the reload area.
            String data = "";
            // An empty mImei skips the request and returns "", which onPostExecute shows as
            // longButton6.
            if(!mImei.equals(""))
            {
                try {
                    String info = JIUTUHttp.GetStopTimeSetXml(mImei);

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

        /**
         * 根据返回值选中对应的单选按钮
         */
        @Override
        protected void onPostExecute(String result) {
            // A failed fetch gives null and shows the reload area.
            if (result == null){
                showToastInfo.setVisibility(View.VISIBLE);
            }else{
                showToastInfo.setVisibility(View.GONE);
                // Storing the fetched code means confirming without touching the buttons sends the
                // same value back. Checking a button below also fires the radio listener, which
                // sets the same code again.
                timeInv = result;
                if(result.equals(""))
                {
                    // Both an empty result and "7" check longButton6. Any unmatched value checks
                    // no button, but it still stays in timeInv.
                    longButton6.setChecked(true);
                }else if(result.equals("2"))
                {
                    longButton1.setChecked(true);
                }else if(result.equals("3"))
                {
                    longButton2.setChecked(true);
                }else if(result.equals("4"))
                {
                    longButton3.setChecked(true);
                }else if(result.equals("5"))
                {
                    longButton4.setChecked(true);
                }else if(result.equals("6"))
                {
                    longButton5.setChecked(true);
                }else if(result.equals("7"))
                {
                    longButton6.setChecked(true);
                }

            }
            // Runs on both branches, so the dialog opened by AddPro closes whether the fetch
            // worked or not.
            if(proDialog != null) { proDialog.dismiss();proDialog = null; }
        }
    }
}
