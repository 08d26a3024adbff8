/*
 * Persists a single user record, its watches and each watch's family members as a flat XML file,
 * his.xml, in a folder on external storage, and rebuilds the same tree from it. InitAdd writes
 * every node as an element under ProjectGroup whose p_uid attribute holds its parent's id, first
 * to his.xml.tmp and then renamed over his.xml. ParseXML reads the elements back by attribute
 * position and hangs each familyInfo under the watchInfo whose id matches its p_uid. GetXml opens
 * the file and hands it to ParseXML, CreateFold prepares the folder and an empty file, and SC
 * deletes the file.
 */
package garrenix.com.lineme_map.config;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes one cached user tree in his.xml under CONFIG_PATH: the user, their watches, and
 * each watch's family members.
 */
public class XmlConfig {
	/**
	 * Folder holding his.xml and his.xml.tmp; computed once when the class loads, from the
	 * external storage root at that moment.
	 */
	public static String CONFIG_PATH=Environment.getExternalStorageDirectory().getPath()+"/lineme/config";
	public static SocketConnect mSocketConnect;
	/**
	 * True only when external storage is mounted read-write; only GetXml checks it, while the
	 * other methods use the path regardless.
	 */
	private static boolean isSdCardMounted(){  
    	return Environment.getExternalStorageState().equals(  
            Environment.MEDIA_MOUNTED);  
    }
	//首次创建路径
	public static void CreateFold(){
		// Creates the folder tree and an empty his.xml if either is missing; failures are
		// swallowed, so callers cannot tell whether the file exists afterwards.
		File logFolder = new File(CONFIG_PATH);  
		if(!logFolder.exists()) {  
			try {  
				logFolder.mkdirs();  
			} catch (Exception e) {  
			}  
		}  
		File file =new File(CONFIG_PATH+"/his.xml");
		if(!file.exists()) {  
			try {  
				file.createNewFile();  
			} catch (Exception e) {  
			}  
		}  
	}
	
	//获取缓存XML文件
	public static UserInfo GetXml() throws Exception{
		 // Returns null in three cases: storage not mounted, his.xml absent (an empty one is
		 // created for next time), or any exception while opening or parsing, which is printed
		 // rather than thrown despite the throws clause.
		 try{
			 if(!isSdCardMounted()){
				return null;
			 }
			 File file =new File(CONFIG_PATH+"/his.xml");
			 if(file.exists()) { 
				 InputStream inStream = new FileInputStream(CONFIG_PATH+"/his.xml");  
				 try {
				 // The finally closes the stream even when parsing throws; ParseXML also closes it
				 // on success, and closing an already closed stream has no effect under the
				 // Closeable contract.
				 return 	ParseXML(inStream);
				 } finally {
				 inStream.close();
				 }
			 }else{
				 try {
					 file.createNewFile();
			     } catch (Exception e) {  
				 }
			 }
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removing the cached tree means the next GetXml finds no file and returns null.
	 */
	public static void SC(){
		File file =new File(CONFIG_PATH+"/his.xml");
		 if(file.exists()) { 
				 file.delete();
		  }
	}
	
	public static void InitAdd(UserInfo uinfo){
		// A null user writes nothing and leaves any existing his.xml in place.
		if(uinfo==null){
			return;
		}
		File file =new File(CONFIG_PATH+"/his.xml");
		
		FileOutputStream fileos = null;
        try{
        	// If the stream can't be opened, fileos stays null and setOutput fails inside the try
        	// below, so nothing is written and no error escapes.
        	// his.xml.tmp takes the place of his.xml only once it is whole.
        	fileos = new FileOutputStream(CONFIG_PATH+"/his.xml.tmp");
        }catch(FileNotFoundException e){
        	e.printStackTrace();
        }
        XmlSerializer serializer = Xml.newSerializer();
        try {
             serializer.setOutput(fileos,"UTF-8");
             // Every userInfo, watchInfo and familyInfo element is a direct child of ProjectGroup;
             // nesting is carried only by the p_uid attribute.
             serializer.startDocument(null, true);
             serializer.startTag(null, "ProjectGroup");
             serializer.startTag(null, "userInfo");
             String nameString=uinfo.getName();
             if(nameString==null){
            	 nameString="";
             }
             // Attribute order is a contract with ParseXML, which reads name=0, uid=1, p_uid=2,
             // icon=3, power=4, lat=5, lng=6, dateCreate=7 by index, so adding, removing or
             // reordering an attribute in any of the three element kinds shifts every value after
             // it.
             serializer.attribute(null, "name", nameString);
             // uid and user_id values are written without a null check; a null there ends the
             // write in the silent catch, leaving his.xml as it was.
             serializer.attribute(null, "uid", uinfo.getUid());
             // p_uid "0" marks the root, and the empty power below keeps the root's attributes at
             // the same positions as a watch's.
             serializer.attribute(null, "p_uid","0");
             String iconString=uinfo.getHead();
             if(iconString==null){
            	 iconString="";
             }
             serializer.attribute(null, "icon", iconString);
             serializer.attribute(null, "power","");
             
             String latString=uinfo.getLat();
             if(latString==null){
            	 latString="";
             }
             serializer.attribute(null, "lat",latString);
             String lngString=uinfo.getLng();
             if(lngString==null){
            	 lngString="";
             }
             serializer.attribute(null, "lng",lngString);
             String dateString=uinfo.getDate_create();
             if(dateString==null){
            	 dateString="";
             }
             serializer.attribute(null, "dateCreate",dateString);
             // type 0, 1 and 2 tag root, watch and family elements; ParseXML does not read it and
             // dispatches on the element name instead.
             serializer.attribute(null, "type","0");
             serializer.endTag(null, "userInfo");
             List<BaseInfo> baseInfos=uinfo.getWatchInfos();
             // Both the watch list and each family list must be non-null; a null list throws
             // inside this try, and the empty catch then leaves his.xml.tmp unrenamed.
             for(int i=0;i<baseInfos.size();i++){
            	 BaseInfo baseInfoItem=baseInfos.get(i);
            	 serializer.startTag(null, "watchInfo");
            	 // A watch has no separate name, so its user_id is written as both name and uid.
            	 String nameStringW=baseInfoItem.getUser_id();
            	 if(nameStringW==null){
            		 nameStringW="";
                 }
                 serializer.attribute(null, "name", nameStringW);
                 serializer.attribute(null, "uid", baseInfoItem.getUser_id());
                 // ParseXML does not read a watch's p_uid; every watch is attached to the single
                 // root user.
                 serializer.attribute(null, "p_uid", uinfo.getUid());
                 String iconStringW=baseInfoItem.getIcon();
                 if(iconStringW==null){
                	 iconStringW="";
                 }
                 serializer.attribute(null, "icon", iconStringW);
                 String powerStringW=baseInfoItem.getPower();
                 if(powerStringW==null){
                	 powerStringW="";
                 }
                 serializer.attribute(null, "power",powerStringW);
                 
                 String latStringW=baseInfoItem.getLatitude();
                 if(latStringW==null){
                	 latStringW="";
                 }
                 serializer.attribute(null, "lat",latStringW);
                 String lngStringW=baseInfoItem.getLongitude();
                 if(lngStringW==null){
                	 lngStringW="";
                 }
                 serializer.attribute(null, "lng",lngStringW);
                 String dateStringW=baseInfoItem.getDate_create();
                 if(dateStringW==null){
                	 dateStringW="";
                 }
                 serializer.attribute(null, "dateCreate",dateStringW);
                 serializer.attribute(null, "type","1");
                 serializer.endTag(null, "watchInfo");
                 List<UserInfo> userInfos=baseInfoItem.getFamilyInfos();
                 for(int j=0;j<userInfos.size();j++){
                	 UserInfo familyUserInfo=userInfos.get(j);
                	 serializer.startTag(null, "familyInfo");
                 	 String nameStringF=familyUserInfo.getName();
                 	 if(nameStringF==null){
                 		 nameStringF="";
                     }
                     serializer.attribute(null, "name", nameStringF);
                     serializer.attribute(null, "uid", familyUserInfo.getUid());
                     // ParseXML compares this p_uid with each watch's user_id to put the member
                     // back under its watch.
                     serializer.attribute(null, "p_uid", baseInfoItem.getUser_id());
                     String iconStringWF=familyUserInfo.getHead();
                     if(iconStringWF==null){
                    	 iconStringWF="";
                     }
                     serializer.attribute(null, "icon", iconStringWF);
                     serializer.attribute(null, "power","");
                     
                     
                     String latStringWF=familyUserInfo.getLat();
                     if(latStringWF==null){
                    	 latStringWF="";
                     }
                     serializer.attribute(null, "lat",latStringWF);
                     String lngStringWF=familyUserInfo.getLng();
                     if(lngStringWF==null){
                    	 lngStringWF="";
                     }
                     serializer.attribute(null, "lng",lngStringWF);
                     String dateStringWF=familyUserInfo.getDate_create();
                     if(dateStringWF==null){
                    	 dateStringWF="";
                     }
                     serializer.attribute(null, "dateCreate",dateStringWF);
                     serializer.attribute(null, "type","2");
                     serializer.endTag(null, "familyInfo");
                 }
            	 
            	 
             }
             serializer.endTag(null, "ProjectGroup");
             serializer.endDocument();
             // Flush and close come before the rename so the swapped-in file holds the whole
             // document; renameTo's boolean result is ignored, so when the rename returns false
             // the old his.xml stays.
             serializer.flush();
             fileos.close();
             new File(CONFIG_PATH+"/his.xml.tmp").renameTo(file);
        }catch(Exception e){
       	
        }  
	}
	/**
	 * 解析xml文件，返回UserInfo
	 */
	public static UserInfo ParseXML(InputStream inStream) throws Exception{
		// Parse state: the root, the watch list that each watchInfo appends to, and the family
		// list of the most recent watch.
		UserInfo userInfo = null;  
		List<BaseInfo> WatchList=null;
		BaseInfo       baseInfo=null;
		List<UserInfo>  FamilyList=null;
		XmlPullParser parser = Xml.newPullParser();  
		parser.setInput(inStream, "UTF-8");  
		String  uidS="";
		// START_DOCUMENT creates the root and an empty watch list, START_TAG fills records by
		// element name, and only the closing ProjectGroup tag attaches the watch list to the root.
		int eventType = parser.getEventType(); 
		while (eventType != XmlPullParser.END_DOCUMENT) {  
		    switch (eventType) {  
		        case XmlPullParser.START_DOCUMENT:  
		        	userInfo = new UserInfo();  
		        	WatchList= new ArrayList<BaseInfo>();
		            break;  
		        case XmlPullParser.START_TAG:  
		            String name = parser.getName();  
		           
		            if ("userInfo".equals(name)) { 
		            	userInfo.setName(parser.getAttributeValue(0));  
		            	userInfo.setUid(parser.getAttributeValue(1)); 
		            	userInfo.setHead(parser.getAttributeValue(3)); 
		            	userInfo.setLat(parser.getAttributeValue(5)); 
		            	userInfo.setLng(parser.getAttributeValue(6)); 
		            	userInfo.setDate_create(parser.getAttributeValue(7));  
		            } else if ("watchInfo".equals(name)) { 
		               // Each watch gets a fresh family list that later familyInfo elements append
		               // to; power is read only for watches.
		               baseInfo=new BaseInfo();
		               baseInfo.setUser_id(parser.getAttributeValue(1)); 
		               baseInfo.setIcon(parser.getAttributeValue(3)); 
		               baseInfo.setPower(parser.getAttributeValue(4)); 
		               baseInfo.setLatitude(parser.getAttributeValue(5)); 
		               baseInfo.setLongitude(parser.getAttributeValue(6)); 
		               baseInfo.setDate_create(parser.getAttributeValue(7));
		               FamilyList=new ArrayList<UserInfo>();
		               baseInfo.setFamilyInfos(FamilyList);
		               WatchList.add(baseInfo);
		            } else if("familyInfo".equals(name)){
		            	UserInfo    familyInfo=new UserInfo();
			            familyInfo.setName(parser.getAttributeValue(0));  
			            familyInfo.setUid(parser.getAttributeValue(1)); 
			            familyInfo.setHead(parser.getAttributeValue(3)); 
			            familyInfo.setLat(parser.getAttributeValue(5)); 
			            familyInfo.setLng(parser.getAttributeValue(6)); 
			            familyInfo.setDate_create(parser.getAttributeValue(7)); 
			            // Example: a familyInfo with p_uid 42 is added to the first watch whose
			            // user_id is 42; if no watch read so far matches, the member is dropped,
			            // so watches must come before their family elements, as InitAdd writes
			            // them.
			            uidS= parser.getAttributeValue(2);
			            for(int i=0;i<WatchList.size();i++){
			            	BaseInfo wInfo=WatchList.get(i);
			            	if(wInfo.getUser_id().equals(uidS)){
			            		List<UserInfo> infos=wInfo.getFamilyInfos();
			            		infos.add(familyInfo);
			            		wInfo.setFamilyInfos(infos);
			            		break;
			            	}
			            }
		            }
		            break;  
		        case XmlPullParser.END_TAG:  
		            if ("ProjectGroup".equals(parser.getName())) {  
		            	userInfo.setWatchInfos(WatchList);
		            }  
		            break;  
		    }  
		    eventType = parser.next();  
		}  
		inStream.close();
		// A root uid that is empty or null turns the whole result into null, so callers treat an
		// incomplete cache as no cache.
		if("".equals(userInfo.getUid())||userInfo.getUid()==null){
			userInfo=null;
		}
		return  userInfo;
		
	}
}
