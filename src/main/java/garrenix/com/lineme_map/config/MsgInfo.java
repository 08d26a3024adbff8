/*
 * Holds one message: an int id, with title, type, content and time as Strings.
 */
package garrenix.com.lineme_map.config;

public class MsgInfo {
	/**
	 * An int, unlike the String ids of the other holders.
	 */
	private int id;
	private String title;
	private String type;
	private String content;
	private String time;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
