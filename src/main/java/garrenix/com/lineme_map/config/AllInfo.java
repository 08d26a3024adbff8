/*
 * Holds one user's data as a single bean: the user, that user's watches as BaseInfo entries and
 * the family members as UserInfo entries. Fields start null, and the setters keep the lists they
 * are given rather than copies.
 */
package garrenix.com.lineme_map.config;

import java.util.List;

public class AllInfo {
	private UserInfo userInfo;
	private List<BaseInfo> watchInfos;
	private List<UserInfo> familyInfos;
	/**
	 * @return the familyInfos
	 */
	public List<UserInfo> getFamilyInfos() {
		return familyInfos;
	}
	/**
	 * @param familyInfos the familyInfos to set
	 */
	public void setFamilyInfos(List<UserInfo> familyInfos) {
		this.familyInfos = familyInfos;
	}
	public UserInfo getUserInfo() {
		return userInfo;
	}
	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}
	public List<BaseInfo> getWatchInfos() {
		return watchInfos;
	}
	public void setWatchInfos(List<BaseInfo> watchInfos) {
		this.watchInfos = watchInfos;
	}
	
	
}
