/*
 * Holds an int code with title, number and content as Strings; the setters store values as given,
 * nulls included.
 */
package garrenix.com.lineme_map.config;

public class PhoneInfo {
	private int code;
	private String title;
	private String number;
	private String content;
	public int getCode() {
		return code;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
