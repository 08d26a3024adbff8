/*
 * Lets the user enter an identifier and a mobile number, confirm them in a popup, and send the
 * pair to the server through JIUTUHttp.AddFamilyInfo on a background thread. A touch on the
 * confirm view checks the identifier, stores it in bUIdShowString and opens
 * SelectPicPopupWindowAgree. The popup's confirm button calls AddFriendMode, which needs
 * JIUTUInfoConfig.globelUserInfo to be set. BeiginLoadData then shows a progress dialog and starts
 * PostThread, which fills showInfo and posts message 1; the main-thread handler closes the dialog
 * and shows a reply entry as a toast. The back key and the title back button both finish with
 * result "1010".
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SelectPicPopupWindowAgree;

public class AddImeiActivity extends Activity {

	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleTextView;

	private EditText edit_text_mobile;
	private EditText edit_text_info;

	private LinearLayout setLayout;

	private TextView sureAreaTextView;

	private ProgressDialog proDialog;
	/**
	 * Reply list written by PostThread on its worker thread and read by the handler only after
	 * message 1 arrives; if the call throws, it keeps its earlier value or null.
	 */
	List<String> showInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		this.setContentView(R.layout.addfamily_iemi);
		initView();
	}

	SelectPicPopupWindowAgree menuWindow;

	private OnClickListener itemsOnClick = new OnClickListener() {

		@SuppressLint("InlinedApi")
		public void onClick(View v) {

			// The popup is closed first, whichever button was hit; the calls inside the cases
			// repeat this.
			menuWindow.dismiss();

			switch (v.getId()) {
			case R.id.line_btn_2:
				String mobile = edit_text_mobile.getText().toString();

				// The identifier is the one saved when the confirm view was touched, but the
				// mobile number is read again from the field now, so edits made while the popup is
				// open are sent.
				AddFriendMode(bUIdShowString, mobile);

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
	 * Identifier shown in the popup text and later sent; either popup button resets it to an empty
	 * string.
	 */
	String bUIdShowString = "";

	private void showPopShare() {

		menuWindow = new SelectPicPopupWindowAgree(this, itemsOnClick);
		// 设置Text
		menuWindow.SetText("确认添加" + bUIdShowString + "为好友");
		// 显示窗口
		menuWindow.showAtLocation(setLayout, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				0, 0); // 设置layout在PopupWindow中显示的位置
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());

		ivTitleBtnRight = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);

		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("新增手表");

		edit_text_info = (EditText) this.findViewById(R.id.edit_text_info);
		edit_text_mobile = (EditText) this.findViewById(R.id.edit_text_mobile);

		sureAreaTextView = (TextView) this.findViewById(R.id.sureAreaTextView);

		setLayout = (LinearLayout) findViewById(R.id.frame_set_main);

		// Type 1 is the only value the touch listener acts on.
		sureAreaTextView.setOnTouchListener(new TextOnClickLister(1));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("result", "1010");
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			finish();
		}
		// The back key is consumed (returns true) after finishing; other keys get the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 加好友
	 * 
	 * @param imei
	 * @param mobile
	 */
	private void AddFriendMode(String imei, String mobile) {

		// Without a logged-in user, nothing is sent and no progress dialog appears.
		if (JIUTUInfoConfig.globelUserInfo != null) {
			String uidS = JIUTUInfoConfig.globelUserInfo.getUid();
			BeiginLoadData("1", imei, uidS, "", mobile);
		}

	}

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}

	class TextOnClickLister implements OnTouchListener {

		int type = 0;

		public TextOnClickLister(int type) {

			this.type = type;

		}

		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (type == 1) {
					// Dims the background while pressed; ACTION_UP restores full opacity.
					view.getBackground().setAlpha(100);
				}
				break;

			case MotionEvent.ACTION_UP:
				if (type == 1) {
					view.getBackground().setAlpha(255);

					String imei = edit_text_info.getText().toString();

					String mobile = edit_text_mobile.getText()
							.toString();

					// An empty identifier stops here with a toast and no popup; input of only
					// spaces still passes.
					if (imei.length() <= 0) {

						showToast("请输入合法的用户名");
						return true;
					}

					bUIdShowString = imei;

					showPopShare();

				}
			default:
				break;
			}

			return true;
		}
	}

	class HeadClick implements OnClickListener {

		public void onClick(View arg0) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();

			bundle.putString("result", "1010");
			resultIntent.putExtras(bundle);
			AddImeiActivity.this.setResult(RESULT_OK, resultIntent);
			finish();
		}
	}

	class PostThread implements Runnable {

		private String uid;
		private String imei;
		private String type;
		private String buid;
		private String mobile;

		/**
		 * Argument order is type, imei, uid, buid, mobile, the same order BeiginLoadData passes
		 * them in.
		 */
		public PostThread(String type, String imei, String uid, String buid,
				String mobile) {
			this.uid = uid;
			this.type = type;
			this.buid = buid;
			this.imei = imei;
			this.mobile = mobile;
		}

		@Override
		public void run() {

			try {
				// With an empty identifier, buid is sent with an empty mobile instead;
				// AddFriendMode always passes an empty buid.
				if (imei.equals("")) {
					showInfo = JIUTUHttp.AddFamilyInfo(uid, buid, "");
				} else {
					showInfo = JIUTUHttp.AddFamilyInfo(uid, imei, mobile);
				}
			} catch (Exception e) {

			}

			// Message 1 is posted even when the call threw, so the handler still closes the
			// progress dialog.
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);

		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may show
	 * dialogs and toasts.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:// 添加请求已返回

				if (proDialog != null) {

					proDialog.dismiss();
				}

				if (showInfo != null) {

					try {
						// Entry 1 of the reply is the toast text; a list with fewer than two
						// entries throws, the exception is ignored and no toast appears.
						showToast(showInfo.get(1));

					} catch (Exception e) {

					}
				}

				break;

			}
			super.handleMessage(msg);

		}
	};

	/*
	 * 显示进度框并在后台线程中发送添加请求
	 */
	private void BeiginLoadData(String type, String imei, String uid,
			String buid, String mobile) {

		Thread thread = new Thread(new PostThread(type, imei, uid, buid,
				mobile));

		// The dialog can be cancelled, but cancelling does not stop the thread; its message still
		// reaches the handler.
		proDialog = ProgressDialog.show(AddImeiActivity.this, "添加好友", "添加请求中..请稍后....", true,
				true);

		thread.start();
	}

}
