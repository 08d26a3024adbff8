/*
 * Holds an account or a family member: profile fields as Strings plus two nested lists, the
 * watches (BaseInfo) and the family members (UserInfo again). The two types refer to each other,
 * so a user can hold watches that in turn hold family users.
 */
package garrenix.com.lineme_map.config;

import java.util.List;

public class UserInfo {
	/**
	 * MainActivity passes this value to the push service as the tag.
	 */
	private String uid;
	private String name;
	private String head;
	/**
	 * lat and lng are kept as text, not numbers.
	 */
	private String lat;
	private String lng;
	private String date_create;
	private String type;
	private String pwd;
	private String info;
	private String mobile;
	/**
	 * Null until set; the getters return the list itself, so callers share it rather than
	 * receiving a copy.
	 */
	private List<BaseInfo> watchInfos;
	private List<UserInfo> familyInfos;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getDate_create() {
		return date_create;
	}
	public void setDate_create(String date_create) {
		this.date_create = date_create;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getInfo() {
		return info;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public List<BaseInfo> getWatchInfos() {
		return watchInfos;
	}
	public void setWatchInfos(List<BaseInfo> watchInfos) {
		this.watchInfos = watchInfos;
	}
	public List<UserInfo> getFamilyInfos() {
		return familyInfos;
	}
	public void setFamilyInfos(List<UserInfo> familyInfos) {
		this.familyInfos = familyInfos;
	}
}
