/*
 * Talks to the tracking server over HTTP. Each request method posts form fields to a PHP endpoint
 * under SERVICE_URL and turns the JSON reply into UserInfo, BaseInfo, PicInfo, PhoneInfo,
 * InfoItem, YaoYao or string lists; the icon upload sends a multipart body instead. Most calls go
 * through PostXml, which builds the form and drops non-200 and "-1" replies, then PostJson, which
 * parses the object, and then a small mapper such as ParseList, ParsePhone or ParseWatch. A
 * missing reply, or a reply with a non-zero code, mostly comes back as null rather than as an
 * exception. Every request blocks until the server answers, and the remaining static methods
 * format time gaps and step through the days a track can cover.
 */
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
import java.util.Calendar;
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

import garrenix.com.lineme_map.slideview.InfoItem;

/**
 * Every member is static, so SERVICE_URL, the stored context and the stored user are shared across
 * the whole process.
 */
public class JIUTUHttp {
	/** The server's address; the start and the tests point it at the stand-in in stubs/server. */
	public static String SERVICE_URL = "http://203.0.113.10:9501/";
	static Context mContext;
	public static UserInfo mGlobelUserInfo;
	/**
	 * The context stays in a static field for the life of the process until another call replaces
	 * it.
	 */
	public static void SetContext(Context context){
		mContext = context;
	}
	
	/**
	 * Creates dirPath, with any missing parents, under the external storage root. It does nothing
	 * when storage is not mounted or when the directory already exists.
	 */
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

	
	/**
	 * Posts uid, imei and type to the position endpoint and returns ParseXML's list. A "-1" body,
	 * a non-200 status and any exception during the request or the parse all give null, so callers
	 * cannot tell these cases apart.
	 */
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
        			// ParseXML itself returns null when the reply's code is not "0".
        			mBaseInfo = ParseXML(strResult);
        		}
            } 
        }
        catch(Exception e){
        }
		return mBaseInfo;
	}
	
	/**
	 * Uploads the image file at ImgUrl as a multipart form with a uid text part and a pic file
	 * part, then hands the reply to ParsePicXML. Unlike the form posts, connection and file errors
	 * such as a missing file are thrown to the caller instead of becoming null.
	 */
	public static PicInfo GetPicXml(String ImgUrl,String uid) throws Exception
	{
		PicInfo mPicInfo;
        String resultString = null;
        int TIME_OUT = 10*1000;   //超时时间
        String CHARSET = "utf-8"; //设置编码
        // Each request gets a fresh random UUID as its boundary, so that separator is very
        // unlikely to occur inside the image bytes.
        String BOUNDARY = UUID.randomUUID().toString(); //边界标识 随机生成
        String PREFIX = "--" , LINE_END = "\r\n";
        String CONTENT_TYPE = "multipart/form-data"; //内容类型
        URL url = new URL(SERVICE_URL+"page/getData/jt_setIcon_api.php");
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // The 10-second limit applies separately to connecting and to each read.
        conn.setReadTimeout(TIME_OUT);
        conn.setConnectTimeout(TIME_OUT);
        conn.setDoInput(true);  //允许输入流
        conn.setDoOutput(true); //允许输出流
        conn.setUseCaches(false);  //不允许使用缓存
        conn.setRequestMethod("POST");  //请求方式
        conn.setRequestProperty("Charset", CHARSET);  //设置编码
        conn.setRequestProperty("connection", "keep-alive");  
        // The boundary declared in this header must match the one written between the parts below,
        // or the server cannot split the body.
        conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
        File file = new File(ImgUrl);
        if(file!=null)
        {
        	DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
        	StringBuffer sb = new StringBuffer();
	        sb.append(PREFIX);
	        sb.append(BOUNDARY);
	        // Each part opens with "--", the boundary and CRLF, followed by its headers, a blank
	        // line and then its content.
	        sb.append(LINE_END);
			/**
			 * 这里重点注意： name里面的值为服务器端需要key 只有这个key 才可以得到对应的文件
			 * filename是文件的名字，包含后缀名的 比如:abc.png
			 */
			sb.append("Content-Disposition: form-data; name=\"").append("uid").append("\"").append(LINE_END)
			.append(LINE_END);
			sb.append(uid).append(LINE_END);
			dos.write(sb.toString().getBytes());
			// Clearing the buffer lets the second part's headers reuse it once the uid part has
			// been written.
			sb.setLength(0);
			sb.append(PREFIX);
	        sb.append(BOUNDARY);
	        sb.append(LINE_END);
	        // The server reads the file from the field named pic, and filename carries the local
	        // file's name without its directory.
	        sb.append("Content-Disposition: form-data; name=\"pic\"; filename=\""+file.getName()+"\""+LINE_END);
	        sb.append("Content-Type: application/octet-stream; charset="+CHARSET+LINE_END);
	        sb.append(LINE_END);
	        dos.write(sb.toString().getBytes());
	        InputStream is = new FileInputStream(file);
	        try {
	        byte[] bytes = new byte[1024];
	        int len = 0;
	        // Copies the file in 1024-byte chunks and writes only len bytes each time, so stale
	        // bytes from earlier reads stay out of the last chunk; a 2500-byte file goes out as
	        // 1024, 1024 and 452.
	        while((len=is.read(bytes))!=-1)
	        {
	            dos.write(bytes, 0, len);
	        }
	        } finally {
	        // Closing in finally releases the file even when a write to the connection throws.
	        is.close();
	        }
	        // CRLF ends the file content, and the closing marker "--" boundary "--" tells the
	        // server that no parts follow.
	        dos.write(LINE_END.getBytes());
	        byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();
	        dos.write(end_data);
	        dos.flush();
	        // getResponseCode sends the request and waits for the status, and only a 200 reply
	        // body is read.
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
		// Without a 200 reply resultString stays null, so that case and a "-1" answer both return
		// null.
		if(resultString==null||resultString.equals("-1"))
		{
			mPicInfo = null;
		}else
		{			
			mPicInfo = ParsePicXML(resultString);
		}
		return mPicInfo;
	}
	
	/**
	 * Expects an object whose lowercase "code" is "0" and whose "info" array holds position
	 * records; any other code gives null. Each record must carry all ten keys read below, because
	 * getString throws when one is missing.
	 */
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
			// The JSONException is only logged. If it happens inside the loop, the records parsed
			// before the bad one are still returned; if it happens before the list is created, the
			// result is null.
			e.printStackTrace();
		}
		return mBaseInfoList;
	}
	
	/**
	 * Reads the capitalised "Code" and "Pic" keys, unlike ParseXML's lowercase keys, and a code
	 * other than "0" gives null. If Code or Pic is missing, the exception is only logged and the
	 * PicInfo comes back holding the fields read so far.
	 */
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
	
	/**
	 * Posts an empty form to the register endpoint and builds the new account from the lowercase
	 * reply keys. It returns null for "-1", for a non-200 status, for a code other than "0" and
	 * for any request failure.
	 */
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
    						// A key missing after code stops the filling, and because the
    						// JSONException below is swallowed the partly filled UserInfo is still
    						// returned.
    						mUserInfo = new UserInfo();
    						mUserInfo.setInfo(mObject.getString("info"));
    						mUserInfo.setMobile(mObject.getString("mobile"));
    						mUserInfo.setUid(mObject.getString("uid"));
    						mUserInfo.setPwd(mObject.getString("pwd"));
    						mUserInfo.setHead(mObject.getString("head"));
    						mUserInfo.setName(mObject.getString("name"));
    						mUserInfo.setType(mObject.getString("type"));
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
	
	/**
	 * Signs in with uid and pwd, or with an empty pwd asks the info endpoint for the account's
	 * data; both replies share one capitalised layout. pwd must not be null, because the equals
	 * check runs outside the try and would throw.
	 */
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
        // pwd is sent even when it is empty, so the info endpoint also receives a pwd field.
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
    					// A non-zero Code gives null. If the Family or Watch array is missing,
    					// parsing stops and the user is returned without whichever lists were not
    					// yet set.
    					if (mObject.getString("Code").equals("0")) {
    						mAllInfo = new UserInfo();
    						mAllInfo.setInfo(mObject.getString("Info"));
    						mAllInfo.setUid(mObject.getString("Uid"));
    						mAllInfo.setHead(mObject.getString("Icon"));
    						mAllInfo.setName(mObject.getString("Name"));
    						mAllInfo.setType(mObject.getString("Type"));
    						// The family is the user's group: it sits on the user, and each watch of
    						// the group shares it.
    						List<UserInfo> familyInfos=new ArrayList<UserInfo>();
    						UserInfo familyInfo;
    						JSONArray jsonObjsFam = mObject.getJSONArray("Family");
    						for (int j = 0; j < jsonObjsFam.length(); j++)
    						{
    							familyInfo = new UserInfo();
    							JSONObject jsonObjsFamA=(JSONObject)jsonObjsFam.opt(j);
    							familyInfo.setName(jsonObjsFamA.getString("Name"));
    							familyInfo.setUid(jsonObjsFamA.getString("Uid"));
    							familyInfo.setHead(jsonObjsFamA.getString("Icon"));
    							familyInfo.setLat(jsonObjsFamA.getString("Lat"));
    							familyInfo.setLng(jsonObjsFamA.getString("Lng"));
    							familyInfo.setDate_create(jsonObjsFamA.getString("Date_create"));
    							familyInfos.add(familyInfo);
    						}
    						mAllInfo.setFamilyInfos(familyInfos);
    						JSONArray jsonObjs = mObject.getJSONArray("Watch");
    						List<BaseInfo> watchInfos = new ArrayList<BaseInfo>();
    						for (int i = 0; i < jsonObjs.length(); i++) {
    							// ParseWatch throws when any watch key is missing, which ends this
    							// loop and leaves the user's watch list unset.
    							BaseInfo watchInfo=ParseWatch((JSONObject) jsonObjs.opt(i));
    							// Every watch gets the same List object as the user, not a copy,
    							// so an edit made through any holder is seen by all of them.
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
	
	/**
	 * Turns the gap from startDateStr to endDateStr, both "yyyy-MM-dd HH:mm:ss", into an "ago"
	 * label: seconds under a minute, then minutes, hours, days and weeks under 28 days, and past
	 * that the start time itself. Each step uses integer division, so counts are truncated rather
	 * than rounded.
	 */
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
            // Example: a 90-second gap is 90000 ms, past the minute limit, so the next branch
            // gives 90 / 60 = 1 minute. An end before the start gives a negative gap that lands
            // here, so -5000 ms gives -5 seconds.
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
            // Example: 5400 seconds / 60 / 60 gives 1 hour, because the half hour is truncated.
            s = (timeLong / 60 / 60) + "小时前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 1000)
        {
            timeLong = timeLong / 1000;
            s = (timeLong / 60 / 60 / 24) + "天前";
        } else if (timeLong < 60 * 60 * 24 * 7 * 4 * 1000L)
        {
            timeLong = timeLong / 1000;
            // Example: a 20-day gap gives 20 / 7 = 2 weeks.
            s = (timeLong / 60 / 60 / 24 / 7) + "周前";
        } else
        {
        	 SimpleDateFormat sdformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        	 //转换成北京时间,北京时间为东八区,在中国的时间领先于伦敦格林威治格林威治时间8个小时
        	 sdformat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        	 // The start was parsed in the device's default zone, so the printed time moves by the
        	 // difference between that zone and GMT+08:00.
        	 s = sdformat.format(startDate);
        }
        } catch (ParseException e)
        {
        }
       // s is still null when either string fails to parse.
       return s;
	}

	/** One watch as the login, GetWatchXml and the stand-in's watch list give it. */
	private static BaseInfo ParseWatch(JSONObject jsonObj) throws JSONException {
		// Maps the capitalised watch keys onto BaseInfo, with Imei going to id and Imei_id going
		// to user_id. Every key is read with getString, so a missing one throws JSONException to
		// the caller.
		BaseInfo watchInfo=new BaseInfo();
		watchInfo.setUser_id(jsonObj.getString("Imei_id"));
		watchInfo.setLatitude(jsonObj.getString("Lat"));
		watchInfo.setIcon(jsonObj.getString("Icon"));
		watchInfo.setLongitude(jsonObj.getString("Lng"));
		watchInfo.setPower(jsonObj.getString("Power"));
		watchInfo.setId(jsonObj.getString("Imei"));
		watchInfo.setNickName(jsonObj.getString("Name"));
		watchInfo.setDate_create(jsonObj.getString("Date_create"));
		return watchInfo;
	}

	/**
	 * Posts the form pairs (name, value, name, value...) to page/getData/api and returns the reply,
	 * or null when the server can't be reached, answers other than 200, or answers "-1".
	 */
	private static String PostXml(String api, String... pairs)
	{
		HttpPost httpRequest = new HttpPost(SERVICE_URL+"page/getData/"+api);
		List <NameValuePair> params = new ArrayList<NameValuePair>();
		// Reads the pairs two at a time, so a trailing name without a value is dropped; five
		// arguments give two fields.
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			params.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		try{
			httpRequest.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			// A new DefaultHttpClient per call means no cookies or session carry over from one
			// request to the next.
			HttpResponse httpResponse=new DefaultHttpClient().execute(httpRequest);
			if(httpResponse.getStatusLine().getStatusCode()==200)
			{
				String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
				if (!strResult.equals("-1")) {
					return strResult;
				}
			}
		}
		catch(Exception e){
		}
		return null;
	}

	/** PostXml's reply as a JSON object; null without one. */
	private static JSONObject PostJson(String api, String... pairs)
	{
		String strResult = PostXml(api, pairs);
		try {
			// A reply that is not a JSON object, such as an array or a bare number, fails the cast
			// and gives null, just as malformed text does.
			return strResult == null ? null : (JSONObject) new JSONTokener(strResult).nextValue();
		} catch (Exception e) {
			return null;
		}
	}

	/** The reply's values under keys, in that order ([code, info...]); null when there is no reply. */
	private static List<String> ParseList(JSONObject mObject, String... keys) {
		if (mObject == null) {
			return null;
		}
		List<String> mList = new ArrayList<String>();
		for (String key : keys) {
			// optString gives "" for a missing key, so a reply always yields one entry per key;
			// the keys code and info on {"code":"0"} give ["0", ""].
			mList.add(mObject.optString(key));
		}
		return mList;
	}

	private static PhoneInfo ParsePhone(JSONObject mObject) {
		if (mObject == null) {
			return null;
		}
		PhoneInfo mPhoneInfo = new PhoneInfo();
		// Missing fields do not throw: a reply without a usable code reads as -1, and missing
		// texts read as "".
		mPhoneInfo.setCode(mObject.optInt("code", -1));
		mPhoneInfo.setTitle(mObject.optString("title"));
		mPhoneInfo.setNumber(mObject.optString("number"));
		mPhoneInfo.setContent(mObject.optString("content"));
		return mPhoneInfo;
	}

	/** The splash reads the result unchecked: without a reply it is an UpdateInfo that forces nothing. */
	public static UpdateInfo getVersion() {
		UpdateInfo mUpdateInfo = new UpdateInfo();
		JSONObject mObject = PostJson("jt_version_api.php");
		if (mObject != null) {
			// forceTo is set only when force reads as "1"; optString turns a numeric 1 into "1"
			// and a missing key into "". version falls back to 0 when it is absent or not numeric.
			mUpdateInfo.setForceTo(mObject.optString("force").equals("1"));
			mUpdateInfo.setVersion(mObject.optInt("version"));
		}
		return mUpdateInfo;
	}

	/** Adds a watch by its IMEI and number to the user's group, or invites the account buid into it. */
	public static List<String> AddFamilyInfo(String uid, String buid, String mobile) throws Exception {
		// Returns [code, info], or null when no JSON reply arrives; all three fields are sent even
		// when buid or mobile is empty.
		return ParseList(PostJson("jt_addFamily_api.php", "uid", uid, "buid", buid, "mobile", mobile), "code", "info");
	}

	/** Accepts the invitation of buid into its group. */
	public static List<String> AgreeFamily(String uid, String buid) throws Exception {
		return ParseList(PostJson("jt_agreeFamily_api.php", "uid", uid, "buid", buid), "code", "info");
	}

	/** type "1" dissolves uid's group, "2" deletes the watch deleteuid, "3" the member deleteuid, "4" leaves. */
	public static List<String> DelFamilyXml(String deleteuid, String uid, String type) throws Exception {
		return ParseList(PostJson("jt_delFamily_api.php", "deleteuid", deleteuid, "uid", uid, "type", type), "code", "info");
	}

	public static List<String> ChangePawXml(String uid, String oldpwd, String newpwd) throws Exception {
		// The current password goes out as pwd and the new one as newpwd.
		return ParseList(PostJson("jt_changePwd_api.php", "uid", uid, "pwd", oldpwd, "newpwd", newpwd), "code", "info");
	}

	/** uid is an account or a watch's IMEI; the list is [code, info, the name now stored]. */
	public static List<String> ChangeNickNameXml(String uid, String nickName) throws Exception {
		return ParseList(PostJson("jt_setName_api.php", "uid", uid, "name", nickName), "code", "info", "name");
	}

	public static List<String> UploadSuggestXml(String content, String communication, String operators, String area, String uid) throws Exception {
		return ParseList(PostJson("jt_suggest_api.php", "content", content, "communication", communication,
				"operators", operators, "area", area, "uid", uid), "code", "info");
	}

	/** SOS numbers, their titles and the SOS SMS text of a watch (set over the socket). */
	public static PhoneInfo GetSosXml(String imei) throws Exception {
		// Gives null without a reply, and otherwise a PhoneInfo whose code is -1 when the reply
		// has none.
		return ParsePhone(PostJson("jt_getSos_api.php", "imei", imei));
	}

	/** The whitelist of a watch (set over the socket). */
	public static PhoneInfo GetPhoneXml(String imei) throws Exception {
		return ParsePhone(PostJson("jt_getPhone_api.php", "imei", imei));
	}

	/** The watch's upload interval (set over the socket); "" when none is set. */
	public static String GetTimeSetXml(String imei) throws Exception {
		return GetTime("jt_getTime_api.php", imei);
	}

	public static String GetStopTimeSetXml(String imei) throws Exception {
		return GetTime("jt_getStopTime_api.php", imei);
	}

	public static String GetCheckTimeSetXml(String imei) throws Exception {
		return GetTime("jt_getCheckTime_api.php", imei);
	}

	private static String GetTime(String api, String imei) {
		JSONObject mObject = PostJson(api, "imei", imei);
		// Shared by the three interval getters: it gives null without a reply and "" when the
		// reply has no time key.
		return mObject == null ? null : mObject.optString("time");
	}

	public static List<String> SetStopTimeSetXml(String imei, String time) throws Exception {
		return ParseList(PostJson("jt_setStopTime_api.php", "imei", imei, "time", time), "code", "info");
	}

	public static List<String> SetCheckTimeSetXml(String imei, String time) throws Exception {
		return ParseList(PostJson("jt_setCheckTime_api.php", "imei", imei, "time", time), "code", "info");
	}

	/** Adds a safe area of radius metres around lat, lng to the watch. */
	public static InfoItem CurityareaXml(String uid, String imei, String lat, String lng, String radius, String areaname) throws Exception {
		// areaname is sent under the form key name.
		JSONObject mObject = PostJson("jt_setArea_api.php", "uid", uid, "imei", imei, "lat", lat, "lng", lng,
				"radius", radius, "name", areaname);
		if (mObject == null) {
			return null;
		}
		InfoItem mInfoItem = new InfoItem();
		// Only the code is copied, so an InfoItem comes back for any code, including failures, and
		// callers read its code to learn the outcome.
		mInfoItem.setCode(mObject.optString("code"));
		return mInfoItem;
	}

	public static List<String> DelCurityXml(String aid) throws Exception {
		return ParseList(PostJson("jt_delArea_api.php", "aid", aid), "code", "info");
	}

	/** The safe areas of a watch, for the safe-area page. */
	public static List<InfoItem> GetCurityareaXml(String imei) throws Exception {
		JSONObject mObject = PostJson("jt_getArea_api.php", "imei", imei);
		// Unlike the ParseList helpers, a reply without code, one without an info array, or a
		// record missing a key throws JSONException to the caller.
		if (mObject == null || !mObject.getString("code").equals("0")) {
			return null;
		}
		List<InfoItem> mInfoItems = new ArrayList<InfoItem>();
		JSONArray jsonObjs = mObject.getJSONArray("info");
		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			InfoItem mInfoItem = new InfoItem();
			mInfoItem.setAid(jsonObj.getString("aid"));
			mInfoItem.setName(jsonObj.getString("name"));
			mInfoItem.setLatitude(jsonObj.getString("lat"));
			mInfoItem.setLongitude(jsonObj.getString("lng"));
			mInfoItem.setRadius(jsonObj.getString("radius"));
			mInfoItems.add(mInfoItem);
		}
		return mInfoItems;
	}

	/** The users who shook near lat, lng, with their distance. */
	public static List<YaoYao> GetYaoYaoXml(String uid, String lat, String lng) throws Exception {
		JSONObject mObject = PostJson("jt_yaoyao_api.php", "uid", uid, "lat", lat, "lng", lng);
		// Follows GetCurityareaXml: null without a reply or for a non-zero code, and exceptions
		// for missing keys.
		if (mObject == null || !mObject.getString("code").equals("0")) {
			return null;
		}
		List<YaoYao> mYaoYaoList = new ArrayList<YaoYao>();
		JSONArray jsonObjs = mObject.getJSONArray("info");
		for (int i = 0; i < jsonObjs.length(); i++) {
			JSONObject jsonObj = (JSONObject) jsonObjs.opt(i);
			YaoYao mYaoYao = new YaoYao();
			mYaoYao.setUid(jsonObj.getString("uid"));
			mYaoYao.setNickname(jsonObj.getString("nickname"));
			mYaoYao.setHead(jsonObj.getString("head"));
			mYaoYao.setDistance(jsonObj.getString("distance"));
			mYaoYaoList.add(mYaoYao);
		}
		return mYaoYaoList;
	}

	/** The watch's last position; a BaseInfo without id when it has sent none yet. */
	public static BaseInfo GetWatchXml(String imei) throws Exception {
		JSONObject mObject = PostJson("jt_getWatch_api.php", "imei", imei);
		if (mObject == null) {
			return null;
		}
		// There are three outcomes: null without a reply, an empty BaseInfo for a non-zero Code,
		// and otherwise the parsed Watch object. A reply without a Code key throws.
		if (!mObject.getString("Code").equals("0")) {
			return new BaseInfo();
		}
		return ParseWatch(mObject.getJSONObject("Watch"));
	}

	/** The watch's positions between start and end ("yyyy-MM-dd HH:mm:ss"); null when there are none. */
	public static List<BaseInfo> GetTrackXml(String imei, String start, String end) throws Exception {
		String strResult = PostXml("jt_track_api.php", "imei", imei, "startdate", start, "enddate", end);
		// The track reply uses ParseXML's lowercase layout of code, info and ten keys per point,
		// not the capitalised watch layout.
		return strResult == null ? null : ParseXML(strResult);
	}

	/** Days the track screen can go back. */
	private static final int TRACK_DAYS = 7;

	/** Days from day ("yyyy-MM-dd") back to today; -1 for a day to come or more than TRACK_DAYS back. */
	public static int getGapCount(String day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Formatting and then reparsing the current date drops the time of day, so both sides
			// are midnights, and Math.round absorbs days of 23 or 25 hours around clock changes.
			// Example: two days ago gives 2, while tomorrow and eight days back both give -1, so
			// only 0 through 7 are returned.
			long gap = Math.round((sdf.parse(sdf.format(new Date())).getTime() - sdf.parse(day).getTime()) / (24 * 60 * 60 * 1000.0));
			return gap < 0 || gap > TRACK_DAYS ? -1 : (int) gap;
		} catch (ParseException e) {
			// A day that cannot be parsed is treated like an out-of-range one.
			return -1;
		}
	}

	public static String getSpecifiedDayBefore(String specifiedDay) {
		return getSpecifiedDay(specifiedDay, -1);
	}

	public static String getSpecifiedDayAfter(String specifiedDay) {
		return getSpecifiedDay(specifiedDay, 1);
	}

	/**
	 * Calendar.add carries across month and year boundaries, so the last day of a year plus 1
	 * gives the first day of the next. A specifiedDay that fails to parse comes back unchanged.
	 */
	private static String getSpecifiedDay(String specifiedDay, int days) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(sdf.parse(specifiedDay));
		} catch (ParseException e) {
			return specifiedDay;
		}
		c.add(Calendar.DATE, days);
		return sdf.format(c.getTime());
	}
}
