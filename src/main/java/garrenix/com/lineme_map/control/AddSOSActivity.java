/*
 * Adds a name and phone number to a watch's SOS list. The confirm touch checks the input, shows a
 * progress dialog, starts a one-second countdown through runnable and message 5, and runs
 * GetThread, which fetches the current list over HTTP and posts message 10. Case 10 merges old and
 * new entries into five comma-separated slots, starts the SocketConnect thread and writes the
 * packet from OnReceivedSoSInfo. The socket callback turns replies into handler messages 0, 1 and
 * 2. Success, failure and timeout each close the dialog and stop the countdown.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.PhoneInfo;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddSOSActivity extends Activity implements OnTouchListener {

	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleBtnRight;
	private TextView ivTitleTextView;
	private EditText telPhone;
	private EditText nickName;

	private TextView sureAreaTextView;

	private ProgressDialog proDialog;

	private SQLite mLite;

	private Thread socketThread = null;
	List<String> dataInfoList = null;

	/**
	 * Watch identifier taken from the "imei" extra; GetThread skips the HTTP fetch when it is
	 * empty.
	 */
	String mImei = "";
	
	/**
	 * Countdown in seconds; it is reset to 60 only when a request ends, not when one starts.
	 */
	private int TimeLong = 60;
	
	/**
	 * Each run posts message 5, and case 5 schedules this runnable again one second later until
	 * TimeLong reaches zero.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 定义一个消息传过去
			handler.sendMessage(Message.obtain(handler, 5));
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.addsos_item);
		try{
			
			Intent intent =this.getIntent();
			mImei = intent.getStringExtra("imei");
			
		}catch (Exception e) {
		}
		
		initView();

		// Only builds the SocketConnect and its callback; the thread that runs it is started in
		// case 10.
		SocketConnect();

		mLite = new SQLite(this);

		dataInfoList = mLite.ReadData();

	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());

		ivTitleBtnRight = (TextView) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);

		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("添加到SOS");

		telPhone = (EditText) this.findViewById(R.id.edit_text_info);
		nickName = (EditText) this.findViewById(R.id.edit_text_nickName);

		sureAreaTextView = (TextView) this.findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);

		ivTitleBtnRight.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int action = event.getAction();

		switch (action) {

		case MotionEvent.ACTION_DOWN:

			if (view.getId() == R.id.sureAreaTextView) {
				view.getBackground().setAlpha(100);
			}

			break;

		case MotionEvent.ACTION_UP:

			if (view.getId() == R.id.sureAreaTextView) {

				view.getBackground().setAlpha(255);

				String telP = telPhone.getText().toString();
				String name = nickName.getText().toString();

				// The check trims the text, so a number made only of spaces is refused, but the
				// untrimmed text is what gets sent.
				if (telP.trim().equals("")) {
					
					showToast("电话号码不能为空");
					return true;
				}
				
				if(JIUTUInfoConfig.baseInfo == null){
					
					showToast("你还没有添加任何手表");
					return true;
				}
				
				proDialog = ProgressDialog.show(AddSOSActivity.this, "添加SOS", "SOS号码添加中..请稍后....", true,true);

				// Starts the timeout: with TimeLong at 60, the sixty-first tick, about 61 seconds
				// later, ends the request as timed out.
				handler.postDelayed(runnable, 1000);
				
				// Kept in fields because case 0 and case 10 read them; case 10 also overwrites
				// them with the merged lists.
				nickNameString = name;
				telString = telP;

				new Thread(new GetThread()).start();
			}

			break;
		}

		return true;
	}

	SocketConnect mSocketConnect = null;

	private void SocketConnect() {

		mSocketConnect = new SocketConnect(new SocketCallback() {
			@Override
			public void receive(byte[] buffer) {

				String stopP = new String(buffer);

				// A bare "stop" payload ends the wait without a toast, and clears socketThread so
				// the next request starts a new thread.
				if (stopP.equals("stop")) {

					if (proDialog != null) {

						proDialog.dismiss();
						proDialog = null;
					}

					mSocketConnect.disconnect();

					socketThread = null;

					return;
				}

				// Anything shorter than the 12-byte header is ignored.
				if (buffer.length < 12) {
					return;
				}

				// buffer[11] 为JSON长度，从第12位开始为JSON
				int mJsonLength = buffer[11] & 0xFF;

				// A reply with type bytes 0x01 0x01 makes case 0 write the SOS packet again from
				// the current fields.
				if (buffer[2] == 0x01 && buffer[3] == 0x01) {

					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
				}

				// 这个是添加SOS的返回包

				else if (buffer[2] == 0x03 && buffer[3] == 0x02) {

					// 处理添加

					if (mJsonLength > buffer.length - 12) {
						// If the declared length runs past the received bytes, the packet is
						// dropped and the countdown decides the outcome.
						return;
					}

					String json = new String(buffer, 12, mJsonLength);

					try {
						JSONTokener jsonParser = new JSONTokener(json);
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						String status = person.getString("status");

						// The connection is closed as soon as a status string is read, before its
						// value is tested.
						mSocketConnect.disconnect();

						socketThread = null;
						// Status "0" sends message 1 and any other integer sends message 2; a
						// non-numeric status throws into the catch and sends nothing, so the
						// countdown ends the wait.
						if (Integer.parseInt(status) == 0) {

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

	class GetThread implements Runnable {

		@Override
		public void run() {

			// With an empty imei no fetch happens and mPhoneInfo keeps its earlier value; if that
			// is null, case 10 does nothing.
			if(!mImei.equals("")){
				
				try{
					
					mPhoneInfo = JIUTUHttp.GetSosXml(mImei);
					
				}catch (Exception e) {
				}
			}

			// Message 10 is posted even when the fetch threw.
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);

		}
	}

	String seq = "";

	PhoneInfo mPhoneInfo = null;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 0:
				// Sends the fields as case 10 left them, already merged with the old list and
				// padded.
				mSocketConnect.write(OnReceivedSoSInfo(nickNameString,
						telString));
				break;
			// 添加成功
			case 1:

				if (proDialog != null) {

					proDialog.dismiss();

					proDialog = null;
				}

				showToast("添加SOS成功");

				try {
					
					// Removing the pending runnable keeps case 5 from reporting a timeout after
					// success.
					TimeLong = 60;
					handler.removeCallbacks(runnable);
					
				} catch (Exception e) {
				}

				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putString("result", "0");
				resultIntent.putExtras(bundle);
				AddSOSActivity.this.setResult(RESULT_OK, resultIntent);
				finish();

				break;

			case 10:
					
					// If the fetch failed or returned a non-zero code, nothing is sent and the
					// dialog stays open until the countdown times out.
					if (mPhoneInfo != null && mPhoneInfo.getCode() == 0) {

						String phoneTitle = mPhoneInfo.getTitle();
						String numberTitle = mPhoneInfo.getNumber();
						
						// A missing title list clears the number list too, so both are treated as
						// empty.
						if(phoneTitle == null){
							
							phoneTitle = "";
							numberTitle = "";
						}
						
						int tlLength = 0;
						// split drops trailing empty strings, so "a,b,,," counts as 2 entries.
						if (!phoneTitle.equals("")) {
							String[] PhoneALlList = phoneTitle.split(",");
							tlLength = PhoneALlList.length;
						}
						
						///////最多只有五个号码
						if(tlLength >= 5){
							
							// A full list ends the request here, before any socket work.
							showToast("最多只能设置5个号码");
							if (proDialog != null) {
								proDialog.dismiss();
								proDialog = null;
							}
							TimeLong = 60;
							handler.removeCallbacks(runnable);
							break;
						}

						// The watch's lists come padded to five slots ("a,b,,,"): their empty end slots
						// are dropped, names and numbers alike, so that the new entries follow the last one.
						while (phoneTitle.endsWith(",") && numberTitle.endsWith(",")) {
							phoneTitle = phoneTitle.substring(0, phoneTitle.length() - 1);
							numberTitle = numberTitle.substring(0, numberTitle.length() - 1);
						}
						// Old entries go first; if the old list is empty, the new name and number
						// are used alone.
						if (!phoneTitle.equals("")) {
							nickNameString = phoneTitle + "," + nickNameString;
							telString = numberTitle + "," + telString;
						}

						// 补齐为5个号码位
						int begin = nickNameString.split(",").length;

						// Example: old lists "a,b,,," and "1,2,,," are trimmed to "a,b" and "1,2";
						// adding "c" and "3" gives "a,b,c" (3 parts), so two commas are appended:
						// "a,b,c,," and "1,2,3,,".
						for (int i = begin; i < 5; i++) {
							nickNameString += ",";
						}

						begin = telString.split(",").length;

						for (int i = begin; i < 5; i++) {
							telString += ",";
						}

						// For the first request, or one made after the connection was dropped, a
						// new socket thread is started and the packet written at once; otherwise
						// it is written only while the socket is still connected.
						if (socketThread == null) {
							socketThread = new Thread(mSocketConnect);
							socketThread.start();

							mSocketConnect.write(OnReceivedSoSInfo(
									nickNameString, telString));
						} else {

							if (mSocketConnect.isConnected()) {

								mSocketConnect.write(OnReceivedSoSInfo(
										nickNameString, telString));

							}
						}
					}
				break;
			// 添加失败
			case 2:

				if (proDialog != null) {

					proDialog.dismiss();

					proDialog = null;
				}

				showToast("添加SOS失败");
				
				try {
					
					TimeLong = 60;
					handler.removeCallbacks(runnable);
					
				} catch (Exception e) {
				}

				break;
			case 5:

				// Each tick counts down by one; at zero the dialog closes, a timeout toast is
				// shown and the socket is dropped so the next request starts a new thread.
				if (TimeLong > 0) {
					TimeLong--;
					handler.postDelayed(runnable, 1000);
					break;
				} else {
	
					if (proDialog != null) {
	
						proDialog.dismiss();
	
						proDialog = null;
					}
	
					TimeLong = 60;
					
					showToast("添加SOS超时");
					
					handler.removeCallbacks(runnable);
					
					try {

						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {
					}
				}

				break;
			}
			super.handleMessage(msg);

		}
	};

	String nickNameString = "";
	String telString = "";

	/**
	 * 生成添加SOS号码的数据包：12字节包头（第10、11位为JSON长度）加JSON
	 */
	private byte[] OnReceivedSoSInfo(String nickNameString, String telString) {


		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间

		String now = formatter.format(curDate);

		String uidString = "1";

		if (JIUTUInfoConfig.globelUserInfo != null) {

			uidString = JIUTUInfoConfig.globelUserInfo.getUid();
		}

		// Left-pads the uid with zeros to 8 characters, so "42" becomes "00000042"; longer uids
		// stay as they are, and "1" is used when no user is logged in.
		int uidsL = uidString.length();

		for (int i = uidsL; i < 8; i++) {

			uidString = "0" + uidString;
		}

		// nextInt(8999) returns 0 to 8998, so Count runs from 1000 to 9998 and always has four
		// digits.
		int Count = new Random().nextInt(8999) + 1000;

		// seq joins the 14-digit local time, the padded uid and the four-digit count.
		seq = now + uidString + String.valueOf(Count);

		String json = "\"version\":" + 0 + ",\"seq\":\"" + seq + "\""
				+ ",\"imei\":\"" + mImei + "\"" + ",\"number\":\"" + telString
				+ "\",\"title\":\"" + nickNameString + "\"";

		byte[] jsonData = ("{" + json + "}").getBytes();

		int len = jsonData.length;

		byte[] response = new byte[len + 12];

		// Bytes 2 and 3 carry the type 0x03 0x02, the same type the socket callback reads as the
		// add reply.
		response[0] = (byte) 0x00;
		response[1] = (byte) 0x01;
		response[2] = (byte) 0x03;
		response[3] = (byte) 0x02;
		response[4] = (byte) 0x00;
		response[5] = (byte) 0x00;
		response[6] = (byte) 0x00;
		response[7] = (byte) 0x00;
		response[8] = (byte) 0x00;
		response[9] = (byte) 0x00;
		// The length is big-endian in bytes 10 and 11: a 300-byte JSON gives 0x01 and 0x2C.
		response[10] = (byte) (len >> 8);
		response[11] = (byte) len;

		System.arraycopy(jsonData, 0, response, 12, len);

		return response;

	}

	/**
	 * 生成登录数据包：12字节包头（第11位为JSON长度）加JSON
	 */
	private byte[] OnReceivedLoginInfo(String nameString, String passwordString) {

		String json = "\"version\":" + 0 + ",\"mss\":\"" + 0 + "\""
				+ ",\"ltype\":\"" + 2 + "\"" + ",\"atype\":\"" + 1
				+ "\"" + ",\"account\":\"" + nameString + "\""
				+ ",\"credential\":\"" + passwordString + "\""
				+ ",\"model\":\"" + "" + "\"";

		byte[] jsonData = ("{" + json + "}").getBytes();

		int len = jsonData.length;

		byte[] response = new byte[len + 12];

		response[0] = (byte) 0x00;
		response[1] = (byte) 0x01;
		response[2] = (byte) 0x01;
		response[3] = (byte) 0x01;
		response[4] = (byte) 0x00;
		response[5] = (byte) 0x00;
		response[6] = (byte) 0x00;
		response[7] = (byte) 0x00;
		response[8] = (byte) 0x00;
		response[9] = (byte) 0x00;
		response[10] = (byte) 0x00;
		// Only the low eight bits of the length are written here, while byte 10 stays zero.
		response[11] = (byte) len;

		System.arraycopy(jsonData, 0, response, 12, len);

		return response;

	}

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}


	class HeadClick implements OnClickListener {

		@Override
		public void onClick(View arg0) {

			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();

			// Returns "result" "0", the same as the success path, without waiting for a request in
			// progress.
			bundle.putString("result", "0");
			resultIntent.putExtras(bundle);
			AddSOSActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}
}
