/*
 * Holds a code and a pic name as Strings, both stored as given.
 */
package garrenix.com.lineme_map.config;

public class PicInfo {
	private String code;
	private String pic;
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getPic() {
		return pic;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
}
