/*
 * Splash screen, shown full screen and in portrait with a single image. One second later it
 * compares the current time against a fixed cutoff. Up to and including the cutoff, it opens
 * MainActivity and finishes. After the cutoff, it shows a notice dialog whose button finishes the
 * activity.
 */
package garrenix.com.lineme_map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

public class StangBy extends Activity {
	
	int mWidth;
	int mHeight;
	
	ImageView mImageView;
	
	PointF mdufult=new PointF(0,0);
	ViewGroup mainGroup;
	public Vector<Bitmap> vGameBmp = new Vector<Bitmap>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		//获取手机分辨率
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;
		
		// The layout is inflated with no parent and then set as the whole content view.
		mainGroup=(ViewGroup)this.getLayoutInflater().inflate(R.layout.standby, null);
		setContentView(mainGroup);
		mImageView=(ImageView)mainGroup.findViewById(R.id.daijiIM);
		mImageView.setImageResource(R.drawable.qd);
		
		new Handler().postDelayed(new Runnable() {
			public void run() {
				SimpleDateFormat sDateFormat = null;
				Date d1 = null;
				Date d2 = null;
				String mStr = "2014-12-31 23:59:59";
				try {
					// The current time is formatted and then parsed back with the same pattern, so
					// both values are compared at the precision that pattern keeps.
					sDateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
					String date = sDateFormat.format(new Date());
					d1 = sDateFormat.parse(mStr);
					d2 = sDateFormat.parse(date);
					// A difference of zero or more means the cutoff has not passed yet.
					if (d1.getTime() - d2.getTime() >= 0) {
						Intent intent = new Intent(StangBy.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(StangBy.this);
						builder.setTitle("温馨提示");
						builder.setMessage("该软件已过期，请联系管理员！");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0,
											int arg1) {
										arg0.dismiss();	
										finish();
									}
								});
						builder.create().show();	
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
					
				
			}
		}, 1000);
	}
	
	public void InitBitmap() {
		
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}
}
