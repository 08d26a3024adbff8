/*
 * Holds one watch's record, with every value a String plus a list of family members; the screens
 * send getId as the watch's imei.
 */
package garrenix.com.lineme_map.config;

import java.util.List;

public class BaseInfo {
	/**
	 * Passed as "imei" to AreaActivity and UpdateAreaActivity and to GetCurityareaXml.
	 */
	private String id;
	private String user_id;
	private String nickName;
	private String icon;
	private String power;
	/**
	 * latitude and longitude are kept as text, not numbers.
	 */
	private String latitude;
	private String longitude;
	private String date_create;
	private String type;
	private String mcc;
	private String mnc;
	private String lac;
	private String ci;
	/**
	 * Uses the same type as an account, so each member carries a uid, a name and a head.
	 */
	private List<UserInfo> familyInfos;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getPower() {
		return power;
	}
	public void setPower(String power) {
		this.power = power;
	}
	public String getLatitude() {
		return latitude;
	}
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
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
	public String getMcc() {
		return mcc;
	}
	public void setMcc(String mcc) {
		this.mcc = mcc;
	}
	public String getMnc() {
		return mnc;
	}
	public void setMnc(String mnc) {
		this.mnc = mnc;
	}
	public String getLac() {
		return lac;
	}
	public void setLac(String lac) {
		this.lac = lac;
	}
	public String getCi() {
		return ci;
	}
	public void setCi(String ci) {
		this.ci = ci;
	}
	public List<UserInfo> getFamilyInfos() {
		return familyInfos;
	}
	public void setFamilyInfos(List<UserInfo> familyInfos) {
		this.familyInfos = familyInfos;
	}
}
