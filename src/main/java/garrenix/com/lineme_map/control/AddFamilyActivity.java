/*
 * Lets a user add a family member or friend by account id. The id can be typed and submitted with
 * the keyboard's search action, or scanned through CodeSMActivity. Either way, a
 * SelectPicPopupWindowAgree popup asks for confirmation. Confirming starts PostThread, which calls
 * JIUTUHttp.AddFamilyInfo in the background. It stores the reply in showInfo and posts message 1,
 * and the handler closes the progress dialog and shows the reply's second element. The screen also
 * shows the user's own id as text and as a 2D code. The back key and the title back button both
 * finish with RESULT_OK and "result" set to "1010".
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.LayoutManage;
import garrenix.com.lineme_map.config.SelectPicPopupWindow;
import garrenix.com.lineme_map.config.SelectPicPopupWindowAgree;
import garrenix.com.lineme_map.config.UserInfo;

public class AddFamilyActivity extends Activity implements
        TextView.OnEditorActionListener {
    private ImageButton ivTitleBtnLeft;
    private TextView ivTitleTextView;
    private ImageButton ivTitleBtnRight;
    private TextView accout_text_info;
    private ImageView myCode;
    SelectPicPopupWindow menuWindowS;
    SelectPicPopupWindowAgree menuWindow; // 添加好友确认弹出框
    /**
     * Handles the confirm popup's buttons. line_btn_2 sends the add request for bUIdShowString and
     * line_btn_3 cancels. Both clear the pending id afterwards.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        @SuppressLint("InlinedApi")
        public void onClick(View v) {
            menuWindow.dismiss();// 响应点击事件之后关闭窗口

            switch (v.getId()) {

                case R.id.line_btn_2:
                    // The id is passed before bUIdShowString is cleared two lines below, so the
                    // request still gets the value the popup showed.
                    AddFriendMode(bUIdShowString);
                    menuWindow.dismiss();
                    bUIdShowString = "";
                    break;
                case R.id.line_btn_3:
                    bUIdShowString = "";
                    menuWindow.dismiss();
                    break;
                default:

                    break;
            }

        }
    };
    /**
     * The id waiting for confirmation. It is set from typed text or a scan result, and cleared
     * when either popup button is pressed.
     */
    String bUIdShowString = "";
    private EditText edit_text_info;
    private LinearLayout codeyyy;
    private LinearLayout codesm;
    /**
     * Written by PostThread on its background thread and read by handler message 1. Element 1 is
     * the text shown to the user.
     */
    List<String> showInfo;
    private LinearLayout setLayout;
    private ProgressDialog proDialog;
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (null != proDialog) {
                        proDialog.dismiss();
                    }
                    if (showInfo != null) {
                        try {
                            // A reply with fewer than two elements throws here. The exception is
                            // swallowed, so only the dialog closes.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.addfamily);
        initView();
        InitHead();

    }

    /**
     * A new popup is built on every call and replaces menuWindow. It is anchored to the top centre
     * of frame_set_main.
     */
    private void showPopShare() {
        // 实例化SelectPicPopupWindowAgree
        menuWindow = new SelectPicPopupWindowAgree(AddFamilyActivity.this,
                itemsOnClick);
        // 显示窗口
        menuWindow.SetText("确认添加" + bUIdShowString + "为好友");
        menuWindow.showAtLocation(setLayout, Gravity.TOP | Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
    }

    private void initView() {
        ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
        ivTitleBtnLeft.setOnClickListener(new HeadClick());
        ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
        ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
        ivTitleBtnRight.setVisibility(View.GONE);
        ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
        ivTitleTextView.setText("新增家人");
        accout_text_info = (TextView) findViewById(R.id.accout_text_info);
        edit_text_info = (EditText) findViewById(R.id.edit_text_info);
        edit_text_info.setOnEditorActionListener(this);
        codeyyy = (LinearLayout) findViewById(R.id.codeyyy);
        codesm = (LinearLayout) findViewById(R.id.codesm);
        setLayout = (LinearLayout) findViewById(R.id.frame_set_main);
        codesm.setOnTouchListener(new TextOnClickLister(1));
        codeyyy.setOnTouchListener(new TextOnClickLister(2));
        myCode=(ImageView) findViewById(R.id.myCode);
    }

    /**
     * type 1 opens the scanner for a result under request code 0, and type 2 opens YaoYaoActivity.
     * Both act on ACTION_UP only, and returning true consumes every event.
     */
    class TextOnClickLister implements View.OnTouchListener {
        int type = 0;

        public TextOnClickLister(int type) {
            this.type = type;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (type == 2) {
                        Intent yaoIntent = new Intent(getApplicationContext(),
                                YaoYaoActivity.class);
                        startActivity(yaoIntent);
                        break;
                    }

                    if(type==1){
                        Intent openCameraIntent = new Intent(getApplicationContext(), CodeSMActivity.class);
                        startActivityForResult(openCameraIntent, 0);
                    }

                    break;
                }
            }
            return true;
        }

    }

    /**
     * Gives the same result as the title back button, so the calling activity sees "1010" however
     * this screen is left.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", "1010");
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    class HeadClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", "1010");
            resultIntent.putExtras(bundle);
            AddFamilyActivity.this.setResult(RESULT_OK, resultIntent);
            AddFamilyActivity.this.finish();
        }
    }

    /**
     * Only request code 0 with RESULT_OK is handled. The scanned id fills the input field and
     * opens the confirm popup.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            switch (requestCode) {
                case 0:
                    edit_text_info.setText(scanResult);
                    bUIdShowString = scanResult;
                    showPopShare();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With no global user, the account text and the code image are left as the layout defines
     * them. If encoding fails, the trace is printed and no image is set.
     */
    public void InitHead() {
        UserInfo muserInfo = JIUTUInfoConfig.globelUserInfo;
        if (muserInfo != null) {
            accout_text_info.setText("我的账号：" + JIUTUInfoConfig.globelUserInfo.getUid());
            Bitmap bitmap = null;
            try {
                bitmap = LayoutManage.Create2DCode(JIUTUInfoConfig.globelUserInfo.getUid());
                myCode.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Only the search action submits. An empty field shows an error toast instead of the popup.
     * True is returned for every action id, so none reach the default handling.
     */
    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEARCH: {
                String uidStr = textView.getText().toString();
                if (uidStr.length() > 0) {
                    bUIdShowString = uidStr;
                    showPopShare();
                } else {
                    showToast("请输入合法的用户名");
                }
                break;

            }
        }

        return true;
    }

    /**
     * With no global user, nothing is sent and no dialog appears. The current user's id is sent as
     * uid and the confirmed id as buid, with type "2" and an empty IMEI.
     */
    private void AddFriendMode(String uidStr) {
        if (JIUTUInfoConfig.globelUserInfo != null) {
            String uidS = JIUTUInfoConfig.globelUserInfo.getUid();
            BeiginLoadData("2", "", uidS, uidStr);
        }
    }

    @SuppressLint("ShowToast")
    private void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    /**
     * The dialog is assigned before the thread starts, so message 1, handled later on the UI
     * thread, finds it to dismiss.
     */
    private void BeiginLoadData(String type, String imei, String uid,
                                String buid) {
        Thread thread = new Thread(new PostThread(type, imei, uid, buid,
                ""));
        proDialog = ProgressDialog.show(this, "添加好友", "添加请求中..请稍后....", true,
                true);
        thread.start();
    }

    /**
     * Carries the request values into the background thread so the fields in the activity can
     * change without affecting it.
     */
    class PostThread implements Runnable {
        private String uid;
        private String type;
        private String buid;
        private String imei;
        private String mobile;

        public PostThread(String type, String imei, String uid, String buid,
                          String mobile) {
            this.uid = uid;
            this.type = type;
            this.buid = buid;
            this.imei = imei;
            this.mobile = mobile;
        }

        @Override
        public void run() {// 发送请求
            try {
                // With an empty IMEI, buid is sent with an empty mobile. Otherwise the IMEI and
                // mobile are sent. AddFriendMode always passes an empty IMEI, so it takes the
                // first branch.
                if (imei.equals("")) {
                    showInfo = JIUTUHttp.AddFamilyInfo(uid, buid, "");

                } else {
                    showInfo = JIUTUHttp.AddFamilyInfo(uid, imei, mobile);
                }
            } catch (Exception e) {
                // A failed request leaves showInfo null, so the handler closes the dialog without
                // a toast.
                showInfo = null;
            }

            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

}
