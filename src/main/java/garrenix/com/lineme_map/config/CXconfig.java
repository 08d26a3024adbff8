package garrenix.com.lineme_map.config;

import android.content.Context;
import android.os.Environment;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CXconfig {
	static String SERVICE_URL = "http://203.0.113.10:9501/";
	static Context mContext;
	public static UserInfo mGlobelUserInfo;
	public static void SetContext(Context text){
		mContext = text;
	}
	
	public static void CreateText(String dirPath) throws IOException {

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			String PATH = sdcardDir.getPath()+"/"+dirPath;
			File path = new File(PATH);
			if (!path.exists()) {
				// 若不存在，创建目录，可以在应用启动的时候创建
				try {
					path.mkdirs();
				} catch (Exception e) {
				}
			}
		}
	}

	
	public static List<BaseInfo> GetXml(String type,String uid,String imei) throws Exception
	{
		List<BaseInfo> mBaseInfo = null;
        HttpPost httpRequest = new HttpPost(SERVICE_URL+"page/getData/jt_postion_api.php");
        //Post运作传送变数必须用NameValuePair[]阵列储存
        List <NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("imei", imei));
        params.add(new BasicNameValuePair("type", type));
        try{
            //发出HTTP request 
        	httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            //取得HTTP response
            HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);

            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                //获取返回的数据
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
        		if (strResult.equals("-1")) {
        			return null;
        		}
        		else
        		{
        			mBaseInfo = ParseXML(strResult);
        		}
            } 
        }
        catch(Exception e){
        }
		return mBaseInfo;
	}
	
	public static PicInfo GetPicXml(String ImgUrl,String uid) throws Exception
	{
		PicInfo mPicInfo;
        String resultString = null;
        int TIME_OUT = 10*1000;   //超时时间
        String CHARSET = "utf-8"; //设置编码
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
        String PREFIX = "--" , LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; //内容类型
        URL url = new URL(SERVICE_URL+"page/getData/jt_setIcon_api.php");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setReadTimeout(TIME_OUT);
        conn.setConnectTimeout(TIME_OUT);
        conn.setDoInput(true);  //允许输入流
        conn.setDoOutput(true); //允许输出流
        conn.setUseCaches(false);  //不允许使用缓存
        conn.setRequestMethod("POST");  //请求方式
        conn.setRequestProperty("Charset", CHARSET);  //设置编码
        conn.setRequestProperty("connection", "keep-alive");  
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        File file = new File(ImgUrl);
        if(file!=null)
        {
        	DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        	StringBuffer sb = new StringBuffer();
	        sb.append(PREFIX);
	        sb.append(BOUNDARY);
	        sb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			sb.append("Content-Disposition: form-data; name=\"").append("uid").append("\"").append(LINE_END)
			.append(LINE_END);
			sb.append(uid).append(LINE_END);
			dos.write(sb.toString().getBytes());
			sb.append(PREFIX);
	        sb.append(BOUNDARY);
	        sb.append(LINE_END);
	        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\""+file.getName()+"\""+LINE_END);
	        sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);
	        sb.append(LINE_END);
	        dos.write(sb.toString().getBytes());
	        InputStream is = new FileInputStream(file);
	        byte[] bytes = new byte[1024];
	        int len = 0;
	        while((len=is.read(bytes))!=-1)
	        {
	            dos.write(bytes, 0, len);
	        }
	        is.close();
	        dos.write(LINE_END.getBytes());
	        byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
	        dos.write(end_data);
	        dos.flush();
	        int res = conn.getResponseCode();  
	        if(res==200)
	        {
	            InputStream input =  conn.getInputStream();
	            StringBuffer sb1= new StringBuffer();
	            int ss ;
	            while((ss=input.read())!=-1)
	            {
	                sb1.append((char)ss);
	            }
	            resultString = sb1.toString();
	        }
        }
		if(resultString==null||resultString.equals("-1"))
		{
			mPicInfo = null;
		}else
		{			
			mPicInfo = ParsePicXML(resultString);
		}
		return mPicInfo;
	}
	
	private static List<BaseInfo> ParseXML(String strResult) {
		List<BaseInfo> mBaseInfoList = null;
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject mObject = (JSONObject) jsonParser.nextValue();
			if (mObject.getString("code").equals("0")) {
				mBaseInfoList = new ArrayList<BaseInfo>();
				JSONArray jsonObjs = mObject.getJSONArray("info");
				for (int i = 0; i < jsonObjs.length(); i++) {
					BaseInfo baseInfo = new BaseInfo();
					JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
					baseInfo.setId(jsonObj.getString("id"));
					baseInfo.setUser_id(jsonObj.getString("user_id"));
					baseInfo.setType(jsonObj.getString("type"));
					baseInfo.setLongitude(jsonObj.getString("longitude"));
					baseInfo.setLatitude(jsonObj.getString("latitude"));
					baseInfo.setMcc(jsonObj.getString("mcc"));
					baseInfo.setMnc(jsonObj.getString("mnc"));
					baseInfo.setLac(jsonObj.getString("lac"));
					baseInfo.setCi(jsonObj.getString("ci"));
					baseInfo.setDate_create(jsonObj.getString("date_create"));
					mBaseInfoList.add(baseInfo);
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mBaseInfoList;
	}
	
	private static PicInfo ParsePicXML(String strResult) {
		PicInfo mPicInfo=new PicInfo();
		try {
			JSONTokener jsonParser = new JSONTokener(strResult);
			JSONObject mObject = (JSONObject) jsonParser.nextValue();
			if (mObject.getString("Code").equals("0")) {
				mPicInfo.setCode(mObject.getString("Code"));
				mPicInfo.setPic(mObject.getString("Pic"));
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mPicInfo;
	}
	
	public static UserInfo RegistXml() throws Exception
	{
		UserInfo mUserInfo = null;
        HttpPost httpRequest = new HttpPost(SERVICE_URL+"page/getData/jt_register_api.php");
        //Post运作传送变数必须用NameValuePair[]阵列储存
        List <NameValuePair> params = new ArrayList<NameValuePair>();
        try{
            //发出HTTP request 
        	httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            //取得HTTP response
            HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);

            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                //获取返回的数据
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
        		if (strResult.equals("-1")) {
        			mUserInfo = null;
        		}
        		else
        		{
    				try {
    					JSONTokener jsonParser = new JSONTokener(strResult);
    					JSONObject mObject = (JSONObject) jsonParser.nextValue();
    					if (mObject.getString("code").equals("0")) {
    						mUserInfo = new UserInfo();
    						mUserInfo.setInfo(mObject.getString("info"));
    						mUserInfo.setMobile(mObject.getString("mobile"));
    						mUserInfo.setUid(mObject.getString("uid"));
    						mUserInfo.setPwd(mObject.getString("pwd"));
    						mUserInfo.setHead(mObject.getString("head"));
    					} else {
    						mUserInfo = null;
    					}
    				} catch (JSONException e1) {
    				}
        			
        		}
            } 
        }
        catch(Exception e){
        }
		return mUserInfo;
	}
	
	public static UserInfo LoginXml(String uid,String pwd) throws Exception
	{
		UserInfo mAllInfo = null;
        HttpPost httpRequest;
        //true 重连 false 登陆
        if(pwd.equals(""))
        {
        	httpRequest = new HttpPost(SERVICE_URL+"page/getData/jt_getInfo_api.php");
        	
        }else {
        	httpRequest = new HttpPost(SERVICE_URL+"page/getData/jt_login_api.php");
		}
        //Post运作传送变数必须用NameValuePair[]阵列储存
        List <NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("pwd", pwd));
        try{
            //发出HTTP request 
        	httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
            //取得HTTP response
            HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);

            if(httpResponse.getStatusLine().getStatusCode()==200)
            {
                //获取返回的数据
                String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
        		if (strResult.equals("-1")) {
        			mAllInfo = null;
        		}
        		else
        		{
    				try {
    					JSONTokener jsonParser = new JSONTokener(strResult);
    					JSONObject mObject = (JSONObject) jsonParser.nextValue();
    					if (mObject.getString("Code").equals("0")) {
    						mAllInfo = new UserInfo();
    						mAllInfo.setInfo(mObject.getString("Info"));
    						mAllInfo.setUid(mObject.getString("Uid"));
    						mAllInfo.setHead(mObject.getString("Icon"));
    						JSONArray jsonObjs = mObject.getJSONArray("Watch");
    						List<BaseInfo> watchInfos = new ArrayList<BaseInfo>();
    						for (int i = 0; i < jsonObjs.length(); i++) {
    							BaseInfo watchInfo=new BaseInfo();
    							List<UserInfo> familyInfos=new ArrayList<UserInfo>();
    							UserInfo familyInfo;
    							JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
    							watchInfo.setUser_id(jsonObj.getString("Imei_id"));
    							watchInfo.setLatitude(jsonObj.getString("Lat"));
    							watchInfo.setIcon(jsonObj.getString("Icon"));
    							watchInfo.setLongitude(jsonObj.getString("Lng"));
    							watchInfo.setPower(jsonObj.getString("Power"));
    							watchInfo.setId(jsonObj.getString("Imei"));
    							JSONArray jsonObjsFam = jsonObj.getJSONArray("Family");
    							for (int j = 0; j < jsonObjsFam.length(); j++)
    							{
    								familyInfo = new UserInfo();
    								JSONObject jsonObjsFamA=(JSONObject)jsonObjsFam.opt(j);
    								familyInfo.setName(jsonObjsFamA.getString("Name"));
    								familyInfo.setUid(jsonObjsFamA.getString("Uid"));
    								familyInfo.setHead(jsonObjsFamA.getString("Icon"));
    								familyInfo.setLat(jsonObjsFamA.getString("Lat"));
    								familyInfo.setLng(jsonObjsFamA.getString("Lng"));
    								familyInfos.add(familyInfo);
    							}
    							watchInfo.setFamilyInfos(familyInfos);
    							watchInfos.add(watchInfo);
    						}
    						mAllInfo.setWatchInfos(watchInfos);
    					} else {
    						mAllInfo = null;
    					}
    				} catch (JSONException e1) {
    				}
        			
        		}
            } 
        }
        catch(Exception e){
        }
		return mAllInfo;
	}
	
	public static String twoDateDistance(String startDateStr,String endDateStr) {
        if (startDateStr == null || endDateStr == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        Date startDate;
        String s = null;
        try {
        startDate = sdf.parse(startDateStr);
        Date endDate = sdf.parse(endDateStr);
        long timeLong = endDate.getTime() - startDate.getTime();
            if (timeLong < 1 * 60 * 1000)
        {
            s = timeLong / 1000 +"秒前";
        } else if (timeLong < 60 * 60 * 1000)
        {
            timeLong = timeLong / 1000;
            s = (timeLong/60)+"分钟前";
        } else if (timeLong < 60 * 60 * 24 * 1000)
        {
            timeLong = timeLong / 1000;
            s = (timeLong / 60 / 60) + "小时前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 1000)
        {
            timeLong = timeLong / 1000;
            s = (timeLong / 60 / 60 / 24) + "天前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 4 * 1000L)
        {
            timeLong = timeLong / 1000;
            s = (timeLong / 60 / 60 / 24 / 7) + "周前";
        } else
        {
        	 SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	 //转换成北京时间,北京时间为东八区,在中国的时间领先于伦敦格林威治格林威治时间8个小时
        	 sdformat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        	 s = sdformat.format(startDate);
        }
        } catch (ParseException e)
        {
        }
       return s;
	}

	
}
