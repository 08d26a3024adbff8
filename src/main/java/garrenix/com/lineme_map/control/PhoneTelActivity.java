/*
 * Lets the user pick phone contacts and add them to a watch's whitelist, which holds at most five
 * names and numbers. Contacts are read into a filterable list when the screen is created. The
 * title's right button collects the picked entries, starts a one-second timeout countdown and
 * fetches the watch's current list over HTTP on a worker thread. The handler then merges both
 * lists, checks the limit and sends them as a binary packet over the socket connection. Socket
 * replies come back through the callback, which mostly reports to the handler by message number.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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

public class PhoneTelActivity extends Activity implements View.OnTouchListener {

	private TextView ivTitleBtnRight;
	private TextView ivTitleTextView;
	private ImageButton ivTitleBtnLeft;
	private ListView mainLv;

	private EditText edit_text_info;

	private List<PackageItem> mPackageItems;
	private LightAdapter phoneAdapter;
	/**
	 * Shared by the add flow; each path that ends the wait dismisses it and sets it to null, so a
	 * second dismiss is skipped.
	 */
	ProgressDialog progressDialog;

	/**
	 * Watch identifier taken from the launching intent; it is used for the HTTP fetch and inside
	 * every packet.
	 */
	String mImei = "";
	/**
	 * Comma-joined names and numbers in matching order: built by setTel, then merged and padded by
	 * message 10, then sent by message 0 or 10.
	 */
	String nickNameString = "";
	String telString = "";

	PhoneInfo mPhoneInfo = null;

	/**
	 * Messages: 0 resends the packet, 1 and 2 report the watch's status reply, 5 is one countdown
	 * tick, 10 follows the HTTP fetch.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// Sent when the socket reports header command 0x01 0x01; the packet is rebuilt
				// from the current strings with a fresh seq.
				mSocketConnect.write(OnReceivedSoSInfo(nickNameString,
						telString));
				break;

			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showToast("添加白名单成功");
				try {
					// Resetting the counter and removing the pending tick stops the timeout, so no
					// timeout toast appears after the result.
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				Intent resultIntent = new Intent();
				Bundle bundle = new Bundle();
				// The caller receives RESULT_OK with "result" set to "2000".
				bundle.putString("result", "2000");
				resultIntent.putExtras(bundle);
				setResult(RESULT_OK, resultIntent);
				finish();
				break;

			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}

				showToast("添加白名单失败");
				try {
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;

			case 5:
				// One tick per second: starting at 60, the sixtieth decrement brings it to 0 and
				// the next tick, about 61 seconds after the start, reports the timeout.
				if (TimeLong > 0) {
					TimeLong--;
					handler.postDelayed(runnable, 1000);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					TimeLong = TimeWait;
					showToast("添加白名单超时");
					handler.removeCallbacks(runnable);
					try {
						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {

					}

				}
				break;
			case 10:
				// mPhoneInfo stays null when the fetch failed or was never made, and that is
				// treated as a failure.
				if (mPhoneInfo == null) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					TimeLong = TimeWait;
					showToast("添加白名单失败");
					handler.removeCallbacks(runnable);
					try {
						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {

					}
				} else {
					// A non-zero code from the server also counts as a failure.
					if (mPhoneInfo.getCode() != 0) {
						if (progressDialog != null) {
							progressDialog.dismiss();
							progressDialog = null;
						}
						TimeLong = TimeWait;
						showToast("添加白名单失败");
						handler.removeCallbacks(runnable);
						try {
							mSocketConnect.disconnect();
							socketThread = null;
						} catch (Exception e) {

						}
					} else {
						String phoneTitle = mPhoneInfo.getTitle();
						String numberTitle = mPhoneInfo.getNumber();
						// With no title from the server both strings are cleared, so only the
						// picked contacts are sent.
						if (phoneTitle == null) {
							phoneTitle = "";
							numberTitle = "";
						}

						// The watch's lists come padded to five slots ("a,b,,,"): their empty end slots
						// are dropped, names and numbers alike, so that the new entries follow the last one.
						while (phoneTitle.endsWith(",") && numberTitle.endsWith(",")) {
							phoneTitle = phoneTitle.substring(0, phoneTitle.length() - 1);
							numberTitle = numberTitle.substring(0, numberTitle.length() - 1);
						}
						// The existing server entries are prepended to the locally selected ones,
						// names and numbers alike, so they stay in step.
						if (!phoneTitle.equals("")) {
							// For example, server "Mom,Dad,,," is stripped to "Mom,Dad" and picked
							// "Ann" becomes "Mom,Dad,Ann" with the numbers merged the same way.
							nickNameString = phoneTitle + ","
									+ nickNameString;
							telString = numberTitle + ","
									+ telString;
						}
						
						int tlLength = 0;
						// The limit counts the merged names, the watch's and the picked ones; with
						// none at all tlLength stays 0.
						if ( !nickNameString.equals( "" )  ){
							String[] PhoneALlList = nickNameString.split( "," );
							tlLength = PhoneALlList.length;
						}						
						
						// Over the limit only the dialog and countdown are stopped; nothing is
						// sent and the socket is left as it is.
						if ( tlLength > 5 ){
							showToast( "最多只能设置5个号码" );
							if (progressDialog != null) {
								progressDialog.dismiss();
								progressDialog = null;
							}
							TimeLong = TimeWait;
							handler.removeCallbacks(runnable);
						}else{						
							
							// pad both lists to five comma-separated slots
							int zoreLength = nickNameString.split(",").length;
							for (int i = zoreLength; i < 5; i++) {
								nickNameString = nickNameString + ",";
							}

							zoreLength = telString.split(",").length;
							for (int i = zoreLength; i < 5; i++) {
								telString = telString + ",";
							}								
							
							// The first send starts the connection thread and writes at once;
							// later sends write only when the socket reports itself connected.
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
					}
				}
				break;

			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Sequence id of the most recently built packet.
	 */
	String seq = "";

	class GetThread implements Runnable {
		public GetThread() {

		}

		/**
		 * Runs off the UI thread; it posts message 10 in every case, even when the imei is empty
		 * or the fetch throws, and mPhoneInfo then keeps whatever value it had.
		 */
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
	 * Seconds left before the add times out; TimeWait is the value it is reset to.
	 */
	private int TimeLong = 60;
	private int TimeWait = 60;
	/**
	 * Each run posts message 5, and that message re-posts this runnable a second later while time
	 * remains.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {
			handler.sendMessage(Message.obtain(handler, 5));
		}
	};

	private Thread socketThread = null;
	SocketConnect mSocketConnect = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addtelphone);

		try {
			mImei = getIntent().getStringExtra("imei");
		} catch (Exception e) {
		}

		mPackageItems = new ArrayList<PackageItem>();
		getPhoneContacts();

		mainLv = (ListView) findViewById(R.id.mainLv);
		phoneAdapter = new LightAdapter(this, mPackageItems);
		mainLv.setAdapter(phoneAdapter);

		initView();

		// Creates the socket object and its callback; the connection thread is only started when
		// the first packet is sent.
		SocketConnect();

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	private void initView() {

		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick(2));

		ivTitleBtnRight = (TextView) findViewById(R.id.ivTitleBtnRigh);
		ivTitleBtnRight.setOnClickListener(new HeadClick(1));

		ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("联系人");

		edit_text_info = (EditText) findViewById(R.id.edit_text_info);
		edit_text_info.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// Matching is a case-sensitive substring test on the trimmed text; blank text
				// shows every contact again.
				String textStr = arg0.toString();
				for (int i = 0; i < mPackageItems.size(); i++) {
					if (textStr.trim().equals("")) {
						mPackageItems.get(i).setIsShow(1);
					} else {
						PackageItem model = mPackageItems.get(i);
						if (model.getName().contains(textStr.trim())) {
							mPackageItems.get(i).setIsShow(1);
						} else {
							mPackageItems.get(i).setIsShow(0);
						}
					}
				}

				phoneAdapter.SetData(mPackageItems);
				phoneAdapter.notifyDataSetChanged();

			}
		});
	}

	private void Setp() {
		progressDialog = ProgressDialog.show(PhoneTelActivity.this, "白名单",
				"添加白名单中..请稍后....", true, true);
	}

	/**
	 * Only entries that are both shown by the filter and have status 1 are collected.
	 */
	private void setTel() {

		nickNameString = "";
		telString = "";

		try {
			for (int i = 0; i < mPackageItems.size(); i++) {
				if (mPackageItems.get(i).getIsShow() == 1
						&& mPackageItems.get(i).getStatus() == 1) {
					// Without a bound watch each picked entry only raises a toast, yet the dialog,
					// the countdown and the fetch below still start.
					if (JIUTUInfoConfig.baseInfo == null) {
						showToast("你还没有添加任何手表");
					} else {
						String tel = mPackageItems.get(i).getTel();
						String name = mPackageItems.get(i).getName();
						if (nickNameString.equals("")) {
							nickNameString = name;
							telString = tel;
						} else {
							nickNameString = nickNameString + "," + name;
							telString = telString + "," + tel;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		progressDialog = ProgressDialog.show(PhoneTelActivity.this, "添加白名单",
				"白名单添加中..请稍后....", true, true);
		// The first tick is posted a second later; from then on the handler keeps the countdown
		// going.
		handler.postDelayed(runnable, 1000);

		new Thread(new GetThread()).start();
	}

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	class HeadClick implements View.OnClickListener {

		int type;

		public HeadClick(int type) {
			this.type = type;
		}

		@Override
		public void onClick(View v) {
			// Type 1 is the right title button and starts the add; any other type closes the
			// screen.
			if (type == 1) {
				setTel();
			} else {
				finish();
			}
		}
	}

	/**
	 * Column order here must match the index constants below.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
			Phone.DISPLAY_NAME, Phone.NUMBER, Photo.PHOTO_ID, Phone.CONTACT_ID };

	private static final int PHONES_DISPLAY_NAME_INDEX = 0;
	private static final int PHONES_NUMBER_INDEX = 1;
	private static final int PHONES_PHOTO_ID_INDEX = 2;
	private static final int PHONES_CONTACT_ID_INDEX = 3;

	/**
	 * Returns true for every action, so any view using this listener consumes all its touch
	 * events.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return true;
	}

	private void getPhoneContacts() {
		ContentResolver resolver = getContentResolver();

		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, null);
		mPackageItems.clear();
		if (phoneCursor != null) {
			// Phone.CONTENT_URI has one row per number, so a contact with several numbers appears
			// once for each.
			while (phoneCursor.moveToNext()) {

				PackageItem model = new PackageItem();
				String phoneNumber = phoneCursor
						.getString(PHONES_NUMBER_INDEX);

				// Rows without a number are skipped, so every stored item has a number.
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}

				String contactName = phoneCursor
						.getString(PHONES_DISPLAY_NAME_INDEX);

				Long contactid = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);

				Long photoid = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);

				model.setName(contactName);
				model.setTel(phoneNumber);
				// Every contact starts unselected (status 0) and visible (isShow 1).
				model.setStatus(0);
				model.setIsShow(1);
				mPackageItems.add(model);
			}
			phoneCursor.close();
		}

	}

	// 12-byte header (command 0x03 0x06, payload length in the last two bytes) followed by the JSON payload
	private byte[] OnReceivedSoSInfo(String title, String numbers) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String now = formatter.format(curDate);

		String uidString = "1";

		if (JIUTUInfoConfig.globelUserInfo != null) {
			uidString = JIUTUInfoConfig.globelUserInfo.getUid();
		}

		// The uid is left-padded with zeros to eight characters, for example "42" becomes
		// "00000042"; a longer uid is kept as it is.
		int uidsL = uidString.length();
		for (int i = uidsL; i < 8; i++) {
			uidString = "0" + uidString;
		}

		Random r = new Random();
		// nextInt(8999) gives 0 to 8998, so the suffix is a four-digit number from 1000 to 9998.
		int Count = r.nextInt(8999) + 1000;

		// seq is the 14-digit timestamp, the padded uid and that suffix joined together.
		seq = now + uidString + String.valueOf(Count);

		// number and title go through JSONObject.quote so commas and quotes in names stay valid
		// JSON; the braces are added when the bytes are taken.
		String json = "\"version\":0,\"seq\":\"" + seq + "\",\"imei\":\""
				+ mImei + "\",\"number\":" + JSONObject.quote(numbers) + ",\"title\":"
				+ JSONObject.quote(title);

		// len counts UTF-8 bytes of the braced JSON, not characters, so a name with multibyte text
		// makes it larger than the string length. It travels in bytes 10 and 11, high byte first.
		int len = ("{" + json + "}").getBytes().length;

		byte[] response = new byte[12 + len];
		response[0] = (byte) 0x00;
		response[1] = (byte) 0x01;
		response[2] = (byte) 0x03;
		response[3] = (byte) 0x06;
		response[4] = (byte) 0x00;
		response[5] = (byte) 0x00;
		response[6] = (byte) 0x00;
		response[7] = (byte) 0x00;
		response[8] = (byte) 0x00;
		response[9] = (byte) 0x00;
		// For example len 300 gives byte 10 = 1 and byte 11 = 44.
		response[10] = (byte) (len >> 8);
		response[11] = (byte) len;

		System.arraycopy(("{" + json + "}").getBytes(), 0, response, 12, len);

		return response;
	}

	private void SocketConnect() {
		mSocketConnect = new SocketConnect(new SocketCallback() {
			public void connected() {

			}

			@Override
			public void receive(byte[] buffer) {

				// A reply of exactly "stop" ends the exchange without a handler message, so the
				// countdown keeps running until it reaches the timeout.
				String ServerBackMsg = new String(buffer);

				if (ServerBackMsg.equals("stop")) {

					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}

					mSocketConnect.disconnect();
					socketThread = null;
				} else if (buffer.length >= 12) {

					// The payload length is read from byte 11 alone, and parsing starts only when
					// that many bytes follow the 12-byte header.
					int mJsonLength = buffer[11] & 0xFF;
					if (buffer[2] == 0x01 && buffer[3] == 0x01) {

						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);

					} else if (buffer[2] == 0x03 && buffer[3] == 0x06
							&& mJsonLength <= buffer.length - 12) {

						String json = new String(buffer, 12, mJsonLength);
						try {
							JSONTokener jsonParser = new JSONTokener(json);
							int status = Integer.parseInt(((JSONObject) jsonParser
									.nextValue()).getString("status"));

							// The connection is closed before the result is posted, so the next
							// add starts a new socket thread.
							mSocketConnect.disconnect();
							socketThread = null;
							// status 0 leads to message 1 (success), any other value to message 2;
							// if the parse fails nothing is posted and the countdown decides.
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
			}

			@Override
			public void disconnect() {

			}
		});

	}

}
