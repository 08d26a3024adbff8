/*
 * Login and registration screen: a touch on the confirm button or the registration link starts a
 * worker thread, which either logs in with the typed account and password or asks the server to
 * allocate a new account. The thread stores the returned user in a shared field and posts a
 * message whose code (0 register, 1 login) picks the branch in the handler on the main thread. On
 * success the handler rewrites the local user record, publishes the user and its first watch entry
 * through static config fields, and returns the "from" extra to the caller. On failure it brings
 * the input layout back and shows a toast.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;

public class LoginUserInfoActivity extends Activity implements View.OnTouchListener{

    private TextView textViewtwoTs;
    private EditText ivWlanTextViewold;
    private EditText ivAreaTextViewnew;
    private TextView sureAreaTextView;
    private TextView ivTdTitleTextView;
    private LinearLayout llRoot2;
    private LinearLayout llRoot;

    /**
     * Read from the launching intent and handed back unchanged as the "result" extra; the value
     * "1110" also hides the registration link.
     */
    private String from;
    /**
     * Password typed for the last request, kept so the login branch can fall back to it when the
     * server's user carries none.
     */
    private String mNewpwd;

    SQLite mLite;
    /**
     * Written by the worker thread and read by the handler; it stays at its previous value (null
     * at first) when the request throws, and the handler treats null as failure.
     */
    UserInfo mInfoList;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){
        @Override
        @SuppressLint("ShowToast")
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 0://注册
                    // Both branches hide the progress text first, whatever the outcome.
                    textViewtwoTs.setVisibility(View.GONE);
                    if(mInfoList != null)
                    {
                        String account = mInfoList.getUid();
                        String pwd = mInfoList.getPwd();
                        String head = mInfoList.getHead();

                        // Registration stores the allocated account, password and head value;
                        // name, mobile and date fields are left empty.
                        boolean result  = SavaToShu("",account,pwd,head,"","","");
                        if(result)
                        {
                            JIUTUInfoConfig.CreateFold();
                            JIUTUInfoConfig.globelUserInfo = mInfoList;
                            JIUTUInfoConfig.baseInfo = null;
                            // baseInfo stays null when the user has no watch entries; otherwise
                            // the first entry in the list becomes the current one.
                            if(mInfoList.getWatchInfos() != null && mInfoList.getWatchInfos().size() >0)
                            {
                                JIUTUInfoConfig.baseInfo = mInfoList.getWatchInfos().get(0);
                            }
                            JIUTUInfoConfig.InitAdd(mInfoList);

                            ToSuccuce();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            Date curDate = new Date(System.currentTimeMillis());
                            String now = formatter.format(curDate);
                            String contentString = "欢迎使用，账号:"+account + ",密码:" + pwd;
                            // Uses the uid of the global user assigned a few lines above, so that
                            // assignment must happen first.
                            mLite.insertMsgItem("防丢神器" , "10", contentString, now, JIUTUInfoConfig.globelUserInfo.getUid());
                            showNotice("防丢神器","欢迎您使用本产品，账号是:"+account);
                            // Finishes the activity only on success; failure branches keep it open
                            // with the input layout shown again.
                            Back();
                        }else{
                            showToast("用户分配失败");
                            llRoot2.setVisibility(View.GONE);
                            llRoot.setVisibility(View.VISIBLE);
                        }
                    }else{
                        showToast("用户分配失败");
                        llRoot2.setVisibility(View.GONE);
                        llRoot.setVisibility(View.VISIBLE);
                    }

                    break;
                case 1: //登陆

                    textViewtwoTs.setVisibility(View.GONE);
                    if(mInfoList != null)
                    {
                        String account = mInfoList.getUid();
                        String pwd = mInfoList.getPwd();
                        // A missing password is turned into "" so the equals checks below cannot
                        // fail on null.
                        if(pwd == null){
                            pwd = "";
                        }

                        // For example, if the server returns the text "null", the stored password
                        // becomes the one the user typed (mNewpwd).
                        if(pwd.equals("") || pwd.equals("null"))
                        {
                            pwd = mNewpwd;
                        }
                        String head = mInfoList.getHead();

                        boolean result  = SavaToShu("",account,pwd,head,"","","");
                        if(result)
                        {
                            JIUTUInfoConfig.CreateFold();

                            JIUTUInfoConfig.globelUserInfo = mInfoList;
                            JIUTUInfoConfig.baseInfo = null;
                            if(mInfoList.getWatchInfos() != null && mInfoList.getWatchInfos().size() >0)
                            {
                                JIUTUInfoConfig.baseInfo = mInfoList.getWatchInfos().get(0);
                            }
                            JIUTUInfoConfig.InitAdd(mInfoList);
                            ToSuccuce();
                            Back();
                        }else{
                            showToast("登陆失败，请重试");
                            llRoot2.setVisibility(View.GONE);
                            llRoot.setVisibility(View.VISIBLE);
                        }

                    }else{
                        showToast("登陆失败");
                        llRoot2.setVisibility(View.GONE);
                        llRoot.setVisibility(View.VISIBLE);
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
        setContentView(R.layout.loginre);
        from = getIntent().getStringExtra("from");
        mLite  = new SQLite(this);
        initView();
    }


    private void initView(){

        textViewtwoTs = (TextView)findViewById(R.id.textViewtwoTs);
        textViewtwoTs.setVisibility(View.GONE);

        ivWlanTextViewold = (EditText)findViewById(R.id.edit_text_info);
        ivAreaTextViewnew = (EditText)findViewById(R.id.edit_text_areainfo);

        ivTdTitleTextView = (TextView)findViewById(R.id.textViewtwo);
        llRoot = (LinearLayout)findViewById(R.id.llRoot);
        llRoot2 = (LinearLayout)findViewById(R.id.llRoot2);
        llRoot2.setVisibility(View.GONE);
        llRoot.setVisibility(View.VISIBLE);
        // With from equal to "1110" the registration link is hidden and only login is offered.
        if(from.equals("1110"))
        {
            ivTdTitleTextView.setVisibility(View.GONE);
        }else{
            ivTdTitleTextView.setOnTouchListener(this);
        }
        sureAreaTextView = (TextView)findViewById(R.id.sureAreaTextView);
        sureAreaTextView.setOnTouchListener(this);

    }

    private void Back() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("result", from);
        resultIntent.putExtras(bundle);

        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key returns the same RESULT_OK and "from" extra as Back(), so the caller gets a
        // result even when nothing was done.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("result", from);
            resultIntent.putExtras(bundle);

            setResult(RESULT_OK, resultIntent);
            finish();
        }
        // Consumes the back key; every other key goes to the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if(view.getId() == R.id.sureAreaTextView){
                    // Dims the confirm button while the finger is down.
                    view.getBackground().setAlpha(100);
                }
                break;
            case MotionEvent.ACTION_UP:
                if(view.getId() == R.id.sureAreaTextView){
                    String newPew = ivAreaTextViewnew.getText().toString();
                    String uid = ivWlanTextViewold.getText().toString();
                    // Both fields must be non-empty; otherwise the release does nothing and the
                    // form stays as it is.
                    if(!uid.equals("") && !newPew.equals("")){
                        llRoot2.setVisibility(View.VISIBLE);
                        llRoot.setVisibility(View.GONE);
                        textViewtwoTs.setVisibility(View.VISIBLE);
                        textViewtwoTs.setText("用户登陆中，请稍后...");
                        // Restores full opacity only once a login is actually started.
                        view.getBackground().setAlpha(255);
                        // Note the argument order: password first, then account, then request type
                        // 1 (login).
                        new Thread(new PostImageThread(newPew,uid,1)).start();
                    }
                }else if(view.getId() == R.id.textViewtwo){//注册
                    llRoot2.setVisibility(View.VISIBLE);
                    llRoot.setVisibility(View.GONE);
                    textViewtwoTs.setVisibility(View.VISIBLE);
                    textViewtwoTs.setText("分配用户中，请稍后...");
                    // Registration sends empty credentials; the server supplies the account and
                    // password.
                    new Thread(new PostImageThread("","",0)).start();
                }
                break;
            default:
                break;
        }
        // Every event is consumed so that ACTION_UP follows the ACTION_DOWN on the same view.
        return true;
    }

    /**
     * Runs DeleteItem and then inserts one user row; any exception from either call is printed and
     * reported as false, which the handler shows as a failure.
     */
    private boolean SavaToShu(String name, String account, String pw, String head,String mobile,String dateCreate,String dateUpdate) {
        try {
            mLite.DeleteItem();
            mLite.insertItem(name, account, pw, head, mobile,dateCreate,dateUpdate);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    private void showNotice(String titstring,String content) {
        JIUTUInfoConfig.ShowNotice(titstring, content,this);
    }


    private void ToSuccuce()
    {
    }


    @SuppressLint("ShowToast")
    private void showToast(String content) {
        Toast.makeText(LoginUserInfoActivity.this, content, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * Runnable that does one network request and always ends by posting a message, whether the
     * request succeeded or not.
     */
    class PostImageThread implements Runnable {
        private String uid;
        private String pwd;
        private int type;
        public PostImageThread(String newPew,String uid,int type)
        {
            this.uid = uid;
            this.pwd = newPew;
            this.type = type;
            // Runs in the constructor, on the main thread, so mNewpwd is already set before the
            // thread starts.
            mNewpwd = newPew;
        }
        @Override
        public void run()
        {
            try {
                // Any type other than 0 or 1 leaves mInfoList as it was.
                if(type == 0){
                    mInfoList = JIUTUHttp.RegistXml();
                }else if(type == 1){
                    mInfoList = JIUTUHttp.LoginXml(uid, pwd);
                }
            } catch (Exception e) {
            }
            Message message = new Message();
            // The message code equals the request type, so the handler's case 0 and case 1 line up
            // with registration and login.
            message.what = type;
            handler.sendMessage(message);
        }
    }

}
