/*
 * Lets an administrator read and change the upload interval of a selected watch. Watches come from
 * the global user info, and choosing one sets mImei and starts ListAppTask, which fetches the
 * current interval over HTTP and checks the matching radio button. Pressing the confirm area sends
 * a framed JSON request through SocketConnect on its own thread, while a handler countdown driven
 * by runnable times the request out. The socket callback posts result codes to the handler, which
 * dismisses the shared progress dialog, shows a toast and stops the countdown.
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

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import garrenix.com.lineme_map.HorizontalListView;
import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 手环设置页面
 */
public class AddTimeMain extends Activity implements View.OnTouchListener {
	private TextView ivTitleTextView;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;

	private HorizontalListView listView;
	private ProgressDialog proDialog;
	private HeadListAdapter mListAdapter;
	private List<BaseInfo> mListInfos;
	private SQLite mLite;
	/**
	 * IMEI of the selected watch; while it is empty, ListAppTask skips the HTTP call and returns
	 * an empty result.
	 */
	private String mImei="";
	private TextView showToastImei;
	private TextView sureAreaTextView;
	private TextView textViewLoad;
	private RelativeLayout showToastInfo;
	private RadioGroup genderGroup;
	/**
	 * Ticks left before a set request times out; each message 5 takes one off, and every ending
	 * path puts it back to 30.
	 */
	private int TimeLong=30;
	private TextView ivItemRightTitleName;
	/**
	 * Ticks the timeout once; posting message 5 lets the handler decide whether to schedule this
	 * runnable again.
	 */
	private Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			handler.sendMessage(Message.obtain(handler, 5));
			
		}
	}; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtime_main);
		// Order matters: initView creates mListInfos and mListAdapter, which initHeadClickInfo
		// fills, and mSocketConnect must exist before any touch can write to it.
		initView();
		SocketConnect();
		initHeadClickInfo();
		
		
		genderGroup = (RadioGroup) this.findViewById(R.id.genderGroup);
		longButton1 = (RadioButton) this.findViewById(R.id.longButton1);
		longButton2 = (RadioButton) this.findViewById(R.id.longButton2);
		
		longButton3 = (RadioButton) this.findViewById(R.id.longButton3);
		longButton4 = (RadioButton) this.findViewById(R.id.longButton4);
		longButton5 = (RadioButton) this.findViewById(R.id.longButton5);
		longButton6 = (RadioButton) this.findViewById(R.id.longButton6);
		
		// Maps each radio button to the interval string later sent as content; ListAppTask matches
		// the same six values back to check a button.
		genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.longButton1:
					 timeInv="3";
					 break;
				case R.id.longButton2:
					 timeInv="5";
					 break;
				 case R.id.longButton3:
					 timeInv="8";
					 break;
				 case R.id.longButton4:
					 timeInv="10";
					 break;
				 case R.id.longButton5:
					 timeInv="15";
					 break;
				 case R.id.longButton6:
					 timeInv="20";
					 break; 
				}
			}
		});
	}
	/**
	 * Both dialogs can be cancelled and show no progress amount, and each replaces proDialog,
	 * which the result paths dismiss and set to null.
	 */
	private void AddPro(){
		  proDialog = ProgressDialog.show(AddTimeMain.this, "上传时间",
                  "手环数据上传时间获取中...", true,true);
	  }
	  private void SetPro(){
		  proDialog = ProgressDialog.show(AddTimeMain.this, "上传时间",
                "手环数据上传时间设置中...", true,true);
	  }

	private void SocketConnect() {
		// mSocketConnect is later run as a Runnable on socketThread, and this callback is where
		// its replies arrive.
		mSocketConnect = new SocketConnect(new SocketCallback() {
			@Override
			public void receive(byte[] buffer) {
				// A "stop" reply ends the session; clearing socketThread makes the next confirm
				// press start a fresh thread.
				if (new String(buffer).equals("stop")) {
					if(proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					mSocketConnect.disconnect();
					socketThread=null;
				} else {
					// buffer[2]、buffer[3] 为命令类型，buffer[11] 为数据长度
					if (buffer.length < 12) {
						return;
					}
					// The length byte is read unsigned and clamped to the bytes present, e.g. a
					// header length of 200 in a 100-byte buffer gives min(200, 88) = 88.
					int mJsonLength = Math.min(buffer[11] & 0xFF, buffer.length - 12);
					// Replies to the login frame post message 0, and replies to the set frame are
					// parsed as JSON carrying a status field.
					if (buffer[2] == 1 && buffer[3] == 1) {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					} else if (buffer[2] == 3 && buffer[3] == 8) {
						String json = new String(buffer, 12, mJsonLength);
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							JSONObject mObject = (JSONObject) jsonParser.nextValue();
							int status = Integer.parseInt(mObject.getString("status"));
							String responseSeq = mObject.getString("seq");
							seq.equals(responseSeq);
							// The connection is closed after any parsed set reply, so each setting
							// opens its own session.
							mSocketConnect.disconnect();
							socketThread=null;
							// Status 0 becomes message 1 (success), and any other status becomes
							// message 2 (failure).
							if (status == 0) {
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							} else {
								Message message = new Message();
								message.what = 2;
								handler.sendMessage(message);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(proDialog != null){
							proDialog.dismiss();
							proDialog = null;
						}
					}
				}
			}

			@Override
			public void disconnect() {
			}

			@Override
			public void connected() {
			}
		});
	}

	SocketConnect mSocketConnect = null;
	/**
	 * Created on the thread that builds the activity, so toasts and dialog changes triggered by
	 * socket replies run through this handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 
			switch (msg.what) { 
				case 1:	
					if(proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					showToast("手环数据上传时间设置成功");
					// Resets the countdown and drops the pending tick, so no timeout toast follows
					// the result.
					try{
						TimeLong=30;
						handler.removeCallbacks(runnable); 
					}catch (Exception e) {
						
					}
				break; 
				case 2:
					if(proDialog != null){
						proDialog.dismiss();
						proDialog = null;
					}
					showToast("手环数据上传时间设置失败");
					try{
						TimeLong=30;
						handler.removeCallbacks(runnable); 
					}catch (Exception e) {
					}
					break;
					case 5:
						// With TimeLong at 30, the first tick comes 1 s after the press, so the
						// timeout fires at about the 31st second.
						if(TimeLong>0)
						{
							TimeLong--;
							handler.postDelayed(runnable, 1000);
						}else
						{
							if(proDialog != null){
								proDialog.dismiss();
								proDialog = null;
							}
							TimeLong=30;
							showToast("手环数据上传时间设置超时");
							handler.removeCallbacks(runnable); 
							// Closing the socket and clearing socketThread lets the next press
							// reconnect.
							try{
								mSocketConnect.disconnect();
								socketThread=null;
							}catch (Exception e) {
							}
						}
						break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Binds the title bar, confirm area and reload text; both touch targets go to onTouch, which
	 * tells them apart by view id.
	 */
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
		// Taps on a watch in the horizontal list reach addlListener through the adapter.
		mListAdapter.delClickListener(addlListener);
		
		 
	}

	
	private RadioButton longButton1,longButton2,longButton3,longButton4,longButton5,longButton6;
 
	/**
	 * Interval to send; it stays empty until a radio button is checked or a fetch fills it.
	 */
	public String  timeInv="";
	/**
	 * Null when no connection thread is running; it is cleared on "stop", after a parsed set reply
	 * and on timeout.
	 */
	private Thread socketThread = null;
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
 
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (view.getId() == R.id.sureAreaTextView) {  
				// Dims the confirm area while it is pressed; ACTION_UP restores full opacity.
				view.getBackground().setAlpha(100);
			}  

			break; 
		case MotionEvent.ACTION_UP:
			if (view.getId() == R.id.sureAreaTextView) {  
				view.getBackground().setAlpha(255);  
				  //手环设置
				if(JIUTUInfoConfig.globelUserInfo == null || !JIUTUInfoConfig.globelUserInfo.getType().equals("1"))
				{
					showToast("只有管理员才能进行设置"); 
					return true;
				}
				
				String infoTxtStr = timeInv;
				
				if (infoTxtStr.trim().equals("")) {
					showToast("请填写手环上传时间间隔");  
					return true;
				}
 
				// With no thread, a new one is started before writing; with a live thread, the
				// frame is written only if still connected, otherwise the press does nothing.
				if (socketThread == null) { 
					socketThread = new Thread(mSocketConnect);
					socketThread.start(); 
					SetPro();
					handler.postDelayed(runnable, 1000);
					mSocketConnect.write(OnReceivedSoSInfo(infoTxtStr.trim())); 
				} else {
					if(mSocketConnect.isConnected()){
						SetPro();
						handler.postDelayed(runnable, 1000);
						mSocketConnect.write(OnReceivedSoSInfo(infoTxtStr.trim()));
					}
				} 
				return true;
			} 
			else if (view.getId() == R.id.showToastTxt){
				// Tapping the reload text fetches the interval again for the current mImei.
				AddPro();
				new ListAppTask().execute();
				
			} 
			break; 
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_CANCEL:

			break;
		default:
			break;
		}
		return true;
	}
	private String seq="";
	/**
	 * Builds a set frame: a 12-byte header with bytes 2 and 3 set to 3 and 8, which the reply
	 * branch in receive matches, byte 11 holding the JSON length, then the JSON.
	 */
	private byte[] OnReceivedSoSInfo(String content) {
		  SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");   
		  Date curDate = new Date(System.currentTimeMillis());//获取当前时间     
		  String now = formatter.format(curDate);   
		  String uidString="1";
		  if(JIUTUInfoConfig.globelUserInfo!=null)
			  uidString=JIUTUInfoConfig.globelUserInfo.getUid();
		  
		  int uidsL= uidString.length();
		  // A uid of 8 or more characters is left as it is.
		  for(int i=uidsL;i<8;i++)
		  {
			 uidString="0"+uidString;
		  }
		  
		  Random rd = new Random();
      // 随机生成一个4位整数
          int Count = rd.nextInt(8999) + 1000;
        // seq is a 14-digit timestamp, the uid padded to 8 characters and a number from 1000 to
        // 9998; e.g. uid "42" becomes "00000042". The field keeps only the latest seq.
        seq=now+uidString+String.valueOf(Count);
		String json = "\"version\":0,\"seq\":\"" + seq + "\",\"imei\":\"" + mImei + "\",\"content\":\"" + content + "\"";
		byte[] jsonData = ("{" + json + "}").getBytes();
		byte[] response = new byte[jsonData.length + 12];
		response[0] = (byte) 0;
		response[1] = (byte) 1;
		response[2] = (byte) 3;
		response[3] = (byte) 8;
		response[4] = (byte) 0;
		response[5] = (byte) 0;
		response[6] = (byte) 0;
		response[7] = (byte) 0;
		response[8] = (byte) 0;
		response[9] = (byte) 0;
		response[10] = (byte) 0;
		response[11] = (byte) jsonData.length;
		System.arraycopy(jsonData, 0, response, 12, jsonData.length);
		return response;
	}

	/**
	 * Builds a frame with the same header layout but bytes 2 and 3 set to 1, carrying account and
	 * credential in the JSON.
	 */
	private byte[] OnReceivedLoginInfo(String name, String password) {
		String json = "\"version\":0,\"mss\":\"0\",\"ltype\":\"2\",\"atype\":\"1\",\"account\":\"" + name
				+ "\",\"credential\":\"" + password + "\",\"model\":\"\"";
		byte[] jsonData = ("{" + json + "}").getBytes();
		byte[] response = new byte[jsonData.length + 12];
		response[0] = (byte) 0;
		response[1] = (byte) 1;
		response[2] = (byte) 1;
		response[3] = (byte) 1;
		response[4] = (byte) 0;
		response[5] = (byte) 0;
		response[6] = (byte) 0;
		response[7] = (byte) 0;
		response[8] = (byte) 0;
		response[9] = (byte) 0;
		response[10] = (byte) 0;
		response[11] = (byte) jsonData.length;
		System.arraycopy(jsonData, 0, response, 12, jsonData.length);
		return response;
	}

	 
	@SuppressLint("ShowToast")
	private void showToast(String content) {
		try {
			Toast.makeText(AddTimeMain.this, content, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}
	 
	public
	class ListAppTask extends AsyncTask<Void, Void, String> {  
		@Override
		protected String doInBackground(Void... args) {
			String data = "";
			if (!mImei.equals("")) {
				try {
					String info = JIUTUHttp.GetTimeSetXml(mImei);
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
			// A failed fetch gives null and shows the reload area; an empty result, from no IMEI
			// or an empty reply, is treated as the default interval of 3.
			if (result == null) {
				showToastInfo.setVisibility(View.VISIBLE); 
			} else {
				showToastInfo.setVisibility(View.GONE); 
				// Any non-null result is stored as timeInv; a value outside the six choices is
				// kept but checks no button.
				timeInv=result;
				 if(result.equals("")){
					 longButton1.setChecked(true); 
					 timeInv="3";
				 }else if(result.equals("3")){
					 longButton1.setChecked(true);
				 }else if(result.equals("5")){
					 longButton2.setChecked(true);
				 }else if(result.equals("8")){
					 longButton3.setChecked(true);
				 }else if(result.equals("10")){
					 longButton4.setChecked(true);
				 }else if(result.equals("15")){
					 longButton5.setChecked(true);
				 }else if(result.equals("20")){
					 longButton6.setChecked(true);
				 }
				 
			} 
			// The dialog from AddPro is dismissed whatever the outcome.
			if(proDialog!=null){
				proDialog.dismiss();	
				proDialog=null;
			}	
		} 
	}
	 
    class HeadClick implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			// The left title button only closes the activity.
			AddTimeMain.this.finish();
		}
    }
    /**
     * 选择手表后重新获取其上传时间
     */
    HeadListAdapter.OnClickListener addlListener = new HeadListAdapter.OnClickListener() {
		@Override
		public void onClick(int postion) { 
			// An out-of-range position or other failure is swallowed, and the previous watch stays
			// selected.
			try{
				mImei=mListInfos.get(postion).getId();
				showToastImei.setText("IMEI号："+mImei);
				AddPro();
				new ListAppTask().execute(); 
				
			}catch (Exception e) {
			}
			
		} 
	};
	List<String> mInfoList;
	List<String> dataInfoList;

	/**
	 * Copies the user's watches into the adapter list and selects the first, fetching its interval
	 * at once; with no user or no watches the list and mImei stay empty.
	 */
	private void initHeadClickInfo() {
		mListInfos.clear();
		if (JIUTUInfoConfig.globelUserInfo != null) {
			List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
			if (mBaseInfos != null) {
				int lengtg = mBaseInfos.size();
				if(lengtg>0)   
				{ 
					mImei = mBaseInfos.get(0).getId();
					showToastImei.setText("IMEI号："+mImei);
					AddPro();
					new ListAppTask().execute();
 
				}
				for (int i = 0; i < lengtg; i++) {
					mListInfos.add(mBaseInfos.get(i));   
				} 
			}
		}
		mListAdapter.SetData(mListInfos, 0);
		mListAdapter.notifyDataSetChanged();
	}
	 

 
  
}
