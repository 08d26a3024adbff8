/*
 * Runs the startup screen: it fetches version info on a worker thread, then decides between a
 * forced update, the login screen, or an automatic login with the account stored in SQLite. Every
 * network call runs in a Runnable that writes its result into a shared field (updateInfo,
 * mUserInfo or JIUTUInfoConfig.globelNickName) and posts a message code to the handler. The
 * handler continues the chain on the main thread. The order is: version (4), then nickname (100),
 * then ToLoad login (1), with a fallback fetch (3) when login fails. ToMain and ToLoginMain both
 * copy the global user's stored coordinates into JIUTUInfoConfig.globelLatLng before leaving.
 */
package garrenix.com.lineme_map;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.model.LatLng;
import com.umeng.update.UmengUpdateAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UpdateInfo;
import garrenix.com.lineme_map.config.UserInfo;
import garrenix.com.lineme_map.control.LoginUserInfoActivity;

public class JIUTUStangBy extends Activity {
	int mWidth;
	int mHeight;
	public Vector<Bitmap> vGameBmp = new Vector<Bitmap>();
	PointF mdufult = new PointF(0, 0);
	/**
	 * Written by PostImageThread and read by the handler; it is null when the request failed or
	 * threw.
	 */
	UserInfo mUserInfo;
	/**
	 * Only created in the handler's case 4, so ToLoad must not run before that; onActivityResult
	 * checks it for null.
	 */
	SQLite mLite;
	UpdateInfo updateInfo;
	ViewGroup mainGroup;
	private ProgressDialog proDialog;
	TextView loadSee;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		mainGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.standby,
				null);
		setContentView(mainGroup);
		loadSee = (TextView) mainGroup.findViewById(R.id.loadSee);
		loadSee.setText("");

		// Starting the version check is the first step of the whole startup chain.
		new Thread(new PostVersionThread()).start();
	}

	class PostVersionThread implements Runnable {
		public PostVersionThread() {
		}

		@Override
		public void run() {
			try {
				// Exceptions are ignored and message 4 is posted either way.
				updateInfo = JIUTUHttp.getVersion();
			} catch (Exception e) {
			}
			Message message = new Message();
			message.what = 4;
			handler.sendMessage(message);
		}
	}

	public void InitBitmap() {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		// The codes 0 to 3 equal the PostImageThread type that produced mUserInfo; 4 is the
		// version reply and 100 the nickname reply.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 用户Nickname 信息获取完毕
				ToLoad();
				break;
			// A registration reply replaces the stored account with the new uid, password and
			// head. It then shows a welcome notice and records a timestamped message.
			case 0:
				if (mUserInfo != null) {
					String autUid = mUserInfo.getUid();
					String autPwd = mUserInfo.getPwd();
					String autHead = mUserInfo.getHead();
					mLite.DeleteItem();
					mLite.insertItem("", autUid, autPwd, autHead, "", "", "");
					showNotice("防丢神器", "欢迎您使用本产品，账号是:" + autUid + ",密码是:"
							+ autPwd);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String now = formatter.format(curDate);
					String contentString = "欢迎您使用本产品,账号是:" + autUid + ",密码是:"
							+ autPwd;
					// The message is filed under the uid of globelUserInfo before the next line
					// replaces it with the new user.
					mLite.insertMsgItem("防丢神器", "10", contentString, now,
							JIUTUInfoConfig.globelUserInfo.getUid());
					JIUTUInfoConfig.globelUserInfo = mUserInfo;
				}
				ToMain();
				break;
			// On a failed login the type 3 fetch runs, and its case 3 always goes to the main
			// screen.
			case 1:// 登陆
				if (mUserInfo != null) {
					JIUTUInfoConfig.CreateFold();
					JIUTUInfoConfig.globelUserInfo = mUserInfo;
					JIUTUInfoConfig.InitAdd(mUserInfo);
					ToMain();
				} else {
					new Thread(new PostImageThread(3)).start();
				}
				break;
			// Unlike cases 1 and 3, this one stays on the current screen.
			case 2:
				if (proDialog != null)
					proDialog.dismiss();
				if (mUserInfo != null) {
					JIUTUInfoConfig.CreateFold();
					JIUTUInfoConfig.globelUserInfo = mUserInfo;
					JIUTUInfoConfig.InitAdd(mUserInfo);
				} else {
					new Thread(new PostImageThread(3)).start();
				}
				break;
			case 3:
				if (mUserInfo != null) {
					JIUTUInfoConfig.globelUserInfo = mUserInfo;
				}
				ToMain();
				break;
			case 4:
				// 版本获取完毕
				if (updateInfo.isForceTo()) {
					loadSee.setText("有必须更新版本,请务必安装更新");
					loadSee.setTextColor(Color.RED);
					PackageManager pm = getPackageManager();
					PackageInfo pi = null;
					try {
						pi = pm.getPackageInfo(getPackageName(), 0);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					// If the package lookup fails the installed code stays 0, so any positive
					// server version forces the update. For example, server 12 against installed
					// 10 forces it, while 10 against 10 continues normally.
					int code = 0;
					if (pi != null) {
						code = pi.versionCode;
					}
					if (updateInfo.getVersion() > code) {
						UmengUpdateAgent.forceUpdate(JIUTUStangBy.this);
					} else {
						mLite = new SQLite(getApplicationContext());
						// A row count of 0 means there is no stored account, and ToLoad then opens
						// the login screen.
						if (mLite.showItems() == 0) {
							ToLoad();
						} else {
							List<String> mInfo = mLite.ReadData();
							loadSee.setText("信息加载中，请稍后...");
							new Thread(
									new PostNickNameThread(mInfo.get(0))).start();
						}
					}
				} else {
					mLite = new SQLite(getApplicationContext());
					if (mLite.showItems() == 0) {
						ToLoad();
					} else {
						List<String> mInfo = mLite.ReadData();
						loadSee.setText("信息加载中，请稍后...");
						new Thread(new PostNickNameThread(
								mInfo.get(0))).start();
					}
				}
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * 
	 * 函数功能描述 : 执行数据库判定 参数及返回值说明：
	 */
	private void ToLoad() {
		// Row count 0 leads to login. Otherwise stored element 2 is passed as the password and
		// element 0 as the uid, which matches the constructor's (pwd, uid, type) order.
		if (mLite.showItems() == 0) {
			ToLoginMain();
		} else {
			List<String> mInfo = mLite.ReadData();
			loadSee.setText("用户登陆中，请稍后...");
			new Thread(new PostImageThread(mInfo.get(2),
					mInfo.get(0), 1)).start();
		}
	}

	/**
	 * 
	 * 函数功能描述 : 绘制公告 参数及返回值说明：
	 */
	private void showNotice(String title, String content) {
		JIUTUInfoConfig.ShowNotice(title, content, JIUTUStangBy.this);
	}

	/**
	 * 
	 * 函数功能描述 :跳转登陆页面前处理 参数及返回值说明：
	 */
	private void ToLoginMain() {
		if (JIUTUInfoConfig.globelUserInfo != null) {
			// Converts the stored latitude and longitude strings into the global LatLng. If either
			// fails to parse, the previous global value is kept.
			if ((JIUTUInfoConfig.globelUserInfo.getLat() != null)
					&& (JIUTUInfoConfig.globelUserInfo.getLat() != "null")
					&& !(JIUTUInfoConfig.globelUserInfo.getLat().equals(""))) {
				try {
					double strLatitude = Double
							.valueOf(JIUTUInfoConfig.globelUserInfo.getLat());
					double strLontitude = Double
							.valueOf(JIUTUInfoConfig.globelUserInfo.getLng());
					LatLng mlatlng = new LatLng(strLatitude, strLontitude);
					JIUTUInfoConfig.globelLatLng = mlatlng;
				} catch (Exception e) {
				}
			}
		}
		// 跳转注册登陆主页面
		Intent mIntent = new Intent(JIUTUStangBy.this, LoginUserInfoActivity.class);
		// The login screen must return RESULT_OK with a "result" extra of "1100" for
		// onActivityResult to act.
		mIntent.putExtra("from", "1100");
		startActivityForResult(mIntent, 1100);
	}

	/**
	 * 
	 * 函数功能描述 :跳转主页面前处理 参数及返回值说明：
	 */
	private void ToMain() {
		if (JIUTUInfoConfig.globelUserInfo != null) {
			if ((JIUTUInfoConfig.globelUserInfo.getLat() != null)
					&& (JIUTUInfoConfig.globelUserInfo.getLat() != "null")
					&& !(JIUTUInfoConfig.globelUserInfo.getLat().equals(""))) {
				try {
					double strLatitude = Double
							.valueOf(JIUTUInfoConfig.globelUserInfo.getLat());
					double strLontitude = Double
							.valueOf(JIUTUInfoConfig.globelUserInfo.getLng());
					LatLng mlatlng = new LatLng(strLatitude, strLontitude);
					JIUTUInfoConfig.globelLatLng = mlatlng;
				} catch (Exception e) {
				}
			}
		}
		// 跳转主页面
		Intent mIntent = new Intent(JIUTUStangBy.this, MainActivity.class);
		startActivity(mIntent);
		// Finishing removes the startup screen from the back stack.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			final Bundle extras = data.getExtras();
			String scanResult = extras.getString("result").trim();
			// Parsed as a decimal integer; an unknown code is ignored.
			int cString = Integer.parseInt(scanResult, 10);
			switch (cString) {
			case 1100:
				// Returning without a stored account closes the app; otherwise it goes to the main
				// screen.
				if (mLite == null) {
					finish();
				} else {
					if (mLite.showItems() == 0) {
						finish();
					} else {
						ToMain();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class PostImageThread implements Runnable {

		private String uid;
		private String pwd;
		private int type;

		public PostImageThread(String pwd, String uid, int type) {
			this.uid = uid;
			this.pwd = pwd;
			this.type = type;
		}

		public PostImageThread(String uid, int type) {
			this.uid = uid;
			this.type = type;
		}

		public PostImageThread(int type) {
			this.type = type;
		}

		@Override
		public void run() {
			try {
				// Type 0 registers, 1 logs in with uid and password, 2 logs in with an empty
				// password, and 3 fetches through JIUTUInfoConfig.GetXml.
				if (type == 0) {
					mUserInfo = JIUTUHttp.RegistXml();
				} else if (type == 1) {
					mUserInfo = JIUTUHttp.LoginXml(uid, pwd);
				} else if (type == 2) {
					mUserInfo = JIUTUHttp.LoginXml(uid, "");
				} else if (type == 3) {
					mUserInfo = JIUTUInfoConfig.GetXml();
				}
			} catch (Exception e) {
			}
			Message message = new Message();
			// Routes the reply to the handler case that matches the request type.
			message.what = type;
			handler.sendMessage(message);
		}
	}

	class PostNickNameThread implements Runnable {

		private String uid;

		public PostNickNameThread(String uid) {
			this.uid = uid;
		}

		@Override
		public void run() {
			try {
				// Message 100 is posted even if this fails, so ToLoad still runs.
				JIUTUInfoConfig.globelNickName = JIUTUInfoConfig
						.GetNickNameXml(uid);
			} catch (Exception e) {
			}
			Message message = new Message();
			message.what = 100;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The JPush lifecycle calls are paired in onResume and onPause, and their exceptions
			// are ignored.
			JPushInterface.onResume(this);
		} catch (Exception e) {
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			JPushInterface.onPause(this);
		} catch (Exception e) {
		}

	}
}
