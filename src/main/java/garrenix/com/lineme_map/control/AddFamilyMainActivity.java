/*
 * Lists the watches of the signed-in user in a horizontal strip and, for the selected watch's
 * IMEI, loads comma-separated names and numbers over HTTP into a swipeable list. Tapping the
 * confirm area opens AddTelActivity for users of type "1", and the list reloads when it returns.
 * Deleting a row rebuilds the name and number strings without that row, pads them to five slots
 * and writes a 12-byte-header JSON packet over a SocketConnect. Socket replies and a one-second
 * tick reach the UI as Handler messages. The tick counts down TimeLong and ends the wait with a
 * timeout if no reply arrives.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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
import garrenix.com.lineme_map.config.SocketCallback;
import garrenix.com.lineme_map.config.SocketConnect;
import garrenix.com.lineme_map.slideview.AddTelAdapter;
import garrenix.com.lineme_map.slideview.BaseSwipeListViewListener;
import garrenix.com.lineme_map.slideview.PackageItem;
import garrenix.com.lineme_map.slideview.SwipeListView;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddFamilyMainActivity extends Activity {

	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleTextView;
	private TextView ivItemRightTitleName;
	private TextView HavaNo, textViewLoad;
	private RelativeLayout showToastInfo;
	private TextView sureAreaTextView;

	private HorizontalListView listView;
	private HeadListAdapter mListAdapter;

	private List<BaseInfo> mListInfos;

	private AddTelAdapter adapter;

	private ProgressDialog progressDialog;
	private List<PackageItem> data;
	private SwipeListView swipeListView;

	/**
	 * Screen size in pixels, read in onCreate before initView runs, because reload() derives the
	 * swipe offsets from mWwidth.
	 */
	private int mWwidth = 0, mHheight = 0;
	/**
	 * TimeLong is the number of one-second ticks left before a delete is treated as timed out.
	 * TimeWait is the value it is reset to after success, failure or timeout.
	 */
	private int TimeLong = 60, TimeWait = 60;
	/**
	 * Stays empty until a watch is known. ListAppTask returns an empty list without any request
	 * while it is empty.
	 */
	private String mImei = "";
	SocketConnect mSocketConnect;
	/**
	 * Null means no socket thread is running. SetDel starts one, and every path that disconnects
	 * sets this back to null so the next delete starts a fresh thread.
	 */
	private Thread socketThread = null;
	/**
	 * One tick of the delete timeout: posting this with a one-second delay makes the handler
	 * receive message 5.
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

		// Metrics must be filled before initView(), since reload() inside it uses mWwidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWwidth = dm.widthPixels;
		mHheight = dm.heightPixels;

		setContentView(R.layout.addtel_main);
		initView();
		// Must follow initView(), which creates mListInfos and mListAdapter that this method
		// fills.
		initHeadClickInfo();
		// Only builds the socket object and its callback; the connection thread is started later
		// by SetDel.
		SocketConnect();
	}

	@SuppressLint("NewApi")
	private void initView() {
		ivTitleBtnLeft = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());

		ivTitleBtnRight = (ImageButton) findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("来电防火墙");
		ivTitleTextView.setVisibility(View.GONE);

		HavaNo = (TextView) findViewById(R.id.HavaNo);
		showToastInfo = (RelativeLayout) findViewById(R.id.showToastInfo);
		textViewLoad = (TextView) findViewById(R.id.showToastTxt);
		sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(new TextOnClickLister(1));
		textViewLoad.setOnTouchListener(new TextOnClickLister(2));

		ivItemRightTitleName = (TextView) findViewById(R.id.ivItemRightTitleName);
		ivItemRightTitleName.setVisibility(View.VISIBLE);
		ivItemRightTitleName.setText("防火墙");

		listView = (HorizontalListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		mListInfos = new ArrayList<BaseInfo>();
		mListAdapter = new HeadListAdapter(this, mListInfos);
		listView.setAdapter(mListAdapter);
		mListAdapter.delClickListener(addlListener);

		data = new ArrayList<PackageItem>();
		adapter = new AddTelAdapter(this, data);
		adapter.delClickListener(delListener);

		swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
		swipeListView.setVisibility(View.VISIBLE);
		showToastInfo.setVisibility(View.GONE);
		HavaNo.setVisibility(View.GONE);

		// Multi-choice modal mode and its listener exist only from API 11, hence both version
		// checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {

				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					switch (item.getItemId()) {
					case R.id.menu_delete:
						swipeListView.dismissSelected();
						return true;
					}
					return false;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
					swipeListView.unselectedChoiceStates();
				}
			});
		}

		swipeListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			@Override
			public void onOpened(int position, boolean toRight) {
			}

			@Override
			public void onClosed(int position, boolean fromRight) {
			}

			@Override
			public void onListChanged() {
			}

			@Override
			public void onMove(int position, float x) {
			}

			@Override
			public void onStartOpen(int position, int action, boolean right) {
				Log.d("swipe", String.format("onStartOpen %d - action %d", position, action));
			}

			@Override
			public void onStartClose(int position, boolean right) {
				Log.d("swipe", String.format("onStartClose %d", position));
			}

			@Override
			public void onClickFrontView(int position) {
				Log.d("swipe", String.format("onClickFrontView %d", position));
			}

			@Override
			public void onClickBackView(int position) {
				Log.d("swipe", String.format("onClickBackView %d", position));
			}

			@Override
			public void onDismiss(int[] reverseSortedPositions) {
				// Positions arrive sorted in descending order, so removing by index never shifts a
				// position still to be removed.
				for (int position : reverseSortedPositions) {
					data.remove(position);
				}
				adapter.notifyDataSetChanged();
			}

		});

		swipeListView.setAdapter(adapter);
		reload();

	}

	private void reload() {
		swipeListView.setSwipeMode(3);
		swipeListView.setSwipeActionLeft(0);
		swipeListView.setSwipeActionRight(0);
		// Offsets are screen width minus 80dp. For example, 1080px wide at 480dpi gives 1080 - 240
		// = 840px.
		swipeListView.setOffsetLeft(mWwidth - convertDpToPixel(80));
		swipeListView.setOffsetRight(mWwidth - convertDpToPixel(80));
		swipeListView.setAnimationTime(0);
		swipeListView.setSwipeWidthKX(convertDpToPixel(80));
		swipeListView.setSwipeOpenOnLongPress(true);
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Android's baseline is 160dpi, so 80dp at 320dpi is 80 * 2 = 160px; the fraction is
		// truncated by the int cast.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	class HeadClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			AddFamilyMainActivity.this.finish();
		}
	}

	/**
	 * Serves both text views; the stored type is kept, but onTouch branches on the view id
	 * instead.
	 */
	class TextOnClickLister implements android.view.View.OnTouchListener {
		int type = 0;

		public TextOnClickLister(int type) {
			this.type = type;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (view.getId() == R.id.sureAreaTextView)
					view.getBackground().setAlpha(100);
				break;
			case MotionEvent.ACTION_UP:
				if (view.getId() == R.id.sureAreaTextView) {
					view.getBackground().setAlpha(255);
					// Only users of type "1" may open the add screen; others, or none, just get the message.
					if (JIUTUInfoConfig.globelUserInfo != null && JIUTUInfoConfig.globelUserInfo.getType().equals("1")) {
						goToIntent();
					} else {
						showToast("只有管理员才能进行设置");
					}
				} else if (view.getId() == R.id.showToastTxt) {
					AddPro();
					new ListAppTask().execute();
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	@SuppressLint("ShowToast")
	private void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_LONG).show();
	}

	private void goToIntent() {
		Intent intent = new Intent(this, AddTelActivity.class);
		intent.putExtra("imei", mImei);
		// Request code 0; onActivityResult reloads whatever code or result comes back, so the list
		// reflects any numbers just added.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		AddPro();
		new ListAppTask().execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void delPro() {
		progressDialog = ProgressDialog.show(this, "白名单", "信息删除中..请稍后....", true, true);
	}

	private void AddPro() {
		progressDialog = ProgressDialog.show(this, "白名单", "信息加载中..请稍后....", true, true);
	}

	public class ListAppTask extends AsyncTask<Void, Void, List<PackageItem>> {

		@Override
		protected List<PackageItem> doInBackground(Void... args) {
			List<PackageItem> data = new ArrayList<PackageItem>();
			// No watch selected yields an empty list, which onPostExecute shows as the HavaNo view
			// rather than an error.
			if (mImei.equals("")) {
				return data;
			}

			try {
				PhoneInfo mInfo = JIUTUHttp.GetPhoneXml(mImei);
				// A null PhoneInfo is returned as null, which onPostExecute turns into the retry
				// message instead of the empty state.
				if (mInfo == null) {
					data = null;
					return data;
				}

				if (mInfo.getCode() == 0) {
					String itemTitle = mInfo.getTitle(); // 名称
					String itemTel = mInfo.getNumber(); // 号码
					if (itemTitle.equals(null) || itemTitle.equals("")) {
						return data;
					}
					// Numbers and titles are parallel comma lists paired by index, with the count
					// taken from the numbers. For example, titles "A,B,,," and numbers
					// "111,222,,," give two rows, because split drops trailing empty strings. Any
					// exception, such as fewer titles than numbers, is caught and the rows built
					// so far are returned.
					String[] PhoneALlList = itemTel.split(",");
					String[] TitleALlList = itemTitle.split(",");

					for (int i = 0; i < PhoneALlList.length; i++) {
						PackageItem item = new PackageItem();
						item.setName(TitleALlList[i]);
						// The IMEI goes into the package-name field and the phone number into the
						// time field; delListener reads the number back through getTime().
						item.setPackageName(mImei);
						item.setTime(PhoneALlList[i]);
						item.setId(i);
						data.add(item);
					}
				}
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(List<PackageItem> result) {
			// Null means the request failed, an empty list means nothing is stored, and anything
			// else replaces the rows.
			if (result == null) {
				swipeListView.setVisibility(View.GONE);
				HavaNo.setVisibility(View.GONE);
				showToastInfo.setVisibility(View.VISIBLE);
			} else if (result.size() == 0) {
				swipeListView.setVisibility(View.GONE);
				HavaNo.setVisibility(View.VISIBLE);
				showToastInfo.setVisibility(View.GONE);
			} else {
				swipeListView.setVisibility(View.VISIBLE);
				showToastInfo.setVisibility(View.GONE);
				HavaNo.setVisibility(View.GONE);
				// Refills the same list object that was handed to the adapter, then notifies it,
				// instead of assigning a new list.
				data.clear();
				data.addAll(result);
				adapter.notifyDataSetChanged();
			}

			// Closes the dialog opened by AddPro before the task was started.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}

	}

	AddTelAdapter.OnClickListener delListener = new AddTelAdapter.OnClickListener() {
		@Override
		public void onClick(int postion) {

			data.get(postion).getTime();
			data.get(postion).getPackageName();

			// Rebuilds the full remaining lists from every row except the tapped one. For example,
			// rows A/111, B/222 and C/333 with position 1 give "A,C" and "111,333".
			delPro();
			String nickNameString = "";
			String telString = "";
			for (int i = 0; i < data.size(); i++) {
				if (i != postion) {
					nickNameString += data.get(i).getName() + ",";
					telString += data.get(i).getTime() + ",";

				}
			}
			// Strips the trailing comma only when at least one row remains, so an empty result
			// stays "".
			if (nickNameString.length() > 0) {
				nickNameString = nickNameString.substring(0, nickNameString.length() - 1);
				telString = telString.substring(0, telString.length() - 1);
			}

			// pad to five comma-separated slots
			int begin = nickNameString.split(",").length;
			// "A,C" splits into 2 parts, so three commas are appended, giving "A,C,,,". An empty
			// string splits into one part, so four are appended, giving ",,,,". The number string
			// gets the same commas.
			for (int i = begin; i < 5; i++) {
				nickNameString = nickNameString + ",";
				telString = telString + ",";
			}

			// Starts the timeout tick before sending, so a reply that never comes still ends in
			// the timeout branch about 60 seconds later.
			handler.postDelayed(runnable, 1000);
			SetDel(nickNameString, telString);

			// Folds back any row left swiped open, including the one whose delete button was
			// tapped.
			swipeListView.closeOpenedItems();
		}
	};

	// 启动删除去服务器
	String seq = "";
	private void SetDel(String nickNameString, String telString) {
		// The first delete starts the thread and writes at once. Later deletes write only if the
		// socket reports itself connected; otherwise nothing is sent and the tick runs out.
		if (socketThread == null) {
			socketThread = new Thread(mSocketConnect);
			socketThread.start();
			mSocketConnect.write(OnReceivedSoSInfo(nickNameString, telString));
		} else if (mSocketConnect.isConnected()) {
			mSocketConnect.write(OnReceivedSoSInfo(nickNameString, telString));
		}
	}

	/**
	 * Handles message 5 as the timeout tick, 1 as delete success and 2 as delete failure; message
	 * 0 from the socket callback has no case.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 5:
				// Starting from 60, this reposts itself 60 times before the else branch runs.
				if (TimeLong > 0) {
					TimeLong--;
					handler.postDelayed(runnable, 1000);
				} else {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// Resetting here lets the next delete get a full 60 ticks.
					TimeLong = TimeWait;
					showToast("删除白名单超时");
					handler.removeCallbacks(runnable);
					try {
						mSocketConnect.disconnect();
						socketThread = null;
					} catch (Exception e) {
					}
				}
				break;
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showToast("删除白名单成功");

				try {
					// Reloads from the server so the list shows the stored result rather than a
					// local removal.
					new ListAppTask().execute();
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);

				} catch (Exception e) {

				}
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showToast("删除白名单失败");
				try {
					TimeLong = TimeWait;
					handler.removeCallbacks(runnable);

				} catch (Exception e) {

				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	private void SocketConnect() {
		mSocketConnect = new SocketConnect(new SocketCallback() {

			@Override
			public void receive(byte[] data) {
				String info = new String(data);
				// A plain "stop" reply closes the dialog and the connection without any success or
				// failure message.
				if (info.equals("stop")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					mSocketConnect.disconnect();
					socketThread = null;
				} else if (data.length >= 12) {
					// 处理数据
					int mJsonLength = data[11] & 0xFF;
					// Kind 1/1 only sends message 0 to the handler.
					if (data[2] == 1 && data[3] == 1) {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);

					} else if (data[2] == 3 && data[3] == 6 && mJsonLength <= data.length - 12) {
						String mJsonString = new String(data, 12, mJsonLength);
						try {
							JSONTokener jsonParser = new JSONTokener(mJsonString);
							JSONObject response = (JSONObject) jsonParser.nextValue();
							// The connection closes on either status, "0" maps to success and
							// anything else to failure. A parse error only prints the trace,
							// leaving the tick to time out.
							int status = Integer.parseInt(response.getString("status"));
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
			}

			@Override
			public void disconnect() {

			}

			@Override
			public void connected() {

			}
		});
	}

	private byte[] OnReceivedSoSInfo(String name, String content) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String now = formatter.format(curDate);

		String uid = "1";
		if (JIUTUInfoConfig.globelUserInfo != null) {
			uid = JIUTUInfoConfig.globelUserInfo.getUid();
		}
		// Left-pads the uid with zeros to eight characters, for example "42" becomes "00000042";
		// longer uids are left as they are.
		int uidsL = uid.length();
		for (int i = uidsL; i < 8; i++) {
			uid = "0" + uid;
		}

		// nextInt(8999) returns 0–8998, so Count is 1000–9998. The seq is the 14-digit timestamp,
		// then the uid, then these four digits.
		int Count = new Random().nextInt(8999) + 1000;
		seq = now + uid + String.valueOf(Count);

		String json = "\"version\":0," + "\"seq\":" + "\"" + seq + "\"" + "," + "\"imei\":" + "\"" + mImei + "\","
				+ "\"number\":" + "\"" + content + "\"" + "," + "\"title\":" + "\"" + name + "\"";
		json = "{" + json + "}";
		// The length counts encoded bytes, not characters, which matters for the non-ASCII names
		// the title may hold.
		byte[] mobdies = json.getBytes();
		int mobilesize = mobdies.length;
		// 12-byte header followed by the JSON body
		byte[] mSend = new byte[12 + mobilesize];
		mSend[0] = 0;
		mSend[1] = 1; // 协议版本号 0001
		mSend[2] = 3; // 主序列号
		mSend[3] = 6; // 辅序列号
		mSend[4] = 0; // 备用字节／固定
		mSend[5] = 0;
		mSend[6] = 0;
		mSend[7] = 0;
		mSend[8] = 0; // 固定值
		mSend[9] = 0;
		// The body length travels in bytes 10 and 11, high byte first.
		mSend[10] = (byte) (mobilesize >> 8);
		mSend[11] = (byte) mobilesize;
		System.arraycopy(mobdies, 0, mSend, 12, mobilesize);
		return mSend;
	}

	/**
	 * Choosing a watch switches mImei and reloads its list; an exception such as a bad position is
	 * ignored.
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

	private void initHeadClickInfo() {
		mListInfos.clear();

		// With no global user, nothing is loaded and the header list stays empty.
		if (JIUTUInfoConfig.globelUserInfo != null) {
			List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
			int lengtg = mBaseInfos.size();
			if (lengtg > 0) {
				// The first watch is selected automatically so a list appears without a tap.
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

}
