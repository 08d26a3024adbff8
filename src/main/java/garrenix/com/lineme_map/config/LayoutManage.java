/*
 * Maps lengths and positions from a design canvas onto the real screen, and builds bitmaps.
 * setMdufult must supply the design size and setSize the screen size before GetX, GetZ, GetB or
 * InitLayout run. Each of them divides by the design size, which starts at 0x0. GetB stores
 * letterbox offsets in mx and my, and InitLayout sizes and places an ImageView while keeping its
 * aspect.
 */
package garrenix.com.lineme_map.config;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.InputStream;

public class LayoutManage {
	private static PointF mdufult=new PointF(0.0f,0.0f);
	static int mWidth,mHeight;
    static double mx=0;
   static double my=0;
   //按高度比例缩放
	public static float GetZ(float z)	
	{
	
	// Scales by screen height over design height: with a design height of 1280 on a 1920-high
	// screen, GetZ(100) = 150.
	return	 (mHeight*z)/mdufult.y;
		
		
	}
	//按宽度比例缩放
	public static float GetX(float x)
	{
		
		// Scales a design length by screen width: with a 720x1280 design and width 1080,
		// GetX(100) gives 1080*100/720 = 150.
		return 	(mWidth*x)/mdufult.x;
	}
	/**
	 * Each call updates only one of mx and my; the other keeps its earlier value. Design 720x1280
	 * on a 1080x1800 screen: 0.5625 < 0.6, so mx = (1080 - 1800/1280*720)/2 = 33.75.
	 */
	public static void GetB()
	{
		// The screen ratio is taken in floats: 1080/1920 gives 0.5625.
		if(mdufult.x/mdufult.y<(float)mWidth/mHeight)
		{
			//宽度图
			 mx=(mHeight/mdufult.y)*mdufult.x;
			 mx=(mWidth-mx)/2;
	     	
		}else
		{
			//高度图
			 my=(mWidth/mdufult.x)*mdufult.y;
			 my=(mHeight-my)/2;
			
		}
	}
	/**
	 * On a relatively wider screen, height follows the screen height, width follows w/h, and x
	 * shifts to centre the image in its slot. Otherwise width leads and y is centred. The cast
	 * needs a RelativeLayout parent, and y is applied as the top margin.
	 */
	public static void InitLayout(ImageView img,double w,double h,double left,double bottom)
	{
		//距离左边距离
		double x=mWidth*left/getMdufult().x;
		double y=mHeight*bottom/getMdufult().y;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) img.getLayoutParams();
		if(getMdufult().x/getMdufult().y<=(float)mWidth/mHeight){
			//高测底上
		 Double mhi=new Double(mHeight*h/getMdufult().y);
		 params.height=mhi.intValue();
		 Double mwi=new Double(mhi*w/h);
		 params.width=mwi.intValue();
		 x=x+(mWidth*w/getMdufult().x-mwi)/2;
		  }else
		  {
			  //左右高
		 Double mwi=new Double(mWidth*w/getMdufult().x);
		 params.width=mwi.intValue();
		 Double mhi=new Double(mwi*h/w);
		 params.height=mhi.intValue();
		 y=y+(mHeight*h/getMdufult().y-mhi)/2;
		 
		  }
		  
		img.setLayoutParams(params);  
		params.setMargins((int)x, (int)y,  0, 0);
	}
	/**
	 * @param mdufult the mdufult to set
	 */
	public static void setMdufult(PointF mdufult) {
		LayoutManage.mdufult = mdufult;

	}
	//设置宽高
	public static void setSize(int width,int height) {
		LayoutManage.mHeight=height;
		LayoutManage.mWidth=width;	

	}
	/**
	 * @return the mdufult
	 */
	private static PointF getMdufult() {
		return mdufult;
	}
	
	/**
	 * 读取图片资源
	 * @param context
	 * @param resId
	 * @return bitmap 
	 */
	public static Bitmap readBitMap(Context context, int resId){
	    BitmapFactory.Options opt = new BitmapFactory.Options();
	    opt.inSampleSize = 1;
	    // RGB_565 uses 2 bytes per pixel and has no alpha channel.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;

	    opt.inPurgeable = true;
	    opt.inInputShareable = true;
	    //获取资源图片
	    InputStream is = context.getResources().openRawResource(resId);
	    return BitmapFactory.decodeStream(is,null,opt);
	}
	
	
	public static Bitmap Create2DCode(String src) throws WriterException
	{
	    String text = src;// 二维码内容
	    int width = 1000; // 二维码图片宽度
	    int height = 1000; // 二维码图片高度
	    
	    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
	    BitMatrix bitMatrix = multiFormatWriter.encode(text,
	            BarcodeFormat.QR_CODE, width, height);

	int w = bitMatrix.getWidth();
	int h = bitMatrix.getHeight();
	int[] pixels = new int[w * h];
	 for (int y = 0; y < h; y++) {
	      for (int x = 0; x < w; x++) {
	        // Unset entries stay 0, fully transparent, so only the dark modules are drawn.
	        if (bitMatrix.get(x, y))
	          pixels[y * w + x] = 0xff000000;
	      }
	    }
	    Bitmap image=Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	    image.setPixels(pixels, 0, w, 0, 0, w, h);
	    return image;
	}

}
