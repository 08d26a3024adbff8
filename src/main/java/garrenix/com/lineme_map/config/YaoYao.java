/*
 * Holds a uid, nickname, head and distance, all as Strings; distance stays text, so any sorting or
 * arithmetic on it is left to the caller.
 */
package garrenix.com.lineme_map.config;

public class YaoYao {
	private String uid;
	private String nickname;
	private String head;
	private String distance;
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getHead() {
		return head;
	}
	public void setHead(String head) {
		this.head = head;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
