/*
 * Lets an administrator view and change the SOS text message stored for one of the user's watches.
 * onCreate builds the views, reads the local SQLite list, creates the socket wrapper without
 * starting it, and fills the horizontal watch list; the first watch's id becomes mImei and its
 * current message is fetched over HTTP by ListAppTask. Tapping the confirm view starts the socket
 * thread if none exists, shows a progress dialog, starts a one-second countdown through runnable
 * and handler message 5, and writes a framed JSON request. A type 3/4 reply is turned into handler
 * message 1 or 2, which report the result and stop the countdown. On timeout the socket is closed
 * and socketThread cleared, so the next tap starts a new thread.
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
import android.widget.EditText;
import android.widget.ImageButton;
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
import garrenix.com.lineme_map.config.PhoneInfo;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 设置SOS短信视图类
 */
public class AddSoSMsgActivity extends Activity implements View.OnTouchListener {

	private ImageButton ivTitleBtnRight;// title右侧按钮
	private ImageButton ivTitleBtnLeft;// title左侧按钮
	private TextView ivTitleTextView;// title标题
	private TextView ivItemRightTitleName;//名字标题栏目
	
	private EditText ivInfoTextView;
	private RelativeLayout showToastInfo;
	private TextView textViewLoad;

	private TextView sureAreaTextView;//确认按钮

	private HeadListAdapter mListAdapter;

	private HorizontalListView listView;

	/**
	 * Id of the selected watch; while it is empty ListAppTask skips the HTTP call and returns an
	 * empty string.
	 */
	private String mImei = "";
	private List<BaseInfo> mListInfos;
	private ProgressDialog proDialog;
	
	/**
	 * Seconds left before a send is declared timed out; reset to 30 on success, failure and
	 * timeout.
	 */
	private int TimeLong = 30;
	
	/**
	 * One countdown tick: each run posts handler message 5, and case 5 reposts this runnable while
	 * time remains.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run() {
			AddSoSMsgActivity.this.handler.sendMessage(Message.obtain(
					AddSoSMsgActivity.this.handler, 5));
		}
		
	};
	
	SocketConnect mSocketConnect = null;
	/**
	 * Created on the thread running the activity, so the cases below run there. Message 0, sent
	 * for a login reply, has no case and falls to default.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 设置成功
			case 1:				
				if (AddSoSMsgActivity.this.proDialog != null) {
					AddSoSMsgActivity.this.proDialog.dismiss();
					AddSoSMsgActivity.this.proDialog = null;
				}

				showToast("SOS短信设置成功");
				
				try {
					TimeLong = 30;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;

			case 2:				
				if (AddSoSMsgActivity.this.proDialog != null) {
					AddSoSMsgActivity.this.proDialog.dismiss();
					AddSoSMsgActivity.this.proDialog = null;
				}

				showToast("SOS短信设置失败");
				
				try {
					TimeLong = 30;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;

			// Starting from 30, each message decrements until the message that finds 0, about 31
			// seconds after the tap, which triggers the timeout branch.
			case 5:
				if(TimeLong > 0)
				{
					TimeLong--;
					handler.postDelayed(runnable, 1000);
				}else{
					if (AddSoSMsgActivity.this.proDialog != null) {
						AddSoSMsgActivity.this.proDialog.dismiss();
						AddSoSMsgActivity.this.proDialog = null;
					}
					
					TimeLong = 30;
					
					showToast("设置SOS短信超时");
					
					handler.removeCallbacks(runnable);
					
					try {
						mSocketConnect.disconnect();
						
						// Clearing the thread reference makes the next confirm tap create and
						// start a fresh thread instead of requiring a live connection.
						socketThread = null;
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
	
	/**
	 * Null means no socket thread has been started since the last disconnect; onTouch checks this
	 * to decide between starting one and reusing the connection.
	 */
	private Thread socketThread = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.addsos_msg);
		
		initView();
							
		mLite = new SQLite(AddSoSMsgActivity.this);
		
		dataInfoList = mLite.ReadData();
		
		// Only creates the connection object; it runs once onTouch passes it to a new Thread.
		SocketConnect();
		
		initHeadClickInfo();
	}

	@Override
	protected void onDestroy() {
		// The countdown and the socket end with the screen.
		handler.removeCallbacks(runnable);
		mSocketConnect.disconnect();
		super.onDestroy();
	}

	/**
	 * The dialog handle is kept in proDialog so every result path, and the timeout, can dismiss it
	 * and null it out.
	 */
	private void AddPro()
	{
		proDialog = ProgressDialog.show(this, "SOS", "SOS短信获取中..请稍后....",
				true, true);
	}
	
	private void SetPro()
	{
		proDialog = ProgressDialog.show(this, "SOS", "SOS短信设置中..请稍后....",
				true, true);
	}
	
	private void SocketConnect()
	{
		mSocketConnect = new SocketConnect(new SocketCallback() {
			
			@Override
			public void receive(byte[] buffer) 
			{
				
				// Decoded with the platform default charset, so the literal reply "stop" must fill
				// the whole buffer to match.
				String msg = new String(buffer);
				
				if(msg.equals("stop"))
				{
					if (AddSoSMsgActivity.this.proDialog != null) {
						AddSoSMsgActivity.this.proDialog.dismiss();
						AddSoSMsgActivity.this.proDialog = null;
					}
					
					mSocketConnect.disconnect();
					
					socketThread = null;
					
				}
				else if(buffer.length >= 12)
				{
					// Byte 11 holds the length of the short reply, read unsigned.
					int mJsonLength = buffer[11] & 0xFF;
					
					//判断是否为登入信息
					if(buffer[2] == 1 && buffer[3] == 1){
						Message message = new Message();
						message.what = 0;
						AddSoSMsgActivity.this.handler.sendMessage(message);
					}
					//判断是否为SOS短信设置信息
					else if(buffer[2] == 3 && buffer[3] == 4
							&& mJsonLength >= 0 && mJsonLength <= buffer.length - 12){
						String json = new String(buffer, 12, mJsonLength);
						
						try 
						{
							JSONTokener jsonParser = new JSONTokener(json);
							JSONObject mObject = (JSONObject) jsonParser.nextValue();
							
							// A missing or non-numeric status throws into the catch below, so no
							// message 1 or 2 is sent and the countdown runs on to its timeout.
							int status = Integer.parseInt(mObject.getString("status"));
							String seqValue = mObject.getString("seq");
							
							if(seq.equals(seqValue))
							{
								
							}
							
							// Every parsed reply closes the connection whatever its seq, and
							// clearing socketThread lets the next tap reconnect.
							mSocketConnect.disconnect();
							
							socketThread = null;
							
							if(status == 0)
							{									
								Message message = new Message();
								message.what = 1;
								AddSoSMsgActivity.this.handler.sendMessage(message);
							}
							else
							{
								Message message = new Message();
								message.what = 2;
								AddSoSMsgActivity.this.handler.sendMessage(message);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						if (AddSoSMsgActivity.this.proDialog != null) {
							AddSoSMsgActivity.this.proDialog.dismiss();
							AddSoSMsgActivity.this.proDialog = null;
						}
						
					}							 
				}			
			}
			
			public void disconnect()
			{
			}
			
			public void connected()
			{
			}
		});	
		
	}
	
	
	/**
	 * 初始化顶部布局
	 * */
	private void initView() {
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());

		ivTitleBtnRight = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);

		// The right title button and the title text are hidden; the item title label shows the
		// screen name instead.
		ivTitleBtnRight.setVisibility(View.GONE);

		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);

		showToastInfo = (RelativeLayout) findViewById(R.id.showToastInfo);
		textViewLoad = (TextView) findViewById(R.id.showToastTxt);

		ivTitleTextView.setText("SOS短信设置");
		ivTitleTextView.setVisibility(View.GONE);

		ivInfoTextView = (EditText) this.findViewById(R.id.edit_text_info);

		sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);
					
		// The retry strip is touchable too; an up event on it refetches the message for mImei.
		textViewLoad.setOnTouchListener(this);
		
		// Hidden until a fetch returns null, when onPostExecute shows it as a retry prompt.
		showToastInfo.setVisibility(View.GONE);

		ivItemRightTitleName = (TextView) findViewById(R.id.ivItemRightTitleName);
		ivItemRightTitleName.setVisibility(View.VISIBLE);
		ivItemRightTitleName.setText("SOS短信");
		
		listView = (HorizontalListView) this.findViewById(R.id.listview);
		
		listView.setVisibility(View.VISIBLE);

		mListInfos = new ArrayList<BaseInfo>();

		mListAdapter = new HeadListAdapter(this, mListInfos);

		listView.setAdapter(mListAdapter);

		// Registers the listener that switches mImei and refetches when a watch in the strip is
		// tapped.
		mListAdapter.delClickListener(addlListener);
		
	}
	
	class HeadClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AddSoSMsgActivity.this.finish();
		}
	}

	/**
	 * Consumes every event; the confirm view's background alpha drops to 100 on press and returns
	 * to 255 on release.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// 控制点击效果
			if (v.getId() == R.id.sureAreaTextView) {
				v.getBackground().setAlpha(100);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == R.id.sureAreaTextView) {
				v.getBackground().setAlpha(255);
				
				// Only users whose type is "1" may send the SOS message; without a user no one may.
				if(JIUTUInfoConfig.globelUserInfo == null || !JIUTUInfoConfig.globelUserInfo.getType().equals("1"))
				{
					showToast("只有管理员才能进行设置");
				}
				else{
					String infoTxtStr = ivInfoTextView.getText().toString();
					
					if(infoTxtStr.trim().equals("")){
						showToast("请填写SOS短信");
					} else{
						// First send: start the thread, then queue the frame. Later sends go out
						// only if still connected; otherwise the tap does nothing.
						if(socketThread == null){
							socketThread = new Thread(mSocketConnect);
							socketThread.start();
							
							SetPro();
							
							handler.postDelayed(runnable, 1000);
							
							mSocketConnect.write(OnReceivedSoSInfo(infoTxtStr.trim()));
						}else{
							if(mSocketConnect.isConnected()){
								SetPro();
								
								handler.postDelayed(runnable, 1000);
								
								mSocketConnect.write(OnReceivedSoSInfo(infoTxtStr.trim()));
							}
						}
					}																											
				}
				
			} else if(v.getId() == R.id.showToastTxt){				
				AddPro();
				
				new ListAppTask().execute();
				
			}
			break;
		}
		return true;
	}
	
	/**
	 * Sequence id of the most recent request, replaced on every send.
	 */
	private String seq = "";
	
	/**
	 * Builds the SOS request frame. seq is a 14-digit timestamp, the uid left-padded with zeros to
	 * 8 characters, and a random 1000 to 9998 (nextInt(8999) gives 0 to 8998): uid "42" becomes
	 * "00000042". A uid longer than 8 is kept whole.
	 */
	private byte[] OnReceivedSoSInfo(String Content)
	{
		SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyyMMddHHmmss");     
		   
		Date   curDate =  new   Date(System.currentTimeMillis());//获取当前时间       
		
		String   now   =   formatter.format(curDate); 
		
		String uidString = "";
		
		if(JIUTUInfoConfig.globelUserInfo != null){
			uidString = JIUTUInfoConfig.globelUserInfo.getUid();
		}else{
			uidString = "1";
		}
		
		int uidsL = uidString.length();
		
		for (int i = uidsL; i < 8; i++) {
			uidString = "0"+uidString;
		}
		
		Random ran = new Random();
		
    	int Count = ran.nextInt(8999)+1000;
		
		seq = now + uidString + String.valueOf(Count);
				
		// Only the content is escaped with JSONObject.quote, so quotes or newlines typed by the
		// user cannot break the object.
		String json = "\"version\":0,"+"\"seq\":\""+seq+"\","+"\"imei\":\""+mImei+"\","+"\"content\":"+JSONObject.quote(Content);
		
		json  = "{" + json + "}";
		
		byte[] jsonData = json.getBytes();
		
		// Length in bytes of the default-charset encoding, which can exceed the character count.
		int dataLength = jsonData.length;
		
		// 12-byte header: bytes 2 and 3 carry 3 and 4, the same type the receive callback matches,
		// and bytes 10 and 11 hold the length big-endian; 300 bytes gives 1 and 44.
		byte[] bytes = new byte[12 + dataLength];
		
		bytes[0] = (byte) 0x00;
		bytes[1] = (byte) 0x01;
		bytes[2] = (byte) 0x03;
		bytes[3] = (byte) 0x04;
		
		bytes[4] = (byte) 0x00;
		bytes[5] = (byte) 0x00;
		bytes[6] = (byte) 0x00;
		bytes[7] = (byte) 0x00;
		bytes[8] = (byte) 0x00;
		bytes[9] = (byte) 0x00;
		bytes[10] =(byte) (dataLength >> 8);
		//数据长度
		bytes[11] = (byte) dataLength;		
				
		System.arraycopy(jsonData, 0, bytes, 12, dataLength);
		
		return bytes;
	}
	
	/**
	 * Builds a type 1/1 frame with the same 12-byte header; only byte 11 carries the length, so
	 * byte 10 stays 0.
	 */
	private byte[] OnReceivedLoginInfo(String name,String password)
	{
		String json = "\"version\":0,"+"\"mss\":\"0\","+"\"ltype\":\"2\","+"\"atype\":\"1\","
		+"\"account\":\""+name+"\","+"\"credential\":\""+password+"\","
		+"\"model\":\"\"";
		
		json  = "{" + json + "}";

		byte[] jsonData = json.getBytes();
		
		int dataLength = jsonData.length;
		
		byte[] bytes = new byte[12 + dataLength];
		
		bytes[0] = (byte) 0x00;
		bytes[1] = (byte) 0x01;
		bytes[2] = (byte) 0x01;
		bytes[3] = (byte) 0x01;
		
		bytes[4] = (byte) 0x00;
		bytes[5] = (byte) 0x00;
		bytes[6] = (byte) 0x00;
		bytes[7] = (byte) 0x00;
		bytes[8] = (byte) 0x00;
		bytes[9] = (byte) 0x00;
		bytes[10] =(byte) 0x00;
		//数据长度
		bytes[11] = (byte) dataLength;		
				
		System.arraycopy(jsonData, 0, bytes, 12, dataLength);
		
		return bytes;
	}
		
	//简单的Toast提示
	@SuppressLint("ShowToast")
	private void showToast(String content) {
		try {
			Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	/**
	 * Fetches the current SOS message for mImei off the main thread. A null PhoneInfo yields null;
	 * a non-zero code, an empty mImei or an exception yields an empty string.
	 */
	public class ListAppTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String data = "";

			boolean noImei = mImei.equals("");

			try {
				if (!noImei) {
					PhoneInfo info = JIUTUHttp.GetSosXml(mImei);
					if (info == null) {// 异常
						data = null;
					} else {
						if (info.getCode() == 0) { // 成功
							data = info.getContent();
						}
					}
				}
			} catch (Exception e) {

			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Only null shows the retry strip; an empty string hides it and clears the editor.
			if (result == null) {
				
				showToastInfo.setVisibility(View.VISIBLE);
				
			} else {
								
				showToastInfo.setVisibility(View.GONE);

				ivInfoTextView.setText(result);
								
			}

			if (AddSoSMsgActivity.this.proDialog != null) {
				AddSoSMsgActivity.this.proDialog.dismiss();
				AddSoSMsgActivity.this.proDialog = null;
			}
		}
	}
	
	/**
	 * Copies the global user's watches into the strip and fetches the first watch's message once;
	 * with no user or no watches mImei stays empty and no fetch starts.
	 */
	private void initHeadClickInfo() {

		mListInfos.clear();

		if (JIUTUInfoConfig.globelUserInfo != null) {
			// 用户的所有手表信息
			List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo
					.getWatchInfos();

			int lengtg = mBaseInfos.size();
			
			if(lengtg > 0){
				mImei = mBaseInfos.get(0).getId();
				
				AddPro();
				
				new ListAppTask().execute();
			}
			
			for (int i = 0; i < lengtg; i++) {
				mListInfos.add(mBaseInfos.get(i));
			}
		}

		mListAdapter.SetData(mListInfos, 0);

		mListAdapter.notifyDataSetChanged();
		
	}

	/**
	 * Tapping a watch makes its id current and refetches its message; exceptions such as an
	 * out-of-range position are swallowed with no dialog shown.
	 */
	HeadListAdapter.OnClickListener addlListener = new HeadListAdapter.OnClickListener() {

		@Override
		public void onClick(int postion) {
			try {
				mImei = mListInfos.get(postion).getId();

				AddPro();
				
				new ListAppTask().execute();
				
			} catch (Exception e) {

			}
		}
	};
	
	/**
	 * Opened in onCreate, where its ReadData result is stored in dataInfoList.
	 */
	private SQLite mLite;
	
	List<String> dataInfoList;
	List<String> mInfoList;
}
