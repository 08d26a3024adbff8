/*
 * Keeps the app's local state on external storage and in static fields. InitAdd writes a user
 * record, with its wearable devices and family members, to CONFIG_PATH/his.xml, and GetXml reads
 * it back through ParseXML. Per-user nickname lists live in CONFIG_PATH/nickName/<uid>.xml,
 * handled by InitAddNickName, GetNickNameXml and ParseNickNameXML. Both parsers read attributes by
 * position, so the attribute order each writer emits is part of the file format. A plain text file
 * under SDCARD_PATH holds one address string, and ShowNotice posts status-bar notifications.
 */
package garrenix.com.lineme_map.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Xml;

import com.amap.api.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import garrenix.com.lineme_map.R;
import garrenix.com.lineme_map.slideview.SwipeListViewExampleActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class JIUTUInfoConfig {

	/**
	 * True only when external storage is mounted read-write (MEDIA_MOUNTED); GetXml and
	 * GetNickNameXml return null otherwise.
	 */
	private static boolean PDcc()
	{
	 return 	Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	//保存在本地的文件
	public  static String CONFIG_PATH =    Environment.getExternalStorageDirectory().getPath() +"/lineme/config";
	/**
	 * Read once at class load, as CONFIG_PATH above is, so both paths stay fixed for the life of
	 * the process.
	 */
	public  static String SDCARD_PATH =  Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * Static holders that nothing in this class sets; each is null until assigned.
	 */
	public static LatLng globelLatLng;
	public static SocketConnect mSocketConnect;
	
	public static UserInfo globelUserInfo;
	//命名列表
	public static List<NickNameInfo> globelNickName;
		
	//穿戴的设备
	public static BaseInfo baseInfo;
	
	/**
	 * Mutable default host and port; no method in this class reads them.
	 */
	public static String ipString="192.168.3.109";
	public static int port=11011;
	
	//创建保存的目录在当前的文件夹
	public static void CreateFold()
	{
		// mkdirs also builds missing parents, but its false return and any later createNewFile
		// failure are ignored, so callers get no signal when setup fails.
		File fileA = new File(CONFIG_PATH);	
		if(!fileA.exists())	{
			try {
				fileA.mkdirs();
			}
			catch(Exception E){
				
			}
		}
		
		 // The empty his.xml left here makes a later GetXml fail to parse and return null rather
		 // than a user.
		 File fileInf=new  File(CONFIG_PATH+"/his.xml");
		
		 if(!fileInf.exists())
		 {
			 try
			 {
				 fileInf.createNewFile();
			}catch(Exception E){
				
			} 
		 }
	}
	/**
	 * Returns the stored user, or null in these cases: storage is not mounted, the file is missing
	 * (it is then created empty), parsing throws, or the saved uid is empty. The outer catch takes
	 * every exception, so despite the throws clause none reach the caller.
	 */
	public static UserInfo GetXml() throws Exception
	  {
		try{
		   if(!PDcc())
			   return null;
	     File mFile = new File(CONFIG_PATH+"/his.xml");
	     
	  if(mFile.exists())
	  {
	   InputStream inStream = new FileInputStream(CONFIG_PATH+"/his.xml");
	   // ParseXML closes the stream only when the parse succeeds (an empty file fails).
	   try {
	   return JIUTUInfoConfig.ParseXML(inStream) ;
	   } finally {
	   inStream.close();
	   }
	  }else{
		  try
		  {
			  // Creating the file here means the next call finds it and takes the parse path.
			  mFile.createNewFile();
		  }catch(Exception E){
			  
		  }
	  }
		} catch(Exception E){
			E.printStackTrace();
		}
	  return null;
	  }

/**
 * Deletes the saved user; a later GetXml recreates an empty file and returns null.
 */
public static void SC()
{
	
	  File mFile = new File(CONFIG_PATH+"/his.xml");
	  if(mFile.exists())
	  {
		  mFile.delete();
	  }
}
/**
 * Writes userInfo as one ProjectGroup document: a userInfo element, then one watchInfo per device,
 * then one familyInfo per member, all as siblings. A null argument writes nothing. Exceptions
 * while writing are swallowed, so a failed save leaves the previous his.xml and reports nothing.
 */
public static void InitAdd(UserInfo userInfo)
{
	if(userInfo !=null)
	{
		File mFile = new File(CONFIG_PATH+"/his.xml");
	      FileOutputStream fileos=null; 
	       try{ 
	    // The XML goes to his.xml.tmp, which takes the place of his.xml only once it is whole, so a
	    // save that fails keeps the last copy.
	    fileos = new FileOutputStream(CONFIG_PATH+"/his.xml.tmp"); 
	        }catch(FileNotFoundException e){ 
	           e.printStackTrace(); 
	        } 
	
		 // Attributes go out in a fixed order that ParseXML reads by index: name 0, uid 1, p_uid
		 // 2, icon 3, power 4, lat 5, lng 6, dateCreate 7, type 8, then usertype or imei at 9.
		 XmlSerializer serializer=Xml.newSerializer();
		 try
		 {
			 serializer.setOutput(fileos, "UTF-8");
			 serializer.startDocument(null, true);
			 serializer.startTag(null, "ProjectGroup");  //文档头部信息
               serializer.startTag(null, "userInfo");
               String nameString=userInfo.getName();
               // Null fields are stored as empty strings, so every attribute keeps its slot and
               // the index-based reads stay aligned.
               if(nameString==null)
            	   nameString="";
               serializer.attribute(null, "name", nameString); 
               serializer.attribute(null, "uid", userInfo.getUid()); 
               // The top-level user gets p_uid 0 and type 0. Watches get type 1 and the owner's
               // uid as p_uid; family members get type 2 and an empty p_uid.
               serializer.attribute(null, "p_uid", "0"); 
               
               String iconString=userInfo.getHead();
               if(iconString==null)
            	   iconString="";
               serializer.attribute(null, "icon", iconString); 
               serializer.attribute(null, "power", ""); 
               
               String latString=userInfo.getLat();
               if(latString==null)
            	   latString="";
               serializer.attribute(null, "lat", latString); 
               
               String lngString=userInfo.getLng();
               if(lngString==null)
            	   lngString="";
               serializer.attribute(null, "lng", lngString);
               
               String dateString=userInfo.getDate_create();
               if(dateString==null)
            	   dateString="";
               serializer.attribute(null, "dateCreate", dateString);
               
              
               // type is the fixed record kind. usertype, written after it at index 9, carries the
               // user's own type and is what ParseXML reads back.
               serializer.attribute(null, "type", "0"); 
               String type=userInfo.getType();
               if(type==null)
            	   type="";
          serializer.attribute(null, "usertype",type);     
              
                 serializer.endTag(null, "userInfo");
               //判断穿戴装置
                   if(userInfo.getWatchInfos()==null||userInfo.getWatchInfos().size()<=0){
                   }else{
                	   List<BaseInfo> baseInfos=userInfo.getWatchInfos();
                	   for(int i=0;i<baseInfos.size();i++)
                	   {
                		   BaseInfo baseInfoItem=baseInfos.get(i);
                		   serializer.startTag(null, "watchInfo");
                           String nameStringW=baseInfoItem.getNickName();
                           if(nameStringW==null)
                        	   nameStringW="";
                           serializer.attribute(null, "name", nameStringW);
                           serializer.attribute(null, "uid", baseInfoItem.getUser_id());
                           serializer.attribute(null, "p_uid", userInfo.getUid()); 
                           
                           String iconStringW=baseInfoItem.getIcon();
                           if(iconStringW==null)
                        	   iconStringW="";
                           serializer.attribute(null, "icon", iconStringW); 
                           
                           String powerStringW=baseInfoItem.getPower();
                           if(powerStringW==null)
                        	   powerStringW="";
                           serializer.attribute(null, "power", powerStringW); 
                           
                           String latStringW=baseInfoItem.getLatitude();
                           if(latStringW==null)
                        	   latStringW="";
                           serializer.attribute(null, "lat", latStringW); 
                           
                          String lngStringW=baseInfoItem.getLongitude();
                          if(lngStringW==null)
                       	   lngStringW="";
                          serializer.attribute(null, "lng", lngStringW); 
                          
                          String dateStringW=baseInfoItem.getDate_create();
                          if(dateStringW==null)
                       	   dateStringW="";
                          serializer.attribute(null, "dateCreate", dateStringW); 
                          //1为穿戴设别
                          serializer.attribute(null, "type", "1"); 
                          String iemi=baseInfoItem.getId();
                          if(iemi==null)
                       	   iemi="";
                          // imei holds the device's id; ParseXML reads it from index 9 into setId.
                          serializer.attribute(null, "imei", iemi); 
                           
                           serializer.endTag(null, "watchInfo");
                		   
                	   }
                   }
                   
                 //判断家庭
                   if(userInfo.getFamilyInfos()==null||userInfo.getFamilyInfos().size()<=0){
                   }else{
                	   List<UserInfo> userInfos=userInfo.getFamilyInfos();
                	   for(int j=0;j<userInfos.size();j++)
                	   {
                		   UserInfo familyInfo=userInfos.get(j);
                		   serializer.startTag(null, "familyInfo");
                		   String nameStringF=familyInfo.getName();
                           if(nameStringF==null)
                        	   nameStringF="";
                           
                           serializer.attribute(null, "name", nameStringF);
                           serializer.attribute(null, "uid", familyInfo.getUid());
                           serializer.attribute(null, "p_uid", ""); 
                           
                           String iconStringWF=familyInfo.getHead();
                           if(iconStringWF==null)
                        	   iconStringWF="";
                           serializer.attribute(null, "icon", iconStringWF); 
                           
                           serializer.attribute(null, "power", ""); 
                         
                           String latStringWF=familyInfo.getLat();
                           if(latStringWF==null)
                        	   latStringWF="";
                           serializer.attribute(null, "lat", latStringWF); 
                           
                          String lngStringWF=familyInfo.getLng();
                          if(lngStringWF==null)
                       	   lngStringWF="";
                          serializer.attribute(null, "lng", lngStringWF); 
                          
                         String dateStringWF=familyInfo.getDate_create();
                         if(dateStringWF==null)
                      	   dateStringWF="";
                          serializer.attribute(null, "dateCreate", dateStringWF);
                          // familyInfo stops at type, nine attributes in all; ParseXML reads no
                          // index past 7 for it.
                          serializer.attribute(null, "type", "2"); 
                           
                           serializer.endTag(null, "familyInfo");
                		   
                	   }
                   }
                   
                   
               serializer.endTag(null, "ProjectGroup");   //文件信息结束
              serializer.endDocument();   //文档结束
             serializer.flush();
              // The stream is closed before the rename so the temp file is complete on disk when
              // it replaces his.xml.
              fileos.close();
              new File(CONFIG_PATH+"/his.xml.tmp").renameTo(mFile);
		 }catch(Exception E)
		 {
			 
		 }
	}
	
}
/**
 * Builds a UserInfo from a document written by InitAdd. The user and both lists are created on
 * START_DOCUMENT, the parser's first event, so they exist before any tag arrives. It returns null
 * when the stored uid is empty or null.
 */
public static UserInfo ParseXML(InputStream inStream) throws Exception
{
  UserInfo userInfo=null;
	//解析出来的结果
	List<BaseInfo> WatchList = null;
	List<UserInfo> FamilyList=null;
    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
    parser.setInput(inStream, "UTF-8");//设置输入流 并指明编码方式
    int eventType = parser.getEventType(); 
    while (eventType != XmlPullParser.END_DOCUMENT) 
    {
    switch (eventType) 
     {
       case XmlPullParser.START_DOCUMENT:
         userInfo = new UserInfo();
         WatchList = new ArrayList<BaseInfo>();
         FamilyList=new ArrayList<UserInfo>();
         break;
       case XmlPullParser.START_TAG:
           String name = parser.getName();
           if ("userInfo".equals(name)) 
           {
        	   // Indexes 2, 4 and 8 (p_uid, power, type) are skipped; the usertype value at 9
        	   // becomes the user's type.
        	   userInfo.setName(parser.getAttributeValue(0));
        	   userInfo.setUid(parser.getAttributeValue(1));
        	   userInfo.setHead(parser.getAttributeValue(3));
        	   userInfo.setLat(parser.getAttributeValue(5));
        	   userInfo.setLng(parser.getAttributeValue(6));
        	   userInfo.setDate_create(parser.getAttributeValue(7));
        	   userInfo.setType(parser.getAttributeValue(9));
            } 
            else if ("watchInfo".equals(name)) 
           {
            	BaseInfo baseInfo=new BaseInfo();
            	baseInfo.setNickName(parser.getAttributeValue(0));
            	baseInfo.setUser_id(parser.getAttributeValue(1));
            	baseInfo.setIcon(parser.getAttributeValue(3));
            	baseInfo.setIcon(parser.getAttributeValue(3));
            	baseInfo.setPower(parser.getAttributeValue(4));
            	baseInfo.setLatitude(parser.getAttributeValue(5));
            	baseInfo.setLongitude(parser.getAttributeValue(6));
            	baseInfo.setDate_create(parser.getAttributeValue(7));
            	baseInfo.setId(parser.getAttributeValue(9));
            	
            	WatchList.add(baseInfo);
           } 
            else if ("familyInfo".equals(name))
           {
            	UserInfo userinfo=new UserInfo();
            	userinfo.setName(parser.getAttributeValue(0));
            	userinfo.setUid(parser.getAttributeValue(1));
            	userinfo.setHead(parser.getAttributeValue(3));
            	userinfo.setLat(parser.getAttributeValue(5));
            	userinfo.setLng(parser.getAttributeValue(6));
            	userinfo.setDate_create(parser.getAttributeValue(7));
            	// Family members take no power or type from the file.
            	FamilyList.add(userinfo);
           } 
             break;
       case XmlPullParser.END_TAG:
               // Lists are attached only at the closing ProjectGroup tag and only when non-empty;
               // a user with no devices or family has those fields left unset.
               if ("ProjectGroup".equals(parser.getName()))
             {//联系人加入列表
            	   if(WatchList.size()>0)
            		   userInfo.setWatchInfos(WatchList);
            	   if(FamilyList.size()>0)
            		   userInfo.setFamilyInfos(FamilyList);
             }
             break;
      }
      eventType = parser.next();
    }
   // Closing again in GetXml's finally block does no harm, because a second close of a
   // FileInputStream does nothing.
   inStream.close();
   if("".equals(userInfo.getUid())||userInfo.getUid()==null)
   	userInfo=null;
	
   return userInfo;
}

/**
 * Decodes a large icon and posts a NotificationCompat notice through NoticeManager, with the fixed
 * app name as its title and Title as its text. It then builds a legacy Notification carrying Title
 * and Content.
 */
public static void ShowNotice(String Title,String Content,Context mContext)
{
	 Bitmap iconBtd = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.item_msg_3); 
	   
	NoticeManager.CreateNoticeManager(mContext,iconBtd, "防丢神器", Title);

// Id 0 is the same id NoticeManager posts under, so this notification takes that one's place
// rather than appearing beside it.
int mNotificationId = 0;
	//创建一个NotificationManager
    NotificationManager notificationManager =(NotificationManager)mContext. getSystemService(Context.NOTIFICATION_SERVICE);
    // 定义通知栏展现的内容信息
    CharSequence tickerText = "防丢神器: 您有新短消息，请注意查收！";
    long when = System.currentTimeMillis();
    
   Notification notification=new Notification();
    notification.icon = R.drawable.item_msg_1;
     notification.tickerText = tickerText;
    notification.when = when;
    Intent intent = new Intent(mContext,SwipeListViewExampleActivity.class);  
    // With request code 0 and flags 0, a matching existing PendingIntent is returned unchanged.
    PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);  
    notification.setLatestEventInfo(mContext, Title, Content, contentIntent);  
    notification.number = 1;
    // DEFAULT_ALL turns on the default sound, vibration and lights; FLAG_AUTO_CANCEL removes the
    // entry once it is tapped.
    notification.defaults = Notification.DEFAULT_ALL;  
    notification.flags |= Notification.FLAG_AUTO_CANCEL;
    
    notificationManager.notify(mNotificationId, notification);
}
	/**
	 * Overwrites jiutu_app.txt under SDCARD_PATH with message in the platform default charset; the
	 * fileName argument plays no part in the path. Failures are printed and dropped.
	 */
	public static void writeFileSdcard(String fileName, String message) {
		try {
			File mFile = new File(SDCARD_PATH + "/jiutu_app.txt");
			if (!mFile.exists()) {
				try {
					mFile.createNewFile();
				} catch (Exception e) {

				}
			}
			// Opening a FileOutputStream truncates the file, so only the latest message remains.
			FileOutputStream fout = new FileOutputStream(SDCARD_PATH
					+ "/jiutu_app.txt");
			byte[] bytes = message.getBytes();

			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the whole of jiutu_app.txt with every CR and LF removed, or an empty string if
	 * reading fails. A missing file is first created and seeded with a default address.
	 */
	public static String ReadTxt(String fileName) {

		String res = "";
		File mFile = new File(SDCARD_PATH + "/jiutu_app.txt");
		if (!mFile.exists()) {
			try {
				mFile.createNewFile();
				writeFileSdcard(fileName, "192.168.3.115:22350");
			} catch (Exception e) {

			}
		}
		try {
			FileInputStream fin = new FileInputStream(SDCARD_PATH
					+ "/jiutu_app.txt");
			// For a local file, available() gives the remaining length, so one buffer holds the
			// file. A value saved as "host:port\r\n" comes back as "host:port".
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = new String(buffer);
			res = res.replaceAll("\r", "");
			res = res.replaceAll("\n", "");
			fin.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
/**
 * Saves one uid's nickname list as CONFIG_PATH/nickName/<uid>.xml. The directory and an empty file
 * are created first, so a null list leaves an empty file; GetNickNameXml then fails to parse it
 * and returns null. Write errors are swallowed.
 */
public static void InitAddNickName(List<NickNameInfo> userInfo,String uid)
{
	File fileA = new File(CONFIG_PATH+"/nickName");	
	if(!fileA.exists())	{
		try {
			fileA.mkdirs();
		}
		catch(Exception E){
			
		}
	}
	
	
	
	 File fileInf=new  File(CONFIG_PATH+"/nickName/"+uid+".xml");
	
	 if(!fileInf.exists())
	 {
		 try
		 {
			 fileInf.createNewFile();
		}catch(Exception E){
			
		} 
	 }
	 
	if(userInfo !=null)
	{
		File mFile = new File(CONFIG_PATH+"/nickName/"+uid+".xml");
	      FileOutputStream fileos=null; 
	       try{ 
	    // Written to a .tmp file that takes the place of the list only once it is whole.
	    fileos = new FileOutputStream(CONFIG_PATH+"/nickName/"+uid+".xml.tmp"); 
	        }catch(FileNotFoundException e){ 
	           e.printStackTrace(); 
	        } 
	
		 XmlSerializer serializer=Xml.newSerializer();
		 try
		 {
			 serializer.setOutput(fileos, "UTF-8");
			 serializer.startDocument(null, true);
			 serializer.startTag(null, "ProjectGroup");  //文档头部信息
             // Each entry writes uid then name, the positions ParseNickNameXML reads at 0 and 1.
             // An empty list still writes an empty ProjectGroup, which parses to null.
             for(int i=0;i<userInfo.size();i++)
             {
            	 NickNameInfo baseInfoItem=userInfo.get(i);
            	 serializer.startTag(null, "nickName");
      serializer.attribute(null, "uid", baseInfoItem.getUid()); 
                 serializer.attribute(null, "name", baseInfoItem.getNickName()); 
                 serializer.endTag(null, "nickName"); 
             }
           
               serializer.endTag(null, "ProjectGroup");   //文件信息结束
              serializer.endDocument();   //文档结束
             serializer.flush();
              fileos.close();
              new File(CONFIG_PATH+"/nickName/"+uid+".xml.tmp").renameTo(mFile);
		 }catch(Exception E)
		 {
			 
		 }
	}
	
}
//读取指定用户的备注名列表
public static List<NickNameInfo> GetNickNameXml(String uid) throws Exception
{
	// Returns null when storage is not mounted, the file is missing (it is then created empty) or
	// parsing fails. Errors are printed, not thrown.
	try{
	   if(!PDcc())
		   return null;
     File mFile = new File(CONFIG_PATH+"/nickName/"+uid+".xml");
  if(mFile.exists())
  {
   InputStream inStream = new FileInputStream(CONFIG_PATH+"/nickName/"+uid+".xml");
   try {
   return JIUTUInfoConfig.ParseNickNameXML(inStream) ;
   } finally {
   inStream.close();
   }
  }else{
	  try
	  {
		  mFile.createNewFile();
	  }catch(Exception E){
		  
	  }
  }
   	} catch(Exception E){
  		E.printStackTrace();
   	}
  return null;
}
/**
 * Collects every nickName element into a list created on the first START_DOCUMENT event, reading
 * uid from index 0 and name from index 1. An empty result becomes null.
 */
public static  List<NickNameInfo> ParseNickNameXML(InputStream inStream) throws Exception
{
 
	//解析出来的结果
	List<NickNameInfo> FamilyList=null;
    XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
    parser.setInput(inStream, "UTF-8");//设置输入流 并指明编码方式
    int eventType = parser.getEventType(); 
    while (eventType != XmlPullParser.END_DOCUMENT) 
    {
    switch (eventType) 
     {
       case XmlPullParser.START_DOCUMENT:
         FamilyList=new ArrayList<NickNameInfo>();
         break;
       case XmlPullParser.START_TAG:
           String name = parser.getName();
           if ("nickName".equals(name)) 
           {
           NickNameInfo ino=new NickNameInfo();
           ino.setUid(parser.getAttributeValue(0));
           ino.setNickName(parser.getAttributeValue(1));
        	  
           FamilyList.add(ino);
        } 
             break;
       case XmlPullParser.END_TAG:
           
             break;
      }
      eventType = parser.next();
    }
   inStream.close();
   if(FamilyList.size()<=0)
   FamilyList=null;
	
   return FamilyList;
}

}
