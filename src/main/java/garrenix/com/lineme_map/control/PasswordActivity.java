/*
 * Changes the account password from three fields: old, new and repeated new. On the confirm touch,
 * the two new entries are compared, and the uid comes from the shared user info or else from the
 * first value read from SQLite. ChangePawXml then runs on a worker thread behind a progress
 * dialog. The handler runs on the main thread: status "0" writes the new password to SQLite and
 * shows a toast, another status shows reply item 1 in the hint view, and a null reply reports a
 * connection failure.
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;

public class PasswordActivity extends Activity implements OnTouchListener {
	private ImageButton ivTitleBtnLeft;// 导航左图标
	private ImageButton ivTitleBtnRight;// 导航右键
	private TextView ivTitleTextView;// 导航标题

	private EditText ivWlanTextViewold;
	private EditText ivTelTextViewnewt;
	private EditText ivAreaTextViewnew;

	private TextView sureAreaTextView;

	private TextView ivTdTitleTextView;
	private ProgressDialog proDialog;
	/**
	 * mUid and mNewpwd are set by the PostImageThread constructor, so that SavaToShu can store
	 * them after a successful reply.
	 */
	private String mUid;
	private String mNewpwd;
	/**
	 * Server reply: item 0 is the status and item 1 the message shown when the status is not "0";
	 * it is null when the request threw.
	 */
	List<String> mInfoList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password);
		initView();
	}

	private void initView() {
		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("重置密码");

		ivWlanTextViewold = (EditText) findViewById(R.id.edit_text_info);
		ivTelTextViewnewt = (EditText) findViewById(R.id.edit_text_runinfo);
		ivAreaTextViewnew = (EditText) findViewById(R.id.edit_text_areainfo);
		ivTdTitleTextView = (TextView) findViewById(R.id.musttextViewtwo);
		ivTdTitleTextView.setVisibility(View.GONE);

		sureAreaTextView = (TextView) findViewById(R.id.sureAreaTextView);
		sureAreaTextView.setOnTouchListener(this);

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// Dims the button on press and restores full alpha on release as touch feedback.
			view.getBackground().setAlpha(100);
			break;
		case MotionEvent.ACTION_UP:
			view.getBackground().setAlpha(255);
			switch (view.getId()) {
			case R.id.sureAreaTextView:
				ivTdTitleTextView.setText("");
				String oldPew;
				String newPewT;
				String newPew;
				newPewT = ivTelTextViewnewt.getText().toString();
				newPew = ivAreaTextViewnew.getText().toString();
				oldPew = ivWlanTextViewold.getText().toString();
				// Only checks that the two new entries match; the old password is not checked
				// here, and two empty fields also count as matching.
				if (newPew.equals(newPewT)) {
					SQLite mLite;
					UserInfo userInfo = JIUTUInfoConfig.globelUserInfo;
					String uid;
					// When no logged-in uid is in memory, the first value of the local database
					// record is used instead.
					if (userInfo == null || userInfo.getUid() == null || userInfo.getUid().equals("")) {
						mLite = new SQLite(this);
						List<String> mInfo = mLite.ReadData();
						uid = mInfo.get(0);
					} else {
						uid = userInfo.getUid();
					}

					Thread thread = new Thread(new PostImageThread(oldPew, newPew, uid));
					proDialog = ProgressDialog.show(this, "修改密码", "密码修改中..请稍后....", true, true);
					thread.start();
				} else {
					ivTdTitleTextView.setText("输入的密码不一致");
					ivTdTitleTextView.setVisibility(View.VISIBLE);
				}
				break;
			}
			break;
		}
		return true;
	}

	/**
	 * 处理返回手势
	 */
	class HeadClick implements OnClickListener {
		public void onClick(View arg0) {
			finish();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressLint("ShowToast")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mInfoList != null) {
					if (mInfoList.get(0).equals("0")) {
						SavaToShu();
						if (proDialog != null) {
							proDialog.dismiss();
						}
						showToast("密码修改成功");
					} else {
						if (proDialog != null) {
							proDialog.dismiss();
						}
						ivTdTitleTextView.setText(mInfoList.get(1));
						ivTdTitleTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (proDialog != null) {
						proDialog.dismiss();
					}
					showToast("服务器连接失败，请稍后重试");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 上传密码线程
	 */
	class PostImageThread implements Runnable {
		private String oldpwd;
		private String newpwd;
		private String uid;

		public PostImageThread(String oldpwd, String newpwd, String uid) {
			this.uid = uid;
			this.oldpwd = oldpwd;
			this.newpwd = newpwd;
			// Runs on the main thread when the thread object is built, before the request starts.
			mNewpwd = newpwd;
			mUid = uid;
		}

		public void run() {
			try {
				mInfoList = JIUTUHttp.ChangePawXml(uid, oldpwd, newpwd);
			} catch (Exception e) {
				mInfoList = null;
			}

			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	/**
	 * Returns true when UpdatePwd does not throw; an exception is logged and gives false.
	 */
	private boolean SavaToShu() {
		try {
			SQLite mLite = new SQLite(this);
			mLite.UpdatePwd(mUid, mNewpwd);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
}
