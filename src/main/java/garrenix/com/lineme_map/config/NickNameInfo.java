/*
 * Pairs a uid with a nickname, both plain Strings stored as given.
 */
package garrenix.com.lineme_map.config;

public class NickNameInfo {
	private String uid;
	private String nickName;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
