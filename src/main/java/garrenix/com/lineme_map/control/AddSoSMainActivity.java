/*
 * Lets a user pick one of the watches on the account and manage its SOS entries. Picking a watch
 * stores its id in mImei and runs ListAppTask, which fetches parallel title and number lists over
 * HTTP and fills the swipe list. Deleting an entry rebuilds both comma lists without it, wraps
 * them in a JSON packet and writes it through SocketConnect; the socket callback turns the status
 * reply into handler message 1 or 2, while a one-second runnable counting TimeLong down reports a
 * timeout. Every finishing path dismisses and nulls the shared progressDialog. Adding happens in
 * AddSOSActivity, after which the list is reloaded.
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
import android.widget.ListView;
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

public class AddSoSMainActivity extends Activity {
	SocketConnect mSocketConnect;
	private ImageButton ivTitleBtnLeft, ivTitleBtnRight;
	private TextView ivTitleTextView,HavaNo;
	private TextView ivItemRightTitleName;
	private HorizontalListView listView;
	/**
	 * mWwidth sizes the swipe offsets in reload.
	 */
	private int mWwidth = 0, mHheight = 0;
	/**
	 * Null means no socket session; SetDel starts a thread when null, and the receive callback
	 * nulls it after a stop or a status reply, so the next delete opens a fresh connection.
	 */
	private Thread socketThread = null;
	/**
	 * Id of the selected watch; while empty, ListAppTask skips the HTTP call and returns an empty
	 * list.
	 */
	private String mImei = "";
	private HeadListAdapter mListAdapter;
	private List<BaseInfo> mListInfos;
	private RelativeLayout showToastInfo; // 提示信息
	private TextView sureAreaTextView;
	private TextView textViewLoad;
	/**
	 * Seconds left before a pending delete is reported as timed out; every ending path resets it
	 * to 10 so the next delete gets a full count.
	 */
	private int TimeLong=10;
	// 每秒触发一次删除超时检查
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() 
		{
			handler.sendMessage(Message.obtain(handler, 5));
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Width is measured before initView because reload, called at its end, derives the swipe
		// offsets from mWwidth.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWwidth = dm.widthPixels;
		mHheight = dm.heightPixels;
		setContentView(R.layout.addsos_main);
		// initView must run first: initHeadClickInfo fills mListAdapter and may start ListAppTask,
		// which writes into the data list and adapter created there.
		initView();
		initHeadClickInfo();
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
		ivTitleTextView.setText("SOS设置");
		ivTitleTextView.setVisibility(View.GONE);
		showToastInfo = (RelativeLayout) findViewById(R.id.showToastInfo);
		textViewLoad = (TextView) findViewById(R.id.showToastTxt);
		sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
		// The number only decides whether ACTION_DOWN dims the background; ACTION_UP acts by view
		// id.
		sureAreaTextView.setOnTouchListener(new TextOnClickLister(1));
		textViewLoad.setOnTouchListener(new TextOnClickLister(2));
		ivItemRightTitleName = (TextView) findViewById(R.id.ivItemRightTitleName);
		ivItemRightTitleName.setVisibility(View.VISIBLE);
		ivItemRightTitleName.setText("SOS号码");
		listView = (HorizontalListView) findViewById(R.id.listview);
		listView.setVisibility(View.VISIBLE);
		mListInfos = new ArrayList<BaseInfo>();
		mListAdapter = new HeadListAdapter(this, mListInfos);
		listView.setAdapter(mListAdapter);
		mListAdapter.delClickListener(addlListener);
		HavaNo=(TextView) findViewById(R.id.HavaNo);
		// Backs both the swipe adapter and the delete handler; ListAppTask replaces its contents
		// in place so the adapter keeps the same list object.
		data = new ArrayList<PackageItem>();
		adapter = new AddTelAdapter(this, data);
		adapter.delClickListener(delListener);
		swipeListView = (SwipeListView) findViewById(R.id.example_lv_list);
		swipeListView.setVisibility(View.VISIBLE);
		showToastInfo.setVisibility(View.GONE);
		HavaNo.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			swipeListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			swipeListView
					.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
						@Override
						public void onItemCheckedStateChanged(ActionMode mode,
								int position, long id, boolean checked) {
						}

						@Override
						public boolean onActionItemClicked(ActionMode mode,
								MenuItem item) {

							boolean result = false;
							switch (item.getItemId()) {

							case R.id.menu_delete:
								swipeListView.dismissSelected();

								result = true;
								break;
							default:
								break;
							}
							return result;
						}

						@Override
						public boolean onCreateActionMode(ActionMode mode,
								Menu menu) {
							return false;
						}

						@Override
						public void onDestroyActionMode(ActionMode mode) {

							swipeListView.unselectedChoiceStates();

						}

						@Override
						public boolean onPrepareActionMode(ActionMode mode,
								Menu menu) {
							return false;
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
				Log.d("swipe", String.format("onStartOpen %d - action %d",
						position, action));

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
				// Positions arrive largest first, so a removal never shifts an index still to be
				// removed; [4,1] removes index 4, then 1.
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
		// At 1080 px wide and 480 dpi the offset is 1080 - 240 = 840 px.
		swipeListView.setOffsetLeft(mWwidth - convertDpToPixel(80f));
		swipeListView.setOffsetRight(mWwidth - convertDpToPixel(80f));
		swipeListView.setAnimationTime(0);
		swipeListView.setSwipeWidthKX(convertDpToPixel(80f));
		swipeListView.setSwipeOpenOnLongPress(true);
	}

	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 160 dpi is the baseline where 1 dp is 1 px, so 80 dp at 320 dpi gives 160 px; the cast
		// truncates any fraction.
		float px = dp * (metrics.densityDpi / 160f);
		return (int) px;
	}

	// -----------List-------------------------------
	private AddTelAdapter adapter;
	private List<PackageItem> data;
	private SwipeListView swipeListView;
	// 删除一项：把其余项重新拼接并补足到5个位置后发送给设备
	AddTelAdapter.OnClickListener delListener = new AddTelAdapter.OnClickListener() {
		@Override
		public void onClick(int postion) {
			data.get(postion).getTime();
			data.get(postion).getPackageName();
			// The dialog stays up until the handler sees success, failure or timeout.
			delPro();
			String list="";
			String NList="";
			for(int i=0;i<data.size();i++)
			{
				if(i!=postion)
				{
					list=list+data.get(i).getName()+",";
					NList=NList+data.get(i).getTime()+",";
				}
			}
			// After trimming the trailing comma, index counts the remaining entries and commas pad
			// up to five slots: A,B,C with B deleted gives "A,C", index 2, then three commas,
			// "A,C,,,", five fields.
			int index=0;
			if(!NList.equals("")){
				list = list.substring(0,list.length() - 1);
				NList = NList.substring(0,NList.length() - 1);
				index=list.split(",").length;
			}
			for(int i=index;i<5;i++)
			{
				list=list+",";
				NList=NList+",";
			}
			// Starts the countdown: ticks come each second and case 5 reschedules while TimeLong
			// is above zero, so the timeout toast appears on about the eleventh tick unless a
			// reply removes the runnable first.
			handler.postDelayed(runnable, 1000);
			SetDel(list,NList);
			swipeListView.closeOpenedItems();
		}
	};

	/**
	 * Created while the activity is constructed, so it delivers on the main looper; messages 1 and
	 * 2 come from the socket reply, 5 from the countdown runnable.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showToast("删除SOS成功");
				try {
					// Success reloads from the server so the removed entry disappears; the dialog
					// is already gone, so this reload shows none.
					new ListAppTask().execute();
					TimeLong=10;
					// Stops the countdown so no timeout toast follows the result.
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;
			case 2:
				if (progressDialog != null) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				showToast("删除SOS失败");
				try {
					TimeLong=10;
					handler.removeCallbacks(runnable);
				} catch (Exception e) {
				}
				break;
			case 5:
				if(TimeLong>0){
					TimeLong--;
					handler.postDelayed(runnable, 1000);
				}else{
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					TimeLong=10;
					showToast("删除SOS超时");
					handler.removeCallbacks(runnable);
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	private void goToIntent() {
		Intent intent = new Intent(this, AddSOSActivity.class);
		intent.putExtra("imei", mImei);
		// Request code 0; onActivityResult reloads for any result code, including a cancelled add.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AddPro();
		new ListAppTask().execute();
		super.onActivityResult(requestCode, resultCode, data);
	}

	// progress------
	private ProgressDialog progressDialog;

	private void delPro() {
		progressDialog = ProgressDialog.show(this, "SOS", "信息删除中..请稍后....", true, true);
	}

	private void AddPro() {
		progressDialog = ProgressDialog.show(this, "SOS", "信息加载中..请稍后....", true, true);
	}

	private void SetDel(String nickNameString, String telString) {
		// With no session thread, starts SocketConnect on a new thread and writes at once; with
		// one, writes only when connected, otherwise nothing is sent and the countdown ends in the
		// timeout toast.
		if (socketThread == null) {
			socketThread = new Thread(mSocketConnect);
			socketThread.start();
			mSocketConnect.write(OnReceivedSoSInfo(nickNameString, telString));
		} else {
			if (mSocketConnect.isConnected()) {
				mSocketConnect.write(OnReceivedSoSInfo(nickNameString,telString));
			}
		}
	}

	private void SocketConnect() {
		mSocketConnect = new SocketConnect(new SocketCallback() {
			@Override
			public void receive(byte[] buffer) {
				String show = new String(buffer);
				// The literal reply "stop" ends the session: dialog closed, socket dropped,
				// socketThread nulled so SetDel opens a new one next time.
				if (show.equals("stop")) {
					if (progressDialog != null) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					mSocketConnect.disconnect();
					socketThread = null;
				} else if (buffer.length >= 12) {
					// Packet layout matches OnReceivedSoSInfo: byte 11 holds the JSON length of
					// the short reply and the JSON starts at byte 12.
					int mJsonLength = buffer[11] & 0xFF;
					// Bytes 2 and 3 carry the command pair: 1,1 is posted as message 0, which
					// handleMessage sends to its default branch; 3,2 matches the delete request
					// OnReceivedSoSInfo builds.
					if (buffer[2] == 0x01 && buffer[3] == 0x01) {
						Message message = new Message();
						message.what = 0;
						handler.sendMessage(message);
					} else if (buffer[2] == 0x03 && buffer[3] == 0x02
							&& mJsonLength >= 0 && mJsonLength <= buffer.length - 12) {
						// The length check keeps the read inside the buffer; a 40-byte JSON needs
						// at least 52 bytes.
						String json = new String(buffer, 12, mJsonLength);
						try {
							final JSONTokener jsonParser = new JSONTokener(json);
							JSONObject personObject = (JSONObject) jsonParser.nextValue();
							// A status of 0 posts success and any other number failure; a missing
							// or non-numeric status is only printed, skipping the disconnect, so
							// the countdown decides the outcome.
							int status = Integer.parseInt(personObject.getString("status"));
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

	String seq = "";
	// 组包：12字节包头（第10、11字节为JSON长度）+ JSON内容
	private byte[] OnReceivedSoSInfo(String name, String content) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date curDate = new Date(System.currentTimeMillis());
		String now = formatter.format(curDate);
		String uidString = "1";
		if (JIUTUInfoConfig.globelUserInfo != null) {
			uidString = JIUTUInfoConfig.globelUserInfo.getUid();
		}
		int uidsL = uidString.length();
		// Pads the uid with leading zeros to eight characters, so "42" becomes "00000042"; longer
		// ids are kept whole.
		for (int i = uidsL; i < 8; i++) {
			uidString = "0" + uidString;
		}
		Random rand = new Random();
		// nextInt(8999) yields 0 to 8998, so Count is always four digits, 1000 to 9998, and seq is
		// the 14-digit time, the padded uid and these digits.
		int Count = rand.nextInt(8999) + 1000;
		seq = now + uidString + String.valueOf(Count);
		// JSONObject.quote adds the quotes and escapes quotes, backslashes and control characters
		// in number and title; seq and mImei go between literal quotes as they are.
		String json = "\"version\":0,\"seq\":\"" + seq
				+ "\",\"imei\":\"" + mImei + "\",\"number\":" + JSONObject.quote(content)
				+ ",\"title\":" + JSONObject.quote(name);
		json = "{" + json + "}";
		// getBytes uses the platform default charset, so len counts encoded bytes, not characters.
		byte[] jsonData = json.getBytes();
		int len = jsonData.length;
		byte[] Mresult = new byte[len + 12];
		Mresult[0] = (byte) 0;
		Mresult[1] = (byte) 1;
		// Bytes 2 and 3 form the command pair 3,2 that the receive callback matches in the reply.
		Mresult[2] = (byte) 3;
		Mresult[3] = (byte) 2;
		Mresult[4] = (byte) 0;
		Mresult[5] = (byte) 0;
		Mresult[6] = (byte) 0;
		Mresult[7] = (byte) 0;
		Mresult[8] = (byte) 0;
		Mresult[9] = (byte) 0;
		// The body length travels in bytes 10 and 11, high byte first.
		Mresult[10] = (byte) (len >> 8);
		Mresult[11] = (byte) len;
		System.arraycopy(jsonData, 0, Mresult, 12, len);
		return Mresult;
	}

	// 初始化点击事件
	private void initHeadClickInfo() {
		// Cleared first so a repeat call does not duplicate watches.
		mListInfos.clear();
		if (JIUTUInfoConfig.globelUserInfo != null) {
			List<BaseInfo> mBaseInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
			int lengtg = mBaseInfos.size();
			// With at least one watch, the first becomes the selection and its list is loaded;
			// with none, mImei stays empty and no load runs.
			if (lengtg > 0) {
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

	HeadListAdapter.OnClickListener addlListener = new HeadListAdapter.OnClickListener() {
		@Override
		public void onClick(int postion) {
			try {
				// A bad position throws before AddPro and is swallowed, keeping the previous
				// selection and showing no dialog.
				mImei = mListInfos.get(postion).getId();
				AddPro();
				new ListAppTask().execute();
			} catch (Exception e) {
			}
		}
	};

	// 点击事件处理
	class HeadClick implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			finish();
		}
	}

	public class ListAppTask extends AsyncTask<Void, Void, List<PackageItem>> {
		@Override
		protected List<PackageItem> doInBackground(Void... arg0) {
			// A local list, shadowing the field, so the background thread never touches the list
			// the adapter reads; onPostExecute copies it over on the main thread.
			List<PackageItem> data = new ArrayList<PackageItem>();
			boolean noImei = mImei.equals("");
			try {
				if (!noImei) {
					PhoneInfo info = JIUTUHttp.GetSosXml(mImei);
					if(info==null){
						// Null marks a failed request, shown as the retry message; an empty list
						// means no entries.
						data=null;
					}else if (info.getCode() == 0) {
						String itemTitle = info.getTitle();
						String itemTel = info.getNumber();
						if (!itemTitle.equals(null)
								&& !itemTitle.equals("")) {
							// Titles and numbers are parallel comma lists matched by index, and
							// split drops trailing empty fields, so "A,C,,," yields two items; if
							// titles run out first, the index error is caught and the items built
							// so far are returned.
							String[] PhoneALlList = itemTel.split(",");
							String[] TitleALlList = itemTitle.split(",");
							for (int i = 0; i < PhoneALlList.length; i++) {
								PackageItem item = new PackageItem();
								item.setName(TitleALlList[i]);
								item.setPackageName(mImei);
								item.setTime(PhoneALlList[i]);
								item.setId(i);
								data.add(item);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			return data;
		}

		@Override
		protected void onPostExecute(final List<PackageItem> result) {
			// Three states: null shows the retry area, empty shows the no-entry text, otherwise
			// the list.
			if (result == null) {
				swipeListView.setVisibility(View.GONE);
				HavaNo.setVisibility(View.GONE);
				showToastInfo.setVisibility(View.VISIBLE);
			} else {
				if(result.size()==0){
					swipeListView.setVisibility(View.GONE);
					HavaNo.setVisibility(View.VISIBLE);
					showToastInfo.setVisibility(View.GONE);
				}else{
					swipeListView.setVisibility(View.VISIBLE);
					HavaNo.setVisibility(View.GONE);
					showToastInfo.setVisibility(View.GONE);
					data.clear();
					data.addAll(result);
					adapter.notifyDataSetChanged();
				}
			}
			// Dismissed in every case, including the post-delete reload, which has no dialog.
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}
	class TextOnClickLister implements View.OnTouchListener {
		int type = 0;
		public TextOnClickLister(int types) {
			type = types;
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (type == 1) {
					// Dims only the confirm area; ACTION_UP restores it to full opacity.
					view.getBackground().setAlpha(100);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				if (view.getId() == R.id.sureAreaTextView) {
					view.getBackground().setAlpha(255);
					// Only user type "1" may open the add screen; without a user no one may.
					if (JIUTUInfoConfig.globelUserInfo == null || !JIUTUInfoConfig.globelUserInfo.getType().equals("1")) {
						showToast("只有管理员才能进行设置");
					} else {
						goToIntent();
					}
				} else if (view.getId() == R.id.showToastTxt) {
					// Retry after a failed load shows the loading dialog and fetches again.
					AddPro();
					new ListAppTask().execute();
				}
				break;
			default:
				break;
			}
			// Consuming every event means these views get no separate click handling; the action
			// runs on ACTION_UP.
			return true;
		}
	}
}
