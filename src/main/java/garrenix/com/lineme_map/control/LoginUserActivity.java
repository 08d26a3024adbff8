/*
 * Login screen that either signs in with a typed uid and password or asks the server for a newly
 * assigned account. The request runs on a worker thread, which stores the reply in mInfoList and
 * posts a message whose what is the request type, 0 for assign and 1 for login. On success the
 * handler saves the credentials to SQLite, sets the JIUTUInfoConfig globals, and starts a nickname
 * fetch. That fetch posts message 100, which finishes the activity and returns the "from" extra as
 * "result", just as the back key does.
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
import android.widget.ImageButton;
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

public class LoginUserActivity extends Activity implements View.OnTouchListener {
	// 标题栏相关
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;	
	private TextView ivTdTitleTextView;
	private TextView ivTitleTextView;
	private TextView sureAreaTextView;
	private LinearLayout llRoot2;
	private EditText ivWlanTextViewold;
	private EditText ivAreaTextViewnew;
	private TextView textViewtwoTs;
	/**
	 * Set on the UI thread in the PostImageThread constructor so a login can fall back to the
	 * typed password when the server returns none.
	 */
	private String mNewpwd;
	/**
	 * Intent extra echoed back as "result"; initView calls equals on it, so it must be present.
	 */
	private String from;

	SQLite mLite;
	/**
	 * Written by the worker thread and read in the handler; when a call throws it keeps its
	 * previous value, so on a first attempt it stays null and the failure branch runs.
	 */
	UserInfo mInfoList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.loginuser);
		from = getIntent().getStringExtra("from");
		mLite=new SQLite(this);
		initView();
	}
	
	// 初始化控件
	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
		textViewtwoTs = (TextView) findViewById(R.id.textViewtwoTs);
		ivTitleBtnRight.setVisibility(View.GONE);
		textViewtwoTs.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("用户登录");
		llRoot2=(LinearLayout) findViewById(R.id.llRoot2);
		ivWlanTextViewold=(EditText) findViewById(R.id.edit_text_info);
		ivAreaTextViewnew=(EditText) findViewById(R.id.edit_text_areainfo);
		ivTdTitleTextView = (TextView) findViewById(R.id.textViewtwo);
		// When from is "1110" the account-assign link is hidden, so only a login is possible.
		if(from.equals("1110"))
		{
			ivTdTitleTextView.setVisibility(View.GONE); 
		}
		else
		{
			ivTdTitleTextView.setOnTouchListener(this);
		}
		sureAreaTextView=(TextView) findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);
	}
	
	// 标题栏点击事件
	class HeadClick implements View.OnClickListener {
		public void onClick(View arg0) {
			// Leaves only when a user with a non-empty uid is already set; otherwise the button
			// does nothing.
			if(JIUTUInfoConfig.globelUserInfo!=null )
			{
				if(JIUTUInfoConfig.globelUserInfo.getUid()!=null && !JIUTUInfoConfig.globelUserInfo.getUid().equals(""))
				{
					Intent resultIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("result", from);
					resultIntent.putExtras(bundle);
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			}
		}
	}
	
	/**
	 * Finishing is left to message 100, which the nickname thread posts once the fetch ends.
	 */
	private void Back(String uid)
	{	
		showToast("信息加载中");
		new Thread(new PostNickNameThread(uid)).start();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", from);
			resultIntent.putExtras(bundle);
			setResult(RESULT_OK, resultIntent);
			finish();
		}
		// The back key is always consumed here; all other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		String newPew;
		String uid;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if(view.getId() == R.id.sureAreaTextView)
			{
				// Dims the button as press feedback; the alpha is set back to 255 on ACTION_UP
				// once both fields pass the check.
				view.getBackground().setAlpha(100);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(view.getId() == R.id.sureAreaTextView)
			{
				// The password is read from edit_text_areainfo and the uid from edit_text_info.
				newPew=ivAreaTextViewnew.getText().toString();
				uid=ivWlanTextViewold.getText().toString();
				// If either field is empty the form stays as it is and nothing is sent.
				if(uid.equals("") || newPew.equals(""))
				{
					break;
				}
				textViewtwoTs.setVisibility(View.VISIBLE);
				llRoot2.setVisibility(View.GONE);
				textViewtwoTs.setText("用户登陆中，请稍后...");
				view.getBackground().setAlpha(255);
				// The constructor takes the password first and the uid second, and type 1 selects
				// the login call.
				new Thread(new PostImageThread(newPew,uid,1)).start();
			}
			else if(view.getId() == R.id.textViewtwo)
			{
				textViewtwoTs.setVisibility(View.VISIBLE);
				llRoot2.setVisibility(View.GONE);
				textViewtwoTs.setText("分配用户中，请稍后...");
				// Type 0 with empty credentials selects the registration call.
				new Thread(new PostImageThread("","",0)).start();
			}
			break;
		}
		return true;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:						
			{
				textViewtwoTs.setVisibility(View.GONE);
				if(mInfoList!=null)
				{
					String uid=mInfoList.getUid();
					String pwd=mInfoList.getPwd();
					String head=mInfoList.getHead();
					// Returns false if clearing or inserting the stored row throws, in which case
					// the globals are left as they were.
					if(SavaToShu("",uid,pwd,head,"","",""))
					{
						JIUTUInfoConfig.CreateFold();
						JIUTUInfoConfig.globelUserInfo=mInfoList;
						
						// Cleared first so a watch selected for an earlier account is not kept
						// when the new account has none.
						JIUTUInfoConfig.baseInfo=null;
						if(mInfoList.getWatchInfos()!=null && mInfoList.getWatchInfos().size()>0)
						{
							JIUTUInfoConfig.baseInfo=mInfoList.getWatchInfos().get(0);						
						}	
						JIUTUInfoConfig.InitAdd(mInfoList);
						ToSuccuce();
						// The java.sql.Date is built from the current millis and formatted as
						// year-month-day hour:minute:second text for the message record.
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		                Date curDate = new Date(System.currentTimeMillis());
		                String now = formatter.format(curDate);
		                mLite.insertMsgItem("防丢神器","1","欢迎您使用本产品",now,uid);
		                showNotice("防丢神器", "欢迎您使用本产品，账号是:"+uid+",密码是:"+pwd);
		        		Back(uid);
					}
					else
					{
						showToast("用户分配失败");
						llRoot2.setVisibility(View.VISIBLE);
					}
				}		
				else
				{
					showToast("用户分配失败");
					llRoot2.setVisibility(View.VISIBLE);
				}
			}
			break;
			case 1:
			{
				textViewtwoTs.setVisibility(View.GONE);
				if(mInfoList!=null)
				{
					String uid=mInfoList.getUid();
					String pwd=mInfoList.getPwd();
					// A null password becomes empty so the equals checks below cannot throw; an
					// empty or "null" password is then replaced by the typed one.
					if(pwd==null) pwd="";
					if(pwd.equals("") || pwd.equals("null"))
					{
						pwd=mNewpwd;
					}
					String head=mInfoList.getHead();
					if(SavaToShu("",uid,pwd,head,"","",""))
					{
						JIUTUInfoConfig.CreateFold();
						JIUTUInfoConfig.globelUserInfo=mInfoList;
						
						JIUTUInfoConfig.baseInfo=null;
						if(mInfoList.getWatchInfos()!=null && mInfoList.getWatchInfos().size()>0)
						{
							JIUTUInfoConfig.baseInfo=mInfoList.getWatchInfos().get(0);						
						}	
						JIUTUInfoConfig.InitAdd(mInfoList);
						ToSuccuce();
		        		Back(uid);
					}
					else
					{
						showToast("登陆失败，请重试");	
						llRoot2.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					showToast("登陆失败");	
					llRoot2.setVisibility(View.VISIBLE);
				}
			}
			break;
			case 100:
			{
				// Reached after the nickname fetch whether or not it succeeded, and returns from
				// to the caller.
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("result", from);
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
			}
			break;
			}
			super.handleMessage(msg);
		}
	};

	class PostNickNameThread implements Runnable {
		private String uid;
		public PostNickNameThread(String uid){
			this.uid=uid;
		}
		public void run() {
			try
			{
				// Any exception is swallowed so message 100 is still sent and the screen can
				// close.
				JIUTUInfoConfig.globelNickName=JIUTUInfoConfig.GetNickNameXml(uid);
			}
			catch(Exception e)
			{		
			}
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);	
		}
	}

	class PostImageThread implements Runnable {
		private String uid;
		private String pwd;
		private int type;
		public PostImageThread(String pwd,String uid,int type){
			this.uid=uid;
			this.pwd=pwd;
			this.type=type;
			// Runs on the UI thread before start(), so the handler's case 1 sees this password.
			mNewpwd=pwd;
		}
		public void run() {
			try
			{
				// A type other than 0 or 1 makes no call but still posts a message with that type.
				if(type==0)
					mInfoList=JIUTUHttp.RegistXml();
				else if(type==1)
					mInfoList=JIUTUHttp.LoginXml(uid,pwd);
			}
			catch(Exception e)
			{		
			}			
			Message message = new Message();
			message.what = type;
			handler.sendMessage(message);			
		}
	}
	
	/**
	 * Calls DeleteItem before insertItem, so the stored entry is replaced; any exception from
	 * either call returns false.
	 */
	private boolean SavaToShu(String name,String uid,String pwd,String head,String mobile,String dateCreate,String dateUpdate) {
		try {
			mLite.DeleteItem();
			mLite.insertItem(name,uid, pwd, head, mobile ,dateCreate,dateUpdate);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	private void showNotice(String title,String content)
	{
		JIUTUInfoConfig.ShowNotice(title, content, this);
	}
	
	@SuppressLint("ShowToast") private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	
	private void ToSuccuce()
	{
		
	}
}
