/*
 * Lets the user add a name and phone number to a watch's whitelist, where the watch is identified
 * by the imei the caller passes in. Pressing the confirm area shows a progress dialog and starts a
 * one-second countdown. A background thread then fetches the watch's current names and numbers
 * over HTTP and reports back to the handler as message 10. The handler merges the new entry into
 * those comma-separated lists, pads them to five slots and writes a framed JSON request through
 * the socket connection. Socket replies and countdown ticks also arrive as handler messages, which
 * share the dialog, countdown and socket fields and end the wait with success, failure or timeout.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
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
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddTelActivity extends Activity implements
		View.OnTouchListener{

	private ImageButton ivTitleBtnLeft;
	private TextView ivTitleBtnRight;
	private TextView ivTitleTextView;

	private TextView sureAreaTextView;
	private EditText telPhone;
	private EditText nickName;

	
	private ProgressDialog proDialog;

	
	/**
	 * Null means no connection thread is running; case 10 starts one only then, and each
	 * disconnect path sets it back to null so the next attempt starts a fresh thread.
	 */
	private Thread socketThread = null;

	/**
	 * Imei from the starting intent; it is passed to the phone-book screen, used for the HTTP
	 * fetch and written into every request frame.
	 */
	String mImei = "";
	
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};
	/**
	 * Created once in onCreate but only run when case 10 starts a thread on it; its callback turns
	 * replies into handler messages 0, 1 and 2.
	 */
	SocketConnect mSocketConnect = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtel);
		try {
			Intent intent = this.getIntent();
			mImei = intent.getStringExtra("imei");
		} catch (Exception e) {
		}
		initView();
		SocketConnect();
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("添加到白名单");
		ivTitleBtnRight.setText("电话簿");

		telPhone = (EditText) findViewById(R.id.edit_text_info);
		nickName = (EditText) findViewById(R.id.edit_text_nickName);
		sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);
		ivTitleBtnRight.setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (view.getId() == R.id.sureAreaTextView) {
				// The background is dimmed on press and restored to full opacity on release
				// as touch feedback.
				view.getBackground().setAlpha(100);
			} 
			break;
		case MotionEvent.ACTION_UP:
			if (view.getId() == R.id.ivTitleBtnRigh) {
				// Opens the phone-book screen with the same imei and waits for its result.
				Intent intent=new Intent(getApplicationContext(),PhoneTelActivity.class);
				intent.putExtra("imei", mImei);
				startActivityForResult(intent, 0);
				
			} else if (view.getId() == R.id.sureAreaTextView) {
				sureAreaTextView.getBackground().setAlpha(255);
				String telP = telPhone.getText().toString();
				String name = nickName.getText().toString();

				// A blank or spaces-only number is rejected, while an empty name is allowed.
				if (telP.trim().equals("")) {
					showToast("电话号码不能为空");
					return true;
				}

				if (JIUTUInfoConfig.baseInfo == null) {
					showToast("你还没有添加任何手表");
					return true;
				}
				proDialog = ProgressDialog.show(this, "添加白名单",
						"白名单添加中..请稍后....", true, true);
				// The first countdown tick fires after one second; each tick reposts itself
				// through message 5.
				handler.postDelayed(runnable, 1000);
				// Kept in fields because case 10 later merges them with the watch's existing lists
				// before any frame is built.
				nickNameString = name;
				telString = telP;
				new Thread(new GetThread()).start();
				

			}
			break;
		default:
			break;
		}
		return true;
	}
	String seq = "";
	/**
	 * Builds the request frame: a 12-byte header followed by a JSON body with seq, imei and the
	 * name and number lists. Header bytes 2 and 3 (0x03, 0x06) are the same type the socket
	 * callback matches for the reply. Seq is a 14-digit timestamp, then the uid padded to eight
	 * digits (uid 42 gives 00000042, no user gives 00000001), then a four-digit random number.
	 */
	private byte[] OnReceivedSoSInfo(String nickNameString, String telString) {

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String now = formatter.format(curDate);
		String uidString = "1";
		if (JIUTUInfoConfig.globelUserInfo != null) {
			uidString = JIUTUInfoConfig.globelUserInfo.getUid();
		}
		// A uid of eight or more characters is kept as it is.
		int uidsL = uidString.length();
		for (int i = uidsL; i < 8; i++) {
			uidString = "0" + uidString;
		}
		Random random = new Random();
		// nextInt(8999) gives 0 to 8998, so Count runs from 1000 to 9998 and always has four
		// digits.
		int Count = random.nextInt(8999) + 1000;
		seq = now + uidString + String.valueOf(Count);
		// user-entered values are quoted so that they cannot break the JSON
		String json = "\"version\":0,\"seq\":\"" + seq + "\",\"imei\":\""
				+ mImei + "\",\"number\":" + JSONObject.quote(telString) + ",\"title\":"
				+ JSONObject.quote(nickNameString);

		json = "{" + json + "}";
		byte[] content = json.getBytes();
		int len = content.length;
		byte[] frame = new byte[12 + len];
		frame[0] = 0x00;
		frame[1] = 0x01;
		frame[2] = 0x03;
		frame[3] = 0x06;
		frame[4] = 0x00;
		frame[5] = 0x00;
		frame[6] = 0x00;
		frame[7] = 0x00;
		frame[8] = 0x00;
		frame[9] = 0x00;
		// The body length travels in bytes 10 and 11, high byte first.
		frame[10] = (byte) (len >> 8);
		// For example a 300-byte body gives 0x01 in byte 10 and 0x2C in byte 11.
		frame[11] = (byte) len;

		System.arraycopy(content, 0, frame, 12, len);
		return frame;
	}

	/**
	 * 注册响应活动
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply is read, and its result extra must be numeric because
		// Integer.parseInt is applied to it.
		if (resultCode == RESULT_OK) {
			String result = data.getExtras().getString("result");// 得到新Activity
																	// 关闭后返回的数据
			int scanResult = Integer.parseInt(result);
			switch (scanResult) {
			default:
				break;
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * The back button returns RESULT_OK with result "0", the same reply the success path gives,
	 * and closes the screen.
	 */
	class HeadClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			Intent mIntent = new Intent();
			// 通过Bundle存储数据
			Bundle mBundle = new Bundle();
			mBundle.putString("result", "0");
			mIntent.putExtras(mBundle);
			// 设置返回数据
			AddTelActivity.this.setResult(RESULT_OK, mIntent);
			AddTelActivity.this.finish();
		}
	}


	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
	List<String> mInfoList;
	private void SocketConnect() {
		mSocketConnect = new SocketConnect(new SocketCallback() {

			@Override
			public void receive(byte[] response) {

				// The literal text "stop" is checked before any header byte is read.
				String responseText = new String(response);

				if (responseText.equals("stop")) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					mSocketConnect.disconnect();
					socketThread = null;
					return;
				}

				// Only byte 11 is read as the body length, which is the low byte of the two-byte
				// length field.
				int mJsonLength = response[11] & 0xFF;
				// Type 01 01 makes message 0 write the frame again, built from the merged lists.
				if (response[2] == 0x01 && response[3] == 0x01) {
					Message message = new Message();
					message.what = 0;
					handler.sendMessage(message);
					

				} else if (response[2] == 0x03 && response[3] == 0x06) {
					// Type 03 06 answers the whitelist request. The socket is closed before either
					// outcome is reported, and JSON status 0 means success.
					String resultString = new String(response, 12, mJsonLength);
					try {
						JSONTokener jsonParser = new JSONTokener(resultString);
						// 此时还未读取任何json文本，直接读取就是一个JSONObject对象。
						JSONObject person = (JSONObject) jsonParser
								.nextValue();
						// 接下来的就是JSON对象的操作了
						 int status =
						 Integer.parseInt(person.getString("status"));
						mSocketConnect.disconnect();
						socketThread = null;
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

	/**
	 * Created on the main thread with the activity, so messages from GetThread and the socket
	 * callback are handled there and can touch views. Codes: 0 resend, 1 success, 2 failure, 5
	 * countdown tick, 10 fetched lists.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				byte[] requestData = OnReceivedSoSInfo(nickNameString, telString);
				mSocketConnect.write(requestData);
				break;
			case 1:
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				showToast("添加白名单成功");
				try {
					// Resetting the counter and removing the pending tick stops the countdown, so
					// no timeout is reported after the result.
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				
				Intent mIntent = new Intent();
				// 通过Bundle存储数据
				Bundle mBundle = new Bundle();
				mBundle.putString("result", "0");
				mIntent.putExtras(mBundle);
				// 设置返回数据
				AddTelActivity.this.setResult(RESULT_OK, mIntent);
				AddTelActivity.this.finish();
				break;
			case 2:
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				showToast("添加白名单失败");
				try {
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;
			case 5:
				// countdown tick; on expiry the request is abandoned
				if (TimeLong > 0) {
					TimeLong = TimeLong - 1;
					handler.postDelayed(runnable, 1000);
					break;
				}
				// Starting from 60, the ticks at seconds 1 to 60 count down to 0, and the next
				// tick, about 61 seconds after the press, reaches here.
				if (proDialog != null) {
					proDialog.dismiss();
					proDialog = null;
				}
				TimeLong = TimeWait;
				showToast("添加白名单超时");
				handler.removeCallbacks(runnable);
				try {
					mSocketConnect.disconnect();
					socketThread = null;
				} catch (Exception e) {
				}
				break;
			case 10:
				// mPhoneInfo stays null when the imei is empty or when the HTTP fetch threw.
				if (mPhoneInfo == null) {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					TimeLong = TimeWait;
					showToast("添加白名单失败");
					handler.removeCallbacks(runnable);
					try {
						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {
					}
					break;
				}
				switch (mPhoneInfo.getCode()) {
				case 0:
					break;
				default:
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					TimeLong = TimeWait;
					showToast("添加白名单失败");
					handler.removeCallbacks(runnable);
					try {
						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {
					}
					// Returning here skips super.handleMessage, unlike the other exits.
					return;
				}
				String phoneTitle = mPhoneInfo.getTitle();
				String numberTitle = mPhoneInfo.getNumber();
				int tlLength = 0;
				// A null title means no entries, so the numbers are cleared too and both lists are
				// treated as empty.
				if (phoneTitle == null) {
					phoneTitle = "";
					numberTitle = "";
				}
				if (!phoneTitle.equals("")) {
					// split drops trailing empty strings, so "a,b,,," counts as 2 entries; at five
					// or more, nothing is sent.
					String[] PhoneALlList = phoneTitle.split(",");
					tlLength = PhoneALlList.length;
				}

				if (tlLength >= 5) {
					showToast("最多只能设置5个号码");
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);
					break;
				}
				// The watch's lists come padded to five slots ("a,b,,,"): their empty end slots
				// are dropped, names and numbers alike, so that the new entries follow the last one.
				while (phoneTitle.endsWith(",") && numberTitle.endsWith(",")) {
					phoneTitle = phoneTitle.substring(0, phoneTitle.length() - 1);
					numberTitle = numberTitle.substring(0, numberTitle.length() - 1);
				}
				// For example, existing "a,b" and "1,2" with a new "c" and "3" become "a,b,c" and
				// "1,2,3".
				if (!phoneTitle.equals("")) {
					nickNameString = phoneTitle + "," + nickNameString;
					telString = numberTitle + "," + telString;
				}
				
				// pad both lists to five comma-separated slots
				String[] oldnickNameString = nickNameString.split(",");
				// "a,b,c" splits into 3 parts, so two commas are appended, giving "a,b,c,,"; a
				// list already at five or more parts gets none.
				tlLength = oldnickNameString.length;
				for (int i = tlLength; i < 5; i++) {
					nickNameString = nickNameString + ",";
				}
				String[] oldtelString = telString.split(",");
				tlLength = oldtelString.length;
				for (int i = tlLength; i < 5; i++) {
					telString = telString + ",";
				}
				
				// The first request starts a thread running the connection and writes the frame at
				// once. A later attempt writes only if the socket is connected; otherwise nothing
				// is sent and the countdown ends in a timeout.
				if (socketThread == null) {
					socketThread = new Thread(mSocketConnect);
					socketThread.start();
					byte[] sendData = OnReceivedSoSInfo(nickNameString, telString);
					mSocketConnect.write(sendData);
				}else {
					if (mSocketConnect.isConnected()) {
						byte[] sendData = OnReceivedSoSInfo(nickNameString, telString);
						mSocketConnect.write(sendData);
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
	 * Runs off the main thread and always sends message 10, even when the fetch is skipped or
	 * fails; in that case mPhoneInfo stays null and case 10 reports failure.
	 */
	class GetThread implements Runnable {

		@Override
		public void run() {
			if (!mImei.equals("")) {
				try {
					mPhoneInfo = JIUTUHttp.GetPhoneXml(mImei);
				} catch (Exception e) {
				}
				
			}
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);

		}
	}
	/**
	 * At first they hold the new entry; after case 10 they hold the merged, padded lists that
	 * every later frame uses, including resends from message 0.
	 */
	String nickNameString = "";
	String telString = "";

	PhoneInfo mPhoneInfo = null;
	/**
	 * Countdown ticks left, each about one second; TimeWait is the value it is reset to after
	 * every outcome.
	 */
	private int TimeLong = 60;
	private int TimeWait = 60;
	/**
	 * Each tick is sent to the handler as message 5, so it is handled in order with the socket and
	 * fetch messages.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			handler.sendMessage(Message.obtain(handler, 5));
		}
	};

}
