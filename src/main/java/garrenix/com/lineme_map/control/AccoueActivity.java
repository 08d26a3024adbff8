/*
 * Shows the signed-in user's profile from the shared JIUTUInfoConfig.globelUserInfo record and
 * lets the user replace the head picture or nickname. A new head comes from the camera or gallery,
 * goes through a square crop, is saved as a JPEG under lineme/head and uploaded on a worker
 * thread; a new nickname is also sent on a worker thread. Each worker stores its result in a field
 * (mPicInfo or infoChangeNick) and posts a message to handler, which updates the shared record and
 * the views. Leaving by the back key or the title button returns result "1001" to the caller.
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
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.config.AsyncBitmapLoaderManager;
import garrenix.com.lineme_map.config.JIUTUHttp;
import garrenix.com.lineme_map.config.JIUTUInfoConfig;
import garrenix.com.lineme_map.config.LayoutManage;
import garrenix.com.lineme_map.config.PicInfo;
import garrenix.com.lineme_map.config.SQLite;
import garrenix.com.lineme_map.config.UserInfo;

/**
 * 个人中心
 *
 */
public class AccoueActivity extends Activity {
	//窗口标题
	private ImageButton ivTitleBtnLeft;
	private ImageButton ivTitleBtnRight;
	private TextView ivTitleTextView;
	HeadPopupWindow menuWindow;
	//头像部分
	private ImageView headImageView;
	private ImageView changeImageView;
	private TextView  name;
	private TextView  accout;
	private TextView changePwd;
	private ImageView myCode;
	/****上传路径***************/
	private  String filename;
	/**
	 * Upload progress dialog; the handler dismisses it when it is set, for either message kind.
	 */
	private ProgressDialog proDialog;
	/**
	 * Upload result written by PostImageThread and read by handler case 1; null means the upload
	 * failed.
	 */
	private PicInfo  mPicInfo=null;
	//修改昵称相关
	private List<String> infoChangeNick;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		initView();
	}
	/**
	 * Each touch listener carries a type code: 1 on the head image opens the picture menu, 2 on
	 * the name does nothing, 3 opens password change, and 4 on the change icon opens the nickname
	 * dialog.
	 */
	private void initView(){
		ivTitleBtnLeft=(ImageButton)this.findViewById(R.id.ivTitleBtnLeft);
		ivTitleBtnLeft.setOnClickListener(new HeadClick());
		ivTitleBtnRight=(ImageButton)this.findViewById(R.id.ivTitleBtnRigh);
		ivTitleTextView=(TextView)this.findViewById(R.id.ivTitleName);
		ivTitleBtnRight.setVisibility(View.GONE);
		ivTitleBtnLeft.setImageResource(R.drawable.back_item_1);
		ivTitleTextView.setText("个人资料");
		headImageView=(ImageView)this.findViewById(R.id.headImageView);
		changeImageView=(ImageView)this.findViewById(R.id.imageViewHeadChange);
		headImageView.setOnTouchListener(new TextOnClickLister(1));
		name=(TextView)this.findViewById(R.id.name);
		name.setOnTouchListener(new TextOnClickLister(2));
		accout=(TextView)this.findViewById(R.id.accout);
		changePwd=(TextView)this.findViewById(R.id.changePwd);
		changePwd.setOnTouchListener(new TextOnClickLister(3));
		changeImageView.setOnTouchListener(new TextOnClickLister(4));
		myCode= (ImageView)this.findViewById(R.id.myCode);
		InitHead();
		
	}
	 //返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back is consumed here and returns "1001" like the title button; every other key goes to
    	// the default handling.
    	if(keyCode==KeyEvent.KEYCODE_BACK){
    		//默认返回键处理
    		Intent resultIntent = new Intent();
        	Bundle bundle=new Bundle();
        	bundle.putString("result", "1001");
        	resultIntent.putExtras(bundle);
        	AccoueActivity.this.setResult(RESULT_OK, resultIntent);
        	AccoueActivity.this.finish();
         }
    	return keyCode==KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event); 
    }
    //修改昵称
    private void changeTitle(){
    	// The inflated view is final so the positive button can read its EditText when clicked;
    	// the cancel button sends nothing.
    	final View textEntryView = LayoutInflater.from(this).inflate(R.layout.setnickname,null);
 		AlertDialog.Builder builder = new AlertDialog.Builder(this);
 		builder.setTitle("修改昵称").setIcon(android.R.drawable.ic_dialog_info)  
 	     .setView(textEntryView)  
 	       .setNegativeButton("取消", null);  
 		builder.setPositiveButton("确认",  
                 new DialogInterface.OnClickListener() {  
					@Override
					public void onClick(DialogInterface dialog, int which) {
						//修改昵称
						EditText nickName=(EditText)textEntryView.findViewById(R.id.edit_text_info);
			             //修改服务器并更新本地
						if(JIUTUInfoConfig.globelUserInfo!=null){
				    		// Runs only when a user is loaded; no progress dialog is shown for
				    		// this request, and the reply arrives as message 10.
				    		new Thread(new NICkNameThread(nickName.getText().toString(),JIUTUInfoConfig.globelUserInfo.getUid())).start();
				    	}
					}  
                });  
 		builder.show();
    }
    
    private void showPopShare() {
        // A new popup is built on each call; the item listener dismisses it before acting on any
        // button.
        menuWindow = new HeadPopupWindow(this, itemsOnClick);
        //显示窗口
        menuWindow.showAtLocation(findViewById(R.id.frame_set_main),
        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    //上传头像事件
    private  View.OnClickListener itemsOnClick = new View.OnClickListener() {

		public void onClick(View v) {
		    menuWindow.dismiss();
		    switch (v.getId()) {
		    case R.id.line_btn_1:
		    	// Camera route: the full image is written to lineme/head/jiutu.jpg, which request
		    	// code 2 later reads back for cropping.
		    	Intent intent=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE); 
		    	try {
					JIUTUHttp.CreateText("lineme/head");
				} catch (IOException e) {
					e.printStackTrace();
				}
		    	intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory().getPath()+"/lineme/head/jiutu.jpg")));
		    	startActivityForResult(intent, 2);
		         break;
		    case R.id.line_btn_2:
		    	// Gallery route: the chosen image's URI comes back under request code 1.
		    	Intent intentI = new Intent(Intent.ACTION_PICK,null);
		    	intentI.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		        startActivityForResult(intentI, 1);
		         break;
		    default:
		         break;
		    }
		}

	};
	//显示头像
	public void InitHead(){
		// Does nothing without a loaded user. The name label falls back to the uid when the name
		// is empty, and a QR bitmap of the uid fills myCode; an encoding failure is printed and
		// leaves myCode unchanged.
		UserInfo muserInfo=JIUTUInfoConfig.globelUserInfo;
		if(muserInfo!=null){
			if(headImageView!=null){
				if(muserInfo.getName()==null || muserInfo.getName().equals("")){
					name.setText(muserInfo.getUid());
				}else{
					name.setText(muserInfo.getName());
				}
				accout.setText("账号："+muserInfo.getUid());
				try {
					Bitmap bitmap=LayoutManage.Create2DCode(muserInfo.getUid());
					myCode.setImageBitmap(bitmap);
				} catch (WriterException e) {
					e.printStackTrace();
				}
				// Only a non-empty head starts the async load.
				if(muserInfo.getHead()!=null&&!muserInfo.getHead().equals("")){
					//异步加载头像
					Bitmap bitmap=AsyncBitmapLoaderManager.loadBitmap(headImageView, muserInfo.getUid(), muserInfo.getHead(), new AsyncBitmapLoaderManager.ImageCallBack(){

						@Override
						public void imageLoad(ImageView imageView, Bitmap bitmap) {
							imageView.setImageBitmap(bitmap);
						}
						
					 });
					// A non-null immediate result is shown at once; otherwise the default head is
					// shown until the callback hands over an image.
					if (bitmap == null) {
						headImageView.setImageResource(R.drawable.head_default_yixin);
					}else {
						headImageView.setImageBitmap(bitmap);
					}
				}
				
			}
			
		}
		
	}
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick, capture or crop does nothing.
		if(resultCode != RESULT_CANCELED)
    	{
		// Requests chain: 1 (gallery URI) and 2 (fixed camera file) both open the crop, whose
		// result comes back as 3.
		switch (requestCode) {
    	case 1:
    		startPhotoZoom(data.getData());
    		
    		break;
    	case 2:
    		File temp = new File(Environment.getExternalStorageDirectory().getPath()+"/lineme/head/jiutu.jpg");
    		startPhotoZoom(Uri.fromFile(temp));
    		
    		break;
    	case 3:
            if (data != null) {
            	
            	setPicToView(data);
            }
            break;
    	default:
    		break;
		}
    	}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void startPhotoZoom(Uri uri) {

        // Asks the system crop activity for a 1:1 crop scaled to 150 by 150 and returned inline in
        // the result extras under "data", not as a file.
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
	
	//裁剪成功
	private void setPicToView(Intent picdata) {
		
        // The cropped bitmap is saved first because the upload thread reads it back from the path
        // that savaBitmap stores in filename.
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            new BitmapDrawable(this.getResources(), photo);
            savaBitmap(photo);
            headImageView.setImageBitmap(photo);
            String mUid="";
            UserInfo userInfo=JIUTUInfoConfig.globelUserInfo;
            // Falls back to the first stored value from SQLite when the in-memory uid is empty.
            if(userInfo.getUid()==null||userInfo.getUid().equals("")){
            	SQLite mLite=new SQLite(this);
            	mUid=mLite.ReadData().get(0);
            }else{
            	mUid=userInfo.getUid();
            }
            // The progress dialog is shown before the thread starts so message 1 has a dialog to
            // dismiss; it is cancelable, which only hides it and does not stop the upload.
            Thread thread=new Thread(new PostImageThread(filename,mUid));    
            proDialog=ProgressDialog.show(this, "上传中..", "连接中..请稍后....",true,true);
            thread.start();
        }
    }
	public  void savaBitmap(Bitmap bitmap) {    
        // The file is named IMG_ plus the local time to the second (IMG_yyyyMMddHHmmss.jpg), so
        // two saves within one second write the same file.
        Date date = new Date(System.currentTimeMillis()); 
        SimpleDateFormat dateFormat = new SimpleDateFormat(  
                "'IMG'_yyyyMMddHHmmss");  //Set the saved file name according to the system time
        String cutnameString = dateFormat.format(date);
        filename=Environment.getExternalStorageDirectory().getPath()+"/lineme/head/"+cutnameString+".jpg";
        File f=new File(filename);  
        FileOutputStream fOut = null;  
        try {  
            // Creates lineme/head if it is missing before the file is opened.
            f.getParentFile().mkdirs();
            f.createNewFile();  
            fOut = new FileOutputStream(f);  
        } catch (Exception e) {  
              
        }   
        bitmap.compress(Bitmap.CompressFormat.JPEG,100,fOut);
        try {  
             fOut.flush();  
             fOut.close();  
        } catch (IOException e) {  
        }   
   }  
	/**
	 * Resolves both paths canonically, following .. segments and symlinks, and tests whether the
	 * file lies under the folder. Example: folder /x/head with name a.jpg gives /x/head/a.jpg,
	 * accepted; ../a.jpg resolves to /x/a.jpg, rejected. The trailing separator stops /x/headless
	 * from passing as inside /x/head, and an IOException counts as outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	//toast
	 @SuppressLint("ShowToast")
	 private void showToast(String content)
	    {
	    	Toast.makeText(this, content,Toast.LENGTH_LONG).show();
	    }
	//监听
	class HeadClick implements View.OnClickListener{
		@Override
		public void onClick(View arg0) {
			// Same result as the back key: "1001" with RESULT_OK, then finish.
			Intent resultIntent = new Intent();
        	Bundle bundle=new Bundle();
        	bundle.putString("result", "1001");
        	resultIntent.putExtras(bundle);
        	AccoueActivity.this.setResult(RESULT_OK, resultIntent);
        	AccoueActivity.this.finish();
		}
		
	}
	class TextOnClickLister implements View.OnTouchListener{
		int type=0;
		public TextOnClickLister(int type){
			this.type=type;
		}
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Acts only on ACTION_UP and returns true for every event, so the views' own click
			// handling never runs.
			switch (event.getAction()) {  
	            case MotionEvent.ACTION_DOWN:  
	                break;  
	            case MotionEvent.ACTION_UP:
	            	if(type!=2){
	            		if(type==1){
	            			//修改头像
	            			showPopShare();
	            		}else{
	            			if(type==3){
	            				Intent intent=new Intent(getApplicationContext(),PasswordActivity.class);
		        				AccoueActivity.this.startActivity(intent);
	            			}else{
	            				if(type==4){
	            					changeTitle();
	            				}
	            			}
	            		}
	            		
	            	}
	            	
	                break;   
	            default:  
	                break;  
	        }  
			return true;  
		}
		
	}
	
	
	
	//上传头像
	class PostImageThread implements Runnable
    {
        private String picpath;
        private String uid;
        public PostImageThread(String path,String uid)
        {
            this.uid=uid;
            picpath=path;
        }
        public void run() 
        {
        	try {
        		// A failed upload leaves mPicInfo null; message 1 is sent either way.
        		mPicInfo=JIUTUHttp.GetPicXml(picpath, uid);
			} catch (Exception e) {
				mPicInfo=null;
			}
			Message message=new Message();  
			message.what=1; 
			handler.sendMessage(message);  
        }  
    }
	
	//上传昵称
	class NICkNameThread implements Runnable
    {
		private String uid;
        private String nickName;
        public NICkNameThread(String nickName,String uid)
        {
            this.uid=uid;
            this.nickName=nickName;
        }
        public void run() 
        {
        	try {
        		// The reply list is read by the handler as status at index 0 and new nickname at
        		// index 2; an exception leaves it null.
        		infoChangeNick=JIUTUHttp.ChangeNickNameXml(uid,nickName);
			} catch (Exception e) {
				infoChangeNick=null;
			}
			Message message=new Message();  
			message.what=10; 
			handler.sendMessage(message);  
        }  
    }
	//handle
	private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Runs on the thread that created the activity, so it may touch views; the worker
            // fields it reads are set before each sendMessage.
            switch(msg.what){
            case 10://修改昵称
            	if(proDialog!=null){
            		proDialog.dismiss();
            	}
            	if(infoChangeNick!=null){
            		// Status "0" is success; the shared user record and the name label then take
            		// element 2.
            		if(infoChangeNick.get(0).equals("0")){
            			//返回正确
            			//修改本地并更新界面
            			JIUTUInfoConfig.globelUserInfo.setName(infoChangeNick.get(2));
            			name.setText(JIUTUInfoConfig.globelUserInfo.getName());
            		}else{
                		showToast("修改昵称失败，请重试");
                	}
            	}else{
            		showToast("服务器连接失败，请稍后重试");
            	}
            	
            	
                break;
           case 1://修改头像
            	if(proDialog!=null){
            		proDialog.dismiss();
            	}
            	if(mPicInfo!=null){
            		// The server's picture name becomes the shared head, and the local JPEG is
            		// renamed to that name within its own folder; the isInsideFolder check keeps a
            		// name with path segments from moving it anywhere else.
            		String picName=mPicInfo.getPic();
            		//更新用户信息
            		JIUTUInfoConfig.globelUserInfo.setHead(picName);
            		//修改其路径
            		File oldFile=new File(filename);
            		String pFile=oldFile.getParentFile().getPath()+"/";
            		String newPath=pFile+picName;
            		File newFile=new File(newPath);
            		if(isInsideFolder(oldFile.getParentFile(), newFile)){
            			oldFile.renameTo(newFile);
            		}
            		
            	}
                break;
            }
            super.handleMessage(msg);
        }
    };
}
