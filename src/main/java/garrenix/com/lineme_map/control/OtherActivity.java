/*
 * Shows the profile of one contact picked by the "uid" and "type" extras, looked up in the shared
 * JIUTUInfoConfig.globelUserInfo, with its name, id label, a 2D code and the avatar. Touching the
 * image beside the header opens a remark dialog that updates the shared nickname list and, for a
 * user of type "1", sends the remark to the server on a worker thread. For a watch entry viewed by
 * a type "1" user, touching the avatar offers camera or gallery, then crop, save and upload. The
 * result comes back through the handler, and both back paths return RESULT_OK with result "2001".
 */
package garrenix.com.lineme_map.control;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.BaseInfo;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.LayoutManage;
import garrenix.com.lineme_map.config.NickNameInfo;
import garrenix.com.lineme_map.config.PicInfo;
import garrenix.com.lineme_map.config.UserInfo;

public class OtherActivity extends Activity {
	private ImageButton ivTitleBtnLeft;// 导航左图标
	private ImageButton ivTitleBtnRight;// 导航右键

	private TextView name;
	private TextView accout;
	private TextView changePwd;
	private ImageView headImageView;
	private ImageView changeImageView;
	private ImageView myCode;
	private TextView ivTitleTextView;
	/**
	 * Reply of the remark request, written by NICkNameThread and read by the handler for what 10;
	 * item 0 is the status and item 2 the new name when the status is "0".
	 */
	private List<String> infoChangeNick;
	/**
	 * Upload reply, written by PostImageThread and read by the handler for what 1; it is set to
	 * null when the request throws.
	 */
	private PicInfo mPicInfo = null;
	/**
	 * Uid of the shown contact from the "uid" extra, used for the lookup, the remark entry and the
	 * upload.
	 */
	String globelUidString = "";
	/**
	 * "2" selects the watch list and the IMEI label; any other value selects the family list and
	 * the account label.
	 */
	String type = "";
	private ProgressDialog proDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountoher);
		Intent intent = getIntent();

		// Both extras must be read before initView, because the listener choice and InitHead
		// depend on them.
		globelUidString = intent.getStringExtra("uid");
		type = intent.getStringExtra("type");

		initView();
	}

	private void initView() {

		ivTitleBtnLeft = (ImageButton) this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight = (ImageButton) this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView = (TextView) this.findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);

		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("个人资料");

		headImageView = (ImageView) findViewById(R.id.headImageView);
		changeImageView = (ImageView) findViewById(R.id.imageViewHeadChange);
		name = (TextView) findViewById(R.id.name);
		name.setOnTouchListener(new TextOnClickLister(2));
		accout = (TextView) findViewById(R.id.accout);

		changePwd = (TextView) findViewById(R.id.changePwd);
		changePwd.setVisibility(View.GONE);

		changeImageView.setOnTouchListener(new TextOnClickLister(4));

 		// The avatar gets its touch listener only for a watch entry whose viewer has user type
 		// "1"; an exception in this check leaves the avatar without a listener.
 		if (type.equals("2")) {
 			try{	
 			if (!JIUTUInfoConfig.globelUserInfo.getType().equals("1")) {
			} else {
				headImageView.setOnTouchListener(new TextOnClickLister(1));
			}
 			}catch(Exception e){
 				
 			}
		}

		myCode = (ImageView) findViewById(R.id.myCode);
		InitHead();
	}

	/**
	 * 监听事件销毁返回键数据
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sends the same result as the header back button, so the caller cannot tell the two
		// apart.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "2001");
			resultIntent.putExtras(bundle);
			this.setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
		// Back is consumed here so the default handling does not run after finish; other keys go
		// to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the first remark in globelNickName whose uid matches, else the given name. The
	 * fallback also applies when the list is null or the remark is empty; for example, uid "123"
	 * with no entry and name "Tom" gives "Tom".
	 */
	private String getNameFromUid(String uid, String name) {
		String nameString = "";
		if(JIUTUInfoConfig.globelNickName!=null){
		for (int i = 0; i < JIUTUInfoConfig.globelNickName.size(); i++) {
			NickNameInfo ino = JIUTUInfoConfig.globelNickName.get(i);
			if (uid.equals(ino.getUid())) {
				nameString = ino.getNickName();
				break;
			}
		}
		}
		if (nameString.equals("")) {
			nameString = name;
		}
		return nameString;
	}

	private void changeTitle() {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View textEntryView = inflater.inflate(R.layout.setnickname, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("修改备注")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(textEntryView)
				.setNegativeButton("取消", null);
		// On confirm, the remark for the shown uid is either changed in place or appended, and a
		// new list is made when the shared one is null. The list is then stored back and passed to
		// InitAddNickName with the logged-in user's uid.
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				EditText nickName = (EditText) textEntryView.findViewById(R.id.edit_text_info);
				int i;
				NickNameInfo info = new NickNameInfo();
				info.setUid(globelUidString);
				info.setNickName(nickName.getText().toString());

				List<NickNameInfo> nameInfos = JIUTUInfoConfig.globelNickName;
				if (nameInfos != null) {
					for (i = 0; i < nameInfos.size(); i++) {
						if (nameInfos.get(i).getUid().equals(globelUidString)) {
							nameInfos.get(i).setNickName(nickName.getText().toString());
							break;
						}
					}
					// The loop index reaches the size only when nothing matched; for example,
					// three entries with no match leave i at 3, so the new entry is appended.
					if (i >= nameInfos.size()) {
						nameInfos.add(info);
					}
				} else {
					nameInfos = new ArrayList<NickNameInfo>();
					nameInfos.add(info);
				}

				JIUTUInfoConfig.globelNickName = nameInfos;
				JIUTUInfoConfig.InitAddNickName(nameInfos, JIUTUInfoConfig.globelUserInfo.getUid());
				name.setText(nickName.getText().toString());
				
					// Only users of type "1" send the remark to the server; others keep it
					// locally, and an exception here is swallowed.
					try{	
					if (JIUTUInfoConfig.globelUserInfo.getType().equals("1")) {
						Thread thread = new Thread(new NICkNameThread(nickName
								.getText().toString(), globelUidString));
						thread.start();
					}
				}catch(Exception e){
					
				}
				}
		});
		builder.show();
	}

	// 显示弹出菜单
	private void showPopShare() {
		// A new popup is built on every call; itemsOnClick dismisses it through this field, so it
		// must be set before any item is clicked.
		menuWindow = new HeadPopupWindow(OtherActivity.this, itemsOnClick);
		// 显示窗口
		menuWindow.showAtLocation(OtherActivity.this.findViewById(R.id.frame_set_main), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}

	HeadPopupWindow menuWindow;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.line_btn_1:

				// The camera writes to the fixed file lineme/head/jiutu.jpg, and request code 2
				// makes onActivityResult read that same path for cropping.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				try {
					JIUTUHttp.CreateText("lineme/head");
				} catch (IOException e) {
					e.printStackTrace();
				}
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()
								+ "/lineme/head/jiutu.jpg")));
				startActivityForResult(intent, 2);
				break;
			case R.id.line_btn_2:
				// Gallery pick with request code 1; the chosen image URI arrives in the result
				// intent's data.
				Intent intentI = new Intent(Intent.ACTION_PICK, null);
				intentI.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentI, 1);
				break;
			default:
				break;
			}
		}
	};

	class HeadClick implements OnClickListener {
		public void onClick(View arg0) {
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", "2001");
			resultIntent.putExtras(bundle);
			OtherActivity.this.setResult(Activity.RESULT_OK, resultIntent);
			finish();
		}
	}

	/**
	 * Acts only on ACTION_UP, chosen by the code given at construction: 1 opens the photo popup, 3
	 * opens the password screen and 4 opens the remark dialog. It returns true for every event so
	 * that the ACTION_UP event is still delivered.
	 */
	class TextOnClickLister implements OnTouchListener {
		int type = 0;

		public TextOnClickLister(int type) {
			this.type = type;
		}

		public boolean onTouch(View view, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_UP:
				if (type == 2) {

				} else if (type == 1) {
					showPopShare();
				} else if (type == 3) {
					Intent intent = new Intent(getApplicationContext(), PasswordActivity.class);
					startActivity(intent);
				} else if (type == 4) {
					changeTitle();
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	class PostImageThread implements Runnable {
		private String picpath;
		private String uid;

		public PostImageThread(String picpath, String uid) {
			this.uid = uid;
			this.picpath = picpath;
		}

		/**
		 * Runs off the main thread and posts what 1 even after a failure, so the handler always
		 * dismisses the progress dialog.
		 */
		public void run() {
			try {
				mPicInfo = JIUTUHttp.GetPicXml(picpath, uid);
			} catch (Exception e) {
				mPicInfo = null;
			}
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	}

	class NICkNameThread implements Runnable {
		private String nickName;
		private String uid;

		public NICkNameThread(String nickName, String uid) {
			this.uid = uid;
			this.nickName = nickName;
		}

		/**
		 * Posts what 10 whether or not the request threw; a failure shows up as a null reply.
		 */
		public void run() {
			try {
				infoChangeNick = JIUTUHttp.ChangeNickNameXml(uid, nickName);
			} catch (Exception e) {
				infoChangeNick = null;
			}
			Message message = new Message();
			message.what = 10;
			handler.sendMessage(message);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				// Renames the saved JPEG to the picture name from the server, in the same folder.
				// For example, .../lineme/head/IMG_x.jpg becomes .../lineme/head/<pic>. This
				// relies on filename having been set by savaBitmap before the upload started.
				if (mPicInfo != null) {
					String picName = mPicInfo.getPic();
					File file = new File(filename);
					String pFile = file.getParentFile().getPath() + "/";
					String newPath = pFile + picName;
					file.renameTo(new File(newPath));
				}
				break;
			case 10:
				if (proDialog != null) {
					proDialog.dismiss();
				}
				if (infoChangeNick != null) {
					if (infoChangeNick.get(0).equals("0")) {
						name.setText(infoChangeNick.get(2));
					} else {
						showToast("修改备注失败，请重试");
					}
				} else {
					showToast("服务器连接失败，请稍后重试");
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * For a watch entry, copies the first matching BaseInfo into a new UserInfo: id as uid,
	 * user_id as name and icon as head. For a family entry it uses the first matching UserInfo as
	 * is. When nothing matches, the views keep their layout defaults.
	 */
	public void InitHead() {
		UserInfo muserInfo = null;
		if (JIUTUInfoConfig.globelUserInfo != null) {
			if (type.equals("2")) {
				List<BaseInfo> userInfos = JIUTUInfoConfig.globelUserInfo.getWatchInfos();
				for (int i = 0; i < userInfos.size(); i++) {
					if (userInfos.get(i).getId().equals(globelUidString)) {
						muserInfo = new UserInfo();
						muserInfo.setUid(userInfos.get(i).getId());
						muserInfo.setName(userInfos.get(i).getUser_id());
						muserInfo.setHead(userInfos.get(i).getIcon());
						break;
					}
				}
			} else {
				List<UserInfo> userInfos = JIUTUInfoConfig.globelUserInfo.getFamilyInfos();
				for (int i = 0; i < userInfos.size(); i++) {
					if (userInfos.get(i).getUid().equals(globelUidString)) {
						muserInfo = userInfos.get(i);
						break;
					}
				}
			}
		}
		if (muserInfo != null) {
			if (headImageView != null) {
				name.setText(getNameFromUid(muserInfo.getUid(), muserInfo.getName()));
				if (type.equals("2")) {
					accout.setText("IMEI号：" + muserInfo.getUid());
				} else {
					accout.setText("账号：" + muserInfo.getUid());
				}
				try {
					// The 2D code encodes the uid; a WriterException is only logged and leaves the
					// code view empty.
					Bitmap bitmap = LayoutManage.Create2DCode(muserInfo.getUid());
					myCode.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				if (muserInfo.getHead() != null && !muserInfo.getHead().equals("")) {
					// A bitmap returned at once is shown directly; when it is null the default
					// head is shown, and the callback sets whatever bitmap it is later given.
					Bitmap bitmap = AsyncBitmapLoaderManager.loadBitmap(headImageView, muserInfo.getUid(),
							muserInfo.getHead(), new AsyncBitmapLoaderManager.ImageCallBack() {
								@Override
								public void imageLoad(ImageView imageView, Bitmap bitmap) {
									imageView.setImageBitmap(bitmap);
								}
							});
					if (bitmap == null) {
						headImageView.setImageResource(R.drawable.head_default_yixin);
					} else {
						headImageView.setImageBitmap(bitmap);
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes are 1 for gallery, 2 for camera and 3 for crop; cancelled results are
		// ignored.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 1:
				Uri uri = data.getData();
				startPhotoZoom(uri);
				break;
			case 2:
				File temp = new File(Environment.getExternalStorageDirectory().getPath()
						+ "/lineme/head/jiutu.jpg");
				startPhotoZoom(Uri.fromFile(temp));
				break;
			case 3:
				if (data != null)
					setPicToView(data);
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square 150 by 150 crop returned inline ("return-data"), which setPicToView
		// reads from the "data" extra under request code 3.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);

		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	/**
	 * Path of the last saved JPEG, set by savaBitmap and read by the upload thread and the rename
	 * in the handler.
	 */
	private String filename;

	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			new BitmapDrawable(this.getResources(), photo);
			// The file is saved before the thread starts, so filename already holds the new path
			// when PostImageThread copies it.
			savaBitmap(photo);
			headImageView.setImageBitmap(photo);

			Thread thread = new Thread(new PostImageThread(filename, globelUidString));
			proDialog = ProgressDialog.show(this, "上传中..", "连接中..请稍后....", true, true);
			thread.start();
		}
	}

	public void savaBitmap(Bitmap bitmap) {
		Date date = new Date(System.currentTimeMillis());
		// The name is "IMG_" followed by the time down to the second, so two saves in the same
		// second get the same path.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMddHHmmss");
		String cutnameString = dateFormat.format(date);
		filename = Environment.getExternalStorageDirectory().getPath() + "/lineme/head/" + cutnameString
				+ ".jpg";
		File f = new File(filename);
		FileOutputStream fOut = null;
		try {
			f.getParentFile().mkdirs();
			f.createNewFile();
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
		}

		// JPEG at quality 100, the highest setting.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
		}
	}

	@SuppressLint("ShowToast")
	private void showToast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_LONG).show();
	}
}
